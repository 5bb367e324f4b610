/*
 * Builds a message dialog step by step: builder creates it from view_alert_dialog, setTitle,
 * setMsg and the button setters fill in the layout, and show displays it. builder must run first,
 * since the other methods use the dialog it creates.
 */
package com.zendatix.baic.ui_elements;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zendatix.baic.R;

/** A message dialog with up to three buttons; a button runs its listener and closes the dialog. */
public class MyAlertDialog {

    private final Context context;
    private Dialog dialog;

    public MyAlertDialog(Context context) {
        this.context = context;
    }

    public MyAlertDialog builder() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_alert_dialog);
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        ((TextView) dialog.findViewById(R.id.txt_title)).setText(title);
        return this;
    }

    public MyAlertDialog setMsg(String message) {
        ((TextView) dialog.findViewById(R.id.txt_msg)).setText(message);
        return this;
    }

    public MyAlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     * The positive, negative and other buttons all go through button and differ only in the view
     * id.
     */
    public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return button(R.id.btn_pos, text, listener);
    }

    public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return button(R.id.btn_neg, text, listener);
    }

    public MyAlertDialog setOhterButton(String text, View.OnClickListener listener) {
        return button(R.id.btn_other, text, listener);
    }

    private MyAlertDialog button(int id, String text, final View.OnClickListener listener) {
        Button button = (Button) dialog.findViewById(id);
        button.setText(text);
        // A button becomes visible only when it is set; buttons never set keep whatever visibility
        // the layout gives them.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so a listener can show a new
                // dialog; a null listener just closes it.
                dialog.dismiss();
                if (listener != null) listener.onClick(v);
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
