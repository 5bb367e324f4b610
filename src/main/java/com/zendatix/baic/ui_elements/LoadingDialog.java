/*
 * Shows a bare spinner that neither back nor outside taps can close, so the code that showed it
 * must dismiss it.
 */
package com.zendatix.baic.ui_elements;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** A modal spinner shown while a request runs. */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
