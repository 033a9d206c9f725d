/*
 * Groups a container's overlay views into named states and shows one state at a time, moving
 * between states by index in response to swipes or direct calls. The constructor builds one
 * StateContainer per state model, records each state id's index, and reads the horizontalSwipe and
 * verticalSwipe params to choose scrolling or state changing and to build the gesture mask. Every
 * switch goes through setStateByIndex, which wraps the index, detaches the previous state's views,
 * attaches the new ones with an optional alpha fade, and reports the new state id to the article
 * view. mCurrStateIndex is shared by the switching, gesture-mask and fade-out code.
 */
package ru.syneren.viewer.overlay.container.states;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Pair;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.syneren.data.entity.overlay.OverlayModel;
import ru.syneren.data.entity.overlay.event.EventModel;
import ru.syneren.data.entity.overlay.state.StateModel;
import ru.syneren.utils.NapConstants;
import ru.syneren.utils.custom_views.GestureReceiver;
import ru.syneren.utils.custom_views.GestureReceiverConstants;
import ru.syneren.utils.debug.DebugInfo;
import ru.syneren.utils.log.ALog;
import ru.syneren.viewer.article.ArticleView;
import ru.syneren.viewer.overlay.OverlayContainer;
import ru.syneren.viewer.overlay.OverlayView;

@SuppressLint("ViewConstructor")
public class OverlayContainerWithStates extends OverlayContainer implements GestureReceiver {
    private static final String TAG = "OverlayContainerWithStates";
    private static final boolean DEBUG = DebugInfo.DEBUG_OverlayContainerWithStates;

    /**
     * Maps each state id to its position in mStateContainers; if two models share an id, put keeps
     * the later index.
     */
    private final Map<String, Integer> mStateIndexesMap = new HashMap<>();

    /**
     * One container per state model, in the given order; positions in this list are the state
     * indexes used by every other method.
     */
    private final List<StateContainer> mStateContainers = new ArrayList<>();

    private boolean mHorizontalScrollEnabled = false;

    private boolean mVerticalScrollEnabled = false;

    private boolean mChangeStateVertical = false;

    private boolean mChangeStateHorizontal = false;

    private boolean mVerticalReverseDirection = false;

    private boolean mHorizontalReverseDirection = false;

    /**
     * Gesture bits this receiver accepts. The constructor sets the four event and cycle bits of
     * each axis whose handler is changeState; receiveMask later clears or restores the event bits,
     * and the field keeps that result between calls.
     */
    private int mReceiverMask = 0;

    /**
     * Index of the state whose views are shown, or NO_STATE_INDEX when none is; dropState resets
     * it and setStateByIndex sets it.
     */
    private int mCurrStateIndex = NO_STATE_INDEX;
    
    /**
     * Last index set by setStateByIndex, kept across dropState so setLastValidState can return to
     * it; starts at the default index.
     */
    private int mLastValidStateIndex = NO_STATE_INDEX;

    private final boolean mAllowCircularSwiping;

    private final int mStateTranslateDuration;

    private final boolean mRestoreLastValidStateOnEnter;

    private final int mDefaultStateIndex;

    private static final int NO_STATE_INDEX = -1;

    private final String mOverlayId;

