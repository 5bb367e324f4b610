package com.zendatix.baic.activity;

/**
 * The SIM data-plan shop page (opened from the device page for links on the SIM operator's shop): a web
 * page under a header, loading the extra "linkUrl".
 */
public class WebViewHaveHeadSIMActivity extends WebViewTitleActivity {
}
