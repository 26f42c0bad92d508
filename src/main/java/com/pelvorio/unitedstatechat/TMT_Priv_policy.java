/*
 * Shows the privacy policy page, whose URL is read from the privacy string resource, in a WebView
 * with JavaScript and zoom controls turned on, and keeps the screen on while it is open.
 */
package com.pelvorio.unitedstatechat;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class TMT_Priv_policy extends Activity {
    WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tmt_priv_policy);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        wv = findViewById(R.id.wv);

        WebSettings ws = wv.getSettings();
        ws.setBuiltInZoomControls(true);

        ws.setJavaScriptEnabled(true);

        wv.setWebViewClient(new WebViewClient());

        wv.loadUrl(getString(R.string.privacy));
    }

    /**
     * Keeps followed links inside the WebView instead of handing them to another app.
     */
    private class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
