/*
 * Shows driving-risk summaries by week, month or year: a bar chart of per-period risk scores, a
 * seven-axis radar of component scores and text totals for one selected journey. Each mode button
 * sets currentMode, then either reuses that mode's cached list or calls requestJourneys. The
 * request callback parses the JSON into Journey objects, fills the list of whatever mode is
 * current when the response arrives, and selects index 0. The prev and next labels move
 * selectedIndex within the current list. Every selection change runs updateChart and then
 * updateDetails, and both read the shared selectedJourney.
 */
package com.zendatix.baic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatix.baic.R;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.request.JourneyScoreRequest;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.OnlyCarLocationRequestModel;
import com.zendatix.baic.ui_elements.RadarView;
import com.zendatix.baic.utilities.AppUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own clicks. onClick dispatches on view id to the back, mode and paging handlers
 * registered in initViews.
 */
public class JourneySummarizeActivityVivo extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;

    //chart
    private BarChart barChart;

    //radar
    private RadarView radarChart;

    private Button weekButton;
    private Button monthButton;
    private Button yearButton;
    private ImageView exampleImage;
    /**
     * The same number is passed to JourneyScoreRequest.
     */
    private final int modeWeek = 0;
    /**
     * modeWeek, modeMonth and modeYear are final ints set from constants, so they are compile-time
     * constants and can serve as case labels in the switches on currentMode.
     */
    private final int modeMonth = 1;
    private final int modeYear = 2;

    //widgets
    private TextView dateView;
    private TextView prevView;
    private TextView nextView;
    /**
     * The three lists act as per-mode caches. They are filled only by requestJourneys and reused
     * by the mode buttons while they are non-empty.
     */
    private List<Journey> weekJourneys = new ArrayList<>();
    private List<Journey> monthJourneys = new ArrayList<>();
    private List<Journey> yearJourneys = new ArrayList<>();
    /**
     * The journey whose data the chart, radar and text views show. It stays null until the first
     * non-empty response, and both update methods return early while it is null.
     */
    private Journey selectedJourney = null;


    /**
     * Holds one of modeWeek, modeMonth or modeYear. It picks which list paging reads and which
     * list the next response is stored into.
     */
    private int currentMode = 0;
    /**
     * Position of selectedJourney within the current mode's list. Each mode button resets it to 0.
     */
    private int selectedIndex = 0;

    private TextView totalTimeView;
    private TextView totalMileageView;
    private TextView riskScoreView;

    //Detail Labels
    private TextView speedScoreView;
    private TextView accelCountView;
    private TextView decelCountView;

    /**
     * Set from the isExample flag of the last successful response. The mode buttons reapply it to
     * exampleImage, so it reflects the last response whatever mode that response was for.
     */
    private Boolean isExample = false;

    /**
     * The order matters: updateDetails fills radar value i from the score that matches title i.
     * For example, index 0 takes speedScore and index 6 takes accelScore.
     */
    private String[] metricNames = {"速度", "减速", "里程", "环境", "疲劳", "时段", "加速"};
    /**
     * Indexed directly by the week chart's x value, so a bar at x = 0 is labelled with the first
     * entry.
     */
    private String[] weekdayNames = {"日", "一", "二", "三", "四", "五", "六"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The order below matters. Views must be bound and listeners set before the chart and
        // radar are configured. performClick only reaches onClick once initViews has registered
        // this activity as the listener.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_summarize_vivo);

        initViews();
        setupChart();
        setupRadar();

        // Simulates a tap on the week button. With the week cache empty on creation, this sends
        // the first request.
        weekButton.performClick();
    }

    /**
     * Binds every view that later methods use and registers this activity as the click listener
     * for back, prev, next and the three mode buttons.
     */
    private void initViews() {
        exampleImage = (ImageView) findViewById(R.id.iv_example);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        barChart = (BarChart) findViewById(R.id.bar_chart);
        radarChart = (RadarView) findViewById(R.id.radar_chart);

        speedScoreView = (TextView) findViewById(R.id.tv_speedScore);
        accelCountView = (TextView) findViewById(R.id.tv_accelCount);
        decelCountView = (TextView) findViewById(R.id.tv_deccelCount);

        riskScoreView = (TextView) findViewById(R.id.tv_riskScore);
        totalTimeView = (TextView) findViewById(R.id.tv_total_time);
        totalMileageView = (TextView) findViewById(R.id.tv_total_mil);
        dateView = (TextView) findViewById(R.id.tv_date);
        prevView = (TextView) findViewById(R.id.tv_left);
        nextView = (TextView) findViewById(R.id.tv_right);
        prevView.setOnClickListener(this);
        nextView.setOnClickListener(this);

        weekButton = (Button) findViewById(R.id.wmy_btn_w);
        monthButton = (Button) findViewById(R.id.wmy_btn_m);
        yearButton = (Button) findViewById(R.id.wmy_btn_y);

        weekButton.setOnClickListener(this);
        monthButton.setOnClickListener(this);
        yearButton.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Each mode case follows the same pattern: reset the index, set the mode, load from the
        // cache or the network, restyle the three-button strip and reapply the example overlay.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ib_left:
                JourneySummarizeActivityVivo.this.finish();
                break;
            case R.id.wmy_btn_w: {
                //weekly statistics

                selectedIndex = 0;
                currentMode = modeWeek;
                // An empty cache triggers a request. A mode whose response held no journeys
                // therefore requests again on every tap, while a filled cache is never refreshed
                // here.
                if (weekJourneys.size() <= 0) {
                    //request Journeys
                    requestJourneys();
                } else {
                    selectedJourney = weekJourneys.get(0);
                    updateChart();
                    updateDetails();
                }
                // Only the selected button gets the blue text and the pressed background. The
                // other two get white text and normal backgrounds.
                weekButton.setTextColor(getResources().getColor(R.color.main_blue));
                monthButton.setTextColor(getResources().getColor(R.color.colorwhite));
                yearButton.setTextColor(getResources().getColor(R.color.colorwhite));
                weekButton.setBackgroundResource(R.drawable.wmy_left_press);
                monthButton.setBackgroundResource(R.drawable.wmy_center_normal);
                yearButton.setBackgroundResource(R.drawable.wmy_right_normal);

                if (isExample) {
                    exampleImage.setVisibility(View.VISIBLE);
                } else {
                    exampleImage.setVisibility(View.GONE);
                }
            }
            break;
            // Same flow as the week case, using monthJourneys and the center button's pressed
            // background.
            case R.id.wmy_btn_m: {
                //monthly statistics

                selectedIndex = 0;
                currentMode = modeMonth;
                if (monthJourneys.size() <= 0) {
                    //request Journeys
                    requestJourneys();
                } else {
                    selectedJourney = monthJourneys.get(0);
                    updateChart();
                    updateDetails();
                }
                weekButton.setTextColor(getResources().getColor(R.color.colorwhite));
                monthButton.setTextColor(getResources().getColor(R.color.main_blue));
                yearButton.setTextColor(getResources().getColor(R.color.colorwhite));
                weekButton.setBackgroundResource(R.drawable.wmy_left_normal);
                monthButton.setBackgroundResource(R.drawable.wmy_center_press);
                yearButton.setBackgroundResource(R.drawable.wmy_right_normal);

                if (isExample) {
                    exampleImage.setVisibility(View.VISIBLE);
                } else {
                    exampleImage.setVisibility(View.GONE);
                }
            }
            break;
            // Same flow as the week case, using yearJourneys and the right button's pressed
            // background.
            case R.id.wmy_btn_y: {
                //yearly statistics

                selectedIndex = 0;
                currentMode = modeYear;
                if (yearJourneys.size() <= 0) {
                    //request Journeys
                    requestJourneys();
                } else {
                    selectedJourney = yearJourneys.get(0);
                    updateChart();
                    updateDetails();
                }
                weekButton.setTextColor(getResources().getColor(R.color.colorwhite));
                monthButton.setTextColor(getResources().getColor(R.color.colorwhite));
                yearButton.setTextColor(getResources().getColor(R.color.main_blue));
                weekButton.setBackgroundResource(R.drawable.wmy_left_normal);
                monthButton.setBackgroundResource(R.drawable.wmy_center_normal);
                yearButton.setBackgroundResource(R.drawable.wmy_right_press);

                if (isExample) {
                    exampleImage.setVisibility(View.VISIBLE);
                } else {
                    exampleImage.setVisibility(View.GONE);
                }
            }
            break;
            // "Previous" steps toward older journeys by raising the index. If the step would pass
            // the end of the list, the index is undone and a toast is shown. For example, with 3
            // week journeys and index 2, the index goes to 3, fails the check against 2 and goes
            // back to 2.
            case R.id.tv_left: {
                //previous
                switch (currentMode) {
                    case modeWeek:
                        selectedIndex++;
                        // With an empty list, size() - 1 is -1, so the check fails and the index
                        // returns to its old value.
                        if (selectedIndex <= weekJourneys.size() - 1) {
                            selectedJourney = weekJourneys.get(selectedIndex);
                            updateChart();
                            updateDetails();
                        } else {
                            selectedIndex--;
                            showToast("已经是最后一条了");
                        }
                        break;
                    case modeMonth:
                        selectedIndex++;
                        if (selectedIndex <= monthJourneys.size() - 1) {
                            selectedJourney = monthJourneys.get(selectedIndex);
                            updateChart();
                            updateDetails();
                        } else {
                            selectedIndex--;
                            showToast("已经是最后一条了");
                        }
                        break;
                    case modeYear:
                        selectedIndex++;
                        if (selectedIndex <= yearJourneys.size() - 1) {
                            selectedJourney = yearJourneys.get(selectedIndex);
                            updateChart();
                            updateDetails();
                        } else {
                            selectedIndex--;
                            showToast("已经是最后一条了");
                        }
                        break;
                }
            }
            break;

            // "Next" steps toward newer journeys by lowering the index. Going below 0 is undone
            // and a toast is shown, so index 0 is the newest reachable entry.
            case R.id.tv_right: {
                //next
                switch (currentMode) {
                    case modeWeek:
                        selectedIndex--;
                        if (selectedIndex >= 0) {
                            selectedJourney = weekJourneys.get(selectedIndex);
                            updateChart();
                            updateDetails();
                        } else {
                            selectedIndex++;
                            showToast("已经是最新一条了");
                        }
                        break;
                    case modeMonth:
                        selectedIndex--;
                        if (selectedIndex >= 0) {
                            selectedJourney = monthJourneys.get(selectedIndex);
                            updateChart();
                            updateDetails();
                        } else {
                            selectedIndex++;
                            showToast("已经是最新一条了");
                        }
                        break;
                    case modeYear:
                        selectedIndex--;
                        if (selectedIndex >= 0) {
                            selectedJourney = yearJourneys.get(selectedIndex);
                            updateChart();
                            updateDetails();
                        } else {
                            selectedIndex++;
                            showToast("已经是最新一条了");
                        }
                        break;
                }
            }
            break;
        }
    }

    /**
     * One-time chart styling. Touch is off and both y axes are fixed to 0–100 with labels, axis
     * lines and grid lines hidden, so bar heights read against a constant scale. updateChart only
     * changes the x axis and the data.
     */
    private void setupChart() {
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setTouchEnabled(false);
        Description description = new Description();
        description.setText("");
        barChart.setDescription(description);

        barChart.setDrawGridBackground(false);

        //X axis
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        //Y axis
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(0);
        leftAxis.setAxisMinValue(0);
        leftAxis.setAxisMaxValue(100);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(false);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setSpaceTop(0);
        rightAxis.setAxisMinValue(0);
        rightAxis.setAxisMaxValue(100);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);
    }

    /**
     * Rebuilds the bar data from selectedJourney.riskDetails for the current mode. Each string is
     * parsed to a float bar height. Week bars sit at x = 0..6 with weekday labels, month bars at x
     * = 1.. on a 0–31 axis, and year bars at x = 1.. on a 1–12 axis.
     */
    private void updateChart() {
        if (selectedJourney == null) {
            return;
        }

        barChart.clear();

        // The legend form size is 0 and the dataset label is empty, so the legend shows no visible
        // marker or text.
        barChart.getLegend().setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        barChart.getLegend().setFormSize(0);

        // Clears the weekday formatter that week mode installs, so that month and year labels do
        // not go through weekdayNames.
        barChart.getXAxis().setValueFormatter(null);

        ArrayList<BarEntry> values = new ArrayList<BarEntry>();
        List<String> details = selectedJourney.riskDetails;
        switch (currentMode) {
            case modeWeek: {

                barChart.getXAxis().setAxisMinValue(0);
                barChart.getXAxis().setAxisMaxValue(6);

                barChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        // The float x value is truncated to an index. For example, 3.0 maps to
                        // weekdayNames[3].
                        float val = value;
                        if (val > 7) {
                            val = 0;
                        }
                        return weekdayNames[(int) val];
                    }
                });

                // Float.parseFloat throws NumberFormatException on a non-numeric detail string. On
                // the path from requestJourneys, the catch in the callback takes it.
                for (int i = 0; i < details.size(); i++) {
                    values.add(new BarEntry(i, Float.parseFloat(details.get(i))));
                }
            }
            break;
            case modeMonth: {
                barChart.getXAxis().setAxisMinValue(0);
                barChart.getXAxis().setAxisMaxValue(31);
                for (int i = 0; i < details.size(); i++) {
                    // Shifted by one so that the first detail entry lands at x = 1, matching day
                    // or month numbers that start at 1.
                    values.add(new BarEntry(i + 1, Float.parseFloat(details.get(i))));
                }
            }
            break;
            case modeYear: {
                barChart.getXAxis().setAxisMinValue(1);
                barChart.getXAxis().setAxisMaxValue(12);
                for (int i = 0; i < details.size(); i++) {
                    values.add(new BarEntry(i + 1, Float.parseFloat(details.get(i))));
                }

            }
            break;
        }

        // A single dataset in one color, with an empty label.
        BarDataSet set = new BarDataSet(values, "");
        set.setColors(new int[]{getResources().getColor(R.color.main_blue)});

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        data.setBarWidth(0.9f);
        // Hides the label on zero-height bars and truncates the rest toward zero. For example,
        // 57.8 is shown as "57" and 0 as an empty label.
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                if (value ==0){return "";}
                return "" + ((int) value);
            }
        });
        barChart.setData(data);
        // Bars grow vertically over 2000 milliseconds each time the data changes.
        barChart.animateY(2000);
    }




    /**
     * The radar's titles follow metricNames, and its scale is set to 100, the same as the bar
     * chart's y axes.
     */
    public void setupRadar() {
        radarChart.setTitles(metricNames);
        radarChart.setMaxValue(100);

        radarChart.setValuePaintColor(getResources().getColor(R.color.main_blue));
        radarChart.setRotation(-90);


    }

    /**
     * Writes selectedJourney's fields into the text views and builds the seven radar values. Year
     * mode shows only the start time. The other modes show "start - end".
     */
    public void updateDetails() {
        if (selectedJourney == null) {
            return;
        }

        speedScoreView.setText(selectedJourney.speedScore + "分");

        accelCountView.setText(selectedJourney.accelCount + "次");
        decelCountView.setText(selectedJourney.decelCount + "次");


        riskScoreView.setText(selectedJourney.riskScore);

        if (currentMode == modeYear){
            dateView.setText(selectedJourney.startTime);
        }else {
            dateView.setText(selectedJourney.startTime + " - " + selectedJourney.endTime);
        }


        totalTimeView.setText(selectedJourney.duration);
        totalMileageView.setText(selectedJourney.distanceTravelled + "");

        // The array is sized by metricNames, so the switch must keep a case for each index 0 to 6.
        // An index without a case would stay at 0 and then be raised by the floor below.
        float[] values = new float[metricNames.length];
        for (int i = 0; i < values.length; i++) {

            float score = 0;

            // Each score string goes through Float.parseFloat, which throws NumberFormatException
            // if the string is not a number.
            switch (i) {
                case 0:
                    score = Float.parseFloat(selectedJourney.speedScore);
                    break;
                case 1:
                    score = Float.parseFloat(selectedJourney.decelScore);
                    break;
                case 2:
                    score = Float.parseFloat(selectedJourney.distanceScore);
                    break;
                case 3:
                    score = Float.parseFloat(selectedJourney.areaScore);
                    break;
                case 4:
                    score = Float.parseFloat(selectedJourney.durationScore);
                    break;
                case 5:
                    score = Float.parseFloat(selectedJourney.nightScore);
                    break;
                case 6:
                    score = Float.parseFloat(selectedJourney.accelScore);
                    break;
            }

            // keep every radar value at 30 or above
            if (score<30){
                // For example, an areaScore of "12" is drawn as 30, while "75" stays 75. The score
                // text views still show the raw strings.
                score = 30;
            }

            values[i] = score;
        }

        radarChart.setData(values);
        radarChart.invalidate();
    }


    /**
     * Sends a signed JourneyScoreRequest for the current mode, using the app id from UserModel,
     * and shows a loading indicator until the callback runs. The callback runs a fixed sequence:
     * parse the result, replace the cached list, then select the newest journey or blank the
     * screen.
     */
    public void requestJourneys() {
        showLoading();
        OnlyCarLocationRequestModel requestModel = new OnlyCarLocationRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        final JourneyScoreRequest request = new JourneyScoreRequest(requestModel, currentMode);
        request.setSigned(true);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest response) {
                // Hidden first so that every outcome below, including a failed request or a parse
                // exception, clears the loading indicator.
                hideLoading();

                if (AppUtils.isRequestSuccessful(response)) {

                    try {
                        JSONObject responseJson = response.getResponseJson();
                        // getBoolean throws JSONException if the key is missing or not a boolean.
                        // The outer catch then prints the trace, leaving the views and caches
                        // unchanged.
                        boolean isSuccess = responseJson.getBoolean("success");
                        isExample = response.getResponseJson().getBoolean("isExample");
                        if (isExample) {
                            exampleImage.setVisibility(View.VISIBLE);
                        } else {
                            exampleImage.setVisibility(View.GONE);
                        }


                        // The list is cleared before parsing, so a repeated request replaces the
                        // cached journeys instead of appending duplicates.
                        switch (currentMode) {
                            case modeWeek: {
                                weekJourneys.clear();
                            }
                            break;
                            case modeMonth: {
                                monthJourneys.clear();
                            }
                            break;
                            case modeYear: {
                                yearJourneys.clear();
                            }
                            break;
                        }
                        // On success false, an error dialog is shown, but execution continues to
                        // read the journeys array from the same response.
                        if (!isSuccess) {

                            JourneySummarizeActivityVivo.this.showAlertDialog(SDApplication.getInstance().getString(R.string.error_text),
                                    response.getErrorDescription());

                        }

                        // getJSONArray throws if "journeys" is absent or not an array. In that
                        // case the callback stops here with the list already cleared.
                        JSONArray journeysArray = response.getResponseJson().getJSONArray("journeys");

                        for (int i = 0; i < journeysArray.length(); i++) {
                            JSONObject jnyObject = journeysArray.getJSONObject(i);

                            // Every field is read with getString, which returns numbers in their
                            // string form. A missing key throws, which aborts the remaining
                            // journeys while keeping those already added.
                            Journey journey = new Journey();

                            journey.accelScore = jnyObject.getString("accelScore");
                            journey.areaScore = jnyObject.getString("areaScore");
                            journey.decelScore = jnyObject.getString("decelScore");
                            journey.distanceScore = jnyObject.getString("distanceScore");
                            journey.distanceTravelled = jnyObject.getString("distanceTravelled");
                            journey.durationScore = jnyObject.getString("durationScore");
                            journey.nightScore = jnyObject.getString("nightScore");
                            journey.riskScore = jnyObject.getString("riskScore");
                            journey.speedScore = jnyObject.getString("speedScore");

                            //Update data part -> updateDetails()
                            journey.startTime = jnyObject.getString("startTime");
                            journey.duration = jnyObject.getString("duration");
                            journey.endTime = jnyObject.getString("endTime");
                            journey.accelCount = jnyObject.getString("accelCount");
                            journey.decelCount = jnyObject.getString("decelCount");

                            // One riskScore string per jnyDetail entry. Each becomes one bar in
                            // updateChart, in array order.
                            journey.riskDetails = new ArrayList<>();

                            //Update chart part -> updateChart()
                            JSONArray details = journeysArray.getJSONObject(i).getJSONArray("jnyDetail");
                            for (int j = 0; j < details.length(); j++) {
                                JSONObject jObject = details.getJSONObject(j);
                                journey.riskDetails.add(jObject.getString("riskScore"));
                            }

                            // The target list is picked from currentMode at the time the response
                            // arrives.
                            switch (currentMode) {
                                case modeWeek: {
                                    weekJourneys.add(journey);
                                }
                                break;
                                case modeMonth: {
                                    monthJourneys.add(journey);
                                }
                                break;
                                case modeYear: {
                                    yearJourneys.add(journey);
                                }
                                break;
                            }


                        }
                        // A mode without journeys shows none, not what the previous mode showed.
                        if (journeysArray.length() == 0) {
                            // The radar data is set to null and every text view is emptied.
                            // selectedJourney is left as it was.
                            barChart.clear();
                            radarChart.setData(null);
                            for (TextView view : new TextView[]{dateView, totalTimeView, totalMileageView, riskScoreView,
                                    speedScoreView, accelCountView, decelCountView}) {
                                view.setText("");
                            }
                            // Returning here skips the selection below, which would otherwise call
                            // get(0) on an empty list.
                            return;
                        }
                        // Index 0 is the newest journey, and "previous" moves to higher indices.
                        switch (currentMode) {
                            case modeWeek: {
                                // Week, month and year all select index 0, matching the reset that
                                // the mode buttons do to selectedIndex.
                                selectedJourney = weekJourneys.get(0);
                                updateChart();
                                updateDetails();
                            }
                            break;
                            case modeMonth: {
                                selectedJourney = monthJourneys.get(0);
                                updateChart();
                                updateDetails();
                            }
                            break;
                            case modeYear: {
                                selectedJourney = yearJourneys.get(0);
                                updateChart();
                                updateDetails();
                            }
                            break;
                        }

                    } catch (Exception e) {
                        // The exception is only printed. The screen keeps whatever the earlier
                        // steps had already written.
                        e.printStackTrace();
                    }


                } else {
                    // Runs when AppUtils.isRequestSuccessful rejects the response. Only an error
                    // dialog is shown, and the cache of the current mode keeps its previous
                    // contents.
                    JourneySummarizeActivityVivo.this.showAlertDialog(SDApplication.getInstance().getString(R.string.error_text),
                            response.getErrorDescription());

                }

            }
        });
        request.send(JourneySummarizeActivityVivo.this);
    }


    /**
     * Holds one summarized period as parsed from a journey JSON object. All values stay strings
     * until updateChart or updateDetails parses the numeric ones.
     */
    class Journey {
        public String accelScore;
        public String areaScore;//环境得分
        public String decelScore;
        public String distanceScore;//距离得分
        public String distanceTravelled;//行程距离
        public String durationScore;//疲劳
        public String nightScore;//时段
        public String riskScore;
        public String speedScore;

        public String startTime;//行程的开始时间
        public String duration;//行程的行驶时间
        public String endTime;
        public String accelCount;
        public String decelCount;

        /**
         * Bar heights for updateChart, one numeric string per day or month entry of the period, in
         * the order of jnyDetail.
         */
        public List<String> riskDetails;

    }
}
