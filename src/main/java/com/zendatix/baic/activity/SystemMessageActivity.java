/*
 * Lists the user's system messages. onCreate sets up the title and back button, then sends one
 * signed request carrying the app id and device token. On success each element of msgArray becomes
 * a MessageBean, and the whole list is bound through a new MessageAdapter; any other outcome shows
 * an error alert.
 */
package com.zendatix.baic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.baic.R;
import com.zendatix.baic.adapter.MessageAdapter;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.models.MessageBean;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.GetUserDeviceRequestMode;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.request.HistorySysMsgRequest;
import com.zendatix.baic.utilities.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView titleText;
    private ListView messageList;
    /**
     * Cleared at the start of each load, so a repeat call replaces the messages instead of
     * appending to them.
     */
    private ArrayList<MessageBean> messages = new ArrayList<MessageBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        initViews();
        loadMessages();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setText("系统消息");
        backButton = (ImageButton) findViewById(R.id.ib_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        messageList = (ListView) findViewById(R.id.lv_system_message);
    }

    public void loadMessages() {
        messages.clear();
        GetUserDeviceRequestMode requestModel = new GetUserDeviceRequestMode();
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());

        HistorySysMsgRequest request = new HistorySysMsgRequest(requestModel);
        request.setSigned(true);

        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest request) throws JSONException {
                // A missing key or malformed JSON throws out of onComplete rather than being
                // caught here.
                if (AppUtils.isRequestSuccessful(request) && request.getResponseJson().getBoolean("success")) {
                    JSONArray msgArray = request.getResponseJson().getJSONArray("msgArray");
                    for (int i = 0; i < msgArray.length(); i++) {
                        JSONObject jsonMessage = msgArray.getJSONObject(i);
                        MessageBean messageBean = new MessageBean();
                        messageBean.setType(jsonMessage.getInt("type"));
                        messageBean.setValue(jsonMessage.getString("value"));
                        messageBean.setMessage(jsonMessage.getString("message"));
                        messageBean.setCreateTime(jsonMessage.getString("createTime"));
                        messages.add(messageBean);
                    }
                    // The adapter is built after the loop, so the list is bound once with every
                    // message.
                    MessageAdapter adapter = new MessageAdapter(SystemMessageActivity.this,messages);
                    messageList.setAdapter(adapter);
                } else {
                    showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                }
            }
        });

        request.send(this);
    }

}
