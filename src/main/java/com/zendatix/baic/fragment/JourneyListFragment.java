/*
 * Shows the user's journeys: the first journey of the reply in a header with a score bar, and the
 * remaining journeys grouped by day in a list. loadJourneyList requests the list for the user's
 * app id and parses each day and its journeys into DayJourney and JourneyItem objects. It then
 * moves the first journey of the first day into the header and sets a new JourneyListAdapter over
 * what is left. Tapping the header or any journey row calls openJourneyDetail, which copies the
 * journey's fields into a bundle for the detail screen. The list reloads on every visibility
 * change and on each RefreshDataReceive broadcast, and the shared date formats turn the server's
 * timestamps into display text.
 */
package com.zendatix.baic.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatix.baic.R;
import com.zendatix.baic.activity.JourneyDetailActivity;
import com.zendatix.baic.activity.JourneyDetailActivityVivo;
import com.zendatix.baic.activity.JourneySummarizeActivity;
import com.zendatix.baic.activity.JourneySummarizeActivityVivo;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.OnlyCarLocationRequestModel;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.request.GetJourneyListRequest;
import com.zendatix.baic.ui_elements.GradientProgressBar;
import com.zendatix.baic.utilities.AppUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 行程列表
 */
public class JourneyListFragment extends BaseFragment implements OnClickListener {
    // 顶部提示行程
    private GradientProgressBar scoreProgressBar;
    /**
     * Header texts for currentJourney; scoreText and pointText here are fields, separate from the
     * same-named locals in the adapter.
     */
    private TextView summarizeText, timeText, startAddressText, endAddressText, durationText,
            pointText, milText, scoreText;
    private ImageView exampleImage;
    /**
     * The journey shown in the header; null until a reply with at least one journey arrives, and
     * no longer part of dayJourneys once set.
     */
    private JourneyItem currentJourney;

    private RecyclerView journeyList;
    /**
     * Shared by the request callback, the adapter and the row click listeners, which all index
     * into it by position.
     */
    private List<DayJourney> dayJourneys = new ArrayList<DayJourney>();

    private DecimalFormat distanceFormat = new DecimalFormat("#0.00");
    private RefreshReceiver refreshReceiver;

    // 判断行程数据是否是样本
    private boolean isExample = false;

    /**
     * Day labels: dailyDate is parsed with dayDateFormat and printed again as month/day.
     */
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd");
    private SimpleDateFormat dayDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Server form of startTime and endTime; every displayed time or duration is first parsed with
     * this format.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The start of a time range is printed with month, day and time, and the end with timeFormat
     * as hour and minute only.
     */
    private SimpleDateFormat timeRangeFormat = new SimpleDateFormat("MM月dd号 HH:mm");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /*
     * @see android.app.Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = inflater.inflate(R.layout.fragment_journey_index, container, false);

        // The receiver is registered on the host activity for the "RefreshDataReceive" action.
        // onDestroy unregisters this same instance; one from an earlier view goes first.
        if (refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
        refreshReceiver = new RefreshReceiver();
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("RefreshDataReceive"));

        // Views are bound before loadData so the request callback can write into them.
        initViews(contentView);
        loadData();
        return contentView;
    }

    private void initViews(View contentView) {
        scoreProgressBar = (GradientProgressBar) contentView.findViewById(R.id.gradient_progress_bar);
        // Tapping the score bar opens the detail screen of the header journey.
        scoreProgressBar.setOnClickListener(this);

        summarizeText = (TextView) contentView.findViewById(R.id.tv_summarize);
        summarizeText.setOnClickListener(this);
        timeText = (TextView) contentView.findViewById(R.id.tv_time);
        startAddressText = (TextView) contentView.findViewById(R.id.tv_startAddress);
        endAddressText = (TextView) contentView.findViewById(R.id.tv_endAddress);
        durationText = (TextView) contentView.findViewById(R.id.tv_duration);
        pointText = (TextView) contentView.findViewById(R.id.tv_point);
        milText = (TextView) contentView.findViewById(R.id.tv_mil);
        scoreText = (TextView) contentView.findViewById(R.id.tv_score);

        exampleImage = (ImageView) contentView.findViewById(R.id.iv_example);

        journeyList = (RecyclerView) contentView.findViewById(R.id.rv_journey_list);
        // Days are laid out as a vertical list.
        journeyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        journeyList.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Reached from onCreateView, onHiddenChanged and the refresh receiver; every path reloads the
     * whole list.
     */
    protected void loadData() {
        loadJourneyList();
    }

