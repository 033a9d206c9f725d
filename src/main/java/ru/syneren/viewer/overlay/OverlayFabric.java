/*
 * Maps an overlay type string to a newly created view for that type, returning null when the
 * string is unknown or the matching AppInfo display switch is off.
 */
package ru.syneren.viewer.overlay;

import android.content.Context;

import ru.syneren.appinfo.AppInfo;
import ru.syneren.viewer.overlay.audio.AudioView;
import ru.syneren.viewer.overlay.button.ButtonView;
import ru.syneren.viewer.overlay.container.ContainerView;
import ru.syneren.viewer.overlay.hyperlink.HyperlinkView;
import ru.syneren.viewer.overlay.image.NapImageView;
import ru.syneren.viewer.overlay.image_pan.ImagePanView;
import ru.syneren.viewer.overlay.image_sequence.ImageSequenceView;
import ru.syneren.viewer.overlay.panorama.PanoramaView;
import ru.syneren.viewer.overlay.video.NapVideoView;
import ru.syneren.viewer.overlay.web_view.NapWebView;

public abstract class OverlayFabric {

    private static final String TAG = "OverlayFabric";

    public static OverlayView createOverlay(String type, Context context) {
        OverlayView overlayView = null;

        // Each branch needs both an exact, case-sensitive type match and its enabled flag. A
        // matching type with its flag off falls through the remaining branches, none of which can
        // match, so null is returned. A null type throws NullPointerException at the first equals
        // call. OverlayContainer simply skips models for which null comes back.
        if(type.equals("audio") && AppInfo.displayAudio) overlayView = new AudioView(context);
        else if(type.equals("button") && AppInfo.displayButton) overlayView = new ButtonView(context);
        else if(type.equals("container") && AppInfo.displayContainer) overlayView = new ContainerView(context);
        else if(type.equals("hyperlink") && AppInfo.displayHyperlink) overlayView = new HyperlinkView(context);
        else if(type.equals("image") && AppInfo.displayImage) overlayView = new NapImageView(context);
        else if(type.equals("imagepan") && AppInfo.displayImagePan) overlayView = new ImagePanView(context);
        else if(type.equals("360") && AppInfo.displayImageSequence) overlayView = new ImageSequenceView(context);
        else if(type.equals("panorama") && AppInfo.displayPanorama) overlayView = new PanoramaView(context);
        else if(type.equals("video") && AppInfo.displayVideo) overlayView = new NapVideoView(context);
        else if(type.equals("webview") && AppInfo.displayWebview) overlayView = new NapWebView(context);

        return overlayView;
    }

}
