package com.zendatix.baic.activity;

/**
 * A web page under a header; opens the extra "linkUrl". The same screen as WebViewTitleActivity.
 */
public class WebViewHaveHeadActivity extends WebViewTitleActivity {
}
