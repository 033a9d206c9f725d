/*
 * Plays one video fullscreen through the shared MediaManager, taking the URI and a
 * hide-when-finished flag from the launching intent. Playback starts only once the TextureView's
 * surface exists, because getSurface returns null until then. The controller view's listener sends
 * play, pause and seek to MediaManager, and its fullscreen button closes the screen. When playback
 * starts, when the controls press play, and when the configuration changes, processNewSize resizes
 * the TextureView to fit the screen at the video's aspect ratio. Leaving the screen, through
 * onPause or finish, resets the media.
 */
package ru.syneren.viewer.overlay.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import ru.syneren.utils.screen.ScreenSizeManager;
import ru.syneren.utils.screen.ScreenUtils;
import ru.syneren.viewer.R;
import ru.syneren.viewer.article.VideoControllerAdapter;
import ru.syneren.viewer.article.VideoControllerView;
import ru.syneren.viewer.media.Media;
import ru.syneren.viewer.media.MediaManager;

public class FullscreenVideoActivity extends Activity implements Media {

    private static final String TAG = "FullscreenVideoActivity";

    private View mRoot;

    private TextureView mTextureView;
    private Surface mSurface;

    private String mUri;
    /**
     * Read from the "hide" extra; when true, the activity closes itself as soon as playback
     * finishes.
     */
    private boolean mHideWhenFinished;

    private VideoControllerView mVideoControllerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen_video);

        ScreenUtils.hideStatusBar(this);

        mRoot = findViewById(R.id.afv_root);

        mUri = getIntent().getStringExtra("uri");
        mHideWhenFinished = getIntent().getBooleanExtra("hide", false);

        mTextureView = (TextureView) findViewById(R.id.afv_texture);
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Wraps the texture so MediaManager can reach it through getSurface; playback is
                // started here and not in onCreate because mSurface is null before this callback.
                mSurface = new Surface(surface);
                MediaManager.playMedia(FullscreenVideoActivity.this);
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

        mVideoControllerView = (VideoControllerView) findViewById(R.id.afv_controller);
        mVideoControllerView.setAdapter(new VideoControllerAdapter() {

            @Override
            public MediaPlayer getMediaPlayer() {
                return MediaManager.getMediaPlayer();
            }
        });
        mVideoControllerView.setVideoControllerListener(new VideoControllerView.VideoControllerListener() {
            @Override
            public void onPlay() {
                MediaManager.playMedia(FullscreenVideoActivity.this);
                // Re-fits the texture after play, since processNewSize does nothing while
                // MediaManager has no player.
                processNewSize();
            }

            @Override
            public void onPause() {
                MediaManager.pauseMedia();
            }

            @Override
            public void onFullscreen() {
                // In this screen the fullscreen button means leaving fullscreen, so it closes the
                // activity, and the overridden finish also resets the media.
                finish();
            }

            @Override
            public void onProgressChanged(int progress) {
                MediaManager.setMediaProgress(progress);
            }

            @Override
            public void onControlsShownChanged(boolean isShown) {

            }
        });

        mVideoControllerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the controller area toggles the controls between shown and hidden.
                mVideoControllerView.setControllerVisible(!mVideoControllerView.isControllerVisible());
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation swaps the screen's width and height, so the video is fitted again.
        processNewSize();
    }

    /**
     * Sizes the TextureView to the largest box with the video's aspect ratio that fits the screen
     * size ScreenSizeManager reports for the current orientation. It does nothing while there is
     * no player.
     */
    public void processNewSize() {
        MediaPlayer mediaPlayer = MediaManager.getMediaPlayer();
        if (mediaPlayer != null) {
            Resources res = getResources();
            boolean isLandscape = res.getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE;

            float videoW = mediaPlayer.getVideoWidth();
            float videoH = mediaPlayer.getVideoHeight();
            float rootW = ScreenSizeManager.getScreenWidth(isLandscape, true);
            float rootH = ScreenSizeManager.getScreenHeight(isLandscape, true);
            float videoRatio = videoW / videoH;
            float rootRatio = rootW / rootH;

            // fit the video inside the screen keeping its aspect ratio
            ViewGroup.LayoutParams layoutParams = mTextureView.getLayoutParams();
            // A screen wider than the video fills the height; for example, a 640x480 video (ratio
            // 1.333) on a 1920x1080 screen (ratio 1.778) gets 1440x1080. Otherwise it fills the
            // width; on a 1080x1920 screen the same video gets 1080x810.
            if (rootRatio > videoRatio) {
                layoutParams.width = (int) (rootH * videoRatio);
                layoutParams.height = (int) rootH;
            } else {
                layoutParams.width = (int) rootW;
                layoutParams.height = (int) (rootW / videoRatio);
            }

            mTextureView.requestLayout();
        }
    }

    @Override
    public void onPlayMedia() {
        if (mVideoControllerView != null) {
            // Syncs the play button, re-fits the texture now that a player exists, and starts
            // polling progress for the controller.
            mVideoControllerView.updatePlayBut();
            processNewSize();
            mVideoControllerView.startProgressGrabbing();
        }
    }

    @Override
    public void onPauseMedia() {
        mVideoControllerView.updatePlayBut();
        mVideoControllerView.stopProgressGrabbing();
    }

    @Override
    public void onFinished() {
        if (mHideWhenFinished) {
            finish();
            // Passing zeros right after finish suppresses the closing animation.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public String getUri() {
        return mUri;
    }

    @Override
    public Surface getSurface() {
        return mSurface;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause of the activity resets the shared media, so playback never continues behind
        // another screen.
        MediaManager.resetMedia(this);
    }

    @Override
    public void finish() {
        // Progress polling stops before the media is reset and the activity closes.
        mVideoControllerView.stopProgressGrabbing();
        MediaManager.resetMedia(this);
        super.finish();
    }
}
