/*
 * Static store for the journey in progress, with no instance state. Points arrive through
 * dispatchRecord, window features and statistics attach to the newest point, and calls and phone
 * samples go to their own lists. clearJourneyData resets everything for the next journey.
 */
package com.evvirix.journey.utils;

import com.evvirix.journey.model.AccelStats;
import com.evvirix.journey.model.GpsRecord;
import com.evvirix.journey.model.GpsSample;
import com.evvirix.journey.model.MotionSnapshot;
import com.evvirix.journey.model.PhoneSample;

import java.util.ArrayList;

/**
 * Collects what the recorder produces during the running journey until HandleJourneyService
 * packs it into an upload.
 */
public class EventDispatcher {
    /**
     * The journey's points and events in order; null once cleared.
     */
    public static ArrayList<GpsRecord> journeyData;
    /**
     * Never null: clearJourneyData swaps in new lists, so a reference someone took before the
     * clear still holds the old entries.
     */
    public static ArrayList<MotionSnapshot> motionSnapshots = new ArrayList<>();
    public static ArrayList<PhoneSample> phoneSamples = new ArrayList<>();
    /**
     * The step detector's smoothed table of the last journey (sent as "laMod").
     */
    public static double[][] dataMatrix;

    /**
     * The list is created lazily because clearJourneyData sets it to null.
     */
    public static void dispatchRecord(GpsRecord record) {
        if (journeyData == null) {
            journeyData = new ArrayList<>();
        }
        journeyData.add(record);
    }

    public static void dispatchPhoneSample(PhoneSample sample) {
        phoneSamples.add(sample);
    }

    /**
     * Window features describe the sensor data up to now, so they go to the newest point; before
     * the journey's first point they are dropped.
     */
    public static void dispatchGpsSample(GpsSample sample) {
        // With no points yet, latestRecord gives null and the sample is lost.
        GpsRecord record = latestRecord();
        if (record != null) {
            record.featureList.add(sample);
        }
    }

    public static void dispatchAccelStats(AccelStats stats) {
        GpsRecord record = latestRecord();
        if (record != null) {
            record.statsList.add(stats);
        }
    }

    public static void dispatchSnapshot(MotionSnapshot snapshot) {
        motionSnapshots.add(snapshot);
    }

    /**
     * New objects replace the old ones instead of emptying them, so data already handed off stays
     * whole.
     */
    public static void clearJourneyData() {
        journeyData = null;
        motionSnapshots = new ArrayList<>();
        phoneSamples = new ArrayList<>();
        dataMatrix = null;
    }

    /**
     * Null for both a cleared list and an empty one.
     */
    private static GpsRecord latestRecord() {
        if (journeyData == null || journeyData.isEmpty()) {
            return null;
        }
        return journeyData.get(journeyData.size() - 1);
    }
}
