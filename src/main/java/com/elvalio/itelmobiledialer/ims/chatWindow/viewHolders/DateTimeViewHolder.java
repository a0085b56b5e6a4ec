/*
 * Binds a date-and-time row. It shows an optional date header, the time and the message content,
 * with both labels taken from eventTime rather than messageTime.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatTimeFormatter;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.pbxdialer.R;

public final class DateTimeViewHolder extends RecyclerView.ViewHolder
{
    private TextView dateView, timeView;
    private TextView messageView;
    
    public DateTimeViewHolder(final View itemView) {
        super(itemView);
        this.dateView = (TextView)itemView.findViewById(R.id.tvDate);
        this.timeView = (TextView)itemView.findViewById(R.id.tvTime);
        this.messageView = (TextView)itemView.findViewById(R.id.tvMessage);
    }
    
    public final void bind(final ChatMessage msg) {
        // Unlike ChatMessageViewHolder.bind, this method has no null check and ignores
        // displayTime. The date header depends only on showDate.
        if (msg.showDate) {
            this.dateView.setVisibility(View.VISIBLE);
            this.dateView.setText(ChatTimeFormatter.formatDate(msg.eventTime));
        }
        else {
            this.dateView.setVisibility(View.GONE);
        }
        this.timeView.setText(ChatTimeFormatter.formatTime(msg.eventTime));
        // The content is shown as-is, with no mime-type parsing or search highlighting.
        this.messageView.setText(msg.content);
    }
}
