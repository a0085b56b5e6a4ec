/*
 * Turns service-action broadcasts into background work on DialerService. Each recognised action
 * starts one new thread running a task built from the intent's extras. Six actions use inner tasks
 * of the service: contact list, contact search, advanced search, request by label, profile update
 * and all info by PIN. Search results go to SearchResultRunnable. Unknown actions are ignored, and
 * the broadcast thread does nothing beyond reading extras.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

final class ServiceActionReceiver extends BroadcastReceiver {

    final DialerService service;

    ServiceActionReceiver(DialerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("GET_CONTACT_LIST_ACTION".equals(action)) {
            // Username and password are read from the service here, on the broadcast thread,
            // before the new thread starts.
            Thread t = new Thread(service.new PairRequestTask(
                    service.getUsername(), service.getPassword()));
            t.start();
        } else if ("GET_CONTACT_SEARCH_LIST_ACTION".equals(action)) {
            // A missing query extra arrives as null and is passed on unchanged.
            String query = intent
                    .getStringExtra("CONTACT_SEARCH_QUERY_NAME");
            Log.d("DialerService", "Contact Search request: " + query);

            Thread t = new Thread(service.new KeyRequestTask(query));
            t.start();

        } else if ("KEY_ADVANCE_SEARCH_ACTION".equals(action)) {

            Thread t = new Thread(service.new DefaultRequestTask());
            t.start();

        } else if ("KEY_REQUEST_BY_LABEL_ACTION".equals(action)) {

            @SuppressWarnings("unchecked")
            HashMap<String, String> dataMap = (HashMap<String, String>) intent
                    .getSerializableExtra("KEY_DATA_HASHMAP");
            // Defaults to false when the intent has no IS_UPDATE extra.
            boolean isUpdate = intent.getBooleanExtra("IS_UPDATE", false);
            Thread t = new Thread(service.new FlagRequestTask(dataMap, isUpdate));
            t.start();

        } else if ("KEY_UPDATE_PROFILE_ACTION".equals(action)) {

            @SuppressWarnings("unchecked")
            HashMap<String, String> dataMap = (HashMap<String, String>) intent
                    .getSerializableExtra("KEY_DATA_HASHMAP");
            String keyValue = intent.getStringExtra("KEY_VALUE");
            Thread t = new Thread(service.new ActionRequestTask(dataMap, keyValue));
            t.start();

        } else if ("KEY_ALL_INFO_BY_PIN_ACTION".equals(action)) {

            Thread t = new Thread(service.new SecondaryRequestTask());
            t.start();
        } else if ("GET_SEARCH_RESULT_ACTION".equals(action)) {
            // The whole intent is handed over, and the runnable reads the map extra on the new
            // thread.
            Thread t = new Thread(new SearchResultRunnable(this, intent));
            t.start();
        }
    }
}
