/*
 * Collects a name, an 18-character ID number and three photos (ID front, ID back, a held photo),
 * uploads the photos over FTP on a background thread, then sends a signed real-name registration
 * request. The three photos sit in photoFiles, whose slots start as the cache directory as a
 * placeholder. onActivityResult swaps a slot for a compressed copy of the picked photo and sets
 * the matching server name. Submission requires that no placeholder remains. startUpload then
 * counts the FTP success callbacks and calls submitAttestation on the UI thread at three, while a
 * two-minute timer reports a timeout if the count falls short. photoType must be set in onClick
 * before the picker opens, because the result handler reads it to choose the slot.
 */
package com.zendatix.baic.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatix.baic.R;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.config.AppConfig;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.request.RealNameRegRequest;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.UnirealNameRegRequestModel;
import com.zendatix.baic.utilities.AppUtils;
import com.zendatix.baic.utilities.FtpUploader;
import com.zendatix.baic.utilities.HmacSha1Util;
import com.zendatix.baic.utilities.ImageHelper;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class DevicSIMAttestationActivity extends BaseActivity implements View.OnClickListener {

    private Button submitButton;
    private TextView takePhotoView, chooseFromPhotoView;
    private Dialog photoDialog;
    private Bitmap bitmap;
    /**
     * photoType maps as follows: "B" is slot 0, pic1 and frontImage; "C" is slot 1, pic2 and
     * backImage; "A" is slot 2, facePic and faceImage. The result handler treats any type other
     * than "A" or "B" as "C". filePath holds the source image path that is compressed into a temp
     * file.
     */
    private String filePath, photoType, pic1, pic2, facePic;
    private String appIdSignature;
    private File tempFile, cacheDir;
    private ImageView frontImage, backImage, faceImage;
    private ImageOptions imageOptions;
    private EditText nameEdit, idCardEdit;
    private String status;
    private TextView dataText;
    private final String TAG = DevicSIMAttestationActivity.class.getSimpleName();
    /**
     * The list stays at three entries in the order front, back, held. Entries are only replaced
     * with set(), never added or removed after initData.
     */
    private List<File> photoFiles = new LinkedList<File>() {
    };
    /**
     * Counts the FTP success callbacks for the current upload run. Reaching 3 triggers
     * submitAttestation, and the timeout sets it to -1.
     */
    private int uploadCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_sim_attestation);
        initViews();
        initData();
    }

    /**
     * Empties the photo list and hands each of the three image views to
     * ImageHelper.recycleImageView when the screen goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        photoFiles.clear();
        ImageHelper.recycleImageView(frontImage);
        ImageHelper.recycleImageView(backImage);
        ImageHelper.recycleImageView(faceImage);
    }

    /**
     * Left empty, so back presses are ignored on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    private void initViews() {
        submitButton = (Button) findViewById(R.id.btn_01);
        submitButton.setOnClickListener(this);

        frontImage = (ImageView) findViewById(R.id.iv_sim_front);
        backImage = (ImageView) findViewById(R.id.iv_sim_tergal);
        faceImage = (ImageView) findViewById(R.id.iv_sim_hold);

        frontImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        faceImage.setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.et_name);
        idCardEdit = (EditText) findViewById(R.id.edit_vCode);

        dataText = (TextView) findViewById(R.id.tv_data);

        // The launching intent's "status" extra is read here so that initData can switch the hint
        // text.
        status = getIntent().getStringExtra("status");
    }

    private void initData() {
        if (null != UserModel.getInstance() && UserModel.getInstance().getmAppId() != -1) {
            appIdSignature = HmacSha1Util.hmacSha1Hex(Integer.toString(UserModel.getInstance().getmAppId()), UserModel.getInstance().getSecretKey());
        }
        imageOptions = new ImageOptions.Builder().setIgnoreGif(false).setImageScaleType(ImageView.ScaleType.FIT_CENTER).build();

        // Clears the list and adds the cache directory three times, so that set(0..2) in onClick
        // and onActivityResult has slots to replace. A set() on an empty list would throw
        // IndexOutOfBoundsException.
        photoFiles.clear();
        cacheDir = SDApplication.getInstance().getExternalCacheDir();
        photoFiles.add(cacheDir);
        photoFiles.add(cacheDir);
        photoFiles.add(cacheDir);

        // A status of "3" from the launching intent replaces the hint with the notice that the
        // earlier verification failed.
        if (!AppUtils.isBlank(status) && status.equals("3")) {
            dataText.setText("您的硬件SIM卡实名制认证未通过,请重新上传清晰有效的身份证件信息");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_sim_front:
                // The type letter picks both the list slot and the name field filled in
                // onActivityResult. The slot and the name are cleared so the earlier photo no
                // longer counts until a new one comes back.
                photoType = "B";
                pic1 = "";
                photoFiles.set(0, cacheDir);
                showPhotoDialog();

                break;
            case R.id.iv_sim_tergal:
                photoType = "C";
                pic2 = "";
                photoFiles.set(1, cacheDir);
                showPhotoDialog();

                break;
            case R.id.iv_sim_hold:
                photoType = "A";
                facePic = "";
                photoFiles.set(2, cacheDir);
                showPhotoDialog();
                break;
            case R.id.btn_01:
                // Checks run in order and stop at the first failure: the name is not blank, the
                // trimmed name is 1 to 20 characters, the ID is not blank, and the trimmed ID is
                // exactly 18 characters. For example, a 17-character ID gets the "incomplete ID
                // number" toast.
                if (AppUtils.isBlank(nameEdit.getText().toString().trim())) {
                    showToast("请输入您的姓名");
                } else if (!(nameEdit.getText().toString().trim().length() >= 1 && nameEdit.getText().toString().trim().length() <= 20)) {
                    showToast("您输入的姓名格式有误");
                } else if (AppUtils.isBlank(idCardEdit.getText().toString().trim())) {
                    showToast("请输入您的身份证");
                } else if (idCardEdit.getText().toString().trim().length() != 18) {
                    showToast("请输入完整身份证号码");
                } else {
                    // 仍为缓存目录占位的位置说明该照片尚未选择
                    for (int j = 0; j < photoFiles.size(); j++) {
                        if (photoFiles.get(j).equals(cacheDir)) {
                            showToast("提交照片不能低于3张");
                            return;
                        }
                    }
                    // Only the positive button starts the upload. The negative button just closes
                    // the dialog and leaves the entered data in place.
                    showTwoButtonDialog("您是否确认提交实名制资料", "请确保您填写的资料为本人真实信息且图片清晰可见，否则实名制认证可能会失败，之后您的sim卡将无法正常使用", "确认提交", "返回修改", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startUpload();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                }

                break;
        }
    }

    private void startUpload() {
        //开始上传三张照片
        uploadCount = 0;
        showLoading();
        // The Handler is built on the main thread, so the posted timeout runnable runs on the main
        // looper, where hiding the loader and showing a dialog is allowed.
        TimeoutHandler handler = new TimeoutHandler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fires two minutes (120000 ms) after the upload starts. If all three successes
                // have arrived it does nothing. Otherwise it hides the loader and offers a retry.
                // Setting -1 means the timed-out run would need four more success callbacks, not
                // just the remaining ones, before submitAttestation fired.
                if (uploadCount != 3) {
                    hideLoading();
                    uploadCount = -1;
                    showTwoButtonDialog("网络超时", "请检查你的网络连接是否正常", "重新上传", "取消上传", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startUpload();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

                }
            }
        }, 2 * 60 * 1000);
        // The FTP transfer is network I/O, so it runs off the main thread, and results come back
        // through the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File uploadFile = new File(filePath);
                try {
                    FtpUploader uploader = new FtpUploader();
                    // The cast succeeds because photoFiles is an anonymous subclass of LinkedList.
                    // The three slot files are uploaded under AppConfig.channelId.
                    uploader.uploadFiles((LinkedList<File>) photoFiles, AppConfig.channelId, new FtpUploader.UploadListener() {

                        @SuppressLint("LongLogTag")
                        @Override
                        public void onStatus(String msg, long curr, File file) {
                            // Status messages are matched as exact strings. Each success message
                            // adds one to the count, and the third one switches to the UI thread,
                            // because submitAttestation reads the EditTexts and shows dialogs.
                            if (msg.equals("ftp文件上传成功")) {
                                uploadCount += 1;
                                if (uploadCount == 3) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //上传成功,向服务器提交返回信息
                                            submitAttestation();
                                        }
                                    });
                                }
                            } else if (msg.equals("ftp文件正在上传")) {
                                // Logs progress as a whole percent. For example, curr 512000 of a
                                // 1024000-byte file logs 50%.
                                Log.d(TAG, "-----上传---" + (int) (curr / (float) file.length() * 100) + "%");
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void submitAttestation() {
        // All three server-side names must be set. onClick clears a name when its image is tapped
        // again, and a blank name ends the submission here, with the loading dialog hidden so that
        // the photo can be picked again.
        if (AppUtils.isBlank(facePic)) {
            hideLoading();
            return;
        }
        if (AppUtils.isBlank(pic1)) {
            hideLoading();
            return;
        }
        if (AppUtils.isBlank(pic2)) {
            hideLoading();
            return;
        }

        // The request carries the app id from UserModel, the three names set in onActivityResult,
        // and the trimmed name and ID number that passed the checks in onClick.
        UnirealNameRegRequestModel model = new UnirealNameRegRequestModel();
        String appId = String.valueOf(UserModel.getInstance().getmAppId());
        model.setAppId(appId);
        model.setPic1(pic1);
        model.setPic2(pic2);
        model.setFacePic(facePic);
        model.setUserName(nameEdit.getText().toString().trim());
        model.setIdCard(idCardEdit.getText().toString().trim());

        RealNameRegRequest request = new RealNameRegRequest(model);

        request.setSigned(true);

        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest req) {
                // On success the activity finishes. When the server answers with success false, or
                // when the request fails or the response cannot be parsed, the error is shown in
                // an alert. Every path hides the loader.
                if (AppUtils.isRequestSuccessful(req)) {
                    try {
                        JSONObject jsonObject = req.getResponseJson();
                        Boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            finish();
                        } else {
                            showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), req.getErrorDescription());
                            hideLoading();
                            return;
                        }
                    } catch (JSONException e) {
                        showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), e.getLocalizedMessage());
                    }
                } else {
                    showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), req.getErrorDescription());
                }
                hideLoading();
            }
        });

        request.send(DevicSIMAttestationActivity.this);
    }

    private void showPhotoDialog() {
        //弹出照片选择框
        photoDialog = new Dialog(this);
        photoDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow;
        dialogWindow = photoDialog.getWindow();
        // requestFeature has to come before setContentView on the dialog window, or Android
        // throws. The transparent background and MATCH_PARENT width let the layout span the
        // screen.
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        photoDialog.setContentView(R.layout.fragment_photo_gallery);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        initDialogViews(photoDialog);

        photoDialog.show();
    }

    private void initDialogViews(Dialog dialog) {
        chooseFromPhotoView = (TextView) dialog.findViewById(R.id.chooseFromPhotosLayout);
        takePhotoView = (TextView) dialog.findViewById(R.id.takePhotoLayout);

        chooseFromPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFromGallery();
            }
        });

        takePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
            }
        });
    }

    /**
     * Request code 1 marks a gallery pick. The dialog is dismissed first so it is gone when the
     * picker returns.
     */
    private void pickFromGallery() {
        photoDialog.dismiss();
        Intent pickGallery = new Intent(android.content.Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickGallery, 1);
    }

    File cameraFile = null;

    /**
     * Request code 2 marks a camera capture. EXTRA_OUTPUT points the camera at cameraFile, and
     * createCameraImageFile has already stored that path in filePath. Any failure is only printed,
     * and then no camera screen opens.
     */
    private void takePhoto() {
        photoDialog.dismiss();
        try {
            cameraFile = createCameraImageFile();
            Intent takePhotoIntent = new Intent();
            takePhotoIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            takePhotoIntent.putExtra("orientation", 0);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            startActivityForResult(takePhotoIntent, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty Handler subclass, used only to post the upload timeout on the thread that creates
     * it.
     */
    class TimeoutHandler extends Handler {

    }

    /**
     * The temp name is "android_" plus the current millis, the app id and photoType, and
     * File.createTempFile adds random characters before ".jpg". The name is stored in filePath as
     * the camera's output path.
     */
    private File createCameraImageFile() throws IOException {
        File dir = this.getExternalCacheDir();
        File f = File.createTempFile("android_" + new Date().getTime() + "_" + UserModel.getInstance().getmAppId() + "_" + photoType, ".jpg", dir);
        filePath = f.getAbsolutePath();
        return f;
    }

    /**
     * Builds a name the same way as createCameraImageFile but leaves filePath alone. It is used as
     * the destination of the compressed copy.
     */
    private File createTempPhotoFile() throws IOException {
        File dir = this.getExternalCacheDir();
        File f = File.createTempFile("android_" + new Date().getTime() + "_" + UserModel.getInstance().getmAppId() + "_" + photoType, ".jpg", dir);
        return f;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A gallery URI whose path starts with "/external" is a media-store entry and is resolved
        // to a file path through the DATA column. Any other URI's path is used directly as the
        // file path.
        if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
            if (data.getData().getPath().startsWith("/external")) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                filePath = cursor.getString(columnIndex);
                cursor.close();
            } else {
                filePath = data.getData().getPath();
            }
            try {
                tempFile = createTempPhotoFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The compressed copy goes into the new temp file. pic is that file's base name from
            // AppUtils.getFileBaseName with ".jpg" appended, so the server name and the uploaded
            // slot file come from the same temp file.
            String tempPath = tempFile.getPath();
            ImageHelper.compressImage(filePath, tempPath);
            String pic = AppUtils.getFileBaseName(tempPath) + ".jpg";
            if (photoType.equals("A")) {
                photoFiles.set(2, new File(tempPath));
                x.image().bind(faceImage, tempPath, imageOptions);

                facePic = pic;
            } else if (photoType.equals("B")) {
                photoFiles.set(0, new File(tempPath));
                x.image().bind(frontImage, tempPath, imageOptions);

                pic1 = pic;
            } else {
                photoFiles.set(1, new File(tempPath));
                x.image().bind(backImage, tempPath, imageOptions);

                pic2 = pic;
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                filePath = getImagePath(data.getData());
            }
            if (AppUtils.isBlank(filePath) && cameraFile != null) {
                filePath = cameraFile.getPath();
            }
            if (!AppUtils.isBlank(filePath)) {
                try {
                    tempFile = createTempPhotoFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String tempPath = tempFile.getPath();
                ImageHelper.compressImage(filePath, tempPath);
                String pic = AppUtils.getFileBaseName(tempPath) + ".jpg";
                if (photoType.equals("A")) {
                    photoFiles.set(2, new File(tempPath));
                    x.image().bind(faceImage, tempPath, imageOptions);

                    facePic = pic;
                } else if (photoType.equals("B")) {
                    photoFiles.set(0, new File(tempPath));
                    x.image().bind(frontImage, tempPath, imageOptions);

                    pic1 = pic;
                } else {
                    photoFiles.set(1, new File(tempPath));
                    x.image().bind(backImage, tempPath, imageOptions);

                    pic2 = pic;
                }
            }
        }
        // A result with request code 3 reads a thumbnail bitmap from the "data" extra into
        // faceImage. It leaves photoFiles and facePic untouched, so submission still needs a held
        // photo from the picker.
        if (requestCode == 3 && resultCode == RESULT_OK) {

            if (data != null && data.getExtras() != null) {
                bitmap = data.getExtras().getParcelable("data");
                faceImage.setImageBitmap(bitmap);
            } else {
                showAlertDialog(getString(R.string.error_text), "获取照片出现了未知问题");
            }
        }

    }

    /**
     * A landscape configuration has its orientation rewritten to portrait before it is passed on
     * to super, and a portrait configuration is only logged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged");
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i(TAG, "横屏");
            newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
            newConfig.setTo(newConfig);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i(TAG, "竖屏");
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns "" when the query yields no cursor or throws, and onActivityResult treats that as
     * blank. The cursor is closed in finally on every path.
     */
    private String getImagePath(Uri externalContentUri) {
        String path = "";
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = SDApplication.getInstance().getContentResolver().query(externalContentUri, projection, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }
}