    public OverlayContainerWithStates(String overlayId, Map<String, EventModel> eventModelMap, List<StateModel> stateModels, String defaultStateId,
                                      int stateTranslateDuration, boolean restoreLastValidStateOnEnter, boolean allowCircularSwiping,
                                      boolean extendHor, boolean extendVer, List<OverlayModel> overlayModels, ArticleView articleView, Context context) {
        super(extendHor, extendVer, overlayModels, articleView, context);

        // The superclass's overlay views are shared: each state container keeps references to the
        // views it lists, so one view can belong to several states.
        List<OverlayView> overlayViews = getOverlayViews();

        for (int stateIndex = 0; stateIndex < stateModels.size(); stateIndex++) {
            StateModel stateModel = stateModels.get(stateIndex);

            StateContainer stateContainer = new StateContainer(stateModel, overlayViews);

            mStateContainers.add(stateContainer);

            mStateIndexesMap.put(stateModel.stateId, stateIndex);
        }

        mAllowCircularSwiping = allowCircularSwiping;

        mStateTranslateDuration = stateTranslateDuration;

        mRestoreLastValidStateOnEnter = restoreLastValidStateOnEnter;

        // A default id that is not among the states falls back to index 0; with states a, b, c,
        // default b gives 1 and default z gives 0.
        mDefaultStateIndex = mStateIndexesMap.containsKey(defaultStateId)
                ? mStateIndexesMap.get(defaultStateId)
                : 0;

        // Before any switch, restoring the last valid state lands on the default.
        mLastValidStateIndex = mDefaultStateIndex;

        mOverlayId = overlayId;

        // Without states every overlay is shown right away; with states, views are added only when
        // a state is set.
        if (!hasStates()) {
            for (OverlayView overlayView : overlayViews) {
                addView(overlayView);
            }
        }

        if (eventModelMap.containsKey("horizontalSwipe")) {
            EventModel eventModel = eventModelMap.get("horizontalSwipe");

            // Only the handler values scroll and changeState have an effect; any other value
            // leaves both flags for this axis false, though reverseDirection is still read.
            String handler = eventModel.params.optString("handler");

            mHorizontalReverseDirection = eventModel.params.optBoolean("reverseDirection");

            if (handler.equals("scroll")) {
                mHorizontalScrollEnabled = true;
            }

            if (handler.equals("changeState")) {
                mChangeStateHorizontal = true;

                // Receive horizontal swipe gestures
                mReceiverMask |= GestureReceiverConstants.LEFT_EVENT_RECEIVER | GestureReceiverConstants.RIGHT_EVENT_RECEIVER
                        | GestureReceiverConstants.RIGHT_CYCLE_RECEIVER | GestureReceiverConstants.LEFT_CYCLE_RECEIVER;
            }
        }

        if (eventModelMap.containsKey("verticalSwipe")) {
            EventModel eventModel = eventModelMap.get("verticalSwipe");

            String handler = eventModel.params.optString("handler");

            mVerticalReverseDirection = eventModel.params.optBoolean("reverseDirection");

            if (handler.equals("scroll")) {
                mVerticalScrollEnabled = true;
            }

            if (handler.equals("changeState")) {
                mChangeStateVertical = true;

                // Receive vertical swipe gestures
                mReceiverMask |= GestureReceiverConstants.UP_EVENT_RECEIVER | GestureReceiverConstants.DOWN_EVENT_RECEIVER
                        | GestureReceiverConstants.DOWN_CYCLE_RECEIVER | GestureReceiverConstants.UP_CYCLE_RECEIVER;
            }
        }
    }

    public boolean isHorizontalScrollEnabled() {
        return mHorizontalScrollEnabled;
    }

    public boolean isVerticalScrollEnabled() {
        return mVerticalScrollEnabled;
    }

    /**
     * Used by the fade-out listener; with no current state nothing counts as contained, so a view
     * from a dropped state is removed once its fade ends.
     */
    private boolean containsInCurrentState(OverlayView overlayView) {
        if (mCurrStateIndex == NO_STATE_INDEX) {
            return false;
        }

        StateContainer stateContainer = mStateContainers.get(mCurrStateIndex);

        return stateContainer.contains(overlayView);
    }

    /**
     * @return - if is removed some state actually.
     */
    public boolean dropState(boolean animated, boolean sendPageChanged) {
        // Если текущий стейт задан, то он будет отослан на удаление (OnExit).
        if (mCurrStateIndex != NO_STATE_INDEX) {
            StateContainer stateContainer = mStateContainers.get(mCurrStateIndex);

            List<OverlayView> overlayViewsToDrop = stateContainer.getOverlayViewsInState();

            // Views leave the layout before their state's exit callbacks run; with animated set
            // they stay attached until the fade-out ends.
            detachOverlaysAndSendOnExit(overlayViewsToDrop, animated);

            stateContainer.onExit(sendPageChanged);

            if (DEBUG) {
                ALog.i(TAG, "%s overlayViewsToDrop=%s, overlayViewsInLayout=%s, mCurrStateIndex=%d",
                        this.toString(),
                        OverlayContainer.getOverlayIdsString(overlayViewsToDrop),
                        getOverlayViewsInLayoutString(),
                        mCurrStateIndex);
            }

            // mLastValidStateIndex is left unchanged so the dropped state can be restored later.
            mCurrStateIndex = NO_STATE_INDEX;

            return true;
        }

        return false;
    }