    /*
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gradient_progress_bar:
                // openJourneyDetail itself returns early while no header journey has loaded yet.
                if (scoreProgressBar != null) {
                    openJourneyDetail(currentJourney);
                }
                break;
            case R.id.tv_summarize:
                // Build.MODEL chooses between two summary screen classes, and only one exact model
                // string selects the separate variant.
                String deviceName = android.os.Build.MODEL;
                Intent intent = null;
                if ("vivo X3L".equals(deviceName)) {
                    intent = new Intent(getActivity(), JourneySummarizeActivityVivo.class);
                } else {
                    intent = new Intent(getActivity(), JourneySummarizeActivity.class);
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /*
     * @see android.app.Fragment#onHiddenChanged(boolean)
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs for hiding as well as for showing, so each visibility change sends a new request.
        loadData();
    }

    /**
     * 获取行程列表
     */
    public void loadJourneyList() {
        // Only the app id is sent with this request.
        OnlyCarLocationRequestModel requestModel = new OnlyCarLocationRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        GetJourneyListRequest listRequest = new GetJourneyListRequest(requestModel);
        listRequest.setShowLoading(true);
        listRequest.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest request) {
                // The loading indicator is dismissed first, whatever the outcome.
                dismissLoading();
                if (AppUtils.isRequestSuccess(request)) {
                    try {
                        boolean success = request.getResponseJson().getBoolean("success");
                        // Read before the success flag, so the sample marker updates even when the
                        // server reports failure; a missing key throws here and skips everything
                        // after it.
                        isExample = request.getResponseJson().getBoolean("isExample");
                        if (isExample) {
                            exampleImage.setVisibility(View.VISIBLE);
                        } else {
                            exampleImage.setVisibility(View.GONE);
                        }
                        if (!success) {
                            showErrorDialog(SDApplication.getInstance().getString(R.string.error_text),
                                request.getErrorDescription());
                        } else {
                            // Old days are dropped before the new ones are parsed.
                            dayJourneys.clear();
                            JSONArray journeysArray = request.getResponseJson().getJSONArray("journeys");
                            for (int i = 0; i < journeysArray.length(); i++) {
                                JSONObject journeyObj = journeysArray.getJSONObject(i);
                                // Every daily and per-journey value is kept as the server's
                                // string; a missing key makes getString throw, which stops the
                                // whole parse and skips the header and the adapter.
                                DayJourney dayjourney = new DayJourney();
                                dayjourney.dailyDate = journeyObj.getString("dailyDate");
                                dayjourney.dailyDistance = journeyObj.getString("dailyDistance");
                                dayjourney.dailyDuration = journeyObj.getString("dailyDuration");
                                dayjourney.dailyGiveMoney = journeyObj.getString("dailyGiveMoney");
                                dayjourney.dailyRiskScore = journeyObj.getString("dailyRiskScore");
                                dayjourney.journeys = new ArrayList<JourneyItem>();
                                JSONArray jnyDetailArray = journeyObj.getJSONArray("jnyDetail");
                                for (int j = 0; j < jnyDetailArray.length(); j++) {
                                    JSONObject jnyObj = jnyDetailArray.getJSONObject(j);
                                    JourneyItem journey = new JourneyItem();
                                    journey.accelCount = jnyObj.getString("accelCount");
                                    journey.accelScore = jnyObj.getString("accelScore");
                                    journey.areaScore = jnyObj.getString("areaScore");
                                    journey.avgSpeed = jnyObj.getString("avgSpeed");
                                    journey.decelCount = jnyObj.getString("decelCount");
                                    journey.decelScore = jnyObj.getString("decelScore");
                                    journey.distanceScore = jnyObj.getString("distanceScore");
                                    journey.distanceTravelled = jnyObj.getString("distanceTravelled");
                                    journey.distanceUnits = jnyObj.getString("distanceUnits");
                                    journey.duration = jnyObj.getString("duration");
                                    journey.durationScore = jnyObj.getString("durationScore");
                                    journey.endAddress = jnyObj.getString("endAddress");
                                    journey.endTime = jnyObj.getString("endTime");
                                    journey.giveMoney = jnyObj.getString("giveMoney");
                                    journey.idlingTime = jnyObj.getString("idlingTime");
                                    journey.integral = jnyObj.getString("integral");
                                    journey.maxSpeed = jnyObj.getString("maxSpeed");
                                    journey.nightFlag = jnyObj.getString("nightFlag");
                                    journey.nightScore = jnyObj.getString("nightScore");
                                    journey.overSpeedCount = jnyObj.getString("overSpeedCount");
                                    journey.riskScore = jnyObj.getString("riskScore");
                                    journey.speedScore = jnyObj.getString("speedScore");
                                    journey.startAddress = jnyObj.getString("startAddress");
                                    journey.startTime = jnyObj.getString("startTime");
                                    dayjourney.journeys.add(journey);
                                }
                                dayJourneys.add(dayjourney);
                            }
                            if (dayJourneys != null && dayJourneys.size() > 0) {
                                dayJourneys.get(0).expanded = true;
                            }
                            // The header needs a first day with at least one journey; otherwise it
                            // keeps its previous contents.
                            if (dayJourneys.size() > 0 && dayJourneys.get(0).journeys.size() > 0) {
                                currentJourney = dayJourneys.get(0).journeys.get(0);
                                // riskScore must be an integer string here, since parseInt throws
                                // on anything else and the exception skips the rest of the update.
                                scoreProgressBar
                                    .setPercent(Integer.parseInt(currentJourney.riskScore));
                                scoreText.setText(currentJourney.riskScore);
                                // Both timestamps are parsed with dateTimeFormat; the header shows
                                // the start with month, day and time and the end with time only.
                                timeText.setText("时间："
                                    + timeRangeFormat.format(dateTimeFormat.parse(currentJourney.startTime)
                                        .getTime())
                                    + " - "
                                    + timeFormat.format(dateTimeFormat.parse(currentJourney.endTime)
                                        .getTime()));
                                startAddressText.setText(currentJourney.startAddress);
                                endAddressText.setText(currentJourney.endAddress);
                                milText.setText(currentJourney.distanceTravelled);
                                durationText.setText(currentJourney.duration);
                                pointText.setText(currentJourney.integral);
                                // 从list中删除这条行程，当天没有行程了就删除这一天
                                dayJourneys.get(0).journeys.remove(0);
                                // When the header journey was the only one on its day, the now
                                // empty day is removed, so the list starts with the next day.
                                if (dayJourneys.get(0).journeys == null
                                    || dayJourneys.get(0).journeys.size() <= 0) {
                                    dayJourneys.remove(0);
                                }
                            }
                            // A new adapter shows the reloaded days, after the header journey has
                            // been taken out of the list; an empty reply leaves no rows.
                            journeyList.setAdapter(new JourneyListAdapter());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showErrorDialog(SDApplication.getInstance().getString(R.string.error_text),
                        request.getErrorDescription());
                }
            }
        });
        // The request is sent with the host activity.
        listRequest.send(getActivity());
    }

    /**
     * 打开行程详情
     */
    public void openJourneyDetail(JourneyItem journey) {
        // Nothing happens before a header journey has loaded.
        if (journey == null) {
            return;
        }
        // The same model check as for the summary screen chooses the detail screen variant.
        String deviceName = android.os.Build.MODEL;
        Intent intent = null;
        if ("vivo X3L".equals(deviceName)) {
            intent = new Intent(getActivity(), JourneyDetailActivityVivo.class);
        } else {
            intent = new Intent(getActivity(), JourneyDetailActivity.class);
        }
        // The fields go into a nested bundle under the extra key "journey", each under its own
        // field name.
        Bundle bundle = new Bundle();
        bundle.putString("startTime", journey.startTime);
        bundle.putString("endTime", journey.endTime);
        bundle.putString("riskScore", journey.riskScore);
        bundle.putString("startAddress", journey.startAddress);
        bundle.putString("endAddress", journey.endAddress);
        bundle.putString("distanceTravelled", journey.distanceTravelled);
        bundle.putString("duration", journey.duration);
        bundle.putString("avgSpeed", journey.avgSpeed);
        bundle.putString("maxSpeed", journey.maxSpeed);
        bundle.putString("speedScore", journey.speedScore);
        bundle.putString("decelScore", journey.decelScore);
        bundle.putString("distanceScore", journey.distanceScore);
        bundle.putString("areaScore", journey.areaScore);
        bundle.putString("durationScore", journey.durationScore);
        bundle.putString("nightScore", journey.nightScore);
        bundle.putString("accelScore", journey.accelScore);
        bundle.putString("accelCount", journey.accelCount);
        bundle.putString("decelCount", journey.decelCount);
        bundle.putString("giveMoney", journey.giveMoney);
        // isExample is the fragment-wide flag from the last reply, not a field of the journey.
        bundle.putBoolean("isExample", isExample);
        intent.putExtra("journey", bundle);
        startActivity(intent);
    }

    /*
     * @see android.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Empties and drops the day list, then unregisters the receiver registered in
        // onCreateView.
        super.onDestroy();
        dayJourneys.clear();
        dayJourneys = null;
        getActivity().unregisterReceiver(refreshReceiver);
    }

    /**
     * One day of the reply: its daily totals as strings and that day's journeys in server order;
     * expanded is set only on the first day of each reply.
     */
    class DayJourney {
        public String dailyDuration;
        public String dailyDate;
        public String dailyGiveMoney;
        public String dailyRiskScore;
        public String dailyDistance;

        public ArrayList<JourneyItem> journeys;

        public boolean expanded = false;

        public DayJourney() {

        }
    }

    /**
     * One journey, with every value kept exactly as the server's string; openJourneyDetail
     * forwards a subset, and the adapter reads the addresses, distance, score, integral and times.
     */
    class JourneyItem implements Serializable{
        public String startAddress;
        public String decelScore;
        public String distanceUnits;
        public String idlingTime;
        public String accelCount;
        public String distanceScore;
        public String giveMoney;
        public String riskScore;
        public String endTime;
        public String nightScore;
        public String integral;
        public String startTime;
        public String areaScore;
        public String duration;
        public String overSpeedCount;
        public String avgSpeed;
        public String maxSpeed;
        public String distanceTravelled;
        public String nightFlag;
        public String decelCount;
        public String accelScore;
        public String endAddress;
        public String speedScore;
        public String durationScore;

        public JourneyItem() {
        }
    }

    /**
     * One row per day; on every bind, the row's inner layout is refilled with one inflated view
     * per journey of that day.
     */
    class JourneyListAdapter extends RecyclerView.Adapter<JourneyListFragment.JourneyListAdapter.ItemViewHolder> {
        class ItemViewHolder extends RecyclerView.ViewHolder {
            LinearLayout innerLayout;
            TextView dateText;

            public ItemViewHolder(View itemView) {
                super(itemView);
                innerLayout = (LinearLayout) itemView.findViewById(R.id.layout_inner);
                dateText = (TextView) itemView.findViewById(R.id.tv_date);
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(getActivity()).inflate(
                R.layout.item_journey_list_outer, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
            final int pos = position;
            // A recycled holder still holds another day's journey views, so they are cleared
            // before refilling.
            itemViewHolder.innerLayout.removeAllViewsInLayout();
            try {
                // A date that fails to parse is skipped, and the label keeps whatever text it had.
                long date = dayDateFormat.parse(dayJourneys.get(position).dailyDate).getTime();
                itemViewHolder.dateText.setText(shortDateFormat.format(date));
            } catch (ParseException e) {
            }
            boolean isExpand = dayJourneys.get(position).expanded;
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            for (int i = 0; i < dayJourneys.get(position).journeys.size(); i++) {
                final int item = i;
                // Inflated without a parent; the view is added to the row's inner layout at the
                // end of the loop.
                View layout = layoutInflater.inflate(R.layout.item_journey_list_inner, null);
                TextView scoreText = (TextView) layout.findViewById(R.id.tv_inner_score);
                TextView moneyText = (TextView) layout.findViewById(R.id.tv_inner_money);

                TextView journeyTimeText = (TextView) layout.findViewById(R.id.tv_journey_time);
                TextView journeyMilText = (TextView) layout.findViewById(R.id.tv_journey_mil);
                TextView journeyStartText = (TextView) layout.findViewById(R.id.tv_journey_start);
                TextView journeyEndText = (TextView) layout.findViewById(R.id.tv_journey_end);

                TextView durationText = (TextView) layout.findViewById(R.id.tv_duration);

                ImageView example = (ImageView) layout.findViewById(R.id.iv_example);
                // Every row follows the fragment-wide sample flag from the last reply.
                if (isExample) {
                    example.setVisibility(View.VISIBLE);
                } else {
                    example.setVisibility(View.GONE);
                }
                scoreText.setText(dayJourneys.get(position).journeys.get(i).riskScore);
                // The integral is shown with a points suffix.
                moneyText.setText(dayJourneys.get(position).journeys.get(i).integral + "积分");
                // The distance and the unit string are joined with no space between them.
                journeyMilText.setText(dayJourneys.get(position).journeys.get(i).distanceTravelled
                    + dayJourneys.get(position).journeys.get(i).distanceUnits);
                journeyStartText.setText(dayJourneys.get(position).journeys.get(i).startAddress);
                journeyEndText.setText(dayJourneys.get(position).journeys.get(i).endAddress);
                try {
                    // Whole minutes between the two timestamps: a start of 08:10:00 and an end of
                    // 08:55:30 differ by 2,730,000 ms, which gives 2730 s and then 45 after
                    // integer division by 60.
                    durationText.setText((dateTimeFormat.parse(
                        dayJourneys.get(position).journeys.get(i).endTime).getTime() - dateTimeFormat.parse(
                        dayJourneys.get(position).journeys.get(i).startTime).getTime())
                        / 1000
                        / 60 + "分钟");
                    // If either timestamp fails to parse, the duration and time texts after that
                    // point stay as inflated.
                    journeyTimeText.setText(timeRangeFormat.format(dateTimeFormat.parse(
                        dayJourneys.get(position).journeys.get(i).startTime).getTime())
                        + "-"
                        + timeFormat.format(dateTimeFormat.parse(
                        dayJourneys.get(position).journeys.get(i).endTime).getTime()));
                } catch (ParseException e) {
                }
                // pos and item are final copies, so the journey is looked up in dayJourneys only
                // when the row is tapped.
                layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openJourneyDetail(dayJourneys.get(pos).journeys.get(item));
                    }
                });
                itemViewHolder.innerLayout.addView(layout);
            }
        }

        @Override
        public int getItemCount() {
            // The row count is the number of days, which no longer includes the header journey's
            // day when that day had only one journey.
            return dayJourneys.size();
        }
    }

    /**
     * Registered on the host activity in onCreateView and unregistered in onDestroy.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Matches the action it was registered for; a match reloads the whole list.
            if (action.equals("RefreshDataReceive")) {
                loadData();
            }
        }
    }

}
