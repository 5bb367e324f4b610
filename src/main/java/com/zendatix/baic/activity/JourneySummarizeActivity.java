/*
 * Shows driving-score summaries for a week, month or year period, with a bar chart of per-detail
 * risk scores and a radar chart of seven component scores. Tapping a period tab sets currentMode
 * and resets recordIndex to 0. It then either shows that mode's cached first record or calls
 * loadJourneys, which sends a signed request carrying the mode, fills that mode's list from the
 * "journeys" array and displays record 0. The left and right text views step recordIndex through
 * the current mode's list. updateBarChart and updateSummary both read currentRecord and
 * currentMode, so those two must be set before either is called. Each mode's list is kept for the
 * life of the activity and is fetched again only while it is empty.
 */
package com.zendatix.baic.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatix.baic.R;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.OnlyCarLocationRequestModel;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.request.JourneyScoreRequest;
import com.zendatix.baic.utilities.AppUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every registered view routes its clicks to the single onClick below, which picks the action by
 * view id.
 */
public class JourneySummarizeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView leftButton;
    private TextView rightButton;
    private Button weekButton;
    private Button monthButton;
    private Button yearButton;
    private ImageView exampleImage;

    private BarChart barChart;
    private RadarChart radarChart;

    private TextView speedScoreText;
    private TextView accelCountText;
    private TextView decelCountText;
    private TextView riskScoreText;
    private TextView totalTimeText;
    private TextView totalMileText;
    private TextView dateText;


    /**
     * The index order here must match the order in which updateSummary adds radar entries (cases 0
     * to 6), because the radar axis formatter labels each axis by its index into this array.
     */
    private String scoreLabels[] = {"速度", "减速", "里程", "环境", "疲劳", "时段", "加速"};
    /**
     * Used only by the week-mode x-axis formatter, where bar i sits at x = i, so the first detail
     * of a week record gets the label at index 0.
     */
    private String weekdayLabels[] = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * These are compile-time constants, so they can serve as switch case labels. The same value is
     * passed to JourneyScoreRequest to choose the period that is fetched.
     */
    private final int weekMode = 0;
    private final int monthMode = 1;
    private final int yearMode = 2;
    /**
     * Each list caches the records of one mode in the order the server returned them. Index 0 is
     * shown first on a tab click and is the end the right button stops at.
     */
    private List<JourneyRecord> weekRecords = new ArrayList<>();
    private List<JourneyRecord> monthRecords = new ArrayList<>();
    private List<JourneyRecord> yearRecords = new ArrayList<>();
    /**
     * This stays null until a load returns at least one record, and both update methods return
     * early while it is null.
     */
    private JourneyRecord currentRecord = null;
    private int currentMode = 0;
    /**
     * Position of currentRecord within the current mode's list. The navigation cases keep it
     * between 0 and size - 1 by undoing any step that goes out of range.
     */
    private int recordIndex = 0;
    /**
     * Set from the response's "isExample" flag and used only to show or hide exampleImage.
     */
    private Boolean isExample = false;

    /**
     * These three formats parse startTime and endTime for the year, month and week modes. The
     * three label formats that follow render the parsed values.
     */
    private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat yearLabelFormat = new SimpleDateFormat("yyyy年");
    private SimpleDateFormat monthLabelFormat = new SimpleDateFormat("yyyy年MM月");
    private SimpleDateFormat dayLabelFormat = new SimpleDateFormat("MM月dd日");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before the charts are configured, because both init methods use the
        // chart fields set in initViews.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_summarize);
        initViews();
        initBarChart();
        initRadarChart();

        // This runs the wmy_btn_w case of onClick, which triggers the first load because
        // weekRecords starts empty.
        weekButton.performClick();
    }

    @Override
    public void onClick(View view) {
        // Every case is chosen by view id, and only views given this listener in initViews reach
        // it.
        switch (view.getId()) {
            case R.id.ib_left:
                finish();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            // The left button moves to the next higher index. On overrun the increment is undone
            // and a toast is shown. For example, with 3 week records at index 2, the index becomes
            // 3, the check 3 <= 2 fails and it goes back to 2. With an empty list, 0 becomes 1 and
            // then back to 0, so get is never called.
            case R.id.tv_left:

                switch (currentMode) {
                    case weekMode:
                        recordIndex++;
                        if (recordIndex <= weekRecords.size() - 1) {
                            currentRecord = weekRecords.get(recordIndex);
                            updateBarChart();
                            updateSummary();
                        } else {
                            recordIndex--;
                            showToast("已经是最后一条了");
                        }
                        break;
                    case monthMode:
                        recordIndex++;
                        if (recordIndex <= monthRecords.size() - 1) {
                            currentRecord = monthRecords.get(recordIndex);
                            updateBarChart();
                            updateSummary();
                        } else {
                            recordIndex--;
                            showToast("已经是最后一条了");
                        }
                        break;
                    case yearMode:
                        recordIndex++;
                        if (recordIndex <= yearRecords.size() - 1) {
                            currentRecord = yearRecords.get(recordIndex);
                            updateBarChart();
                            updateSummary();
                        } else {
                            recordIndex--;
                            showToast("已经是最后一条了");
                        }
                        break;
                }
                break;
            // The right button moves toward index 0. At index 0 the index becomes -1, fails the
            // check and is restored to 0 before a toast, so get is never called with a negative
            // index.
            case R.id.tv_right:
                switch (currentMode) {
                    case weekMode:
                        recordIndex--;
                        if (recordIndex >= 0) {
                            currentRecord = weekRecords.get(recordIndex);
                            updateBarChart();
                            updateSummary();
                        } else {
                            recordIndex++;
                            showToast("已经是最新一条了");
                        }
                        break;
                    case monthMode:
                        recordIndex--;
                        if (recordIndex >= 0) {
                            currentRecord = monthRecords.get(recordIndex);
                            updateBarChart();
                            updateSummary();
                        } else {
                            recordIndex++;
                            showToast("已经是最新一条了");
                        }
                        break;
                    case yearMode:
                        recordIndex--;
                        if (recordIndex >= 0) {
                            currentRecord = yearRecords.get(recordIndex);
                            updateBarChart();
                            updateSummary();
                        } else {
                            recordIndex++;
                            showToast("已经是最新一条了");
                        }
                        break;
                }

                break;
            // Tab cases reset the index and update the tab styling at once, even when a load is
            // still pending. The loadJourneys callback reads currentMode when it completes, not
            // when the request was sent, so its records go into the list of whichever mode is
            // current at that time.
            case R.id.wmy_btn_m:
                recordIndex = 0;
                currentMode = monthMode;
                if (monthRecords.size() <= 0) {
                    loadJourneys();
                } else {
                    currentRecord = monthRecords.get(0);
                    updateBarChart();
                    updateSummary();
                }

                weekButton.setTextColor(getResources().getColor(R.color.colorwhite));
                monthButton.setTextColor(getResources().getColor(R.color.main_blue));
                yearButton.setTextColor(getResources().getColor(R.color.colorwhite));

                weekButton.setBackgroundResource(R.drawable.wmy_left_normal);
                monthButton.setBackgroundResource(R.drawable.wmy_center_press);
                yearButton.setBackgroundResource(R.drawable.wmy_right_normal);
                break;
            // Same pattern as the month tab. The week tab is also the one clicked programmatically
            // from onCreate.
            case R.id.wmy_btn_w:
                recordIndex = 0;
                currentMode = weekMode;
                if (weekRecords.size() <= 0) {
                    loadJourneys();
                } else {
                    currentRecord = weekRecords.get(0);
                    updateBarChart();
                    updateSummary();
                }

                weekButton.setTextColor(getResources().getColor(R.color.main_blue));
                monthButton.setTextColor(getResources().getColor(R.color.colorwhite));
                yearButton.setTextColor(getResources().getColor(R.color.colorwhite));

                weekButton.setBackgroundResource(R.drawable.wmy_left_press);
                monthButton.setBackgroundResource(R.drawable.wmy_center_normal);
                yearButton.setBackgroundResource(R.drawable.wmy_right_normal);
                break;
            // Same pattern for the year tab. The three cases differ only in the mode, the list and
            // which button gets the pressed look.
            case R.id.wmy_btn_y:
                recordIndex = 0;
                currentMode = yearMode;
                if (yearRecords.size() <= 0) {
                    loadJourneys();
                } else {
                    currentRecord = yearRecords.get(0);
                    updateBarChart();
                    updateSummary();
                }

                weekButton.setTextColor(getResources().getColor(R.color.colorwhite));
                monthButton.setTextColor(getResources().getColor(R.color.colorwhite));
                yearButton.setTextColor(getResources().getColor(R.color.main_blue));

                weekButton.setBackgroundResource(R.drawable.wmy_left_normal);
                monthButton.setBackgroundResource(R.drawable.wmy_center_normal);
                yearButton.setBackgroundResource(R.drawable.wmy_right_press);
                break;
        }
    }

    /**
     * Binds the chart, text and button fields and registers this activity as the listener for the
     * back image, both navigation text views and the three tabs.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        exampleImage = (ImageView) findViewById(R.id.iv_example);

        barChart = (BarChart) findViewById(R.id.bar_chart);
        radarChart = (RadarChart) findViewById(R.id.radar_chart);

        speedScoreText = (TextView) findViewById(R.id.tv_speedScore);
        accelCountText = (TextView) findViewById(R.id.tv_accelCount);
        decelCountText = (TextView) findViewById(R.id.tv_deccelCount);
        riskScoreText = (TextView) findViewById(R.id.tv_riskScore);

        totalTimeText = (TextView) findViewById(R.id.tv_total_time);
        totalMileText = (TextView) findViewById(R.id.tv_total_mil);

        dateText = (TextView) findViewById(R.id.tv_date);

        leftButton = (TextView) findViewById(R.id.tv_left);
        rightButton = (TextView) findViewById(R.id.tv_right);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        weekButton = (Button) findViewById(R.id.wmy_btn_w);
        monthButton = (Button) findViewById(R.id.wmy_btn_m);
        yearButton = (Button) findViewById(R.id.wmy_btn_y);

        weekButton.setOnClickListener(this);
        monthButton.setOnClickListener(this);
        yearButton.setOnClickListener(this);
    }

    /**
     * Sets up chart settings that never change. Both y-axes are fixed to 0 to 100 with a top
     * spacing of 0, so a score of 100 reaches the top. Axis labels, lines and grids are hidden,
     * and touch is disabled so the chart cannot be panned or zoomed.
     */
    private void initBarChart() {
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setTouchEnabled(false);

        Description description = new Description();
        description.setText("");
        barChart.setDescription(description);
        barChart.setDrawGridBackground(false);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(0f);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setAxisMaxValue(100f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(false);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setSpaceTop(0f);
        rightAxis.setAxisMinValue(0f);
        rightAxis.setAxisMaxValue(100f);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);

    }

    /**
     * Rebuilds the bar chart from currentRecord.riskScores, one bar per detail entry.
     * Float.parseFloat throws NumberFormatException for non-numeric strings, and that exception is
     * not caught here. When called from loadJourneys it reaches that method's catch block.
     */
    private void updateBarChart() {

        if (currentRecord == null) return;

        // Clearing and resetting the formatter to null means month and year modes use the default
        // numeric x labels, while week mode installs its own formatter again each time.
        barChart.clear();
        barChart.getLegend().setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        // A form size of 0 combined with the empty data-set label leaves no visible legend entry.
        barChart.getLegend().setFormSize(0);
        barChart.getXAxis().setValueFormatter(null);

        ArrayList<BarEntry> values = new ArrayList<BarEntry>();

        List<String> scores = currentRecord.riskScores;

        switch (currentMode) {
            case weekMode:
                barChart.getXAxis().setAxisMinValue(0f);
                barChart.getXAxis().setAxisMaxValue(6f);
                // Turns an x value into a weekday label by truncating it to an int index. Values
                // above 7 fall back to index 0.
                barChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        float tmp = value;
                        if (value > 7) {
                            tmp = 0;
                        }
                        return weekdayLabels[(int) tmp];
                    }
                });

                // Week bars start at x = 0, unlike the month and year bars, which start at 1.
                for (int i = 0; i < scores.size(); i++) {
                    float val = Float.parseFloat(scores.get(i));
                    values.add(new BarEntry(i, val));
                }

                break;
            case monthMode:
                // Month bars start at x = 1, so the first detail lands on day 1 of an axis running
                // from 0 to 31.
                barChart.getXAxis().setAxisMinValue(0f);
                barChart.getXAxis().setAxisMaxValue(31f);
                for (int i = 0; i < scores.size(); i++) {
                    float val = Float.parseFloat(scores.get(i));
                    values.add(new BarEntry(i + 1, val));
                }
                break;
            case yearMode:
                // The axis runs from 1 to 12 and detail i is placed at x = i + 1, so the first
                // detail is drawn at 1 and the twelfth at 12.
                barChart.getXAxis().setAxisMinValue(1f);
                barChart.getXAxis().setAxisMaxValue(12f);
                for (int i = 0; i < scores.size(); i++) {
                    float val = Float.parseFloat(scores.get(i));
                    values.add(new BarEntry(i + 1, val));
                }
                break;
        }

        BarDataSet set = new BarDataSet(values, "");

        set.setColors(new int[]{getResources().getColor(R.color.main_blue)});


        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        // The width is measured in x-axis units, so 0.9 leaves a gap of 0.1 between neighbouring
        // bars placed one unit apart.
        data.setBarWidth(0.9f);
        // Zero scores print no label above their bar. Other values are truncated to an int, so
        // 87.6 shows as "87".
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                if (value == 0) {
                    return "";
                } else {
                    return (int) value + "";
                }
            }
        });

        barChart.setData(data);
        // Animates the bars growing vertically over 2000 ms after every rebuild.
        barChart.animateY(2000);
    }

    /**
     * Configures the radar once. Rotation is off, the value axis is fixed to 0 to 100 with hidden
     * labels, and setLabelCount(1, true) forces a single label position.
     */
    public void initRadarChart() {
        Description description = new Description();
        description.setText("");
        radarChart.setDescription(description);
        radarChart.setRotationEnabled(false);

        XAxis xAxis = radarChart.getXAxis();
        xAxis.setTextSize(10f);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The modulo keeps the index inside the array. For example, value 8 maps to index
                // 1.
                return scoreLabels[(int) value % scoreLabels.length];
            }
        });

        YAxis yAxis = radarChart.getYAxis();
        yAxis.setDrawLabels(false);
        yAxis.setAxisMaxValue(100);
        yAxis.setAxisMinValue(0);
        yAxis.setLabelCount(1, true);
    }

    /**
     * Fills the text fields, the period label and the radar chart from currentRecord. The counts
     * and speed score get unit suffixes, while the other values are shown as received.
     */
    public void updateSummary() {

        if (currentRecord == null) return;

        speedScoreText.setText(currentRecord.speedScore + "分");
        accelCountText.setText(currentRecord.accelCount + "次");
        decelCountText.setText(currentRecord.decelCount + "次");
        riskScoreText.setText(currentRecord.riskScore);

        try {
            riskScoreText.setText(currentRecord.riskScore);
            // DateFormat.parse reads from the start of the string and ignores trailing text, so a
            // longer timestamp still yields its leading fields. The parsed Date's getTime() is a
            // long, which DateFormat.format(Object) accepts as a Number of milliseconds.
            if (currentMode == yearMode) {
                dateText.setText(yearLabelFormat.format(yearFormat.parse(currentRecord.startTime).getTime()));
            } else if (currentMode == monthMode) {
                dateText.setText(monthLabelFormat.format(monthFormat.parse(currentRecord.startTime).getTime()));
            } else {
                // Week mode shows a day range built from both startTime and endTime, joined by "-"
                // with no spaces.
                dateText.setText(dayLabelFormat.format(dayFormat.parse(currentRecord.startTime).getTime()) + "-"
                        + dayLabelFormat.format(dayFormat.parse(currentRecord.endTime).getTime()));
            }

        } catch (ParseException e) {
            // If either time cannot be parsed, the raw strings are shown instead. In week mode
            // they are joined by " - " with spaces.
            if (currentMode == yearMode || currentMode == monthMode) {
                dateText.setText(currentRecord.startTime);
            } else {
                dateText.setText(currentRecord.startTime + " - " + currentRecord.endTime);
            }
        }

        totalTimeText.setText(currentRecord.duration);
        totalMileText.setText(currentRecord.distanceTravelled + "");

        ArrayList<RadarEntry> entries = new ArrayList<RadarEntry>();
        // The loop produces exactly seven entries, one per scoreLabels axis. Each one parses a
        // different score field, and a non-numeric string throws NumberFormatException.
        for (int i = 0; i < 7; i++) {
            float val = 0;
            switch (i) {
                case 0:
                    val = Float.parseFloat(currentRecord.speedScore);
                    break;
                case 1:
                    val = Float.parseFloat(currentRecord.decelScore);
                    break;
                case 2:
                    val = Float.parseFloat(currentRecord.distanceScore);
                    break;
                case 3:
                    val = Float.parseFloat(currentRecord.areaScore);
                    break;
                case 4:
                    val = Float.parseFloat(currentRecord.durationScore);
                    break;
                case 5:
                    val = Float.parseFloat(currentRecord.nightScore);
                    break;
                case 6:
                    val = Float.parseFloat(currentRecord.accelScore);
                    break;
            }

            // Scores below 30 are raised to 30, so every axis keeps a visible minimum. For
            // example, 12 becomes 30 while 55 stays 55.
            if (val < 30) val = 30;

            // The second argument is only attached data. The angular position comes from list
            // order, which is why entries are added in the order of scoreLabels.
            entries.add(new RadarEntry(val, i));
        }

        RadarDataSet dataset = new RadarDataSet(entries, "雷达图");
        // A zero line width and a fill alpha of 200 out of 255 draw a mostly opaque filled shape
        // with no visible outline, and no per-point values.
        dataset.setLineWidth(0f);
        dataset.setColor(Color.WHITE);
        dataset.setFillColor(getResources().getColor(R.color.main_blue));
        dataset.setDrawValues(false);
        dataset.setDrawFilled(true);
        dataset.setFillAlpha(200);

        ArrayList<IRadarDataSet> sets = new ArrayList<IRadarDataSet>();
        sets.add(dataset);

        RadarData data = new RadarData(sets);
        radarChart.setData(data);
        radarChart.animateY(2000);
    }

    /**
     * Shows the loading indicator, then sends a signed request with the user's app id and the
     * current mode. The callback hides the indicator before it looks at the result.
     */
    public void loadJourneys() {
        showLoading();

        OnlyCarLocationRequestModel requestModel = new OnlyCarLocationRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId());

        JourneyScoreRequest request = new JourneyScoreRequest(requestModel, currentMode);
        request.setSigned(true);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest response) {
                hideLoading();
                // Even when "success" is false, the code shows an error dialog and then goes on to
                // parse "journeys" from the same response.
                if (AppUtils.isRequestSuccessful(response)) {
                    try {
                        boolean success = response.getResponseJson().getBoolean("success");
                        // getBoolean throws JSONException when the key is missing. In that case
                        // control jumps to the catch below before the current list is cleared.
                        isExample = response.getResponseJson().getBoolean("isExample");

                        // Clearing the list before refilling it keeps a reload from appending
                        // duplicate records to the cache.
                        switch (currentMode) {
                            case weekMode:
                                weekRecords.clear();
                                break;
                            case monthMode:
                                monthRecords.clear();
                                break;
                            case yearMode:
                                yearRecords.clear();
                                break;
                        }

                        if (!success)
                            showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), response.getErrorDescription());

                        // getJSONArray throws if "journeys" is absent. At that point the list has
                        // already been cleared, so it stays empty and the next tab click loads
                        // again.
                        JSONArray journeys = response.getResponseJson().getJSONArray("journeys");

                        for (int i = 0; i < journeys.length(); i++) {


                            JSONObject journeyJson = journeys.getJSONObject(i);

                            JourneyRecord record = new JourneyRecord();
                            // getString throws JSONException when a key is absent. Because the
                            // record is appended only after all its fields are read, a failure
                            // partway through the array leaves only the earlier complete records
                            // in the list.
                            record.accelScore = journeyJson.getString("accelScore");
                            record.areaScore = journeyJson.getString("areaScore");
                            record.decelScore = journeyJson.getString("decelScore");
                            record.distanceScore = journeyJson.getString("distanceScore");
                            record.distanceTravelled = journeyJson.getString("distanceTravelled");
                            record.durationScore = journeyJson.getString("durationScore");
                            record.nightScore = journeyJson.getString("nightScore");
                            record.riskScore = journeyJson.getString("riskScore");
                            record.speedScore = journeyJson.getString("speedScore");
                            record.startTime = journeyJson.getString("startTime");
                            record.duration = journeyJson.getString("duration");
                            record.endTime = journeyJson.getString("endTime");

                            record.accelCount = journeyJson.getString("accelCount");
                            record.decelCount = journeyJson.getString("decelCount");


                            // One string is taken per "jnyDetail" element, in array order. These
                            // become the bars of updateBarChart in that order.
                            record.riskScores = new ArrayList<>();
                            JSONArray details = journeys.getJSONObject(i).getJSONArray("jnyDetail");
                            for (int k = 0; k < details.length(); k++) {
                                JSONObject detailObject = details.getJSONObject(k);
                                record.riskScores.add(detailObject.getString("riskScore"));
                            }


                            switch (currentMode) {
                                case weekMode:
                                    weekRecords.add(record);
                                    break;
                                case monthMode:
                                    monthRecords.add(record);
                                    break;
                                case yearMode:
                                    yearRecords.add(record);
                                    break;
                            }
                        }

                        if (isExample) {
                            exampleImage.setVisibility(View.VISIBLE);
                        } else {
                            exampleImage.setVisibility(View.GONE);
                        }

                        // When "journeys" is empty, the charts and figures are cleared rather than
                        // left with the previous mode's, and the list stays empty, so the next tab
                        // click loads again.
                        if (journeys.length() == 0) {
                            barChart.clear();
                            radarChart.clear();
                            for (TextView view : new TextView[]{dateText, totalTimeText, totalMileText, riskScoreText,
                                    speedScoreText, accelCountText, decelCountText}) {
                                view.setText("");
                            }
                            return;
                        }
                        // The first returned record is shown.
                        switch (currentMode) {
                            case weekMode:
                                currentRecord = weekRecords.get(0);
                                updateBarChart();
                                updateSummary();
                                break;
                            case monthMode:
                                currentRecord = monthRecords.get(0);
                                updateBarChart();
                                updateSummary();
                                break;
                            case yearMode:
                                currentRecord = yearRecords.get(0);
                                updateBarChart();
                                updateSummary();
                                break;
                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    // When the request fails, none of the lists are touched, so an empty list
                    // stays empty and the next click on that tab retries the load.
                    showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), response.getErrorDescription());
                }
            }
        });
        // The callback above runs when the request completes, not here.
        request.send(this);


    }

    /**
     * Holds one period's summary exactly as the server sent it, with every value kept as a String.
     * Scores are parsed to floats only when they are charted.
     */
    class JourneyRecord {
        public String accelScore;
        public String areaScore;
        public String decelScore;
        public String distanceScore;
        public String distanceTravelled;
        public String durationScore;
        public String nightScore;
        public String riskScore;
        public String speedScore;
        public String startTime;
        public String endTime;
        public String duration;

        public String accelCount;
        public String decelCount;

        /**
         * Holds one risk score per detail entry of the period, and each one becomes a bar in
         * updateBarChart.
         */
        public List<String> riskScores;
    }

}
