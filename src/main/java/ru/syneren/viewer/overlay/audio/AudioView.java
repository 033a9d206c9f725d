package ru.syneren.viewer.overlay.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;

import java.util.List;

import ru.syneren.data.entity.article.asset.AssetModel;
import ru.syneren.data.entity.overlay.binding.OnEventActionModel;
import ru.syneren.data.entity.overlay.bounds.OverlayBoundsModel;
import ru.syneren.utils.custom_views.GestureReceiverConstants;
import ru.syneren.viewer.asset.AssetContainerView;
import ru.syneren.viewer.media.Media;
import ru.syneren.viewer.media.MediaManager;
import ru.syneren.viewer.overlay.OverlayView;

/**
 * Overlay that plays the model's audio through MediaManager and swaps its background asset between
 * a "play" and a "pause" role to show what a tap would do.
 */
public class AudioView extends OverlayView implements Media {

    private static final String TAG = "AudioView";

    private static final String PLAY_ROLE = "play";
    private static final String PAUSE_ROLE = "pause";


    private AssetContainerView mAssetContainerView;

    private final Handler mAutoStartHandler = new Handler(Looper.getMainLooper());
    private final Runnable mAutoStartRunnable = new Runnable() {
        @Override
        public void run() {
            MediaManager.playMedia(AudioView.this);
        }
    };


    public AudioView(Context context) {
        this(context, null);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void init() {
        super.init();

        List<AssetModel> assetModels = getModel().assetModels();

        //// Init background asset
        mAssetContainerView = new AssetContainerView(getContext());
        mAssetContainerView.addAllByRoles(assetModels);
        addView(mAssetContainerView);

        // Receive single taps
        receiveMask |= GestureReceiverConstants.SINGLE_TAP_RECEIVER;

    }

    @Override
    protected void layout(boolean landscape) {
        super.layout(landscape);
        // Both sides are MATCH_PARENT, so the asset container gets no explicit size from this view.
        // The container is null while init() has not created it yet.
        if (mAssetContainerView != null) {
            mAssetContainerView.layout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void load(boolean landscape, int mode) {
        OverlayBoundsModel boundsModel = getBoundModel(landscape);

        // Null only when init() has not run yet; the load is then skipped but the superclass load
        // still happens.
        if (mAssetContainerView != null) {
            mAssetContainerView.load(boundsModel.w, boundsModel.h, mode);
            // Each load starts on the "play" asset, so after a reload the view shows the idle
            // state until playback begins again.
            mAssetContainerView.setCurrentAssetByRole(PLAY_ROLE);
        }

        super.load(landscape, mode);
    }

    @Override
    protected void onEnterPage() {
        super.onEnterPage();

        // Playback starts on the UI thread after autoStartDelay, unless the page is left first.
        if (getModel().autoStart) {
            mAutoStartHandler.postDelayed(mAutoStartRunnable, getModel().autoStartDelay);
        }
    }

    @Override
    public void onSingleTap(MotionEvent ev) {
        MediaManager.changePlayingMedia(this);
    }

    @Override
    public void receiveOnEvent(OnEventActionModel action) {

        // Selectors are matched exactly and independently; an unknown selector does nothing, and a
        // null selector throws.
        if (action.selector.equals("start"))
            MediaManager.playMedia(this);

        if (action.selector.equals("pause"))
            MediaManager.pauseMedia(this);

        if (action.selector.equals("stop"))
            MediaManager.resetMedia(this);
    }

    public void setState(final String role) {
        if (mAssetContainerView != null) {
            mAssetContainerView.setCurrentAssetByRole(role);
        }
    }


    @Override
    protected void onExitPage() {
        // A pending autostart is cancelled. Pause comes before the superclass exit so the audio
        // stops while the view is still attached to the page.
        mAutoStartHandler.removeCallbacks(mAutoStartRunnable);
        MediaManager.pauseMedia(this);
        super.onExitPage();
    }

    @Override
    public void unload() {
        // Reset rather than pause, so a later load starts the audio from the beginning; the
        // images loaded in load() are released.
        MediaManager.resetMedia(this);
        if (mAssetContainerView != null) {
            mAssetContainerView.unload();
        }
        super.unload();
    }

    @Override
    public void onPlayMedia() {
        // While audio plays, the asset offering "pause" is shown, and the reverse in onPauseMedia.
        setState(PAUSE_ROLE);
    }

    @Override
    public void onPauseMedia() {
        setState(PLAY_ROLE);
    }

    @Override
    public void onFinished() {

    }

    @Override
    public String getUri() {
        return getModel().audioUrl;
    }

    @Override
    public Surface getSurface() {
        return null;
    }


}
