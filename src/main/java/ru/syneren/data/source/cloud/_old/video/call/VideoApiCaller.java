/*
 * Fetches the info for one video id with a GET request. The hl parameter takes the language of the
 * device's default locale, and the other parameters have fixed values.
 */
package ru.syneren.data.source.cloud._old.video.call;

import java.io.IOException;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import ru.syneren.data.source.cloud.call.client.OkHttpClientUtils;

public abstract class VideoApiCaller {
    public static Response callYoutube(String vid) throws IOException {
        String language = Locale.getDefault().getLanguage();
        HttpUrl url = HttpUrl.parse("https://www.youtube.com/get_video_info").newBuilder()
                .addEncodedQueryParameter("video_id", vid)
                .addEncodedQueryParameter("el", "embedded")
                .addEncodedQueryParameter("ps", "default")
                .addEncodedQueryParameter("eurl", "")
                .addEncodedQueryParameter("gl", "US")
                .addEncodedQueryParameter("hl", language)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        return OkHttpClientUtils.call(request);
    }
}