    /**
     * @return - if the state was changed.
     */
    private boolean setStateByIndex(int stateIndex, boolean animated, boolean sendOnEnter) {
        if (DEBUG) {
            ALog.t(TAG, "set state %s stateIndex=%d", this.toString(), stateIndex);
        }

        Runtime.getRuntime().gc();

        if (hasStates()) {
            // Wrapping lets callers pass the current index plus or minus one: with 3 states, 3
            // becomes 0 and -1 becomes 2.
            stateIndex = roundStateIndex(stateIndex);

            // Setting the state already shown does nothing and returns false, so no exit, enter or
            // match is sent.
            if (mCurrStateIndex != stateIndex) {
                // Without animation, a view shared with the new state is removed here and re-added
                // by attachOverlaysAndSendOnEnter; with animation, the fade-out listener sees the
                // updated mCurrStateIndex and leaves it attached.
                dropState(animated, true);

                StateContainer stateContainer = mStateContainers.get(stateIndex);

                List<OverlayView> overlayViewsToAdd = stateContainer.getOverlayViewsInState();

                if (DEBUG) {
                    ALog.i(TAG, "%s overlayViewsToAdd=%s, overlayViewsInLayout=%s, stateIndex=%d, currStateIndex=%d",
                            this.toString(),
                            OverlayContainer.getOverlayIdsString(overlayViewsToAdd),
                            getOverlayViewsInLayoutString(),
                            stateIndex,
                            mCurrStateIndex);
                }

                attachOverlaysAndSendOnEnter(overlayViewsToAdd, animated);

                if (sendOnEnter) {
                    stateContainer.onEnter();
                }

                // Both indexes are updated only after the new views are attached, and the match
                // message then carries the new state's id.
                mCurrStateIndex = stateIndex;

                mLastValidStateIndex = stateIndex;

                sendMatchStateChanged(stateIndex);

                return true;
            }
        }
        return false;
    }

    public boolean setState(String stateId, boolean animated) {
        // The id is expected to be one of the state ids given to the constructor.
        int stateIndex = mStateIndexesMap.get(stateId);

        return setStateByIndex(stateIndex, animated, true);
    }

    public boolean setLastState(boolean animated) {
        // Jumps to the state just before the default; with the default at 0 among 4 states this is
        // 3.
        int stateIndex = lastStateIndex();

        return setStateByIndex(stateIndex, animated, true);
    }

    public boolean setDefaultState(boolean animated, boolean sendOnEnter) {
        return setStateByIndex(mDefaultStateIndex, animated, sendOnEnter);
    }

    public boolean isSwipeEnabled(boolean isHor) {
        return isHor ? mChangeStateHorizontal : mChangeStateVertical;
    }

    private boolean isSwipeReverseDirection(boolean isHor) {
        return isHor ? mHorizontalReverseDirection : mVerticalReverseDirection;
    }

    public boolean nextStateBySwipe(boolean isHor) {
        // The axis's reverseDirection param swaps forward and backward, so a swipe that would
        // normally advance steps back instead.
        boolean reverseDirection = isSwipeReverseDirection(isHor);

        return nextState(reverseDirection, true);
    }

    public boolean prevStateBySwipe(boolean isHor) {
        boolean reverseDirection = isSwipeReverseDirection(isHor);

        return prevState(reverseDirection, true);
    }

    public boolean nextState(boolean reverseDirection, boolean animated) {
        return !reverseDirection ? nextState(animated) : prevState(animated);
    }

    public boolean prevState(boolean reverseDirection, boolean animated) {
        return !reverseDirection ? prevState(animated) : nextState(animated);
    }

