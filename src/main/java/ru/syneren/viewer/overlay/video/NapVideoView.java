/*
 * Shows a video on an article page, either inline on its own TextureView or by launching
 * FullscreenVideoActivity, as the model's playInContext flag selects. Play requests come from
 * clicks, single-tap gestures, "start"/"pause"/"stop" events, the optional controller view, and a
 * delayed auto-start posted on entering the page. All of them go through MediaManager, which reads
 * the URI and surface back through the Media interface. A link that RtspGetter recognises as a
 * YouTube link is first resolved on a one-thread executor, written into the model and saved, and
 * only then handed to MediaManager. receiveMask changes as the controls show or hide, and leaving
 * the page cancels auto-start and resets the media.
 */
package ru.syneren.viewer.overlay.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.syneren.data.entity.overlay.OverlayModel;
import ru.syneren.data.entity.overlay.binding.OnEventActionModel;
import ru.syneren.data.entity.overlay.bounds.OverlayBoundsModel;
import ru.syneren.data.source.cloud._old.video.RtspGetter;
import ru.syneren.utils.custom_views.GestureReceiverConstants;
import ru.syneren.utils.debug.DebugInfo;
import ru.syneren.utils.debug.ReflectBenchmark;
import ru.syneren.utils.log.ALog;
import ru.syneren.viewer.analytics.InteractiveAnalyticsSender;
import ru.syneren.viewer.article.VideoControllerAdapter;
import ru.syneren.viewer.article.VideoControllerView;
import ru.syneren.viewer.media.Media;
import ru.syneren.viewer.media.MediaManager;
import ru.syneren.viewer.overlay.OverlayView;

public class NapVideoView extends OverlayView implements Media {

    private static final String TAG = "NapVideoView";

    /**
     * Turns on stack-trace logging in playFullscreen.
     */
    private static final boolean DEBUG = DebugInfo.DEBUG_NapVideoView;

    private VideoControllerView mVideoControllerView;
    /**
     * Set only for inline playback, once the TextureView's texture is available; it stays null in
     * fullscreen-only mode.
     */
    private Surface mSurface;

    /**
     * One worker and a SynchronousQueue mean only one link resolution runs at a time. A request
     * made while one is running is rejected rather than queued, and the completion action runs on
     * this worker thread, not the main thread.
     */
    private final Executor mGetRtspExecutor = new ThreadPoolExecutor(1, 1,
            0, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());
    
    /**
     * Bound to the main looper so the delayed auto-start runs on the UI thread.
     */
    private final Handler mAutoStartHandler = new Handler(Looper.getMainLooper());
    private final Runnable mAutoStartRunnable = new Runnable() {
        @Override
        public void run() {
            // Rechecks isEntered because the page may have changed during the autoStartDelay wait.
            if (isEntered()) {
                if (getModel().playInContext) {
                    playMedia();
                } else {
                    playFullscreen();
                }
                InteractiveAnalyticsSender.INSTANCE.onVideoPlayByEnterOnArticle(getModel());
            }
        }
    };

    public NapVideoView(Context context) {
        this(context, null);
    }

    public NapVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        // Builds receiveMask from the model. Inline playback with controls gets NON, UP, RIGHT,
        // LEFT and DOWN; inline playback without controls gets NON and UP; fullscreen-only gets
        // NON, UP and SINGLE_TAP.
        super.init();
        // gesture bits this overlay receives
        receiveMask = GestureReceiverConstants.NON_RECEIVER | GestureReceiverConstants.UP_CYCLE_RECEIVER;
        if (getModel().playInContext) {
            if (getModel().showControlsByDefault) {
                receiveMask |= GestureReceiverConstants.RIGHT_CYCLE_RECEIVER | GestureReceiverConstants.LEFT_CYCLE_RECEIVER
                        | GestureReceiverConstants.DOWN_CYCLE_RECEIVER;
            }
        }
        if (!getModel().playInContext) {
            receiveMask |= GestureReceiverConstants.SINGLE_TAP_RECEIVER;
        }

