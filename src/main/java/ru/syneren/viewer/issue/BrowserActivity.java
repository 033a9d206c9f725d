/*
 * Loads the address passed in the intent's "url" extra into a PublisherWebViewImpl that fills the
 * layout's container, so links from an article open inside the app.
 */
package ru.syneren.viewer.issue;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ru.syneren.browserview.PublisherWebViewImpl;
import ru.syneren.viewer.R;

/**
 * Вьюха-клиент ссылки из статьи.
 *
 */
public class BrowserActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        ViewGroup container = findViewById(R.id.ab_container);

        PublisherWebViewImpl webView = new PublisherWebViewImpl(this, 0f, false, true, true);
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(webView);

        // The caller must put the address under the "url" key, because getStringExtra returns null
        // when the key is absent.
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }
}
