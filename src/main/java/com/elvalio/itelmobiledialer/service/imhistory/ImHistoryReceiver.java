/*
 * Starts a history request on a new thread for each of the two actions that ImHistoryFetcher
 * registers. Main history is asked for with number "-1" and no group.
 */
package com.elvalio.itelmobiledialer.service.imhistory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ImHistoryReceiver extends BroadcastReceiver {
    final ImHistoryFetcher fetcher;

    ImHistoryReceiver(ImHistoryFetcher imHistoryFetcher) {
        this.fetcher = imHistoryFetcher;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("SEND_IM_MAIN_HISTORY_REQUEST_ACTION".equals(action)) {
            String endTime = intent.getStringExtra("MAIN_HISTORY_END_TIME");
            new Thread(this.fetcher.new HistoryRequestTask(endTime, "-1", null)).start();
        } else if ("SEND_IM_USER_HISTORY_REQUEST_ACTION".equals(action)) {
            String endTime = intent.getStringExtra("USER_HISTORY_REQUEST_END_TIME");
            String number = intent.getStringExtra("KEY_NUMBER");
            String groupId = intent.getStringExtra("KEY_GROUP_ID");
            // A group id replaces the number when present, so a group request carries the group id
            // as both the from value and the group attribute.
            if (groupId != null) {
                number = groupId;
            }
            new Thread(this.fetcher.new HistoryRequestTask(endTime, number, groupId)).start();
        }
    }
}
