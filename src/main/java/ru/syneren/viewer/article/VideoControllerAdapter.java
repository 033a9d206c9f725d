/*
 * Abstract hook through which callers obtain a video's MediaPlayer.
 */
package ru.syneren.viewer.article;

import android.media.MediaPlayer;

public abstract class VideoControllerAdapter {

    public abstract MediaPlayer getMediaPlayer();

}
