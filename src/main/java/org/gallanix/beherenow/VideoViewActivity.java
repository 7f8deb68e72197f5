package org.gallanix.beherenow;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The video page of the "url" extra, with what a video page needs: JavaScript and a
 * WebChromeClient.
 */
public class VideoViewActivity extends WebViewActivity {

    @Override
    protected void prepareWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
    }
}
