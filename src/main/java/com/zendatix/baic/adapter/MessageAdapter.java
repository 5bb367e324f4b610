/*
 * Binds a list of MessageBean to rows of the item_system_message layout, one row per entry,
 * filling in the message text and creation time. The list is kept by reference, so entries added
 * to it appear after the owner calls notifyDataSetChanged.
 */
package com.zendatix.baic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendatix.baic.R;
import com.zendatix.baic.models.MessageBean;

import java.util.ArrayList;

/**
 * Rows of the system message list: the message text and when it was sent.
 */
public class MessageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<MessageBean> messages;

    public MessageAdapter(Context context, ArrayList<MessageBean> messages) {
        this.inflater = LayoutInflater.from(context);
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change when entries are inserted before them.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one; both texts are set every time, so a
        // reused row never keeps the previous entry's values.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_system_message, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_message)).setText(messages.get(position).getMessage());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(messages.get(position).getCreateTime());
        return convertView;
    }
}
