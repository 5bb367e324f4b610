/*
 * Shows driving advice for one journey in three lists: over-speed stretches, sharp accelerations
 * and sharp decelerations. The data is fetched from the server for the start date passed in the
 * intent. A successful response fills the three advice objects and their event lists, and the
 * summary texts are filled from them. Every event's coordinates are also flattened into one
 * location list, and a chain of reverse geocoding requests runs over it. Each geocoder result
 * writes an address onto the matching event and starts the next request; after the last one, the
 * three adapters redraw so the addresses appear.
 */
package com.zendatix.baic.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zendatix.baic.R;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.JourneySuggestionRequestModel;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.request.GetJnyAdviceRequest;
import com.zendatix.baic.utilities.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the back icon and its own geocoder listener, so
 * reverse geocoding results arrive in onGetReverseGeoCodeResult on this instance.
 */
public class JourneySuggestionsActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {

    private ImageView backButton;
    private RecyclerView speedList, accelList, decelList;
    private TextView speedDescText, accelDescText, decelDescText;
    private TextView noSpeedText, noAccelText, noDecelText;
    /**
     * The three advice objects stay null until a successful response, which replaces them with
     * fresh objects each time.
     */
    private SpeedAdvice speedAdvice;
    private AccelAdvice accelAdvice;
    private DecelAdvice decelAdvice;
    private SpeedAdapter speedAdapter;
    private AccelAdapter accelAdapter;
    private DecelAdapter decelAdapter;
    private GeoCoder geoCoder = null;
    /**
     * A single option object is reused for every reverse request; only its location is changed
     * before each call.
     */
    private ReverseGeoCodeOption reverseOption = new ReverseGeoCodeOption();
    /**
     * Holds the coordinates of all speed events first, then all accel events, then all decel
     * events, in response order. A position in this list is mapped back to its event through the
     * three counts below.
     */
    private List<LatLng> locations = new ArrayList<>();
    /**
     * The counts record how many locations each event kind added. geoIndex is the position in
     * locations whose reverse geocoding result is awaited.
     */
    private int speedCount, accelCount, decelCount, geoIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_suggestions);
        // bindViews must run first, because setupRecyclerViews configures the list views it finds
        // and the response handler uses the empty-list texts.
        bindViews();
        setupRecyclerViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the geocoder created in setupRecyclerViews.
        geoCoder.destroy();

    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        speedList = (RecyclerView) findViewById(R.id.rv_speed);
        accelList = (RecyclerView) findViewById(R.id.rv_accel);
        decelList = (RecyclerView) findViewById(R.id.rv_decel);
        speedDescText = (TextView) findViewById(R.id.tv_speed_description);
        accelDescText = (TextView) findViewById(R.id.tv_accel_description);
        decelDescText = (TextView) findViewById(R.id.tv_decel_description);
        noSpeedText = (TextView) findViewById(R.id.tv_no_speed);
        noAccelText = (TextView) findViewById(R.id.tv_no_accel);
        noDecelText = (TextView) findViewById(R.id.tv_no_decel);
    }

    private void setupRecyclerViews() {
        // Each list gets its own vertical layout manager. The adapters are created here but
        // attached later, in refreshViews, once their items are set.
        speedList.setLayoutManager(new LinearLayoutManager(this));
        speedList.setItemAnimator(new DefaultItemAnimator());
        speedAdapter = new SpeedAdapter();
        accelList.setLayoutManager(new LinearLayoutManager(this));
        accelList.setItemAnimator(new DefaultItemAnimator());
        accelAdapter = new AccelAdapter();
        decelList.setLayoutManager(new LinearLayoutManager(this));
        decelList.setItemAnimator(new DefaultItemAnimator());
        decelAdapter = new DecelAdapter();
        // getStringExtra returns null when the extra is absent. The value is passed unchanged as
        // the request's start date.
        String startDate = getIntent().getStringExtra("startDate");
        requestSuggestions(startDate);
        geoCoder = GeoCoder.newInstance();
        // Registering this activity routes every reverse geocoding result to
        // onGetReverseGeoCodeResult.
        geoCoder.setOnGetGeoCodeResultListener(this);
    }

    /**
     * Only reverse geocoding is requested, so forward geocoding results need no handling.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    // Addresses are resolved one location at a time; geoIndex runs over the speed, then accel, then decel events.
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // Logging only; the location and address are checked for null separately so a partial
        // result is still logged.
        if (reverseGeoCodeResult != null && reverseGeoCodeResult.getLocation() != null) {
            Log.i("JourneySuggestActivity", "latitude = " + reverseGeoCodeResult.getLocation().latitude + "  longitude = " + reverseGeoCodeResult.getLocation().longitude);
        }
        if (reverseGeoCodeResult != null) {
            Log.i("JourneySuggestActivity", "address  = " + reverseGeoCodeResult.getAddress());
        }
        // Example: with 2 speed, 3 accel and 1 decel events, geoIndex 0–1 fills speed events 0–1.
        // Indexes 2–4 fill accel events 0–2 (geoIndex minus 2), and index 5 fills decel event 0 (5
        // − 2 − 3).
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            // A null or failed result leaves this event without an address. geoIndex still moves
            // on, so later events get theirs and the adapters are notified after the last one.
        } else if (geoIndex < speedCount) {
            // Indexes below speedCount belong to speed events, which come first in locations.
            speedAdvice.events.get(geoIndex).address = reverseGeoCodeResult.getAddress();
        } else if (geoIndex < speedCount + accelCount && geoIndex >= speedCount) {
            // Subtracting speedCount turns the shared index into a position in the accel event
            // list.
            accelAdvice.events.get(geoIndex - speedCount).address = reverseGeoCodeResult.getAddress();
        } else if (geoIndex < speedCount + accelCount + decelCount && geoIndex >= speedCount + accelCount) {
            // Both earlier counts are subtracted, since decel locations follow all speed and accel
            // locations.
            decelAdvice.events.get(geoIndex - speedCount - accelCount).address = reverseGeoCodeResult.getAddress();
        }
        // The index advances after every result, successful or not, so one failed lookup does not
        // stall the chain.
        geoIndex++;
        // This is the same test as geoIndex < locations.size(): request the next location while
        // any remain. In the example above, the result for index 5 raises geoIndex to 6 and ends
        // the chain.
        if (geoIndex <= locations.size() - 1) {
            geoCoder.reverseGeoCode(reverseOption.location(locations.get(geoIndex)));
        } else {
            // The adapters already hold the event lists by reference, so one redraw of each list
            // shows every address written during the chain.
            speedAdapter.notifyDataSetChanged();
            accelAdapter.notifyDataSetChanged();
            decelAdapter.notifyDataSetChanged();
        }


    }

    @Override
    public void onClick(View v) {
        // The back icon is the only view registered with this listener.
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    private void refreshViews() {
        // Items are set before the adapter is attached, because getItemCount reads the list as
        // soon as the RecyclerView asks. At this point the events have no addresses yet; those
        // arrive through the geocoding chain.
        speedAdapter.setItems(speedAdvice.events);
        accelAdapter.setItems(accelAdvice.events);
        decelAdapter.setItems(decelAdvice.events);
        speedList.setAdapter(speedAdapter);
        accelList.setAdapter(accelAdapter);
        decelList.setAdapter(decelAdapter);
        // Html.fromHtml renders the font tags, so the numbers inserted straight from the JSON
        // strings show in their highlight colors. The red and yellow used for the serious and
        // general counts match the level labels in the accel and decel rows.
        speedDescText.setText(Html.fromHtml("您的本段行程共<font color='#01bdcc'>" + speedAdvice.totalDistance + "</font>公里，超速<font color='#01bdcc'>" + speedAdvice.overSpeedDistance + "</font>公里，里程占比<font color='#FFCD5E'>" + speedAdvice.overSpeedPercent + "%</font>"));
        accelDescText.setText(Html.fromHtml("本次行程共急加速<font color='#01bdcc'>" + accelAdvice.totalCount + "</font>次，<font color='#f92f4b'>" + accelAdvice.seriousCount + "</font>次严重、<font color='#FFCD5E'>" + accelAdvice.generalCount + "</font>次一般"));
        decelDescText.setText(Html.fromHtml("本次行程共急减速<font color='#01bdcc'>" + decelAdvice.totalCount + "</font>次，<font color='#f92f4b'>" + decelAdvice.seriousCount + "</font>次严重、<font color='#FFCD5E'>" + decelAdvice.generalCount + "</font>次一般"));
    }


    public void requestSuggestions(String startTime) {
        JourneySuggestionRequestModel requestModel = new JourneySuggestionRequestModel();
        // The request carries the app id held by the UserModel singleton, together with the given
        // start date.
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        requestModel.setStartDate(startTime);

        GetJnyAdviceRequest request = new GetJnyAdviceRequest(requestModel);
        request.setSigned(true);
        // The loading indicator is hidden first thing in the callback, whatever the outcome.
        showLoading();
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest apiRequest) {
                hideLoading();
                if (AppUtils.isRequestSuccessful(apiRequest)) {
                    try {
                        // A transport-level success can still carry success=false in the body,
                        // which is shown as an error dialog instead of being parsed.
                        boolean success = apiRequest.getResponseJson().getBoolean("success");
                        if (!success) {
                            showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), apiRequest.getErrorDescription());
                        } else {
                            // State from any earlier response is discarded, so locations and the
                            // counts describe only this response's events.
                            speedAdvice = new SpeedAdvice();
                            accelAdvice = new AccelAdvice();
                            decelAdvice = new DecelAdvice();
                            locations.clear();
                            speedCount = 0;
                            accelCount = 0;
                            decelCount = 0;
                            // getJSONObject and getString throw when a key is missing, which jumps
                            // to the catch below and skips all later parsing.
                            JSONObject speedAdviceJson = apiRequest.getResponseJson().getJSONObject("speedAdvice");
                            JSONObject accelAdviceJson = apiRequest.getResponseJson().getJSONObject("accelAdvice");
                            JSONObject decelAdviceJson = apiRequest.getResponseJson().getJSONObject("decelAdvice");

                            speedAdvice.hasAdvice = speedAdviceJson.getBoolean("hasSpdAvc");
                            speedAdvice.overSpeedDistance = speedAdviceJson.getString("oveSpdDst");
                            speedAdvice.overSpeedPercent = speedAdviceJson.getString("oveSpdPercent");
                            speedAdvice.totalDistance = speedAdviceJson.getString("ttlDst");
                            speedAdvice.events = new ArrayList<>();

                            accelAdvice.hasAdvice = accelAdviceJson.getBoolean("hasAelAvc");
                            accelAdvice.generalCount = accelAdviceJson.getString("gnlAelCnt");
                            accelAdvice.seriousCount = accelAdviceJson.getString("srsAelCnt");
                            accelAdvice.totalCount = accelAdviceJson.getString("ttlAelCnt");
                            accelAdvice.events = new ArrayList<>();

                            decelAdvice.hasAdvice = decelAdviceJson.getBoolean("hasDelAvc");
                            decelAdvice.generalCount = decelAdviceJson.getString("gnlDelCnt");
                            decelAdvice.seriousCount = decelAdviceJson.getString("srsDelCnt");
                            decelAdvice.totalCount = decelAdviceJson.getString("ttlDelCnt");
                            decelAdvice.events = new ArrayList<>();

                            JSONArray speedEventArray = speedAdviceJson.getJSONArray("oveSpdLst");
                            JSONArray accelEventArray = accelAdviceJson.getJSONArray("aelLst");
                            JSONArray decelEventArray = decelAdviceJson.getJSONArray("delLst");

                            // Each loop appends to its event list and to locations in step, and
                            // bumps the matching count. This keeps the index mapping in
                            // onGetReverseGeoCodeResult aligned.
                            for (int i = 0; i < speedEventArray.length(); i++) {
                                SpeedEvent event = new SpeedEvent();
                                event.distance = speedEventArray.getJSONObject(i).getString("evtDst");
                                event.latitude = speedEventArray.getJSONObject(i).getString("evtLat");
                                event.longitude = speedEventArray.getJSONObject(i).getString("evtLng");
                                event.time = speedEventArray.getJSONObject(i).getString("evtTme");
                                speedAdvice.events.add(event);
                                // Latitude and longitude arrive as strings; parseDouble throws
                                // NumberFormatException on a value that is not a number, which
                                // also lands in the catch.
                                locations.add(new LatLng(Double.parseDouble(event.latitude), Double.parseDouble(event.longitude)));
                                speedCount++;
                            }

                            for (int i = 0; i < accelEventArray.length(); i++) {
                                AccelEvent event = new AccelEvent();
                                event.type = accelEventArray.getJSONObject(i).getString("evtTyp");
                                event.latitude = accelEventArray.getJSONObject(i).getString("evtLat");
                                event.longitude = accelEventArray.getJSONObject(i).getString("evtLng");
                                event.time = accelEventArray.getJSONObject(i).getString("evtTme");
                                accelAdvice.events.add(event);
                                locations.add(new LatLng(Double.parseDouble(event.latitude), Double.parseDouble(event.longitude)));
                                accelCount++;
                            }

                            for (int i = 0; i < decelEventArray.length(); i++) {
                                DecelEvent event = new DecelEvent();
                                event.type = decelEventArray.getJSONObject(i).getString("evtTyp");
                                event.latitude = decelEventArray.getJSONObject(i).getString("evtLat");
                                event.longitude = decelEventArray.getJSONObject(i).getString("evtLng");
                                event.time = decelEventArray.getJSONObject(i).getString("evtTme");
                                decelAdvice.events.add(event);
                                locations.add(new LatLng(Double.parseDouble(event.latitude), Double.parseDouble(event.longitude)));
                                decelCount++;
                            }

                            // Geocoding starts only when at least one event exists; with none, no
                            // request is sent and the adapters keep their unaddressed, empty
                            // lists.
                            if (locations.size() > 0) {
                                geoCoder.reverseGeoCode(reverseOption.location(locations.get(0)));
                                // The index is reset so the first result is matched to
                                // locations[0].
                                geoIndex = 0;
                            }

                            // The placeholder text for each category is made visible when its
                            // event array is empty.
                            if (speedEventArray != null && speedEventArray.length() == 0) {
                                noSpeedText.setVisibility(View.VISIBLE);
                            }
                            if (accelEventArray != null && accelEventArray.length() == 0) {
                                noAccelText.setVisibility(View.VISIBLE);
                            }
                            if (decelEventArray != null && decelEventArray.length() == 0) {
                                noDecelText.setVisibility(View.VISIBLE);
                            }
                            // Summaries and lists are filled now, without waiting for the
                            // geocoding chain to finish.
                            refreshViews();

                        }
                    } catch (Exception e) {
                        // Any parsing failure is only printed: no dialog is shown, and
                        // refreshViews is not reached for this response.
                        e.printStackTrace();
                    }
                } else {
                    // This covers the case where the request itself did not succeed, as judged by
                    // AppUtils.isRequestSuccessful.
                    showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), apiRequest.getErrorDescription());
                }
            }
        });
        request.send(this);
    }


    /**
     * The speed summary values are kept as the raw JSON strings and are inserted into the text as
     * they are.
     */
    class SpeedAdvice {
        public boolean hasAdvice;
        public String overSpeedDistance;
        public String overSpeedPercent;
        public String totalDistance;
        public List<SpeedEvent> events;
    }

    class SpeedEvent {
        public String distance;
        public String latitude;
        public String longitude;
        public String time;
        /**
         * The address is null after parsing and is filled in later by the reverse geocoding chain;
         * it stays null if that lookup fails.
         */
        public String address;
    }

    /**
     * The accel summary holds the total, serious and general counts as strings, together with its
     * events.
     */
    class AccelAdvice {
        public boolean hasAdvice;
        public String totalCount;
        public String seriousCount;
        public String generalCount;
        public List<AccelEvent> events;
    }

    class AccelEvent {
        /**
         * The type string decides the level label in AccelAdapter; only whether it contains the
         * character 1 matters.
         */
        public String type;
        public String latitude;
        public String longitude;
        public String time;
        public String address;
    }

    /**
     * The decel summary has the same shape as the accel one, filled from the decel section of the
     * response.
     */
    class DecelAdvice {
        public boolean hasAdvice;
        public String totalCount;
        public String seriousCount;
        public String generalCount;
        public List<DecelEvent> events;
    }

    class DecelEvent {
        public String type;
        public String latitude;
        public String longitude;
        public String time;
        public String address;
    }

    class SpeedAdapter extends RecyclerView.Adapter<SpeedAdapter.SpeedViewHolder> {

        /**
         * The list is shared by reference with speedAdvice.events, so addresses written there
         * appear after notifyDataSetChanged.
         */
        private List<SpeedEvent> items;

        public void setItems(List<SpeedEvent> items) {
            this.items = items;
        }

        @Override
        public SpeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with attachToRoot false lets the RecyclerView add the row itself. All
            // three adapters use the same row layout.
            return new SpeedViewHolder(LayoutInflater.from(JourneySuggestionsActivity.this).inflate(R.layout.item_journey_suggestion, parent, false));
        }

        @Override
        public void onBindViewHolder(SpeedViewHolder viewHolder, int position) {

            // The second space-separated token of the time string is shown, so "A B" displays "B".
            // A time string without a space makes index 1 throw.
            viewHolder.timeText.setText(items.get(position).time.split(" ")[1]);
            // The address is reset explicitly for blank values because rows are recycled;
            // otherwise a reused row would keep the previous event's address.
            if (!AppUtils.isBlank(items.get(position).address)) {
                viewHolder.addressText.setText(items.get(position).address);
            } else {
                viewHolder.addressText.setText("");
            }
            // Speed rows have no level, so the label is cleared for the same recycling reason.
            viewHolder.levelText.setText("");
            viewHolder.eventText.setText("共超速" + items.get(position).distance + "公里");

        }

        @Override
        public int getItemCount() {

            // items must already be set through setItems; refreshViews does this before attaching
            // the adapter.
            return items.size();
        }


        /**
         * The holder caches the four text views found once per inflated row, so binding does not
         * search the view tree again.
         */
        class SpeedViewHolder extends RecyclerView.ViewHolder {
            TextView timeText, addressText, levelText, eventText;

            public SpeedViewHolder(View itemView) {
                super(itemView);
                timeText = (TextView) itemView.findViewById(R.id.tv_time);
                addressText = (TextView) itemView.findViewById(R.id.tv_address);
                levelText = (TextView) itemView.findViewById(R.id.tv_level);
                eventText = (TextView) itemView.findViewById(R.id.tv_event);

            }
        }
    }

    class AccelAdapter extends RecyclerView.Adapter<AccelAdapter.AccelViewHolder> {

        private List<AccelEvent> items;

        public void setItems(List<AccelEvent> items) {
            this.items = items;
        }

        @Override
        public AccelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AccelViewHolder(LayoutInflater.from(
                    JourneySuggestionsActivity.this).inflate(R.layout.item_journey_suggestion,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(AccelViewHolder viewHolder, int position) {
            // Same time format rule as the speed rows: the part after the first space is shown.
            viewHolder.timeText.setText(items.get(position).time.split(" ")[1]);
            if (!AppUtils.isBlank(items.get(position).address)) {
                viewHolder.addressText.setText(items.get(position).address);
            } else {
                viewHolder.addressText.setText("");
            }

            // Any type containing the character 1, such as "1" or "21", gets the red label; every
            // other value gets the yellow one. Both text and color are set on each bind, so
            // recycled rows never keep the wrong color.
            if (items.get(position).type.contains("1")) {
                viewHolder.levelText.setText("（严重）");
                viewHolder.levelText.setTextColor(Color.parseColor("#f92f4b"));
            } else {
                viewHolder.levelText.setText("（一般）");
                viewHolder.levelText.setTextColor(Color.parseColor("#FFCD5E"));
            }
            viewHolder.eventText.setText("急加速");
        }

        @Override
        public int getItemCount() {

            return items.size();
        }

        /**
         * The holder finds the same four text views from the shared row layout.
         */
        class AccelViewHolder extends RecyclerView.ViewHolder {
            TextView timeText, addressText, levelText, eventText;

            public AccelViewHolder(View itemView) {
                super(itemView);
                timeText = (TextView) itemView.findViewById(R.id.tv_time);
                addressText = (TextView) itemView.findViewById(R.id.tv_address);
                levelText = (TextView) itemView.findViewById(R.id.tv_level);
                eventText = (TextView) itemView.findViewById(R.id.tv_event);
            }
        }
    }

    class DecelAdapter extends RecyclerView.Adapter<DecelAdapter.DecelViewHolder> {

        private List<DecelEvent> items;

        public void setItems(List<DecelEvent> items) {
            this.items = items;
        }

        @Override
        public DecelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DecelViewHolder(LayoutInflater.from(
                    JourneySuggestionsActivity.this).inflate(R.layout.item_journey_suggestion,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(DecelViewHolder viewHolder, int position) {
            // The time string must contain a space here as well, or indexing the split result
            // throws.
            viewHolder.timeText.setText(items.get(position).time.split(" ")[1]);
            if (!AppUtils.isBlank(items.get(position).address)) {
                viewHolder.addressText.setText(items.get(position).address);
            } else {
                viewHolder.addressText.setText("");
            }

            // The same contains-"1" test and colors as the accel rows decide the level label for
            // decel events.
            if (items.get(position).type.contains("1")) {
                viewHolder.levelText.setText("（严重）");
                viewHolder.levelText.setTextColor(Color.parseColor("#f92f4b"));
            } else {
                viewHolder.levelText.setText("（一般）");
                viewHolder.levelText.setTextColor(Color.parseColor("#FFCD5E"));
            }
            // The event text is the fixed decel label. It is the only part of the row that differs
            // from AccelAdapter.
            viewHolder.eventText.setText("急减速");
        }

        @Override
        public int getItemCount() {

            // Like the other adapters, this relies on setItems having run before the list is
            // attached.
            return items.size();
        }


        class DecelViewHolder extends RecyclerView.ViewHolder {
            TextView timeText, addressText, levelText, eventText;

            public DecelViewHolder(View itemView) {
                super(itemView);
                timeText = (TextView) itemView.findViewById(R.id.tv_time);
                addressText = (TextView) itemView.findViewById(R.id.tv_address);
                levelText = (TextView) itemView.findViewById(R.id.tv_level);
                eventText = (TextView) itemView.findViewById(R.id.tv_event);
            }
        }
    }

}
