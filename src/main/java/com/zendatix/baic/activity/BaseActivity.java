/*
 * Base for the app's screens: each instance adds itself to SDApplication.activities while alive,
 * and listens for a broadcast that the account has logged in elsewhere. On that broadcast a dialog
 * that cannot be dismissed clears the stored user credentials, opens Login and ends the process.
 * It also offers toast, loading and dialog helpers, which all do nothing when the network is
 * unavailable, and most also do nothing for a blank message.
 */
package com.zendatix.baic.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.zendatix.baic.R;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.ui_elements.LoadingDialog;
import com.zendatix.baic.utilities.AppUtils;
import com.zendatix.baic.utilities.DebugLog;
import com.zendatix.baic.utilities.NetworkUtils;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Built on the first login broadcast and reused afterwards; onDestroy dismisses it if it is
     * showing.
     */
    private AlertDialog loginAlertDialog;
    private LoginReceiver loginReceiver;
    private IntentFilter intentFilter;
    private String TAG = "BaseActivity";
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        /**
         * 记录所有活动的界面
         */
        SDApplication.activities.add(this);

        // Registered in every onCreate and unregistered in onDestroy, so subclasses must call
        // super in both.
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.zendatix.chehei.LOGINAGAINBROADCAST");
        loginReceiver = new LoginReceiver();
        // Only senders holding the app's own signature permission reach it.
        registerReceiver(loginReceiver, intentFilter, "com.zendatix.baic.permission.LOGINAGAIN", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(loginReceiver);
        SDApplication.activities.remove(this);
        if (loginAlertDialog != null && loginAlertDialog.isShowing())
            loginAlertDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Removes the activity from the list as soon as it finishes, before onDestroy runs.
     */
    @Override
    public void finish() {
        /**
         * 界面销毁删除
         */
        SDApplication.activities.remove(this);
        super.finish();
    }

    class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.logMessage(TAG, "接收到用户其他设备登陆");
            // The broadcast may carry its own message in errcode; a blank one falls back to the
            // default text.
            String errcode = intent.getStringExtra("errcode");
            if (AppUtils.isBlank(errcode))
                errcode = "账户重复登录";
            // Repeated broadcasts reshow the existing dialog only when it is hidden, so dialogs
            // never stack.
            if (loginAlertDialog == null) {
                loginAlertDialog = new AlertDialog.Builder(BaseActivity.this).setTitle("警告")
                        .setMessage(errcode)
                        .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An app id of -1 marks credentials as already cleared, so the
                                // clearing below runs only once.
                                if (UserModel.getInstance().getmAppId() == -1) return;
                                UserModel.getInstance().setmAppId(-1);
                                UserModel.getInstance().setSecretKey("");
                                UserModel.getInstance().setmDeviceToken("");
                                UserModel.getInstance().logout();
                                Intent i = new Intent(getApplicationContext(), Login.class);
                                // NEW_TASK is needed because the intent is built with the
                                // application context; CLEAR_TOP drops screens above Login if it
                                // is already in the task.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                dialog.dismiss();
                                // Ends the whole process right after Login is started.
                                System.exit(0);
                            }
                        }).setCancelable(false).show();
            } else if (!loginAlertDialog.isShowing()) {
                loginAlertDialog.show();
            }

        }
    }

    /**
     * The thread name "main" is used to tell whether the caller is on the UI thread; other threads
     * post the toast through runOnUiThread. The application context is used, so the toast is not
     * tied to this activity.
     */
    public void showToast(final String message) {
        if (!NetworkUtils.isNetworkAvailable(this) || AppUtils.isBlank(message)) {
            return;
        }
        if (Thread.currentThread().getName().equals("main")) {
            Toast.makeText(SDApplication.appContext, message, Toast.LENGTH_SHORT).show();
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SDApplication.appContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Keeps a single dialog per activity, created on first use, and never shows it twice.
     */
    public void showLoading() {
        if (!NetworkUtils.isNetworkAvailable(this))
            return;
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this, R.style.Dialog_Translucent);
        if (loadingDialog.isShowing())
            return;
        if (!NetworkUtils.isNetworkAvailable(this))
            return;
        loadingDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    public void hideLoading() {
        if (loadingDialog == null)
            return;
        if (!loadingDialog.isShowing())
            return;
        loadingDialog.dismiss();
    }

    /**
     * The "no" label comes before the "yes" label in the parameters. The dialog cannot be
     * cancelled, so the user must press one of the buttons.
     */
    public void showConfirmDialog(String title, String message, String no, String yes, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        if (!NetworkUtils.isNetworkAvailable(this) || AppUtils.isBlank(message)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setTitle(title)
                .setPositiveButton(yes, yesListener)
                .setNegativeButton(no, noListener).setCancelable(false);
        //The content of message must not be null
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void showAlertDialog(String title, String message) {
        if (!NetworkUtils.isNetworkAvailable(this))
            return;
        if (AppUtils.isBlank(message))
            return;
        if (!NetworkUtils.isNetworkAvailable(this))
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setTitle(title).setPositiveButton(android.R.string.ok, null).setIcon(android.R.drawable.stat_notify_error);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A blank label falls back to the system OK or Cancel text; a null listener is passed on to
     * the builder unchanged.
     */
    public void showTwoButtonDialog(String title, String message, @Nullable String okLabel, @Nullable String cancelLabel, @Nullable DialogInterface.OnClickListener okClickListener, @Nullable DialogInterface.OnClickListener cancelClickListener) {
        if (!NetworkUtils.isNetworkAvailable(this)
                || AppUtils.isBlank(message)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message).setTitle(title).setIcon(android.R.drawable.stat_notify_error);
        if (!AppUtils.isBlank(okLabel))
            builder.setPositiveButton(okLabel, okClickListener);
        else
            builder.setPositiveButton(android.R.string.ok, okClickListener);
        if (!AppUtils.isBlank(cancelLabel))
            builder.setNegativeButton(cancelLabel, cancelClickListener);
        else
            builder.setNegativeButton(android.R.string.cancel, cancelClickListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows a single OK button; okClickListener may be null.
     */
    public void showDialog(String title, String message, @Nullable DialogInterface.OnClickListener okClickListener) {
        if (!NetworkUtils.isNetworkAvailable(this)
                || AppUtils.isBlank(message)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setTitle(title)
                .setPositiveButton(android.R.string.ok, okClickListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
