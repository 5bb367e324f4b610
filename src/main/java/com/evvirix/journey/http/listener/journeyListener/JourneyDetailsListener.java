/*
 * Callback for JourneyManager.getJourneyDetail: each answer calls exactly one of the two methods,
 * either with the parsed model or with an error text.
 */
package com.evvirix.journey.http.listener.journeyListener;

import com.evvirix.journey.http.bean.JourneyDetailsModel;

public interface JourneyDetailsListener {
    void onGetJourneyDetailSuccess(JourneyDetailsModel details);

    void onGetJourneyDetailFailed(String error_msg);
}