        // Only inline playback needs its own texture; fullscreen playback renders inside
        // FullscreenVideoActivity instead.
        if (getModel().playInContext) {
            TextureView textureView = new TextureView(getContext());
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
            textureView.setLayoutParams(layoutParams);
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    mSurface = new Surface(surface);
                    // When the surface appears while the page is entered and autoStart is set,
                    // playback starts at once, apart from the delayed runnable posted in
                    // onEnterPage.
                    if (getModel().autoStart && isEntered()) {
                        playMedia();
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });
            addView(textureView);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click is reported to analytics as a user-started play, whichever branch
                // prepareAndPlayIfNeeded takes.
                prepareAndPlayIfNeeded();
                InteractiveAnalyticsSender.INSTANCE.onVideoPlayByUser(getModel());
            }
        });
    }

    private void prepareAndPlayIfNeeded() {
        // Once playing, or once controls are visible, a tap only toggles the controls.
        // mVideoControllerView is non-null here only if onEnterPage has already run; before that
        // a tap plays as without controls.
        if (getModel().showControlsByDefault && mVideoControllerView != null &&
                (MediaManager.isPlayed(this) || mVideoControllerView.isControllerVisible())) {
            mVideoControllerView.setControllerVisible(!mVideoControllerView.isControllerVisible());
        } else {
            if (getModel().playInContext) {
                // With allowPause a tap toggles between play and pause through changePlayingMedia;
                // without it, a tap can only start playback.
                if (getModel().allowPause) {
                    changePlayingMedia();
                } else {
                    playMedia();
                }
            } else {
                playFullscreen();
            }
        }
    }

    /**
     * Hands link resolution to the single worker; if the worker is busy the request is only logged
     * and dropped, so the tap or event has no effect.
     */
    private void executeProcessRtsp(final Runnable onCompleteAction) {
        try {
            mGetRtspExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    processRtsp(onCompleteAction);
                }
            });
        } catch (RejectedExecutionException e) {
            ALog.e(TAG, "execution of processRtsp rejected");
        }
    }

    /**
     * Resolves the link using the overlay's width and height for the current orientation, then
     * overwrites videoUrl in the model and saves it before running the action. Any Throwable, from
     * resolution or from the action, is logged and ends the attempt.
     */
    private void processRtsp(final Runnable onCompleteAction) {
        try {
            OverlayModel model = getModel();
            String link = model.videoUrl;
            boolean isLandscape = getCurrentLandscape();
            OverlayBoundsModel boundsModel = getBoundModel(isLandscape);
            Uri uri = RtspGetter.getFromLink(link, boundsModel.w, boundsModel.h);
            getModel().setVideoUrl(uri.toString());
            getModel().save();
            onCompleteAction.run();
        } catch (Throwable throwable) {
            ALog.e(TAG, throwable);
        }
    }

    private void playMedia() {
        // A link that needs resolving is played only after processRtsp completes, on the worker
        // thread; any other link plays immediately on the caller's thread.
        if (isYoutubeLink()) {
            executeProcessRtsp(new Runnable() {
                @Override
                public void run() {
                    MediaManager.playMedia(NapVideoView.this);
                }
            });
        } else {
            MediaManager.playMedia(this);
        }
    }

    private void changePlayingMedia() {
        if (isYoutubeLink()) {
            executeProcessRtsp(new Runnable() {
                @Override
                public void run() {
                    MediaManager.changePlayingMedia(NapVideoView.this);
                }
            });
        } else {
            MediaManager.changePlayingMedia(NapVideoView.this);
        }
    }

    private void pauseMedia() {
        MediaManager.pauseMedia(this);
    }

    private void resetMedia() {
        MediaManager.resetMedia(this);
    }

    private boolean isYoutubeLink() {
        String link = getModel().videoUrl;
        return RtspGetter.isYoutubeLink(link);
    }

    @Override
    public void receiveOnEvent(OnEventActionModel event) {
        // Each selector is checked on its own and any other selector is ignored; "start" follows
        // the same path as a tap.
        if (event.selector.equals("start")) {
            prepareAndPlayIfNeeded();
        }

        if (event.selector.equals("pause")) {
            pauseMedia();
        }

        if (event.selector.equals("stop")) {
            resetMedia();
        }
    }

    @Override
    protected void onEnterPage() {
        super.onEnterPage();
        // The controller is created lazily on the first entry and then kept, so later entries
        // reuse the same view and listener.
        if (getModel().showControlsByDefault) {
            if (mVideoControllerView == null) {
                mVideoControllerView = new VideoControllerView(getContext());
                mVideoControllerView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                ));
                mVideoControllerView.setAdapter(new VideoControllerAdapter() {

                    @Override
                    public MediaPlayer getMediaPlayer() {
                        return MediaManager.getMediaPlayer();
                    }
                });
                mVideoControllerView.setVideoControllerListener(new VideoControllerView.VideoControllerListener() {
                    @Override
                    public void onPlay() {
                        playMedia();
                    }

                    @Override
                    public void onPause() {
                        pauseMedia();
                    }

                    @Override
                    public void onFullscreen() {
                        playFullscreen();
                    }

                    @Override
                    public void onProgressChanged(int progress) {
                        // Seeking passes this view so MediaManager can tell which media the
                        // progress belongs to.
                        MediaManager.setMediaProgress(progress, NapVideoView.this);
                    }

                    @Override
                    public void onControlsShownChanged(boolean isShown) {
                        // While the controls are shown, the four cycle bits are cleared from
                        // receiveMask; hiding the controls sets all four again.
                        if (isShown) {
                            receiveMask &= ~(GestureReceiverConstants.RIGHT_CYCLE_RECEIVER | GestureReceiverConstants.LEFT_CYCLE_RECEIVER
                                    | GestureReceiverConstants.DOWN_CYCLE_RECEIVER | GestureReceiverConstants.UP_CYCLE_RECEIVER);
                        } else {
                            receiveMask |= GestureReceiverConstants.RIGHT_CYCLE_RECEIVER | GestureReceiverConstants.LEFT_CYCLE_RECEIVER
                                    | GestureReceiverConstants.DOWN_CYCLE_RECEIVER | GestureReceiverConstants.UP_CYCLE_RECEIVER;
                        }
                    }
                });
                addView(mVideoControllerView);
            }
        }
        if (mVideoControllerView != null) {
            // Each entry to the page starts with the controls hidden.
            mVideoControllerView.setControllerVisible(false);
        }

        if (getModel().autoStart) {
            // Removing the pending runnable first keeps repeated entries from stacking several
            // auto-starts.
            mAutoStartHandler.removeCallbacks(mAutoStartRunnable);
            mAutoStartHandler.postDelayed(mAutoStartRunnable, getModel().autoStartDelay);
        }
    }

    @Override
    public void onSingleTap(MotionEvent e) {
        super.onSingleTap(e);
        prepareAndPlayIfNeeded();
        InteractiveAnalyticsSender.INSTANCE.onVideoPlayByUser(getModel());
    }

    private void playFullscreen() {
        if (DEBUG) {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            String stackTraceString = ReflectBenchmark.getStackTraceString(0, stackTraceElements);
            ALog.i(TAG, "play fullscreen %s stackTrace: %s", toString(), stackTraceString);
        }
        // The overlay's bounds for the current orientation are sent along with the URL and the
        // hide flag.
        boolean isLandscape = getCurrentLandscape();
        OverlayBoundsModel boundsModel = getBoundModel(isLandscape);
        Intent intent = new Intent(getContext(), FullscreenVideoActivity.class);
        intent.putExtra("uri", getModel().videoUrl);
        intent.putExtra("width", boundsModel.w);
        intent.putExtra("height", boundsModel.h);
        intent.putExtra("hide", getModel().hideWhenFinishedPlaying);
        // FLAG_ACTIVITY_NO_ANIMATION suppresses the opening transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getContext().startActivity(intent);
    }

    @Override
    protected void onExitPage() {
        // Cancels a pending auto-start before resetting, so playback cannot start after the page
        // is left.
        mAutoStartHandler.removeCallbacks(mAutoStartRunnable);
        resetMedia();
        super.onExitPage();
    }

    @Override
    public void onPlayMedia() {
        // The controller exists only when showControlsByDefault is set and the page has been
        // entered, hence the null checks here and in onPauseMedia.
        if (mVideoControllerView != null) {
            mVideoControllerView.updatePlayBut();
            mVideoControllerView.startProgressGrabbing();
        }
    }

    @Override
    public void onPauseMedia() {
        if (mVideoControllerView != null) {
            mVideoControllerView.updatePlayBut();
            mVideoControllerView.stopProgressGrabbing();
        }
    }

    @Override
    public void onFinished() {
        if (getModel().hideWhenFinishedPlaying) {
            // GONE removes the overlay from layout entirely, not just from view.
            setVisibility(GONE);
        }
    }

    @Override
    public String getUri() {
        // After processRtsp has run, this returns the resolved URL stored in the model.
        return getModel().videoUrl;
    }

    @Override
    public Surface getSurface() {
        return mSurface;
    }
}
