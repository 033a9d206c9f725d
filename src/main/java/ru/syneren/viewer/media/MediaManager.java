/*
 * Plays one Media item at a time through a single shared MediaPlayer kept in static fields.
 * playMedia creates the player on first use. For a new item it resets the player and prepares the
 * item asynchronously; for the current item it resumes playback. sIsMediaPlayerBusy is set while
 * prepareAsync is pending, so a resume call cannot start a player that is still preparing.
 * resetMedia empties the player and clears the current item, notifying it with onPauseMedia;
 * completion calls onFinished and then resets. The overloads taking a receiver act only when it
 * equals the current item.
 */
package ru.syneren.viewer.media;

import android.media.MediaPlayer;
import android.view.Surface;

import ru.syneren.utils.debug.DebugInfo;
import ru.syneren.utils.log.ALog;

public class MediaManager {
    private static final String TAG = MediaManager.class.getSimpleName();
    private static final boolean DEBUG = DebugInfo.DEBUG_MediaManager;

    /**
     * The item whose callbacks are fired; null after any reset, so callbacks never reach an item
     * that has been replaced.
     */
    private static Media sCurrentMedia = null;
    /**
     * URI last passed to setDataSource; every reset clears it together with the player.
     */
    private static String sCurrentMediaPath = null;
    private static MediaPlayer sMediaPlayer;
    /**
     * True from prepareAsync until onPrepared or a failure; blocks the resume branch of playMedia.
     */
    private static boolean sIsMediaPlayerBusy = false;

    public static Media getCurrentMedia() {
        return sCurrentMedia;
    }

    public static MediaPlayer getMediaPlayer() {
        return sMediaPlayer;
    }

    /**
     * Toggles an item: returns false after pausing the same instance while it plays, true
     * otherwise. Example: tapping a playing item pauses it; tapping it again, or tapping another
     * item, plays.
     */
    public static boolean changePlayingMedia(Media media) {
        boolean isPlay;
        if (sCurrentMedia == media && sMediaPlayer.isPlaying()) {
            pauseMedia();
            isPlay = false;
        } else {
            playMedia(media);
            isPlay = true;
        }

        return isPlay;
    }

    public static void playMedia(final Media media) {
        if (sMediaPlayer == null) {
            sMediaPlayer = new MediaPlayer();
            sMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (sCurrentMedia != null) {
                        sCurrentMedia.onFinished();
                    }
                    // onFinished runs before the reset, so a finishing item gets onFinished and
                    // then onPauseMedia.
                    resetMedia();
                }
            });
        }
        // A different item is prepared from scratch; the same item is only resumed when it is
        // neither preparing nor playing.
        if (sCurrentMedia != media) {
            prepareAndPlay(media);
        } else if (!sIsMediaPlayerBusy && !sMediaPlayer.isPlaying()) {
            sMediaPlayer.start();
            sCurrentMedia.onPlayMedia();
        }
    }

    private static void prepareAndPlay(final Media media) {
        // Reset puts the player back into the idle state that setDataSource requires, and notifies
        // the previous item with onPauseMedia.
        resetMedia();
        sCurrentMedia = media;
        try {
            String mediaUri = sCurrentMedia.getUri();
            if(!mediaUri.equals(sCurrentMediaPath)) {
                if (DEBUG)
                    ALog.i(TAG, "media player uri = %s", mediaUri);
                sMediaPlayer.setDataSource(mediaUri);
                sCurrentMediaPath = mediaUri;
            }
            Surface surface = sCurrentMedia.getSurface();
            if (surface != null)
                sMediaPlayer.setSurface(surface);
            sMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // A reset during preparation clears sCurrentMedia, so a late onPrepared does
                    // not start playback; the busy flag is cleared in both cases.
                    if (sCurrentMedia != null) {
                        sMediaPlayer.start();
                        if (sCurrentMedia != null) {
                            sCurrentMedia.onPlayMedia();
                        }
                    }

                    sIsMediaPlayerBusy = false;
                }
            });

            // The flag is raised before prepareAsync so that a play call arriving before
            // onPrepared takes neither branch of playMedia.
            sIsMediaPlayerBusy = true;
            sMediaPlayer.prepareAsync();
        } catch(Throwable t) {
            // Any failure (bad URI, invalid state) is logged and clears the busy flag so later
            // calls are not blocked; the reset leaves no failed item current, so the next play
            // prepares it again.
            sIsMediaPlayerBusy = false;
            resetMedia();
            ALog.e(TAG, t);
        }
    }

    public static void pauseMedia(Media receiver) {
        if (receiver.equals(sCurrentMedia)) {
            pauseMedia();
        }
    }

    public static void pauseMedia() {
        // Only a playing item is paused, so onPauseMedia is not fired for an item that is already
        // paused or still preparing.
        if (sCurrentMedia != null && sMediaPlayer.isPlaying()) {
            sMediaPlayer.pause();
            sCurrentMedia.onPauseMedia();
        }
    }

    public static void resetMedia(Media receiver) {
        if (receiver.equals(sCurrentMedia)) {
            resetMedia();
        }
    }

    /**
     * Works before the player exists; the current item is notified before the reference is
     * dropped.
     */
    public static void resetMedia() {
        if (sMediaPlayer != null) {
            sMediaPlayer.reset();
        }

        if (sCurrentMedia != null) {
            sCurrentMedia.onPauseMedia();
            sCurrentMedia = null;
        }

        sCurrentMediaPath = null;
    }

    public static void setMediaProgress(int progress, Media receiver) {
        if (receiver.equals(sCurrentMedia)) {
            setMediaProgress(progress);
        }
    }

    /**
     * MediaPlayer.seekTo takes a position in milliseconds; the call does nothing until a player
     * has been created.
     */
    public static void setMediaProgress(int progress) {
        if (sMediaPlayer != null)
            sMediaPlayer.seekTo(progress);
    }

    public static boolean isPlayed(Media receiver) {
        // Compares by identity, and returns false while the item is still preparing.
        return (sCurrentMedia == receiver && sMediaPlayer.isPlaying());
    }
}
