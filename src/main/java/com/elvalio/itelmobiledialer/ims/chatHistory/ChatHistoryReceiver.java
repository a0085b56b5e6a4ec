/*
 * Broadcast receiver built with a reference to the chat-history fragment it belongs to.
 */
package com.elvalio.itelmobiledialer.ims.chatHistory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ChatHistoryReceiver extends BroadcastReceiver
{
    final ChatHistoryFragment fragment;
    
    ChatHistoryReceiver(ChatHistoryFragment fragment)
    {
        this.fragment = fragment;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        intent.getExtras();
    }
}
