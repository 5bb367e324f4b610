/*
 * Receives JPush broadcasts, logs each one with its extras, and branches on the action. When a
 * notification arrives whose alert text mentions a login on another device, the user is logged
 * out, a message flag is stored, that notification is cancelled and a toast is shown. After any
 * arriving notification it sends the RefreshDataReceive broadcast. Opening a notification starts
 * MainActivity with the push extras. Registration, custom message, rich push and connection change
 * actions are only logged.
 */
package com.zendatix.baic.listeners;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zendatix.baic.activity.MainActivity;
import com.zendatix.baic.utilities.AppUtils;
import com.zendatix.baic.utilities.PreferenceStore;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    /**
     * A single intent with the RefreshDataReceive action is built in the constructor and reused
     * for every notification broadcast, so listeners for that action refresh their data.
     */
    private Intent refreshIntent;

    public JPushReceiver() {
        refreshIntent = new Intent("RefreshDataReceive");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("JPush", "[JPushReceiver] onReceive - " + intent.getAction() + ", extras: " + formatExtras(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d("JPush", "[JPushReceiver] 接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d("JPush", "[JPushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d("JPush", "[JPushReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            String mesage = bundle.getString(JPushInterface.EXTRA_ALERT);
            // Only the phrase about logging in on another device triggers the forced logout; any
            // other alert text skips this block.
            if(mesage.contains("其他设备登录")){
                AppUtils.logoutUser();
                // The flag value comes first and the key second in this call, so this stores true
                // under "ishavemessage".
                PreferenceStore.getInstance().putBoolean(true,"ishavemessage");
                NotificationManager nm = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(notifactionId);
                Toast.makeText(context,"该账号已在其他设备登录，您需要重新登录",Toast.LENGTH_LONG).show();
            }
            Log.d("JPush", "[JPushReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            // The refresh broadcast is sent whether or not the logout branch ran.
            context.sendBroadcast(refreshIntent);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d("JPush", "[JPushReceiver] 用户点击打开了通知");
            Intent i = new Intent(context, MainActivity.class);
            i.putExtras(bundle);
            // FLAG_ACTIVITY_NEW_TASK is required here because a receiver's context is not an
            // activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d("JPush", "[JPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // If the extra is missing, the state is logged as disconnected because the default is
            // false.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w("JPush", "[JPushReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d("JPush", "[JPushReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Builds one "\nkey:..., value:..." line per extra, reading the notification ID as an int, the
     * connection flag as a boolean and everything else as a string. The JSON extra becomes one
     * line per inner key, each labelled with the outer key, so {"a":"1","b":"2"} gives two lines.
     */
    private static String formatExtras(Bundle bundle) {
        Iterator<String> it = bundle.keySet().iterator();
        StringBuilder sb = new StringBuilder();
        while (it.hasNext()) {
            String key = it.next();
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty JSON extra adds nothing and only writes an info log before the loop
                // moves to the next key.
                if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    Log.i("JPush", "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it1 = json.keys();

                    while (it1.hasNext()) {
                        String myKey = it1.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // If the JSON is malformed, lines already added for earlier keys stay in the
                    // output and the remaining keys are still formatted.
                    Log.e("JPush", "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

}
