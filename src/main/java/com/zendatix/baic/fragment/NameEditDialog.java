/*
 * Builds a full-screen, title-less dialog for editing the first name held by the UserModel
 * singleton. The field is pre-filled with the current name, and the keyboard is forced open.
 * Confirm validates the trimmed input, saves it to UserModel and dismisses the dialog. Three
 * notifications then follow in order: a NameUpdatedEvent on the default EventBus, onActivityResult
 * with RESULT_OK on any target fragment, and the optional OnNameSetListener. The caller must
 * supply arguments, because onCreateDialog reads getArguments() without a null check. showToast
 * can be called from any thread.
 */
package com.zendatix.baic.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zendatix.baic.R;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.event.NameUpdatedEvent;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.utilities.AppUtils;

import org.greenrobot.eventbus.EventBus;

public class NameEditDialog extends DialogFragment {

    /**
     * Called only after a valid name has been saved, with this dialog as the argument; it must be
     * registered through setListener before the user confirms.
     */
    public interface OnNameSetListener {
        void onNameSet(NameEditDialog nameDialog);
    }

    private EditText nameInput;
    private Button confirmButton;

    /**
     * May stay null; the EventBus event and the target-fragment result are still delivered without
     * it.
     */
    private OnNameSetListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        // The window feature must be requested before setContentView adds content, or the platform
        // throws, so this call has to stay above the layout call.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.fragment_alert_name);
        // A colour of 0 is fully transparent ARGB, so the dialog shows only the layout's own
        // drawing and no default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        confirmButton = (Button)dialog.findViewById(R.id.positiveButton);

        // getArguments() returns null when the caller set no Bundle; the next line would then
        // throw, so arguments are a precondition.
        Bundle args = getArguments();
        //从参数中获得按钮的文字，如果没获得则使用默认值
        args.getString("KEY_TITLE", "");
        // The default text applies only when the key is absent; an explicit empty string skips to
        // the else branch and hides the button, which leaves the dialog with no confirm action.
        String positiveString = args.getString("KEY_POSITIVE_BUTTON", "确认修改");
        args.getString("KEY_NEGATIVE_BUTTON", "取消");
        nameInput = (EditText)dialog.findViewById(R.id.firstNameTextEntry);

        if (positiveString.length() > 0) {
            confirmButton.setText(positiveString);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks run in order: blank input is rejected first, then the trimmed length
                    // must be 2 to 10 inclusive. For example, "  ab " trims to "ab" (2) and is
                    // saved, "a" is rejected, and 11 characters are rejected.
                    if(AppUtils.isBlank(nameInput.getText().toString())){
                        showToast("用户名不能为空，设置失败");
                    }else if(nameInput.getText().toString().trim().length() > 10 ||
                            nameInput.getText().toString().trim().length() < 2){
                        showToast("用户名长度为2~10位");
                    }else {
                        // The in-memory model is updated before save() persists it, so readers of
                        // UserModel see the new name right away.
                        UserModel.getInstance().setFirstName(nameInput.getText().toString().trim());
                        showToast("用户名设置成功");
                        UserModel.getInstance().save();

                        // Clears the always-visible keyboard mode set after show(), so the
                        // keyboard does not stay up once the dialog closes.
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        dismiss();

                        // Notify subscribers that the name has changed
                        EventBus.getDefault().post(new NameUpdatedEvent());
                        // Non-null only when the caller used setTargetFragment; the request code
                        // is the one passed with it.
                        Fragment targetFragment = getTargetFragment();

                        if (targetFragment != null) {
                            // The Intent data is null, so the receiver learns only that the name
                            // changed and reads the value from UserModel.
                            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                        }

                        if (listener != null)
                            listener.onNameSet(NameEditDialog.this);
                    }
                }
            });
        } else {
            confirmButton.setVisibility(View.GONE);
        }

        // Pre-fills the current name and puts the cursor after its last character so the user can
        // edit it at once.
        nameInput.setText(UserModel.getInstance().getFirstName());
        nameInput.setSelection(nameInput.getText().length());

        dialog.show();
        // Runs after show() so the window exists; the keyboard then opens without the user tapping
        // the field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return dialog;
    }

    public void setListener(OnNameSetListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the application context, so the toast does not hold the activity. Off the thread named
     * "main", the toast is posted through getActivity().runOnUiThread, which needs the fragment to
     * still be attached.
     */
    public void showToast(final String toast)
    {
        if(Thread.currentThread().getName().equals("main"))
        {
            Toast.makeText(SDApplication.appContext, toast, Toast.LENGTH_SHORT).show();
        }
        else
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(SDApplication.appContext, toast, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
