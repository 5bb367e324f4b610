/*
 * Gson target for the journey detail answer.
 */
package com.evvirix.journey.http.bean;

import java.util.List;

/**
 * Answer of getJourneyV3: the journey's points and events in order.
 */
public class JourneyDetailsModel {
    public List<JourneyEventModel> journeyEvents;
}
