/*
 * Opens ShowDetailsActivity for a message's number when the row's contact image is tapped.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.phonebook.ShowDetailsActivity;

final class ShowDetailsClickListener implements View.OnClickListener
{
    final ChatMessageViewHolder holder;
    final ChatMessage message;

    ShowDetailsClickListener(final ChatMessageViewHolder holder, final ChatMessage message) {
        this.holder = holder;
        this.message = message;
    }

    @Override
    public final void onClick(final View v) {
        // The intent is built and started from the tapped view's context. The message number goes
        // under the "number" extra.
        final Intent intent = new Intent(v.getContext(), ShowDetailsActivity.class);
        intent.putExtra("number", this.message.number);
        v.getContext().startActivity(intent);
    }
}
