/*
 * A bottom sheet built in steps: the constructor keeps the context, builder creates the dialog and
 * wires the cancel row, addSheetItem appends choices in order, and show displays the sheet.
 * builder must run first, because every other method uses the dialog and item layout it creates.
 * Each choice closes the sheet before it calls its listener, so the listener can open another
 * dialog.
 */
package com.zendatix.baic.ui_elements;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatix.baic.R;

/**
 * A sheet of choices at the bottom of the screen with a cancel row under them; a choice closes the
 * sheet and tells its listener its position (1 for the first).
 */
public class ActionSheetDialog {

    public enum SheetItemColor {
        Back
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout itemsLayout;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_action_sheet);
        itemsLayout = (LinearLayout) dialog.findViewById(R.id.sheet_items);
        dialog.findViewById(R.id.sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The sheet spans the full width, is only as tall as its rows, and sits at the bottom
        // edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The position is fixed when the item is added: with two items already present, the next
        // one gets 3, so numbering follows the order of addSheetItem calls.
        final int which = itemsLayout.getChildCount() + 1;
        TextView item = (TextView) View.inflate(context, R.layout.item_action_sheet, null);
        item.setText(text);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A null listener still closes the sheet.
                if (listener != null) listener.onClick(which);
            }
        });
        itemsLayout.addView(item);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
