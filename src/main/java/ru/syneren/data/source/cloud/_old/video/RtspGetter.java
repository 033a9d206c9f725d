package ru.syneren.data.source.cloud._old.video;

import android.net.Uri;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;
import ru.syneren.data.source.cloud._old.video.call.VideoApiCaller;

/**
 * Turns an overlay's video link into a link the media player can play. Only YouTube page links
 * need the network (their stream is looked up); any other link is played as it is.
 */
public abstract class RtspGetter {

    /**
     * Stream qualities YouTube names, from the smallest, with their heights in px.
     */
    private static final String[] QUALITIES = {"small", "medium", "large", "hd720", "hd1080"};
    private static final int[] QUALITY_HEIGHTS = {240, 360, 480, 720, 1080};

    public static boolean isYoutubeLink(String link) {
        return link != null && (link.contains("youtube.com/") || link.contains("youtu.be/"));
    }

    /**
     * For a YouTube link, the stream of the smallest quality at least h px high (else the largest
     * there is); throws IOException when none can be got. Other links come back unchanged.
     */
    public static Uri getFromLink(String link, int w, int h) throws IOException {
        if (!isYoutubeLink(link)) {
            return Uri.parse(link);
        }
        String videoId = getVideoId(Uri.parse(link));
        if (videoId == null) {
            throw new IOException("no video id in " + link);
        }

        String info;
        Response response = VideoApiCaller.callYoutube(videoId);
        try {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("video info: HTTP " + response.code());
            }
            info = body.string();
        } finally {
            response.close();
        }

        // The answer is a query string; its stream map lists the streams, comma-separated, each
        // a query string again with url and quality.
        String streamMap = Uri.parse("?" + info).getQueryParameter("url_encoded_fmt_stream_map");
        if (streamMap == null) {
            throw new IOException("no streams for " + videoId);
        }
        String bestUrl = null;
        int bestHeight = -1;
        for (String stream : streamMap.split(",")) {
            Uri streamUri = Uri.parse("?" + stream);
            String url = streamUri.getQueryParameter("url");
            int height = getQualityHeight(streamUri.getQueryParameter("quality"));
            if (url == null || height < 0) continue;
            boolean better = bestUrl == null
                    || (bestHeight < h ? height > bestHeight : height >= h && height < bestHeight);
            if (better) {
                bestUrl = url;
                bestHeight = height;
            }
        }
        if (bestUrl == null) {
            throw new IOException("no playable stream for " + videoId);
        }
        return Uri.parse(bestUrl);
    }

    /**
     * youtube.com/watch?v=ID, youtube.com/embed/ID, youtu.be/ID.
     */
    private static String getVideoId(Uri uri) {
        String v = uri.getQueryParameter("v");
        if (v != null) return v;
        return uri.getLastPathSegment();
    }

    private static int getQualityHeight(String quality) {
        for (int i = 0; i < QUALITIES.length; i++) {
            if (QUALITIES[i].equals(quality)) return QUALITY_HEIGHTS[i];
        }
        return -1;
    }
}
