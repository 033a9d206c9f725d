/*
 * Holds one state's model and the overlay views it lists, chosen once by overlay id, and forwards
 * page enter and exit callbacks to those views; OverlayContainerWithStates attaches and detaches
 * the same list when states change.
 */
package ru.syneren.viewer.overlay.container.states;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import ru.syneren.data.entity.overlay.state.StateModel;
import ru.syneren.viewer.overlay.OverlayView;

public class StateContainer {
    private final StateModel mStateModel;
    private final List<OverlayView> mOverlayViewsInState;

    public StateContainer(StateModel stateModel, List<OverlayView> overlayViews) {
        mStateModel = stateModel;

        mOverlayViewsInState = getOverlayViewsInState(stateModel, overlayViews);
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<OverlayView> getOverlayViewsInState() {
        return mOverlayViewsInState;
    }

    /**
     * Keeps the input order; each matched view is marked as not in the visible state as a side
     * effect, until a state switch marks it visible again.
     */
    public static List<OverlayView> getOverlayViewsInState(StateModel stateModel, Collection<OverlayView> overlayViews) {
        List<OverlayView> overlayViewsInState = new ArrayList<>();

        for (OverlayView overlayView : overlayViews) {
            String overlayId = overlayView.getModel().overlayId;

            if (stateModel.hasItem(overlayId)) {
                overlayView.setInVisibleState(false);

                overlayViewsInState.add(overlayView);
            }
        }

        return overlayViewsInState;
    }

    public boolean contains(OverlayView overlayView) {
        return mOverlayViewsInState.contains(overlayView);
    }

    public String getStateId() {
        return mStateModel.stateId;
    }

    @Override
    public String toString() {
        List<String> overlayIds = new ArrayList<>();

        for (OverlayView overlayView : mOverlayViewsInState) {
            String overlayId = overlayView.getModel().overlayId;

            overlayIds.add(overlayId);
        }

        return Arrays.toString(overlayIds.toArray());
    }

    public void onEnter() {
        for (OverlayView overlayView : mOverlayViewsInState) {
            overlayView.onEnterPageIfNeeded();
        }
    }

    /**
     * With sendPageChanged set, each view gets onPageChanged right after its own exit callback.
     */
    public void onExit(boolean sendPageChanged) {
        for (OverlayView overlayView : mOverlayViewsInState) {
            overlayView.onExitPageIfNeeded();

            if (sendPageChanged) {
                overlayView.onPageChanged();
            }
        }
    }
}
