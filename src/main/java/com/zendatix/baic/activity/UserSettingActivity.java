/*
 * Profile screen. Taps on the rows pick a new portrait, edit the nickname or open password change.
 * A portrait picked from the gallery is resolved to a file path and uploaded as multipart, and the
 * returned URL replaces the shown image. A nickname is sent only after the dialog reports it, and
 * the label changes only when the server confirms.
 */
package com.zendatix.baic.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatix.baic.R;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.fragment.NameEditDialog;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.UpdateUserNameRequestModel;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.request.UpdateUserNameRequest;
import com.zendatix.baic.request.UpdateUserPortraitRequest;
import com.zendatix.baic.utilities.AppUtils;
import com.zendatix.baic.utilities.upload.ImageUploader;

import java.util.Collections;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 个人信息: the portrait (replaced by one picked from the gallery), the nickname (NameEditDialog) and
 * the way to ModifyPasswordActivity. Opened from PersonalFragment with the portrait URL in "headURL".
 */
public class UserSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult uses to recognize the gallery answer.
     */
    private static final int PICK_PORTRAIT = 1;

    private ImageView portraitView;
    private TextView nameText;
    private ImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        ((TextView) findViewById(R.id.txt_title)).setText("个人信息");
        findViewById(R.id.ib_left).setOnClickListener(this);
        findViewById(R.id.rl_portrait).setOnClickListener(this);
        findViewById(R.id.rl_nickname).setOnClickListener(this);
        findViewById(R.id.rl_password).setOnClickListener(this);
        portraitView = (ImageView) findViewById(R.id.iv_portrait);
        nameText = (TextView) findViewById(R.id.tv_nickname);

        // One circular option set is shared by the first load and by each later portrait.
        imageOptions = new ImageOptions.Builder().setCircular(true).build();
        // The portrait URL comes from the "headURL" extra; without it, a null URL is bound.
        x.image().bind(portraitView, getIntent().getStringExtra("headURL"), imageOptions);
        // The label shows the name held in UserModel when the screen opens.
        nameText.setText(UserModel.getInstance().getFirstName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left:
                finish();
                break;
            case R.id.rl_portrait:
                // Picks from the shared external image collection; the answer returns through
                // onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PORTRAIT);
                break;
            case R.id.rl_nickname:
                NameEditDialog dialog = new NameEditDialog();
                // The dialog gets an empty arguments bundle, with no current name passed in.
                dialog.setArguments(new Bundle());
                dialog.setListener(new NameEditDialog.OnNameSetListener() {
                    @Override
                    public void onNameSet(NameEditDialog nameDialog) {
                        // The name sent is the first name UserModel holds at this moment, not a
                        // value taken from the dialog.
                        sendName(UserModel.getInstance().getFirstName());
                    }
                });
                // Shown through the platform fragment manager under the tag "name".
                dialog.show(getFragmentManager(), "name");
                break;
            case R.id.rl_password:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
            default:
                break;
        }
    }

    private void sendName(final String name) {
        UpdateUserNameRequestModel requestModel = new UpdateUserNameRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        requestModel.setNickName(name);
        UpdateUserNameRequest request = new UpdateUserNameRequest(requestModel);
        // Marked as signed before sending.
        request.setSigned(true);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest request) {
                // Success needs both a successful request and "success": true in the body.
                if (AppUtils.isRequestSuccessful(request) && request.getResponseJson().optBoolean("success")) {
                    // The label changes only after the server accepts the name.
                    nameText.setText(name);
                } else {
                    // The error text is the request's own error description.
                    showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                }
            }
        });
        request.send(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a gallery answer that returned OK and carries a URI is uploaded.
        if (requestCode == PICK_PORTRAIT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uploadPortrait(imagePath(data.getData()));
        }
    }

    /** A gallery entry's file through the DATA column; a file URI is its own path. */
    private String imagePath(Uri uri) {
        // A file URI needs no lookup; its path is the file.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Content URIs are resolved through the image DATA column, the stored file path.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            // If the query returns no cursor, the URI's own path is used instead.
            return uri.getPath();
        }
        try {
            cursor.moveToFirst();
            // Reads the path from the first result row.
            return cursor.getString(0);
        } finally {
            // The cursor is closed even when reading fails.
            cursor.close();
        }
    }

    /** The picked image goes as multipart to updateuserportrait, which answers the new portrait URL. */
    private void uploadPortrait(String path) {
        // The spinner shown here is hidden in onFinished.
        showLoading();
        // Only the request's URL is used: the image is not JSON, so ImageUploader sends it.
        String url = new UpdateUserPortraitRequest(null).getUrl();
        // appId travels as a form field next to the image.
        NameValuePair appId = new BasicNameValuePair("appId", String.valueOf(UserModel.getInstance().getmAppId()));
        // Exactly one file and one field per upload.
        new ImageUploader().upload(url, Collections.singletonList(path), Collections.singletonList(appId), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject json = null;
                try {
                    // A body that is not JSON leaves json null and is handled below.
                    json = new JSONObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On success the answer's "portrait" URL is bound with the same circular options.
                if (json != null && json.optBoolean("success")) {
                    x.image().bind(portraitView, json.optString("portrait"), imageOptions);
                    showToast("头像已更新");
                } else {
                    // When the body is not JSON, the raw text is shown; otherwise its
                    // errorDescription is shown.
                    showAlertDialog(getString(R.string.error_text), json == null ? result : json.optString("errorDescription"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport failures all show one fixed message.
                showAlertDialog(getString(R.string.error_text), "头像上传失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }
}
