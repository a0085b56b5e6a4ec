/*
 * Delivers a search-result map taken from an intent to the signalling event sink on its own
 * thread. ServiceActionReceiver uses it for GET_SEARCH_RESULT_ACTION.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Intent;

import java.util.HashMap;

final class SearchResultRunnable implements Runnable {

    final ServiceActionReceiver receiver;
    final Intent intent;

    SearchResultRunnable(ServiceActionReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public void run() {
        @SuppressWarnings("unchecked")
                HashMap<String, String> dataMap = (HashMap<String, String>) intent
                .getSerializableExtra("KEY_DATA_HASHMAP");

        // Without signalling or an event sink, the result is dropped; a missing map extra is
        // passed on as null.
        if (receiver.service.signalling != null && receiver.service.signalling.eventSink != null) {
            receiver.service.signalling.eventSink.onSearchResult(dataMap);
        }
    }
}
