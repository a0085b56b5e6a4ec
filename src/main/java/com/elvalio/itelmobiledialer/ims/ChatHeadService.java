package com.elvalio.itelmobiledialer.ims;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows a floating chat head (ChatHeadView) per conversation with unread messages. A start with
 * "number" / "group_id" opens the head for that chat or raises its unread count; "isCloseCommand"
 * removes that chat's head, and with "isCloseAllCommand" every head. The service stops itself when
 * no head is left.
 */
public class ChatHeadService extends Service {

    private final HashMap<String, ChatHeadView> chatHeads = new HashMap<String, ChatHeadView>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String number = intent.getStringExtra("number");
        String groupId = intent.getStringExtra("group_id");
        if (number == null) {
            number = "";
        }
        if (groupId == null) {
            groupId = "";
        }
        // A group chat is keyed by its group id, a one-to-one chat by the number.
        String chatKey = groupId.length() > 0 ? groupId : number;

        if (intent.getBooleanExtra("isCloseCommand", false)) {
            if (intent.getBooleanExtra("isCloseAllCommand", false)) {
                for (ChatHeadView head : new ArrayList<ChatHeadView>(chatHeads.values())) {
                    head.dismiss(false);
                }
                chatHeads.clear();
            } else {
                ChatHeadView head = chatHeads.remove(chatKey);
                if (head != null) {
                    head.dismiss(false);
                }
            }
        } else if (chatKey.length() > 0) {
            ChatHeadView head = chatHeads.get(chatKey);
            if (head != null) {
                head.incrementCount();
            } else {
                chatHeads.put(chatKey, new ChatHeadView(this, number, groupId, chatKey,
                        intent.getIntExtra("e2e", 0), this));
            }
        }
        if (chatHeads.isEmpty()) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /** Called by a head that dismisses itself. */
    public final void removeChatHead(String chatKey) {
        chatHeads.remove(chatKey);
        if (chatHeads.isEmpty()) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        for (ChatHeadView head : chatHeads.values()) {
            head.dismiss(false);
        }
        chatHeads.clear();
        super.onDestroy();
    }
}