    /**
     * Wraps by one state count only, so valid input runs from -size to 2*size-1; with 4 states, -1
     * gives 3, 4 gives 0 and 2 stays 2.
     */
    private int roundStateIndex(int stateIndex) {
        if (stateIndex < 0) {
            stateIndex += mStateContainers.size();
        } else if (stateIndex > mStateContainers.size() - 1) {
            stateIndex -= mStateContainers.size();
        }
        return stateIndex;
    }

    /**
     * The state just before the default one, where stepping forward from the default ends.
     */
    private int lastStateIndex() {
        return roundStateIndex(mDefaultStateIndex - 1);
    }

    public boolean nextState(boolean animated) {
        // At the last state, stepping forward is refused unless circular swiping is allowed.
        if (mCurrStateIndex == lastStateIndex() && !mAllowCircularSwiping) {
            return false;
        }

        // From NO_STATE_INDEX this gives index 0; one past the end of the list, roundStateIndex
        // wraps size to 0.
        return setStateByIndex(mCurrStateIndex + 1, animated, true);
    }

    public boolean prevState(boolean animated) {
        // The default state comes first in stepping order, so stepping back from it is refused
        // unless circular swiping is allowed; with the default at 1 of 3 states, prev from 1 is
        // refused, while prev from 0 wraps to 2.
        if (mCurrStateIndex == mDefaultStateIndex && !mAllowCircularSwiping) {
            return false;
        }

        return setStateByIndex(mCurrStateIndex - 1, animated, true);
    }

    public boolean setLastValidState(boolean animated, boolean sendOnEnter) {
        return setStateByIndex(mLastValidStateIndex, animated, sendOnEnter);
    }

    public boolean hasStates() {
        return mStateContainers != null && mStateContainers.size() != 0;
    }
    
    /**
     * Leaves no last valid state recorded until the next successful switch sets one again.
     */
    public void dropLastValidStateIndex() {
        mLastValidStateIndex = NO_STATE_INDEX;
    }

