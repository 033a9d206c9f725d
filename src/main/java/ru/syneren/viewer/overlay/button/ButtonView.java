/*
 * Shows a button overlay as a stack of role-tagged images. init builds the asset container, load
 * sizes it to the bounds for the current orientation and shows the "normal" image, and
 * receiveMatch switches between the "normal" and "down" images when a "state" match arrives. init
 * must run before load, unload, receiveMatch or toString, because those use the container without
 * a null check.
 */
package ru.syneren.viewer.overlay.button;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.FrameLayout;

import ru.syneren.data.entity.overlay.binding.MatchModel;
import ru.syneren.data.entity.overlay.bounds.OverlayBoundsModel;
import ru.syneren.utils.debug.DebugInfo;
import ru.syneren.utils.thread.ThreadManager;
import ru.syneren.viewer.asset.AssetContainerView;
import ru.syneren.viewer.overlay.OverlayView;

public class ButtonView extends OverlayView {

    private static final String TAG = "ButtonView";

    private static final boolean DEBUG = DebugInfo.DEBUG_ButtonView;
    private static final boolean DEBUG_Bounds = DebugInfo.DEBUG_ButtonView_Bounds;

    private static final String NORMAL_ROLE = "normal";
    private static final String DOWN_ROLE = "down";
    /**
     * Only a "state" match whose set equals this name changes the button image; matches for other
     * sets are ignored.
     */
    private static final String SELECTED_SET = "selected";

    private AssetContainerView mAssetContainerView;

    public ButtonView(Context context) {
        this(context, null);
    }

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();

        if (DEBUG_Bounds) {
            debugBounds();
        }

        mAssetContainerView = new AssetContainerView(getContext());
        mAssetContainerView.addAllByRoles(assetModels);
        addView(mAssetContainerView);
    }

    @Override
    public void load(boolean landscape, int mode) {
        super.load(landscape, mode);

        OverlayBoundsModel boundsModel = getBoundModel(landscape);
        // Children are sized from the bounds for this orientation after the superclass load, and
        // the "normal" image is shown on every load.
        mAssetContainerView.load(boundsModel.w, boundsModel.h, mode);

        setState(NORMAL_ROLE);
    }

    @Override
    public void unload() {
        super.unload();
        mAssetContainerView.unload();
    }

    @Override
    public void layout(boolean landscape) {
        OverlayBoundsModel boundsModel = getBoundModel(landscape);

        // layout can run before init has created the container, so the params are set only once it
        // exists, ahead of the superclass layout.
        if(mAssetContainerView != null) {
            mAssetContainerView.setLayoutParams(new FrameLayout.LayoutParams(
                    boundsModel.w, boundsModel.h));
        }

        super.layout(landscape);
    }

    @Override
    public void receiveMatch(Pair<String, String> stateNamePair) {
        if (stateNamePair.first.equals("state")) {
            MatchModel match = matchModels.get("state");

            // Boolean.valueOf yields true only for "true" in any case, so any other text counts as
            // false. For example, with to "true" and a matching value, isSelected becomes false
            // and the "down" image is shown; with no match and elseto "false", isSelected is true
            // and "normal" is shown.
            boolean isMatched = match.value.equals(stateNamePair.second);
            if (match.set.equals(SELECTED_SET)) {
                boolean to = Boolean.valueOf(match.to);
                boolean elseTo = Boolean.valueOf(match.elseto);
                boolean isSelected = isMatched ? !to : !elseTo;
                setState(isSelected ? NORMAL_ROLE : DOWN_ROLE);
            }
        }
    }


    private void setState(final String state) {
        // The image switch is handed to ThreadManager.runOnUiThread with a zero delay, so
        // receiveMatch can be called from any thread.
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAssetContainerView.setCurrentAssetByRole(state);
            }
        }, 0L, true, this);
    }

    @Override
    public String toString() {
        return super.toString() + ", " + mAssetContainerView.toString();
    }

}
