/*
 * Shows a fixed layout that back and outside taps cannot cancel, and forwards clicks on the chosen
 * views to one listener. The listener receives the dialog so that it can dismiss it.
 */
package com.zendatix.baic.ui_elements;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/** A dialog showing the given layout; clicks on the listed views go to the listener. */
public class MyDialog1 extends Dialog implements View.OnClickListener {

    public interface OnCenterItemClickListener {
        void OnCenterItemClick(MyDialog1 dialog, View view);
    }

    private OnCenterItemClickListener listener;

    public MyDialog1(Context context, int layoutResId, int[] clickableIds) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        setCancelable(false);
        // Each id must exist in the layout; otherwise findViewById returns null and this call
        // throws.
        for (int id : clickableIds) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Clicks made before a listener is set are ignored.
        if (listener != null) listener.OnCenterItemClick(this, view);
    }
}
