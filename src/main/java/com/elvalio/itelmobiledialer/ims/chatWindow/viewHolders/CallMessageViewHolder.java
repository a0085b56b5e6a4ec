/*
 * Fills a call-log row from a ChatMessage. The date header appears only when the message is
 * flagged for it, the time always appears, and the description is built from the call type and
 * peer number parsed out of the message content. Each type branch installs a click listener that
 * differs from the others only in the index it posts to ChatWindowDispatcher, so a tap on the row
 * asks the chat window to place a call.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.data.ContactNames;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatTimeFormatter;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.CallType;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.CallTypeParser;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.pbxdialer.R;

/**
 * ViewHolder for call/missed call log messages in the chat.
 * Shows call description for missed/audio/video calls and enables re-calling the peer.
 */
public final class CallMessageViewHolder extends RecyclerView.ViewHolder {
    TextView dateView;
    TextView timeView;
    TextView descriptionView;
    View contentHolder;

    public CallMessageViewHolder(View itemView) {
        super(itemView);

        dateView = itemView.findViewById(R.id.tvDate);
        timeView = itemView.findViewById(R.id.tvTime);
        descriptionView = itemView.findViewById(R.id.tvCallDescription);
        contentHolder = itemView.findViewById(R.id.callViewContentHolder);
    }

    public void bind(ChatMessage message) {
        // showDate is set outside this class; GONE instead of INVISIBLE keeps a recycled row from
        // reserving space for a hidden header.
        if (message.showDate) {
            dateView.setVisibility(View.VISIBLE);
            dateView.setText(ChatTimeFormatter.formatDate(message.timestamp));
        } else {
            dateView.setVisibility(View.GONE);
        }
        timeView.setText(ChatTimeFormatter.formatTime(message.timestamp));

        // The type and the number both come from the same content string, and the resolved display
        // name is shown only in the audio and video texts.
        CallType callType = CallTypeParser.parseCallType(message.content);
        String peerNumber = CallTypeParser.getPhoneNumber(message.content);
        String peerDisplayName = ContactNames.getDisplayName(peerNumber);

        // A null type falls back to a generic missed-call text without a name, and a tap on it
        // posts index 0.
        if (callType == null) {
            descriptionView.setText(ResourceHelper.getString(R.string.missed_call));
            contentHolder.setOnClickListener(new MissedCallClickListener(this));
        } else if (callType == CallType.AUDIO) {
            descriptionView.setText(ResourceHelper.getString(R.string.missed_audio_call_from) + " " + peerDisplayName);
            contentHolder.setOnClickListener(new AudioCallClickListener(this));
        } else if (callType == CallType.VIDEO) {
            descriptionView.setText(ResourceHelper.getString(R.string.missed_video_call_from) + " " + peerDisplayName);
            contentHolder.setOnClickListener(new VideoCallClickListener(this));
        }
    }
}
