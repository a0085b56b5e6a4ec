package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.ChatWindowDispatcher;
import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.ChatWindowEvent;
import com.elvalio.pbxdialer.R;

/**
 * The quoted message above the chat input while a reply is typed; its close button leaves quote
 * mode.
 */
public final class MessageQuoteFragment extends Fragment {
    public static MessageQuoteFragment newInstance(String content) {
        MessageQuoteFragment fragment = new MessageQuoteFragment();
        Bundle args = new Bundle();
        args.putString("content", content);
        fragment.setArguments(args);
        return fragment;
    }

    public static String fragmentTag() {
        return "MessageQuoteFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_quote_fragment, container, false);
        ((TextView) view.findViewById(R.id.tvQuotedTextMessage)).setText(
                getArguments() == null ? "" : getArguments().getString("content"));
        view.findViewById(R.id.ivCloseQuote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatWindowDispatcher.post(ChatWindowEvent.ExitQuoteMode);
            }
        });
        return view;
    }
}
