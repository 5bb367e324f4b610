/*
 * Shows short messages through one shared Toast with a custom layout placed near the bottom of the
 * screen. Each call inflates a fresh view with the text and pushes back the pending dismissal, so
 * the message stays for 3 s after the latest call. The existing Toast is reused while it is alive.
 */
package com.zendatix.baic.utilities;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zendatix.baic.R;

public class ToastUtil {

    private static Toast toast;
    /**
     * Bound to the looper of the thread that loads this class.
     */
    private static Handler handler = new Handler();
    /**
     * Cancels and forgets the toast, so the next show builds a new one.
     */
    private static Runnable dismissToast = new Runnable() {
        @Override
        public void run() {
            toast.cancel();
            toast = null;
        }
    };

    public static void show( Context context, String toastContent ) {
        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_message, null);
        ((TextView) layout.findViewById(R.id.toast_message)).setText(toastContent);
        handler.removeCallbacks( dismissToast );
        if( toast == null ) {
            toast = new Toast( context.getApplicationContext() );
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 150);
        }
        toast.setView(layout);
        handler.postDelayed( dismissToast, 3000 );
        toast.show();
    }

}
