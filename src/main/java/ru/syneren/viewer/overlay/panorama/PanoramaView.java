package ru.syneren.viewer.overlay.panorama;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ru.syneren.data.entity.article.asset.AssetModel;
import ru.syneren.data.entity.overlay.bounds.OverlayBoundsModel;
import ru.syneren.utils.custom_views.GestureReceiverConstants;
import ru.syneren.viewer.asset.AssetView;
import ru.syneren.viewer.overlay.OverlayView;

/**
 * A wide picture shown at the overlay's height; a horizontal swipe pans it between its left and
 * right edges.
 */
public class PanoramaView extends OverlayView {
    private static final String TAG = PanoramaView.class.getSimpleName();

    private AssetView mAssetView;
    /**
     * The picture's width at the overlay's height, never less than the overlay's width.
     */
    private int mPanoramaWidth;
    /**
     * How far the picture is moved left: 0 shows its left edge.
     */
    private float mOffset;

    public PanoramaView(Context context) {
        this(context, null);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();
        mAssetView = new AssetView(getContext());
        // Only the first asset is shown, so assetModels must hold at least one model when init
        // runs.
        mAssetView.setModel(assetModels.get(0));
        addView(mAssetView);
        // Adds left and right swipes to the gestures this overlay takes, so handleEvent gets them.
        receiveMask |= GestureReceiverConstants.LEFT_EVENT_RECEIVER | GestureReceiverConstants.RIGHT_EVENT_RECEIVER;
    }

    @Override
    protected void load(boolean landscape, int mask) {
        // The parent load lays the view out first, which sets the panorama width.
        super.load(landscape, mask);
        OverlayBoundsModel boundModel = getBoundModel(landscape);
        mAssetView.load(mPanoramaWidth, boundModel.h, mask);
    }

    @Override
    protected void layout(boolean landscape) {
        super.layout(landscape);
        // mAssetView is null until init has run.
        if (mAssetView != null) {
            OverlayBoundsModel boundModel = getBoundModel(landscape);
            AssetModel asset = mAssetView.model;
            // e.g. a 3000x500 picture in a 400x250 overlay is 1500 px wide
            mPanoramaWidth = asset.h > 0 ? Math.max(boundModel.w, asset.w * boundModel.h / asset.h) : boundModel.w;
            mAssetView.layout(mPanoramaWidth, boundModel.h);
            // Re-clamps the kept offset to the new width, e.g. after a change of orientation.
            setOffset(mOffset, boundModel);
        }
    }

    @Override
    public void unload() {
        super.unload();
        // Needs init to have run, as mAssetView is made there.
        mAssetView.unload();
    }

    @Override
    public void reset() {
        OverlayBoundsModel boundModel = getBoundModel(getCurrentLandscape());
        // reset can come before init or before bounds exist; then nothing moves.
        if (mAssetView != null && boundModel != null) {
            setOffset(0, boundModel);
        }
    }

    private void setOffset(float offset, OverlayBoundsModel boundModel) {
        // The range is 0 to width minus overlay width: 1500 wide in a 400 overlay gives 0..1100,
        // and a picture as wide as the overlay stays at 0.
        mOffset = Math.max(0, Math.min(offset, mPanoramaWidth - boundModel.w));
        mAssetView.setTranslationX(-mOffset);
    }

    /**
     * A finger moving right shows more of the left part, as if dragging the picture.
     */
    @Override
    public boolean handleEvent(float startX, float startY, float previousX, float previousY, long duration, boolean isHorizontal, MotionEvent event) {
        // Only moves change the offset; down and up are still taken, since true is always
        // returned.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            setOffset(mOffset - (event.getX() - previousX), getBoundModel(getCurrentLandscape()));
        }
        return true;
    }

    @Override
    public String toString() {
        return super.toString() + ", " + mAssetView.toString();
    }
}
