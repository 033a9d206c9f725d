/*
 * Describes one playable item to MediaManager: where to read it, where to draw video, and
 * callbacks for play, pause and finish.
 */
package ru.syneren.viewer.media;

import android.view.Surface;

public interface Media {
    String getUri();

    Surface getSurface();

    void onPlayMedia();

    void onPauseMedia();

    void onFinished();
}
