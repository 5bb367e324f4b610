/*
 * Static screen whose title and version label are filled in at creation; the back button closes
 * it.
 */
package com.zendatix.baic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendatix.baic.R;
import com.zendatix.baic.utilities.AppUtils;

/**
 * 关于我们: what the app is, and its version.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ((TextView) findViewById(R.id.txt_title)).setText("关于我们");
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.version_name) + AppUtils.getAppVersionName());
        findViewById(R.id.ib_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
