/*
 * Routes a tap on a chat-history row. In FORWARD and FORWARD_GROUP modes, the row's key and
 * encryption flag go back to the hosting activity through ChatHistorySelectionListener, and no
 * chat window opens. In every other mode, the tap opens the chat through ChatWindowLauncher. Both
 * paths use the same key: groupId for group rows and number otherwise.
 */
package com.elvalio.itelmobiledialer.ims.chatHistory;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowLauncher;

final class ChatHistoryClickListener implements View.OnClickListener
{
    /**
     * The holder gives access to the adapter's fragment, which supplies historyType, searchQuery
     * and the hosting activity.
     */
    private ChatHistoryFragment.HistoryAdapter.HistoryViewHolder holder;
    private ChatHistoryItem item;
    
    ChatHistoryClickListener(ChatHistoryFragment.HistoryAdapter.HistoryViewHolder holderArg, ChatHistoryItem itemArg)
    {
        holder = holderArg;
        item = itemArg;
    }
    
    @Override
    public final void onClick(View v)
    {
        Log.d("ChatHistory", "broadCastId: " + item.broadCastId);
        Log.d("ChatHistory", "isEncrypted: " + item.isEncrypted);
        if (holder.adapter.fragment.historyType == ChatHistoryFragment.ChatHistoryType.FORWARD_GROUP
                || holder.adapter.fragment.historyType == ChatHistoryFragment.ChatHistoryType.FORWARD)
        {
            // A fragment that has no activity, such as a detached one, ignores the tap.
            if (holder.adapter.fragment.getActivity() == null) return;
            
            // If the fragment is not added or its activity does not implement the callback, the
            // tap is dropped without feedback.
            if (holder.adapter.fragment.isAdded()
                    && holder.adapter.fragment.getActivity() instanceof ChatHistorySelectionListener)
            {
                ((ChatHistorySelectionListener) holder.adapter.fragment.getActivity())
                        .onItemSelected(item.isGroupChat ? item.groupId : item.number, item.isEncrypted);
            }
            // This return keeps forward mode from falling through to the launch below.
            return;
        }
        // Group rows are keyed by groupId and others by number. A positive broadCastId or an SMS
        // row (types 3, 4 and 5) opens an SMS chat, and contactKey is passed only while a search
        // query is set.
        ChatWindowLauncher.launch(holder.adapter.fragment.getActivity(),
                item.isGroupChat ? item.groupId : item.number,
                item.isGroupChat,
                item.broadCastId > 0 || item.messageType == 3 || item.messageType == 4 || item.messageType == 5,
                item.isEncrypted,
                TextUtils.isEmpty(
                        holder.adapter.fragment.searchQuery) ? null : item.contactKey);
    }
}
