/*
 * Turns three local broadcast actions into work for the contact block manager. Block and unblock
 * each read the number from their own extra, and the list request reads none. Each task runs on a
 * new thread, so onReceive returns at once.
 */
package com.elvalio.itelmobiledialer.service.contactblock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BlockContactReceiver extends BroadcastReceiver {
    final ContactBlockManager manager;

    BlockContactReceiver(ContactBlockManager signupManager) {
        this.manager = signupManager;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("CONTACT_BLOCK_ACTION".equals(action)) {
            String number = intent.getStringExtra("BLOCK_CONTACT_NUMBER");
            // The task is an inner instance of the manager, so it works on that manager's state.
            new Thread(this.manager.new BlockTask(number)).start();
        } else if ("CONTACT_UNBLOCK_ACTION".equals(action)) {
            String number = intent.getStringExtra("UNBLOCK_CONTACT_NUMBER");
            new Thread(this.manager.new UnblockTask(number)).start();
        } else if ("GET_BLOCK_CONTACT_LIST_ACTION".equals(action)) {
            new Thread(this.manager.new BlockListTask()).start();
        }
    }
}
