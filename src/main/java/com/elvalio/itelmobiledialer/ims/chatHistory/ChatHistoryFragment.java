package com.elvalio.itelmobiledialer.ims.chatHistory;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elvalio.itelmobiledialer.data.ContactNames;
import com.elvalio.itelmobiledialer.data.ProfilePhotos;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatTimeFormatter;
import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.TextInsertListener;
import com.elvalio.itelmobiledialer.util.ImageUtil;
import com.elvalio.itelmobiledialer.util.NotificationHelper;
import com.elvalio.pbxdialer.R;

/**
 * One page of the chat list: the app's conversations (APP), all of them (ALL), groups (GROUP),
 * the scheduled messages (FUTURE), or the pick lists of the forward screen (FORWARD,
 * FORWARD_GROUP). Rows show name, last message, time and unread count; a tap opens the chat, a long
 * press its options. Typed search text filters the page; the hide PIN shows the hidden chats.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ChatHistoryFragment extends Fragment implements TextInsertListener, LoaderManager.LoaderCallbacks {
    public enum ChatHistoryType {
        APP, FORWARD, ALL, GROUP, FUTURE, FORWARD_GROUP
    }

    ChatHistoryType historyType = ChatHistoryType.APP;
    String searchQuery = "";
    String pinCode = "";
    Handler handler;
    private HistoryAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private ChatHistoryReceiver receiver;

    public static ChatHistoryFragment newInstance(ChatHistoryType type) {
        ChatHistoryFragment fragment = new ChatHistoryFragment();
        Bundle args = new Bundle();
        args.putString("history_type", type.name());
        fragment.setArguments(args);
        return fragment;
    }

    /** Asks the server for the latest conversations; the list reloads when they are stored. */
    static void requestChatHistory(ChatHistoryFragment fragment) {
        Intent intent = new Intent("SEND_IM_MAIN_HISTORY_REQUEST_ACTION");
        intent.putExtra("MAIN_HISTORY_END_TIME", "-1");
        LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        if (getArguments() != null) {
            historyType = ChatHistoryType.valueOf(getArguments().getString("history_type", ChatHistoryType.APP.name()));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_history, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rvChatHistory);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new HistoryAdapter(this);
        list.setAdapter(adapter);
        emptyView = (TextView) view.findViewById(R.id.tvEmptyHistory);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshListener(this, refreshLayout));
        receiver = new ChatHistoryReceiver(this);
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver,
                new IntentFilter("GENERIC_HISTORY_RECEIVED_ACTION"));
        LoaderManager.getInstance(this).initLoader(0, null, this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver);
        handler.removeCallbacksAndMessages(null);
    }

    /** The search text of the screen: the page reloads filtered by it. */
    @Override
    public void insertText(String text) {
        searchQuery = text == null ? "" : text;
        if (isAdded()) {
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new ChatHistoryLoader(this, requireContext());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        adapter.changeCursor(cursor);
        refreshLayout.setRefreshing(false);
        emptyView.setVisibility(cursor == null || cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        adapter.changeCursor(null);
    }

    /** Reads each row once through the item cache of this page's kind. */
    ChatHistoryItem getItem(int position, Cursor cursor) {
        ChatHistoryItem item = cachedItem(position, cursor);
        if (item != null) {
            // The chat opened from a search shows the searched text highlighted.
            item.contactKey = searchQuery;
        }
        return item;
    }

    private ChatHistoryItem cachedItem(int position, Cursor cursor) {
        switch (historyType) {
            case FUTURE:
                return FutureChatItemCache.getItem(position, cursor);
            case GROUP:
            case FORWARD_GROUP:
                return GroupChatItemCache.getItem(position, cursor);
            case FORWARD:
                return ForwardChatItemCache.getItem(position, cursor);
            default:
                return ChatItemCache.getItem(position, cursor);
        }
    }

    void clearItems() {
        switch (historyType) {
            case FUTURE:
                FutureChatItemCache.clear();
                break;
            case GROUP:
            case FORWARD_GROUP:
                GroupChatItemCache.clear();
                break;
            case FORWARD:
                ForwardChatItemCache.clear();
                break;
            default:
                ChatItemCache.clear();
                break;
        }
    }

    /**
     * The rows of the page's cursor.
     */
    public static final class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
        final ChatHistoryFragment fragment;
        private Cursor cursor;

        HistoryAdapter(ChatHistoryFragment fragment) {
            this.fragment = fragment;
        }

        void changeCursor(Cursor cursor) {
            fragment.clearItems();
            this.cursor = cursor;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new HistoryViewHolder(this, LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_history_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
            ChatHistoryItem item = fragment.getItem(position, cursor);
            if (item != null) {
                holder.bind(item);
            }
        }

        @Override
        public int getItemCount() {
            return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
        }

        /**
         * One conversation row.
         */
        public static final class HistoryViewHolder extends RecyclerView.ViewHolder {
            final HistoryAdapter adapter;
            final TextView nameText;
            final TextView lastMessageText;
            final TextView dateText;
            final TextView unreadText;
            final ImageView photo;

            HistoryViewHolder(HistoryAdapter adapter, View itemView) {
                super(itemView);
                this.adapter = adapter;
                nameText = (TextView) itemView.findViewById(R.id.tvName);
                lastMessageText = (TextView) itemView.findViewById(R.id.tvLastMessage);
                dateText = (TextView) itemView.findViewById(R.id.tvDate);
                unreadText = (TextView) itemView.findViewById(R.id.tvUnreadCount);
                photo = (ImageView) itemView.findViewById(R.id.ivContactImage);
            }

            void bind(ChatHistoryItem item) {
                String name = item.name;
                if (TextUtils.isEmpty(name)) {
                    name = item.isGroupChat ? ContactNames.getGroupName(item.groupId) : ContactNames.getDisplayName(item.number);
                }
                if (TextUtils.isEmpty(name)) {
                    name = item.isGroupChat ? item.groupId : item.number;
                }
                // types 1 and 4 are received (IM, SMS); the others are the user's own
                lastMessageText.setText(item.messageContent == null ? null
                        : item.messageType == 1 || item.messageType == 4
                        ? NotificationHelper.readableMessage(itemView.getContext(), name, item.messageContent)
                        : ownMessage(itemView.getContext(), item.messageContent));
                if (item.isEncrypted) {
                    name = name + " \uD83D\uDD12";
                }
                nameText.setText(name);
                dateText.setText(item.date > 0 ? ChatTimeFormatter.formatDate(item.date) + " "
                        + ChatTimeFormatter.formatTime(item.date) : "");
                unreadText.setText(String.valueOf(item.unreadCount));
                unreadText.setVisibility(item.unreadCount > 0 ? View.VISIBLE : View.GONE);
                if (item.isGroupChat) {
                    photo.setImageResource(R.drawable.group_profile_icon);
                } else {
                    ImageUtil.loadContactImage(ProfilePhotos.getPhotoPathByNumber(item.number), photo, name);
                }
                itemView.setOnClickListener(new ChatHistoryClickListener(this, item));
                itemView.setOnLongClickListener(new ChatHistoryLongClickListener(this, item));
            }

            /**
             * The user's own payload as the user's item: "You sent a sticker" / "You sent a GIF";
             * a file, location, contact or location request by its name on the chat's buttons;
             * text as it is.
             */
            static String ownMessage(Context context, String message) {
                String you = context.getString(R.string.you_without_colon) + " ";
                int item = message.startsWith("sendFILE:{{{") ? R.string.file
                        : message.startsWith("location:{{") ? R.string.location_short
                        : message.startsWith("contact:{{") ? R.string.contact
                        : message.contains("askLocation") ? R.string.ask_for_location : 0;
                if (item != 0) {
                    return context.getString(item);
                } else if (message.contains("animated_gif:{{")) {
                    return you + context.getString(R.string.has_sent_a_gif);
                } else if (message.contains("sticker:{{") || message.contains("sticker_file{{")) {
                    return you + context.getString(R.string.hasSentASticker);
                }
                return message;
            }
        }
    }
}
