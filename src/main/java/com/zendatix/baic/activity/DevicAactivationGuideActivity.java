/*
 * Shows a guide screen with two buttons and sends the user on from it. The first button opens the
 * code scanner and the second opens the car form. Each choice finishes this activity, and back
 * presses are ignored, so leaving happens only through one of the two buttons.
 */
package com.zendatix.baic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zendatix.baic.R;

public class DevicAactivationGuideActivity extends BaseActivity implements View.OnClickListener {

    private Button firstButton, secondButton;
    private final String TAG = DevicAactivationGuideActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_activation_guide);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Left empty so the back key does nothing, which keeps the user on this screen until a button
     * is pressed.
     */
    @Override
    public void onBackPressed() {

    }

    private void initViews() {
        firstButton = (Button) findViewById(R.id.btn_01);
        secondButton = (Button) findViewById(R.id.btn_02);
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
    }

    /**
     * Calling finish() right after startActivity takes this screen off the back stack, so backing
     * out of the next screen does not return to the guide.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_01:
                Intent intent = new Intent(DevicAactivationGuideActivity.this, CodeScanActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_02:
                Intent carFormIntent = new Intent(DevicAactivationGuideActivity.this, AppendMyCarActivity.class);
                startActivity(carFormIntent);
                finish();
                break;
            default:
                break;
        }
    }

    private void initData() {

    }
}
