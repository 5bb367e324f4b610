/*
 * Shows the app version and three text links, and each link opens WebViewTitleActivity with a page
 * address in the "linkUrl" extra. All clicks, including the back button, go through one onClick
 * that switches on the view id.
 */
package com.zendatix.baic.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendatix.baic.R;

public class YinSiActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;

    private TextView versionText;

    private ImageButton backButton;

    private TextView platformText;

    private TextView privacyText;

    private TextView useText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_yinsi);

        //读取通用标题
        backButton = (ImageButton) findViewById(R.id.ib_left);
        titleText = (TextView) findViewById(R.id.txt_title);
        platformText = (TextView) findViewById(R.id.platformTv);
        privacyText = (TextView) findViewById(R.id.privacyTv);
        useText = (TextView) findViewById(R.id.useTv);
        versionText = (TextView) findViewById(R.id.tv_appCode);

        // Leaves the shared title bar blank.
        titleText.setText("");
        versionText.setText(getVersionText());

        backButton.setOnClickListener(this);
        platformText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        useText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The three link cases differ only in the type query parameter of the address they pass.
        // Any id not listed falls through and does nothing.
        switch (v.getId()) {

            case R.id.ib_left:
                finish();
                break;
            case R.id.platformTv:
                Intent intent = new Intent(YinSiActivity.this, WebViewTitleActivity.class);
                intent.putExtra("linkUrl", "http://api.insurance-portal.example/privacy_agreement/dist/index.html?channelId=bq_9999&type=101");
                startActivity(intent);
                break;
            case R.id.privacyTv:
                Intent intent1 = new Intent(YinSiActivity.this, WebViewTitleActivity.class);
                intent1.putExtra("linkUrl", "http://api.insurance-portal.example/privacy_agreement/dist/index.html?channelId=bq_9999&type=100");
                startActivity(intent1);
                break;
            case R.id.useTv:
                Intent intent2 = new Intent(YinSiActivity.this, WebViewTitleActivity.class);
                intent2.putExtra("linkUrl", "http://api.insurance-portal.example/privacy_agreement/dist/index.html?channelId=bq_9999&type=102");
                startActivity(intent2);
                break;
        }
    }

    /**
     * Adds the version_name string resource in front of the package's versionName, so a
     * versionName of "2.0.1" gives that label followed by "2.0.1". If the package lookup throws,
     * it returns the label followed by "1.1".
     */
    public String getVersionText() {
        try {
            PackageInfo pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            return getString(R.string.version_name) + pinfo.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
            return getString(R.string.version_name) + "1.1";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
