/*
 * Shows the same journey details as the chart-library detail screen, but draws the seven
 * sub-scores with the app's own RadarView and has no money field. onCreate binds the views, then
 * loadJourney reads the "journey" Bundle and calls populateScores to push a seven-value array into
 * the view. After that, setupRadarView sets the titles, a maximum of 100 and white paints. The
 * Bundle is kept for onClick, which forwards it to the path screen or turns its start time into
 * epoch seconds for the suggestion screen.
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
import com.zendatix.baic.ui_elements.RadarView;
import com.zendatix.baic.utilities.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JourneyDetailActivityVivo extends BaseActivity implements View.OnClickListener {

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

    private TextView speedScoreText;

    private TextView decelCountText;

    private TextView accelCountText;

    private RadarView radarView;

    private ImageView backImage;
    private ImageView exampleImage;

    /**
     * Titles handed to RadarView. Index i lines up with data[i] as filled in populateScores, so
     * both orders must change together.
     */
    private String[] labels = {"速度", "减速", "里程", "环境", "疲劳", "时段", "加速"};

    private Button pathButton;
    /**
     * Stays null when the Intent has no "journey" extra. The path screen then receives a null
     * extra.
     */
    private Bundle journeyBundle;
    private boolean isExample = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_detail_vivo);
        initViews();

        // populateScores runs inside loadJourney, so the data reach the view before setupRadarView
        // sets its titles, maximum and colours.
        loadJourney();
        setupRadarView();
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

        speedScoreText = (TextView) findViewById(R.id.tv_speedScore);
        accelCountText = (TextView) findViewById(R.id.tv_accelCount);
        decelCountText = (TextView) findViewById(R.id.tv_deccelCount);

        radarView = (RadarView) findViewById(R.id.radar_chart);

        backImage = (ImageView) findViewById(R.id.iv_back);
        backImage.setOnClickListener(this);

        exampleImage = (ImageView) findViewById(R.id.iv_example);

        pathButton = (Button) findViewById(R.id.btn_path);
        pathButton.setOnClickListener(this);
    }

    private void loadJourney(){
        journeyBundle = getIntent().getBundleExtra("journey");

        // Without a Bundle, the text fields keep their layout defaults and the radar view gets no
        // data.
        if(journeyBundle == null)
            return;
        populateScores();

        // Built without parsing: the full start string, then the part of endTime after its first
        // space. endTime must contain a space for index 1 to exist.
        timeText.setText(journeyBundle.getString("startTime") + " - " + journeyBundle.getString("endTime").split(" ")[1]);

        riskScoreText.setText(journeyBundle.getString("riskScore"));

        startAddressText.setText(journeyBundle.getString("startAddress"));

        endAddressText.setText(journeyBundle.getString("endAddress"));

        distanceText.setText(journeyBundle.getString("distanceTravelled"));

        durationText.setText(journeyBundle.getString("duration"));
        avgSpeedText.setText(journeyBundle.getString("avgSpeed"));
        maxSpeedText.setText(journeyBundle.getString("maxSpeed"));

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

        // Missing keys print as "null" followed by the unit suffix.
        speedScoreText.setText(speedScore + "分");
        accelCountText.setText(accelCount + "次");
        decelCountText.setText(decelCount + "次");

        // One slot per title in labels. The loop writes every slot, because i runs over all seven
        // indices.
        float[] data = new float[7];

        // Each case parses one sub-score; a missing key or non-numeric text makes Float.parseFloat
        // throw. For example, nightScore "45.5" is stored unchanged in data[5], while a value of
        // 10 would be stored as 30.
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

            data[i] = val;
        }

        // The raw array goes to the view, and invalidate requests a redraw with it.
        radarView.setData(data);
        radarView.invalidate();
    }

    public void setupRadarView() {
        radarView.setTitles(labels);
        // Values are drawn against a maximum of 100, which matches the 0–100 score range and the
        // floor of 30 applied in populateScores.
        radarView.setMaxValue(100);
        radarView.setMainPaintColor(Color.WHITE);
        radarView.setTextPaintColor(Color.WHITE);
        radarView.setValuePaintColor(Color.WHITE);
        radarView.setRotation(-90);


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
                    // Epoch seconds come from integer division of milliseconds, e.g. 90,500 ms
                    // gives "90". Any failure is caught and leaves startDate null.
                    startDate = String.valueOf(date.getTime() / 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This check ends the click here, so the suggestion screen is not opened unless a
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
