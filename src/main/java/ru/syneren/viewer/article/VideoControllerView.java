/*
 * Draws a media control bar over a video area and turns taps on it into listener calls, while
 * whoever implements VideoControllerListener drives the playback. The constructor builds the whole
 * view tree in code: a bar anchored to the bottom and hidden at first, with play and a seek bar on
 * the left and mute and fullscreen on the right. Play, seek and fullscreen only notify the
 * listener, while mute changes the system music volume directly. The play icon and seek position
 * are refreshed from the adapter's MediaPlayer through updatePlayBut and a repeating timer task.
 * setAdapter must be called before updatePlayBut or startProgressGrabbing, and
 * setVideoControllerListener before setControllerVisible, because those methods use the fields
 * without null checks.
 */
package ru.syneren.viewer.article;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import ru.syneren.utils.screen.ScreenUtils;
import ru.syneren.utils.timer.ATimer;
import ru.syneren.viewer.R;
import ru.syneren.viewer.media.MediaManager;

public class VideoControllerView extends FrameLayout {
    private static final String TAG = VideoControllerView.class.getSimpleName();
    private FrameLayout mController;
    private ImageView mPlay;
    private SeekBar mProgress;
    private ImageView mMute;
    private ImageView mFullscreen;

    private VideoControllerListener mListener;
    private VideoControllerAdapter mAdapter;
    /**
     * Holds the music-stream volume saved at the moment of muting, which is restored on unmute. It
     * is written only on the mute branch, so it always holds the value from the last mute.
     */
    private int mLastVolume = 0;
    /**
     * Tracks only taps on the mute button and is never read back from AudioManager, so a volume
     * change made elsewhere is not reflected here.
     */
    private boolean mMuted = false;
    /**
     * Runs the progress polling task added by startProgressGrabbing. stopProgressGrabbing clears
     * every task on it.
     */
    private ATimer mTimer = new ATimer();

    public static interface VideoControllerListener {
        public void onPlay();
        public void onPause();
        public void onFullscreen();
        public void onProgressChanged(int progress);
        public void onControlsShownChanged(boolean state);
    }

    public VideoControllerView(Context context) {
        this(context, null);
    }

    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final float dp = ScreenUtils.getDp(getContext());

