/*
 * A base fragment for the app's screens. On each resume it sets the host activity to resize for
 * the soft keyboard, and it gives subclasses an error-dialog helper and a guarded way to dismiss a
 * loading dialog.
 */
package com.zendatix.baic.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.zendatix.baic.ui_elements.LoadingDialog;
import com.zendatix.baic.utilities.AppUtils;
import com.zendatix.baic.utilities.NetworkUtils;

public class BaseFragment extends Fragment {
    private LoadingDialog loadingDialog;


    @Override
    public void onResume() {
        super.onResume();

        // Applies to the host activity's whole window, not only this fragment, and is set again on
        // every resume.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns silently when the host activity is no longer alive or when the title or message is
     * blank, so callers get no dialog and no signal. The dialog has a single OK button that only
     * closes it.
     */
    public void showErrorDialog(String title, String message) {
        if (!NetworkUtils.isActivityAlive(BaseFragment.this.getActivity())) {
            return;
        }
        if (AppUtils.isBlank(title)) {
            return;
        }
        if (AppUtils.isBlank(message)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(message)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(android.R.drawable.stat_notify_error);

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Does nothing when the activity is gone or no dialog exists, and dismisses the dialog only
     * while it is showing.
     */
    public void dismissLoading() {
        if (!NetworkUtils.isActivityAlive(BaseFragment.this.getActivity())) {
            return;
        }
        if (loadingDialog == null) {
            return;
        }
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


}
