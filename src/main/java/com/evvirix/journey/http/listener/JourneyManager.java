/*
 * Holds one shared instance that the app configures, starts and queries. setConfigData keeps the
 * application context and the settings, in memory and on disk, and it must run before the other
 * calls because they use that context. getJourneyDetail sends a JourneyDetailRequest for one start
 * time. When the request finishes, it hands either the parsed answer or an error text to the
 * listener registered at that moment.
 */
package com.evvirix.journey.http.listener;

import android.content.Context;
import android.content.Intent;

import com.evvirix.journey.HandleJourneyService;
import com.evvirix.journey.http.JourneyDetailRequest;
import com.evvirix.journey.http.SignedJourneyRequest;
import com.evvirix.journey.http.bean.JourneyDetailsModel;
import com.evvirix.journey.http.listener.journeyListener.JourneyDetailsListener;
import com.evvirix.journey.http.payload.StartTimePayload;
import com.evvirix.journey.http.util.ApiConfig;
import com.evvirix.journey.http.util.ObjectStore;
import com.evvirix.journey.model.JourneyConfigData;
import com.evvirix.journey.utils.JourneyConfig;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The app's entry to the recorder: its settings, its start, and the journey detail query.
 */
public class JourneyManager {
    private static JourneyManager instance;

    /**
     * Null until setConfigData runs; initCoreService and getJourneyDetail both need it.
     */
    private Context context;
    private JourneyDetailsListener journeyDetailsListener;

    public static JourneyManager getInstance() {
        if (instance == null) {
            instance = new JourneyManager();
        }
        return instance;
    }

    /**
     * The settings take effect at once and are kept in JourneyConfigPersistence.sdf, which
     * HandleJourneyService reads back on every start.
     */
    public void setConfigData(JourneyConfigData config, Context context) {
        // The application context is kept rather than the caller's, so the long-lived singleton
        // holds no Activity.
        this.context = context.getApplicationContext();
        JourneyConfig.journeyConfigData = config;
        ObjectStore.saveObject(config, "JourneyConfigPersistence.sdf", this.context);
    }

    /**
     * Starts HandleJourneyService, which starts JourneyService and sends what is pending.
     */
    public void initCoreService() {
        // Calling this before setConfigData leaves context null.
        context.startService(new Intent(context, HandleJourneyService.class));
    }

    public void setJourneyDetailsListener(JourneyDetailsListener listener) {
        journeyDetailsListener = listener;
    }

    /**
     * @param startTime the journey's start in epoch seconds
     */
    public void getJourneyDetail(String startTime) {
        StartTimePayload payload = new StartTimePayload();
        payload.startTime = startTime;
        JourneyDetailRequest request = new JourneyDetailRequest(payload);
        request.setListener(new SignedJourneyRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(SignedJourneyRequest request) {
                // With no listener registered, the finished answer is dropped without being
                // parsed.
                if (journeyDetailsListener == null) {
                    return;
                }
                JSONObject json = request.getResponseJson();
                // Success needs all three: the request succeeded, a body exists, and errorCode is
                // 0, which is also the result when the key is absent.
                if (ApiConfig.isSuccess(request) && json != null && json.optInt("errorCode", 0) == 0) {
                    journeyDetailsListener.onGetJourneyDetailSuccess(
                            new Gson().fromJson(json.toString(), JourneyDetailsModel.class));
                } else {
                    // With a body, its errorDescription is sent, or "" if absent; with no body, a
                    // fixed network-failure text is sent.
                    journeyDetailsListener.onGetJourneyDetailFailed(
                            json != null ? json.optString("errorDescription", "") : "网络连接失败");
                }
            }
        });
        request.send(context);
    }
}
