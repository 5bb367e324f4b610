/*
 * Shows the user's usable integral balance and a paged history of integral records, fetched with a
 * signed server request. onCreate sets up the views and loads page 1. Pulling to refresh resets
 * the page to 1 and clears the list, while tapping the list footer appends the next page to the
 * same list. Every PointAdapter is built over the shared records list, and pageNum advances only
 * after a full page arrives, so the footer appears only when more rows may exist.
 */
package com.zendatix.baic.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.baic.R;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.GetJourneyListFourRequestModel;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.request.PresentMoneyRequest;
import com.zendatix.baic.ui_elements.pullrefleshview.PullRefreshLayout;
import com.zendatix.baic.utilities.AppUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointDetailActivity extends BaseActivity implements View.OnClickListener{

    private TextView moneyText;
    private Button shopButton;
    private ListView listView;
    private PullRefreshLayout refreshLayout;
    private View footView;

    private final String TAG = PointDetailActivity.class.getSimpleName();

    /**
     * Grows across pages and is emptied only on refresh. Each PointAdapter holds this same list
     * object, so clearing it changes what the current adapter reports.
     */
    private List<PointRecord> records = new ArrayList<PointRecord>();
    private PointAdapter adapter = null;

    /**
     * Also decides whether a next page is offered: a reply with exactly this many rows adds the
     * footer.
     */
    private int pageSize = 20; // 页大小
    /**
     * Starts at 1. It advances in the reply handler only after a full page, and pull-to-refresh
     * resets it to 1 before the request goes out.
     */
    private int pageNum = 1; // 当前页码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_detail);

        initViews();

        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {

        shopButton = (Button) findViewById(R.id.btn_shop);
        shopButton.setOnClickListener(this);

        moneyText = (TextView) findViewById(R.id.present_textview_money);
        listView = (ListView) findViewById(R.id.present_money_listview);

        findViewById(R.id.iv_money_back).setOnClickListener(this);

        // Inflated once and reused. It is removed after every reply and added back only when a
        // full page came in, so it never appears twice.
        footView = LayoutInflater.from(this).inflate(R.layout.foot_view, null);
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pageNum was already advanced by the last full reply, so this fetches the next
                // page and appends it without clearing.
                loadPoints(false);
            }
        });

        refreshLayout = (PullRefreshLayout) findViewById(R.id.pullrefersh);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset before the call because loadPoints reads pageNum when it builds the
                // request.
                pageNum = 1;
                loadPoints(true);
            }
        });
    }

    private void loadData() {
        loadPoints(false);
    }

    /**
     * One row of the history, filled from an element of integralArray: startTime goes into time,
     * plus the comment and the signed integral amount.
     */
    class PointRecord {
        String time;
        String comment;
        public String getComment() {
            return comment;
        }
        public void setComment(String comment) {
            this.comment = comment;
        }
        public String getTime() {
            return time;
        }
        public void setTime(String time) {
            this.time = time;
        }
        public double getIntegral() {
            return integral;
        }
        public void setIntegral(double integral) {
            this.integral = integral;
        }
        double integral;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_money_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * refresh true means the reply replaces the list; false means it is appended. Example with
     * pageSize 20: page 1 returns 20 rows, so pageNum becomes 2 and the footer shows. Tapping it
     * fetches page 2, which returns 7 rows, leaving 27 rows, pageNum at 2 and no footer.
     */
    public void loadPoints(final boolean refresh) {

        showLoading();

        GetJourneyListFourRequestModel requestModel = new GetJourneyListFourRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        requestModel.setPageNum(pageNum);
        requestModel.setPageSize(pageSize);

        PresentMoneyRequest request = new PresentMoneyRequest(requestModel);
        request.setSigned(true);

        request.setUrl("https://api.telematics.example/api_bq/home/gethistoryintegral");

        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest request) {

                // Runs first so the loading indicator closes on every outcome, including the early
                // return and the caught exception.
                hideLoading();

                if (refresh) {
                    // Ends the pull indicator, passing it the current date and time formatted in
                    // the device's default locale.
                    refreshLayout.onComplete(DateFormat.getDateTimeInstance().format(new Date()));
                    records.clear();
                    // The list is told at once, since a failed reply sets no new adapter.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                // Removed before parsing so a short or failed page leaves no footer; only a full
                // page puts it back.
                listView.removeFooterView(footView);

//                请求成功时，服务端仍可能返回失败
                if (AppUtils.isRequestSuccessful(request)) {
                    try {

                        // A reply can pass the request check yet carry success false. In that case
                        // only the alert shows, the footer stays removed and the list is left as
                        // it was, which is already empty after a refresh.
                        if (!request.getResponseJson().getBoolean("success")) {
                            showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                            return;
                        }

                        // The balance is shown as the raw string from the reply, with no
                        // formatting.
                        moneyText.setText(request.getResponseJson().getString("usableIntegral"));
                        JSONArray integralArray = request.getResponseJson().getJSONArray("integralArray");
                        for (int i = 0; i < integralArray.length(); i++) {
                            JSONObject pointJson = integralArray.getJSONObject(i);
                            PointRecord record = new PointRecord();

                            record.setIntegral(pointJson.getDouble("integral"));
                            record.setTime(pointJson.getString("startTime"));
                            record.setComment(pointJson.getString("comment"));

                            records.add(record);
                        }
                        if (integralArray.length() == pageSize) { //如果返回的条数满足请求的条数，则显示下一页
                            pageNum = pageNum + 1;
                            listView.addFooterView(footView);
                        }
                        // Each successful reply sets a new adapter over the same records list, so
                        // appended pages show together with the earlier rows.
                        adapter = new PointAdapter(PointDetailActivity.this, records);
                        listView.setAdapter(adapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else{
//                    请求失败，显示失败信息
                    showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                }
            }
        });
        request.send(this);
    }

    /**
     * Binds PointRecord rows to item_present_point views, reusing recycled rows through the
     * ViewHolder kept in each view's tag.
     */
    public class PointAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        private List<PointRecord> records;

        public PointAdapter(Context context, List<PointRecord> records) {
            this.context = context;
            this.records = records;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the live list size, so clearing or appending to records shows after
            // notifyDataSetChanged or a new setAdapter.
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across a refresh.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = this.inflater.inflate(R.layout.item_present_point, null);
                holder.moneyText = (TextView)convertView.findViewById(R.id.item_present_money);
                holder.timeText = (TextView)convertView.findViewById(R.id.item_present_time);
                holder.commentText = (TextView) convertView.findViewById(R.id.item_present_comment);
                // The holder rides on the view so a recycled convertView skips the three
                // findViewById lookups.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // The cast drops the fraction toward zero: 12.7 shows as +12 in colorHome, -3.5 as -3
            // in journey_red, and 0 as +0.
            int integral = (int)records.get(position).getIntegral();
            holder.timeText.setText(records.get(position).getTime());
            if (integral >= 0) {
                holder.moneyText.setText("+"+integral);
                holder.moneyText.setTextColor(getResources().getColor(R.color.colorHome));
            } else {
                holder.moneyText.setText(""+integral);
                holder.moneyText.setTextColor(getResources().getColor(R.color.journey_red));
            }

            holder.commentText.setText(records.get(position).getComment());

            return convertView;
        }

        public final class ViewHolder {
            public TextView timeText;
            public TextView moneyText;
            public TextView commentText;
        }
    }

}
