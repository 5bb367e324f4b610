/*
 * Shows the web page named by the "linkUrl" extra inside the activity and copies the page's own
 * title into the title bar whenever the page reports one. The back button in the bar and the
 * system back key both go through onBackPressed, which steps back through the page history before
 * it closes the screen.
 */
package com.zendatix.baic.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zendatix.baic.R;

/**
 * A web page under a title bar that shows the page's title; opens the extra "linkUrl".
 */
public class WebViewTitleActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_title);
        final TextView titleText = (TextView) findViewById(R.id.txt_title);
        findViewById(R.id.ib_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleText.setText(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("linkUrl"));
    }

    @Override
    public void onBackPressed() {
        // For example, after following two links, two back presses return to the first page and
        // the third closes the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
