/*
 * Overlay that shows one asset inside a ZoomView, kept hidden until the user taps. init builds a
 * ZoomView that fills this view, puts an AssetView for the first asset model inside it, and starts
 * hidden. A single tap shows the asset and a double tap hides it again. While the asset is visible
 * and the current orientation is loaded, the ZoomView's gesture bits join the receive mask and
 * handleEvent forwards touches to it, so panning and zooming work only after a tap.
 */
package ru.syneren.viewer.overlay.image_pan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ru.syneren.data.entity.overlay.bounds.OverlayBoundsModel;
import ru.syneren.utils.custom_views.GestureReceiverConstants;
import ru.syneren.utils.custom_views.zoom_view.ZoomView;
import ru.syneren.viewer.asset.AssetView;
import ru.syneren.viewer.overlay.OverlayView;

public class ImagePanView extends OverlayView {
    private static final String TAG = ImagePanView.class.getSimpleName();

    private AssetView mAssetView;
    private ZoomView mZoomView;

    /**
     *
     * флаг для того, чтобы ассет появлялся на экране только после того, как
     * был произведен тап
     */
    private boolean mIsVisible;

    public ImagePanView(Context context) {
        this(context, null);
    }

    public ImagePanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();
        // tap and double-tap events
        receiveMask |= GestureReceiverConstants.SINGLE_TAP_RECEIVER | GestureReceiverConstants.DOUBLE_TAP_RECEIVER;

        mZoomView = new ZoomView(getContext());
        mZoomView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mZoomView);

        mAssetView = new AssetView(getContext());
        mAssetView.setModel(assetModels.get(0));
        mZoomView.addView(mAssetView);

        mZoomView.init();

        // Starting hidden keeps the ZoomView bits out of receiveMask and makes handleEvent return
        // false until the first single tap.
        setIsVisible(false);
    }

    @Override
    public void load(boolean landscape, int mask) {
        super.load(landscape, mask);
        OverlayBoundsModel boundModel = getBoundModel(landscape);
        mAssetView.load(boundModel.w, boundModel.h, mask);
    }

    @Override
    public void unload() {
        super.unload();
        mAssetView.unload();
    }

    @Override
    public void layout(boolean landscape) {
        super.layout(landscape);
        if(mAssetView != null && mZoomView != null) {
            mAssetView.layout();
            mZoomView.layout();
        }
    }

    private void setIsVisible(boolean isVisible) {
        // GONE, not INVISIBLE, so the hidden asset takes no layout space inside the zoom view.
        mAssetView.setVisibility(isVisible ? VISIBLE : GONE);
        this.mIsVisible = isVisible;
    }

    @Override
    public void onSingleTap(MotionEvent e) {
        super.onSingleTap(e);
        setIsVisible(true);
    }

    @Override
    public void onDoubleTap(MotionEvent e) {
        super.onDoubleTap(e);
        setIsVisible(false);
    }

    @Override
    public int receiveMask() {
        // When the current orientation is not loaded, this view takes no gestures at all, not even
        // the tap that would reveal the asset.
        if(isLoaded(getCurrentLandscape())) {
            return (mIsVisible ? mZoomView.receiveMask() : 0) | super.receiveMask();
        }else {
            return 0;
        }
    }

    @Override
    public boolean handleEvent(float startEventX, float startEventY, float lastScrollX, float lastScrollY, long duration, boolean horDirection, MotionEvent currentMotionEvent) {
        // Short-circuit: while the asset is hidden, the ZoomView is not consulted and the event is
        // reported as not handled.
        return mIsVisible && mZoomView.handleEvent(startEventX, startEventY, lastScrollX, lastScrollY, duration, horDirection, currentMotionEvent);
    }

    @Override
    public String toString() {
        return super.toString() +", "+ mAssetView.toString();
    }
}