        FrameLayout rootLayout = new FrameLayout(getContext());

        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));


        mController = new FrameLayout(getContext());
        FrameLayout.LayoutParams controllerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // BOTTOM gravity keeps the bar on the lower edge of the video, while its height wraps the
        // 40-unit buttons.
        controllerParams.gravity = Gravity.BOTTOM;
        mController.setLayoutParams(controllerParams);
        // The bar starts hidden, and setControllerVisible is what shows it.
        mController.setVisibility(GONE);

        LinearLayout leftControllerLayout = new LinearLayout(getContext());
        leftControllerLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        mPlay = new ImageView(getContext());
        LinearLayout.LayoutParams playParams = new LinearLayout.LayoutParams((int) (40*dp), (int) (40*dp));
        mPlay.setPadding((int) (5*dp), (int) (5*dp), (int) (5*dp), (int) (5*dp));
        mPlay.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mPlay.setLayoutParams(playParams);
        mPlay.setImageResource(R.drawable.mp_play);
        leftControllerLayout.addView(mPlay);

        mProgress = new SeekBar(getContext());
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        progressParams.leftMargin = (int) (5*dp);
        progressParams.topMargin = (int) (5*dp);
        progressParams.bottomMargin = (int) (5*dp);
        // The 100-unit right margin keeps the seek bar clear of the right-hand group. That group
        // holds two 40-unit buttons, which take 80 units and leave 20 to spare.
        progressParams.rightMargin = (int) (100*dp);
        mProgress.setLayoutParams(progressParams);

        leftControllerLayout.addView(mProgress);

        mController.addView(leftControllerLayout);

        LinearLayout rightControllerLayout = new LinearLayout(getContext());
        FrameLayout.LayoutParams rightControllerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The right group is a sibling in the same FrameLayout, overlaid on the left row and
        // pinned to the right, rather than a continuation of that row.
        rightControllerParams.gravity = Gravity.RIGHT;
        rightControllerLayout.setLayoutParams(rightControllerParams);

        mMute = new ImageView(getContext());
        LinearLayout.LayoutParams muteParams = new LinearLayout.LayoutParams((int) (40*dp), (int) (40*dp));
        mMute.setPadding((int) (5*dp), (int) (5*dp), (int) (5*dp), (int) (5*dp));
        mMute.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mMute.setLayoutParams(muteParams);
        mMute.setImageResource(R.drawable.mp_nonmute);
        rightControllerLayout.addView(mMute);

        mFullscreen = new ImageView(getContext());
        LinearLayout.LayoutParams fullscreenParams = new LinearLayout.LayoutParams((int) (40*dp), (int) (40*dp));
        mFullscreen.setPadding((int) (5*dp), (int) (5*dp), (int) (5*dp), (int) (5*dp));
        mFullscreen.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mFullscreen.setLayoutParams(fullscreenParams);
        mFullscreen.setImageResource(R.drawable.mp_fullscreen);
        rightControllerLayout.addView(mFullscreen);

        mController.addView(rightControllerLayout);

        rootLayout.addView(mController);
        addView(rootLayout);

        mPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chooses pause or play from MediaManager's shared player, not from mAdapter, and
                // does nothing if the player or the listener is missing. The icon is not changed
                // here; updatePlayBut does that.
                MediaPlayer mp = MediaManager.getMediaPlayer();

                if (mp != null && mListener != null) {
                    if (mp.isPlaying())
                        mListener.onPause();
                    else
                        mListener.onPlay();
                }
            }
        });

        mMute.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

                if (mMuted) {
                    // Flag 0 changes the volume without showing the system volume panel.
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, mLastVolume, 0);
                    mMute.setImageResource(R.drawable.mp_nonmute);
                } else {
                    // Example: at volume 7, a tap stores 7 and sets the volume to 0; the next tap
                    // restores 7.
                    mLastVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, 0,0);
                    mMute.setImageResource(R.drawable.mp_mute);
                }

                mMuted = !mMuted;
            }
        });


        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the position at the moment the finger lifts is reported, so a drag sends
                // one seek rather than one per step. The value is in the unit of the max set from
                // getDuration, which is milliseconds.
                if (mListener != null) {
                    mListener.onProgressChanged(seekBar.getProgress());
                }
            }
        });


        mFullscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.onFullscreen();


            }
        });
    }

    public void setVideoControllerListener(VideoControllerListener listener) {
        mListener = listener;
    }

    public void setAdapter(VideoControllerAdapter adapter) {
        mAdapter = adapter;
    }

    public boolean isControllerVisible() {
        return mController.getVisibility() == VISIBLE;
    }

    public void setControllerVisible(boolean vis) {
        // The listener is called before visibility changes and without a null check, so a listener
        // must be set first.
        mListener.onControlsShownChanged(vis);
        mController.setVisibility(vis ? VISIBLE : GONE);
    }

    public void updatePlayBut() {
        MediaPlayer mp = mAdapter.getMediaPlayer();

        if (mp != null && mPlay != null) {
            mPlay.setImageResource(mp.isPlaying() ? R.drawable.mp_pause : R.drawable.mp_play);
        }
    }

    public void startProgressGrabbing() {
        MediaPlayer mp = mAdapter.getMediaPlayer();

        if (mp != null && mProgress != null) {
            // The seek bar's range becomes the clip duration in milliseconds, and the timer task
            // writes getCurrentPosition into it. For example, a 120000 ms clip at 30000 ms puts
            // the thumb a quarter of the way along. Max is set only here, so a new clip needs this
            // method called again.
            mProgress.setMax(mp.getDuration());
            // -1 loops: repeat until stopped
            mTimer.addTask(0, 1000, -1, "progress_updating", new ATimer.OnTimerListener() {
                @Override
                public void onLoop(int i) {
                    // Re-reads the player on each tick so a player replaced in the adapter is
                    // picked up; a null player just skips that update.
                    MediaPlayer mp = mAdapter.getMediaPlayer();

                    if (mp != null)
                        mProgress.setProgress(mp.getCurrentPosition());
                }

                @Override
                public void onStop(boolean force, boolean manually) { }
            });
        }
    }

    public void stopProgressGrabbing() {
        // Stops every task on mTimer, including any extra progress tasks added by calling
        // startProgressGrabbing more than once.
        mTimer.stopAllTasks();
    }
}
