/*
 * Shows a score-explanation image fetched from the server for the current user. onCreate binds the
 * views, then initImageOptions builds FIT_XY image options before it starts loadExplanation. The
 * request carries only the user's app id, is sent signed, and keeps a loading indicator up until
 * its callback runs. On a successful response whose "success" flag is true, the "url" field is
 * loaded into the content image. Every other outcome closes the screen.
 */
package com.zendatix.baic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zendatix.baic.R;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.OnlyCarLocationRequestModel;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.request.GetScoreExplainRequest;
import com.zendatix.baic.utilities.AppUtils;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class JourneyExplainActivity extends BaseActivity implements View.OnClickListener {

    private ImageView contentImage;
    private ImageView backImage;
    private ImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_explain);
        initViews();
        initImageOptions();
    }

    private void initViews() {
        contentImage = (ImageView) findViewById(R.id.iv_content);
        backImage = (ImageView) findViewById(R.id.iv_back);

        backImage.setOnClickListener(this);
    }

    private void initImageOptions() {
        imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).build();

        // The request starts only after the options are built, so imageOptions is already set when
        // the callback binds the image.
        loadExplanation();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_back) {
            this.finish();
        }
    }

    public void loadExplanation() {
        OnlyCarLocationRequestModel requestModel = new OnlyCarLocationRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId());

        GetScoreExplainRequest request = new GetScoreExplainRequest(requestModel);
        request.setSigned(true);
        this.showLoading();
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest response) {
                hideLoading();
                // Success is checked at two levels: first AppUtils.isRequestSuccessful on the
                // response, then the "success" boolean in its JSON body.
                if(AppUtils.isRequestSuccessful(response)) {
                    try {
                        boolean bSuccess = response.getResponseJson().getBoolean("success");
                        if (!bSuccess){
                            // In this branch the dialog is shown before finish. The failed-request
                            // branch below finishes first and then shows the dialog.
                            showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), response.getErrorDescription());
                            finish();
                            return;
                        }

                        String imageURL = response.getResponseJson().getString("url");
                        // x.image().bind loads the image at imageURL into contentImage, stretched
                        // to fill the view by the FIT_XY option.
                        x.image().bind(contentImage, imageURL, imageOptions);

                    } catch (Exception e) {
                        // A missing "success" or "url" field, or any other error while reading the
                        // JSON, lands here and closes the screen without a dialog.
                        e.printStackTrace();
                        finish();
                    }
                }
                else {
                    finish();
                    showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), response.getErrorDescription());
                }
            }
        });

        // The callback is attached before send, so it is already in place when the response
        // arrives.
        request.send(this);
    }
}
