/*
 * Shows the details of one recorded journey, passed in the launching Intent as a Bundle under the
 * key "journey", and draws its seven sub-scores on an MPAndroidChart radar chart. onCreate binds
 * the views first. loadJourney then reads the Bundle, fills the text fields and calls
 * populateScores to build the chart data, and only after that does setupRadarChart style the chart
 * and its axes. The Bundle is kept in journeyBundle and handed on unchanged to the path screen,
 * while the suggestion screen gets only the start time in epoch seconds. Clicks on the FAQ row,
 * back arrow, path button or row and suggestion row all go through the one onClick switch.
 */
package com.zendatix.baic.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatix.baic.R;
import com.zendatix.baic.utilities.AppUtils;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class JourneyDetailActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout faqLayout;
    private View pathLayout;
    private TextView historyText;
    private View suggestionLayout;

    private TextView timeText;

    private TextView riskScoreText;

    private TextView startAddressText;

    private TextView endAddressText;

    private TextView distanceText;

    private TextView durationText;

    private TextView avgSpeedText;

    private TextView maxSpeedText;

    private TextView moneyText;

    private TextView speedScoreText;

    private TextView decelCountText;

    private TextView accelCountText;

    private RadarChart radarChart;

    private ImageView backImage;
    private ImageView exampleImage;

    /**
     * Chart data built by populateScores. The lists are never cleared, so each call appends
     * another seven entries and another data set.
     */
    public ArrayList<RadarEntry> radarEntries = new ArrayList<RadarEntry>();
    public ArrayList<IRadarDataSet> radarDataSets = new ArrayList<IRadarDataSet>();
    public RadarData radarData = null;

    /**
     * Axis titles in radar order. Position i matches the score key read in case i of
     * populateScores (speedScore first, accelScore last), so reordering one means reordering the
     * other.
     */
    private String[] labels = {"速度", "减速", "里程", "环境", "疲劳", "时段", "加速"};
    private Button pathButton;

    private boolean isExample = false;

    /**
     * Null when the Intent has no "journey" extra. In that case loadJourney fills nothing and the
     * path screen is launched with a null extra.
     */
    private Bundle journeyBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_detail);
        initViews();

        // loadJourney must come after initViews because it writes into the bound TextViews and
        // chart. setupRadarChart then styles the same axes that already hold the data and label
        // formatter.
        loadJourney();
        setupRadarChart();
    }

    private void initViews() {
        faqLayout = (LinearLayout) findViewById(R.id.l_faq);
        faqLayout.setOnClickListener(this);

        pathLayout = findViewById(R.id.layout_path);
        pathLayout.setOnClickListener(this);
        historyText = (TextView) findViewById(R.id.tv_history);
        historyText.setOnClickListener(this);

        suggestionLayout = findViewById(R.id.layout_suggestion);
        suggestionLayout.setOnClickListener(this);

        timeText = (TextView) findViewById(R.id.tv_time);
        riskScoreText = (TextView) findViewById(R.id.tv_riskScore);
        startAddressText = (TextView) findViewById(R.id.tv_startAddress);
        endAddressText = (TextView) findViewById(R.id.tv_endAddress);
        distanceText = (TextView) findViewById(R.id.tv_mil);
        durationText = (TextView) findViewById(R.id.tv_duration);
        avgSpeedText = (TextView) findViewById(R.id.tv_avgSpeed);
        maxSpeedText = (TextView) findViewById(R.id.tv_maxSpeed);
        moneyText = (TextView) findViewById(R.id.tv_money);

        speedScoreText = (TextView) findViewById(R.id.tv_speedScore);
        accelCountText = (TextView) findViewById(R.id.tv_accelCount);
        decelCountText = (TextView) findViewById(R.id.tv_deccelCount);

        radarChart = (RadarChart) findViewById(R.id.radar_chart);

        backImage = (ImageView) findViewById(R.id.iv_back);
        backImage.setOnClickListener(this);

        exampleImage = (ImageView) findViewById(R.id.iv_example);

        pathButton = (Button) findViewById(R.id.btn_path);
        pathButton.setOnClickListener(this);
    }

    private void loadJourney(){
        journeyBundle = getIntent().getBundleExtra("journey");

        // Without a Bundle, every text field keeps its layout default and the chart gets no data.
        if(journeyBundle == null)
            return;
        // Scores are filled first, so a missing or non-numeric score string throws from
        // Float.parseFloat before any of the text fields below are set.
        populateScores();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat fromFormat = new SimpleDateFormat("MM月dd日 HH:mm");
        SimpleDateFormat toFormat = new SimpleDateFormat("HH:mm");

        try {
            // Both times are expected as "yyyy-MM-dd HH:mm:ss". The display keeps month, day and
            // clock time for the start but only the clock time for the end, giving text of the
            // form "MM月dd日 HH:mm - HH:mm".
            long timeFrom = sdf.parse(journeyBundle.getString("startTime")).getTime();
            long timeTo = sdf.parse(journeyBundle.getString("endTime")).getTime();

            String fromString = fromFormat.format(timeFrom);
            String toString = toFormat.format(timeTo);

            timeText.setText(fromString + " - " + toString);

        } catch (ParseException e) {
            // If either time fails to parse, the raw start string is shown, followed by the part
            // of endTime after its first space (the clock time for the expected format).
            timeText.setText(journeyBundle.getString("startTime") + " - " + journeyBundle.getString("endTime").split(" ")[1]);

        }


        // These values are shown exactly as given, with no units added, unlike the score and count
        // fields set in populateScores.
        riskScoreText.setText(journeyBundle.getString("riskScore"));

        startAddressText.setText(journeyBundle.getString("startAddress"));

        endAddressText.setText(journeyBundle.getString("endAddress"));

        distanceText.setText(journeyBundle.getString("distanceTravelled"));

        durationText.setText(journeyBundle.getString("duration"));
        avgSpeedText.setText(journeyBundle.getString("avgSpeed"));
        maxSpeedText.setText(journeyBundle.getString("maxSpeed"));
        moneyText.setText(journeyBundle.getString("giveMoney"));

        // getBoolean returns false when the key is absent, so the example badge stays hidden
        // unless the sender sets it.
        isExample  = journeyBundle.getBoolean("isExample");

        if(isExample) {
            exampleImage.setVisibility(View.VISIBLE);
        }
        else {
            exampleImage.setVisibility(View.GONE);
        }

    }


    public void populateScores() {


        String speedScore = journeyBundle.getString("speedScore");
        String accelCount = journeyBundle.getString("accelCount");
        String decelCount = journeyBundle.getString("decelCount");

        // The score gets the 分 suffix and the two counts get 次. A missing key prints as "null"
        // followed by the suffix, because string concatenation turns null into that text.
        speedScoreText.setText(speedScore + "分");
        accelCountText.setText(accelCount + "次");
        decelCountText.setText(decelCount + "次");

        radarChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The chart asks for a label per axis position as a float. The cast to int binds
                // before the modulo, so 3.0 gives labels[3] and 8.0 gives 8 % 7 = 1, wrapping to
                // labels[1].
                return labels[(int) value % labels.length];
            }
        });
        // One pass per radar axis, with each case reading the sub-score that matches labels[i].
        // For example, a speedScore of "12" parses to 12.0, is raised to 30 and is drawn at 30 on
        // the 0–100 axis set in setupRadarChart.
        for (int i = 0; i < 7; i++) {
            float val = 0;
            switch (i) {
                case 0:
                    val = Float.parseFloat(journeyBundle.getString("speedScore"));
                    break;
                case 1:
                    val = Float.parseFloat(journeyBundle.getString("decelScore"));
                    break;
                case 2:
                    val = Float.parseFloat(journeyBundle.getString("distanceScore"));
                    break;
                case 3:
                    val = Float.parseFloat(journeyBundle.getString("areaScore"));
                    break;
                case 4:
                    val = Float.parseFloat(journeyBundle.getString("durationScore"));
                    break;
                case 5:
                    val = Float.parseFloat(journeyBundle.getString("nightScore"));
                    break;
                case 6:
                    val = Float.parseFloat(journeyBundle.getString("accelScore"));
                    break;
            }

            // Scores below 30 are drawn at 30
            if(val < 30)
                val = 30;

            // The axis is the entry's place in the list; the i passed here is only attached data.
            radarEntries.add(new RadarEntry(val, i));
        }
        // One filled white data set with zero line width and no value labels. A fill alpha of 200
        // out of 255 makes the fill partly transparent.
        RadarDataSet dataSet = new RadarDataSet(radarEntries, "雷达图");
        dataSet.setLineWidth(0);
        dataSet.setColor(Color.WHITE);
        dataSet.setFillColor(Color.WHITE);
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(true);
        dataSet.setFillAlpha(200);
        radarDataSets.add(dataSet);
        radarData = new RadarData(radarDataSets);
        radarChart.setData(radarData);
        // animateY(2000) animates the values in over 2000 ms, and invalidate requests a redraw
        // with the new data.
        radarChart.animateY(2000);
        radarChart.invalidate();
    }

    /**
     * Turns off touch and rotation so the chart is a fixed picture, blanks the description text,
     * and colours the web, axis lines, grid and labels white.
     */
    public void setupRadarChart() {
        Description description = new Description();
        description.setText("");
        radarChart.setDescription(description);
        radarChart.setRotationEnabled(false);
        radarChart.setTouchEnabled(false);
        radarChart.setWebColor(Color.WHITE);
        radarChart.setWebColorInner(Color.WHITE);

        XAxis chartAxis = radarChart.getXAxis();
        chartAxis.setTextSize(10);

        chartAxis.setAxisLineColor(Color.WHITE);
        chartAxis.setGridColor(Color.WHITE);
        chartAxis.setTextColor(Color.WHITE);

        YAxis yAxis = radarChart.getYAxis();

        yAxis.setDrawLabels(false);

        // Fixing the value axis to 0–100 keeps the scale the same for every journey instead of
        // following each journey's largest score. A floored score of 30 therefore sits at 30% of
        // the radius.
        yAxis.setAxisMaxValue(100);
        yAxis.setAxisMinValue(0);

        yAxis.setLabelCount(1, true);
        yAxis.setTextColor(Color.WHITE);
        yAxis.setGridColor(Color.WHITE);
        yAxis.setAxisLineColor(Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.l_faq:
                Intent scoreExplain = new Intent(this, JourneyExplainActivity.class);
                this.startActivity(scoreExplain);
                break;
            case R.id.iv_back:
                this.onBackPressed();
                break;
            case R.id.btn_path:
            case R.id.layout_path:
                Intent pathIntent = new Intent(this, JourneyPathActivity.class);

                // The whole journey Bundle is forwarded under the same "journey" key it arrived
                // with.
                pathIntent.putExtra("journey", journeyBundle);
                this.startActivity(pathIntent);
                break;
            case R.id.layout_suggestion: {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String startDate = null;
                try {
                    Date date = sdf.parse(journeyBundle.getString("startTime"));
                    // Milliseconds are turned into epoch seconds by integer division; for example,
                    // 90,500 ms becomes "90". Any exception, including one from a missing
                    // startTime, is caught and leaves startDate null.
                    startDate = String.valueOf(date.getTime() / 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This check ends the click early, so the suggestion screen is not opened unless a
                // start date was produced.
                if (AppUtils.isBlank(startDate))
                    return;

                Intent suggestIntent = new Intent(this, JourneySuggestionsActivity.class);
                suggestIntent.putExtra("startDate", startDate);
                startActivity(suggestIntent);
                break;
            }
        }
    }


}