    /**
     * Marks each view visible and adds it only if it has no parent, so a view still fading out is
     * reused; with animation it restarts from alpha 0 and rises to 1 over mStateTranslateDuration.
     */
    private void attachOverlaysAndSendOnEnter(List<OverlayView> overlayViews, boolean animated) {
        for (OverlayView overlayView : overlayViews) {
            overlayView.setInVisibleState(true);

            if (overlayView.getParent() == null) {
                overlayView.setAlpha(1f);

                addView(overlayView);
            }

            if (animated) {
                overlayView.setAlpha(0);

                overlayView.animate()
                        .alpha(1f)
                        .setInterpolator(NapConstants.IN_INTERPOLATOR)
                        .setDuration(mStateTranslateDuration)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Alpha is set to 1 at the end so the view finishes fully opaque.
                                overlayView.setAlpha(1f);
                            }
                        })
                        .start();
            }
        }
    }

    public int statesCount() {
        return mStateContainers.size();
    }

    /**
     * Marks each view not visible; without animation it is removed at once, otherwise it fades
     * from 1 to 0 and is removed at the end only if the state that is current by then does not
     * list it.
     */
    private void detachOverlaysAndSendOnExit(List<OverlayView> overlayViews, boolean animated) {
        for (OverlayView overlayView : overlayViews) {
            overlayView.setInVisibleState(false);

            if (animated) {
                overlayView.setAlpha(1f);

                overlayView.animate()
                        .alpha(0)
                        .setInterpolator(NapConstants.OUT_INTERPOLATOR)
                        .setDuration(mStateTranslateDuration)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (!containsInCurrentState(overlayView)) {
                                    removeView(overlayView);
                                }
                            }
                        })
                        .start();
            } else {
                removeView(overlayView);
            }
        }
    }

    private void sendMatchStateChanged(int stateIndex) {
        // Tells the article view, under this overlay's id, that the state key now holds the new
        // state's id.
        getArticleView().sendMatch(mOverlayId, new Pair<>("state",
                mStateContainers.get(stateIndex).getStateId()));
    }

    /**
     * Picks the starting state without enter callbacks or fades: the last valid one when restoring
     * is configured, otherwise the default. If that state is already current, nothing changes.
     */
    public void setStartStateWithoutSendOnEnter() {
        if (hasStates()) {
            if (mRestoreLastValidStateOnEnter) {
                setLastValidState(false, false);
            } else {
                setDefaultState(false, false);
            }
        }
    }

    private void sendOnEnterCurrState() {
        if (mCurrStateIndex != NO_STATE_INDEX) {
            StateContainer stateContainer = mStateContainers.get(mCurrStateIndex);

            stateContainer.onEnter();
        }
    }

    private void sendOnExitCurrState() {
        StateContainer stateContainer = mStateContainers.get(mCurrStateIndex);

        stateContainer.onExit(false);
    }

    public void onEnter() {
        if (hasStates()) {
            setStartStateWithoutSendOnEnter();

            // Enter callbacks are sent here once, whether or not the switch above happened, so
            // re-entering with the same state still notifies its views.
            sendOnEnterCurrState();
        } else {
            Collection<OverlayView> children = getOverlayViews();
            for (OverlayView overlayView : children) {
                overlayView.onEnterPageIfNeeded();
            }
        }
    }

    public void onExit() {
        if (hasStates()) {
            // Only exit callbacks are sent; views stay attached and mCurrStateIndex is kept, so
            // the next onEnter may find the same state current.
            sendOnExitCurrState();
        } else {
            Collection<OverlayView> children = getOverlayViews();
            for (OverlayView overlayView : children) {
                overlayView.onExitPageIfNeeded();
            }
        }
    }

    public void onPageChange() {
        // Notifies every overlay view, not only those in the current state.
        List<OverlayView> overlayViews = getOverlayViews();
        for (OverlayView overlayView : overlayViews) {
            overlayView.onPageChanged();
        }
    }

    /**
     * Apart from receiveMask, these gesture callbacks take no action, and handleEvent and onScale
     * return false.
     */
    @Override
    public boolean handleEvent(float startX, float startY, float previousX, float previousY, long timeDelta, boolean horDirection, MotionEvent event) {
        return false;
    }

    @Override
    public void onSingleTap(MotionEvent event) {

    }

    @Override
    public void onDoubleTap(MotionEvent event) {

    }

    @Override
    public boolean onScale(float x, float y, float factor) {
        return false;
    }

    @Override
    public void onScaleEnd() {

    }
    
    /**
     * Recomputed on each call from mCurrStateIndex, changing only the event bits of axes whose
     * handler is changeState; the cycle bits stay as the constructor set them. With 3 states at
     * index 2 and no circular swiping, RIGHT and DOWN are restored while LEFT and UP are cleared.
     */
    @Override
    public int receiveMask() {
        // At the first state swipes back are not received unless circular swiping is allowed
        if (mCurrStateIndex == 0 && !mAllowCircularSwiping) {
            if (mChangeStateHorizontal) {
                mReceiverMask &= ~GestureReceiverConstants.RIGHT_EVENT_RECEIVER;
            }
            
            if (mChangeStateVertical) {
                mReceiverMask &= ~GestureReceiverConstants.DOWN_EVENT_RECEIVER;
            }
        } else {
            if (mChangeStateHorizontal) {
                mReceiverMask |= GestureReceiverConstants.RIGHT_EVENT_RECEIVER;
            }
    
            if (mChangeStateVertical) {
                mReceiverMask |= GestureReceiverConstants.DOWN_EVENT_RECEIVER;
            }
        }
        
        // At the last state swipes forward are not received unless circular swiping is allowed
        if (mCurrStateIndex == (mStateContainers.size() - 1) && !mAllowCircularSwiping) {
            if (mChangeStateHorizontal) {
                mReceiverMask &= ~GestureReceiverConstants.LEFT_EVENT_RECEIVER;
            }
            
            if (mChangeStateVertical) {
                mReceiverMask &= ~GestureReceiverConstants.UP_EVENT_RECEIVER;
            }
        } else {
            if (mChangeStateHorizontal) {
                mReceiverMask |= GestureReceiverConstants.LEFT_EVENT_RECEIVER;
            }
    
            if (mChangeStateVertical) {
                mReceiverMask |= GestureReceiverConstants.UP_EVENT_RECEIVER;
            }
        }
        
        return mReceiverMask;
    }
    
    @Override
    public String toString() {
        return "ContainerView@" + mOverlayId;
    }
}
