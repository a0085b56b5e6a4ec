/*
 * Handles a long press on a chat-history row by opening the chat options dialog from DialogHelper
 * for that row's item. The dialog is tied to the fragment's context and activity.
 */
package com.elvalio.itelmobiledialer.ims.chatHistory;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.elvalio.itelmobiledialer.util.DialogHelper;

final class ChatHistoryLongClickListener implements View.OnLongClickListener
{
    private ChatHistoryFragment.HistoryAdapter.HistoryViewHolder holder;
    private ChatHistoryItem item;
    
    ChatHistoryLongClickListener(ChatHistoryFragment.HistoryAdapter.HistoryViewHolder holder, ChatHistoryItem item)
    {
        this.holder = holder;
        this.item = item;
    }
    
    public final boolean onLongClick(View v)
    {
        DialogHelper dialogHelper = new DialogHelper(holder.adapter.fragment.getContext());
        ChatHistoryItem item = this.item;
        FragmentActivity activity = holder.adapter.fragment.getActivity();
        String contactName = holder.nameText.getText().toString();
        String contactNumber = holder.lastMessageText.getText().toString();
        dialogHelper.showChatHistoryOptions(item, activity);
        // Returning false leaves the long click unconsumed as far as the view is concerned.
        return false;
    }
}
