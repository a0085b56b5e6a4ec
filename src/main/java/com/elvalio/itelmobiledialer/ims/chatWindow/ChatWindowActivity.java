package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments.GifFragment;
import com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments.StickerFragment;
import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.ChatWindowDispatcher;
import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.ChatWindowEvent;
import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.ChatWindowListener;
import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.DialerServiceDispatcher;
import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.DialerServiceEvent;
import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.DialerServiceListener;
import com.elvalio.itelmobiledialer.ims.chatWindow.cache.HighlightManager;
import com.elvalio.itelmobiledialer.ims.chatWindow.cache.HighlightState;
import com.elvalio.itelmobiledialer.ims.chatWindow.dateTime.DateTimePicker;
import com.elvalio.itelmobiledialer.ims.chatWindow.cache.LargeChatMessageCache;
import com.elvalio.itelmobiledialer.ims.chatWindow.cache.MessageSelection;
import com.elvalio.itelmobiledialer.ims.chatWindow.group.GroupLookup;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ActivityTracker;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ChatHelperConstants;
import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.Controllable;
import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.OverFlowMenuOptionSelectListener;
import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.Refreshable;
import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.TextInsertListener;
import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender;
import com.elvalio.itelmobiledialer.ims.cleaner.SeenSender;
import com.elvalio.itelmobiledialer.ims.scheduling.BurnAfterScheduler;
import com.elvalio.itelmobiledialer.service.FileMessageHelper;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.DebugLogger;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.itelmobiledialer.wrappres.CallLauncher;
import com.elvalio.pbxdialer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The conversation window for one chat: a one-to-one, group, SMS or secret chat. It shows the
 * messages and the scheduled ones, sends what is typed (plain, as a quote or as an edit), hosts the
 * selection toolbar, the bottom panels (emoji, GIF, sticker), attachments, camera, voice notes and
 * locations, shows typing and marks messages seen, and starts calls from its header. The open chat
 * is published in ActivityTracker and ChatHelperConstants, where its helpers read it.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ChatWindowActivity extends BaseActivity implements Controllable, ChatWindowListener,
        DialerServiceListener, Refreshable, LoaderManager.LoaderCallbacks {
    static final int REQUEST_ATTACHMENT = 12;
    static final int REQUEST_VOICE = 13;
    private static final int LOADER_MESSAGES = 0;
    private static final int LOADER_FUTURE = 1;
    private static final int LOADER_PENDING = 2;
    private static final int LOADER_SENDING_FILES = 3;

    private static ChatWindowActivity current;

    final DebugLogger logger = new DebugLogger("ChatWindow");
    Handler handler;
    String chatId;
    boolean isGroupChat;
    boolean isSecretChat;
    boolean isSmsChat;
    boolean loadPendingMessages = true;
    public String messageFilter = "";
    int threadId;

    View toolbarHolder;
    View selectionToolbarHolder;
    TextView titleView;
    TextView subtitleView;
    TextView typingView;
    TextView selectedCountView;
    ImageView contactImage;
    ImageView backgroundView;
    EditText messageInput;
    View bottomContainer;
    View bottomBar;
    View quoteHolder;
    View futureMessageHolder;
    View futureMessageHandle;
    BottomPanel bottomPanel;
    Fragment currentBottomFragment;
    boolean bottomInputMode;
    RecyclerView messageList;
    ChatAdapter messageAdapter;
    ChatAdapter futureMessageAdapter;
    SwipeRefreshLayout refreshLayout;
    ContactDisplayHelper typingIndicator;
    Refreshable burnMessageHandler = this;
    OverFlowMenuOptionSelectListener overflowMenuListener = new OverflowOptionListener(this);
    /** The message being edited, null while typing a new one. */
    ChatMessage editedMessage;
    private SeenSender seenSender;
    private int messageCount;
    private Cursor messageCursor;
    private ChatWindowReceiver receiver;
    private ChatContentObserver contentObserver;

    public static ChatWindowActivity getActivity() {
        return current;
    }

    /** A dialog builder over the open chat window. */
    public static AlertDialog.Builder getDialogBuilder() {
        return new AlertDialog.Builder(current);
    }

    /** Shows the subtitle line only while it has text. */
    static void updateTitle() {
        ChatWindowActivity activity = current;
        if (activity != null) {
            activity.subtitleView.setVisibility(TextUtils.isEmpty(activity.subtitleView.getText())
                    ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_window);
        handler = new Handler();
        current = this;
        if (!readChat(getIntent())) {
            return;
        }
        toolbarHolder = findViewById(R.id.toolbarHolder);
        selectionToolbarHolder = findViewById(R.id.selectionToolbarHolder);
        titleView = (TextView) findViewById(R.id.tvTitle);
        subtitleView = (TextView) findViewById(R.id.tvSubtitle);
        typingView = (TextView) findViewById(R.id.tvTyping);
        selectedCountView = (TextView) findViewById(R.id.tvSelectedCount);
        contactImage = (ImageView) findViewById(R.id.ivChatImage);
        backgroundView = (ImageView) findViewById(R.id.ivChatBackground);
        messageInput = (EditText) findViewById(R.id.etMessage);
        bottomContainer = findViewById(R.id.bottomContainer);
        bottomBar = findViewById(R.id.bottomBar);
        quoteHolder = findViewById(R.id.messageQuoteHolder);
        futureMessageHolder = findViewById(R.id.futureMessageHolder);
        futureMessageHandle = findViewById(R.id.futureMessageHandle);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        bottomPanel = new BottomPanel(this);

        ChatMenuClickListener menuListener = new ChatMenuClickListener(this);
        for (int id : new int[]{R.id.ivBack, R.id.chatInfoHolder, R.id.ivAudioCall, R.id.ivVideoCall,
                R.id.futureMessageHandle, R.id.ivMore}) {
            findViewById(id).setOnClickListener(menuListener);
        }
        MessageActionClickListener actionListener = new MessageActionClickListener(this);
        for (int id : new int[]{R.id.ivCopy, R.id.ivForwardByBubbleTone, R.id.ivForwardByOtherApp, R.id.ivEdit,
                R.id.ivQuote, R.id.ivDelete}) {
            findViewById(id).setOnClickListener(actionListener);
        }
        ChatToolbarClickListener toolbarListener = new ChatToolbarClickListener(this);
        for (int id : new int[]{R.id.ivCamera, R.id.ivAttachment, R.id.ivVoiceMessage, R.id.ivEmoticons,
                R.id.ivLocationShare, R.id.ivContactShare, R.id.ivBurnMessage}) {
            findViewById(id).setOnClickListener(toolbarListener);
        }
        findViewById(R.id.ivSend).setOnClickListener(new SendClickListener(this));
        // A long press on send schedules the typed text for the date and time picked.
        findViewById(R.id.ivSend).setOnLongClickListener(v -> {
            DateTimePicker.show(this, new ScheduleCallback(this, chatId));
            return true;
        });
        findViewById(R.id.ivCancel).setOnClickListener(new CancelClickListener(this));
        bottomBar.setOnClickListener(new NoOpClickListener(this));
        messageInput.addTextChangedListener(new MessageTextWatcher(this));
        refreshLayout.setOnRefreshListener(new ChatRefreshListener(this, refreshLayout));

        messageList = (RecyclerView) findViewById(R.id.rvMessages);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        messageAdapter = new ChatAdapter(isSecretChat, ChatAdapter.AdapterType.REGULAR);
        messageList.setAdapter(messageAdapter);
        RecyclerView futureList = (RecyclerView) findViewById(R.id.rvFutureMessages);
        futureList.setLayoutManager(new LinearLayoutManager(this));
        futureMessageAdapter = new ChatAdapter(false, ChatAdapter.AdapterType.FUTURE);
        futureList.setAdapter(futureMessageAdapter);

        MessageSelection.setSelectionListener(new ChatStateListener(this));
        ChatWindowDispatcher.setListener(this);
        DialerServiceDispatcher.addListener(this);
        receiver = new ChatWindowReceiver(this);
        IntentFilter filter = new IntentFilter("com.elvalio.itelmobiledialer.messageintent");
        filter.addAction("GOT_CONTACT_BY_PIN_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        contentObserver = new ChatContentObserver(this);
        seenSender = new SeenSender(chatId, isGroupChat);
        showChat();

        LoaderManager loaderManager = LoaderManager.getInstance(this);
        loaderManager.initLoader(LOADER_MESSAGES, null, this);
        loaderManager.initLoader(LOADER_FUTURE, null, this);
        loaderManager.initLoader(LOADER_PENDING, null, this);
        loaderManager.initLoader(LOADER_SENDING_FILES, null, this);

        String searchKey = getIntent().getStringExtra("contact_key");
        if (!TextUtils.isEmpty(searchKey)) {
            messageFilter = searchKey;
        }
    }

    /**
     * Reads the chat from the intent. A "create_group" intent only asks the service to create the
     * group with the picked numbers (the group's chat opens when it is created) and closes.
     */
    private boolean readChat(Intent intent) {
        if (intent.getBooleanExtra("create_group", false)) {
            String[] numbers = intent.getStringArrayExtra("selectednumbers");
            String name = intent.getStringExtra("groupname");
            if (numbers != null && numbers.length > 0) {
                Intent create = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
                create.putExtra("creategroup", new String[]{TextUtils.join(";", numbers),
                        TextUtils.isEmpty(name) ? getString(R.string.new_group) : name, "1", "0"});
                LocalBroadcastManager.getInstance(this).sendBroadcast(create);
            }
            finish();
            return false;
        }
        String groupId = intent.getStringExtra("groupid");
        isGroupChat = !TextUtils.isEmpty(groupId);
        chatId = isGroupChat ? groupId : intent.getStringExtra("number");
        if (TextUtils.isEmpty(chatId)) {
            finish();
            return false;
        }
        isSmsChat = intent.getBooleanExtra("IS_SMS_CHAT", false) || intent.getBooleanExtra("is_sms_chat", false);
        isSecretChat = intent.getBooleanExtra("is_encrypted", false);
        return true;
    }

    /** Publishes the open chat to the helpers and fills the header. */
    private void showChat() {
        ActivityTracker.isGroupChat = isGroupChat;
        ActivityTracker.isSecretChat = isSecretChat;
        ActivityTracker.isSmokeChat = false;
        ActivityTracker.isEncrypted = isSecretChat;
        ActivityTracker.encryptionState = isSecretChat ? 1 : 0;
        ActivityTracker.chatNumber = chatId;
        ActivityTracker.hasHeaderRow = isSecretChat;
        ChatHelperConstants.chatId = chatId;
        ChatHelperConstants.currentNumber = chatId;
        ChatHelperConstants.currentChatId = chatId;
        ChatHelperConstants.peerNumber = isGroupChat ? null : chatId;
        ChatHelperConstants.group = isGroupChat ? GroupLookup.findGroup(chatId) : null;
        ChatHelperConstants.currentGroup = ChatHelperConstants.group;
        MessageSender sender = MessageSender.getInstance();
        sender.setBuilder(sender.newBuilder().setDestination(chatId).setGroup(isGroupChat)
                .setIms(!isSmsChat).setExt(isSecretChat));
        sender.setInput(messageInput);
        typingIndicator = new ContactDisplayHelper(this, chatId, isGroupChat);
        findViewById(R.id.ivAudioCall).setVisibility(isGroupChat ? View.GONE : View.VISIBLE);
        findViewById(R.id.ivVideoCall).setVisibility(isGroupChat ? View.GONE : View.VISIBLE);
        refreshTopBar();
    }

    /** Name, picture, member count and background of the chat, as stored now. */
    final void refreshTopBar() {
        if (typingIndicator == null) {
            return;
        }
        typingIndicator.setName(titleView);
        typingIndicator.setMemberCount(subtitleView);
        typingIndicator.loadImage(contactImage);
        typingIndicator.setBackground(backgroundView);
        if (isGroupChat) {
            // A user who left or was removed can read the group but no longer write to it.
            bottomContainer.setVisibility(DataHelper.getInstance(this).getGroupMember(chatId) == 0
                    ? View.GONE : View.VISIBLE);
        }
        updateTitle();
    }

    final void refreshContact() {
        refreshTopBar();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Another chat opened over this one: show it in place.
        setIntent(intent);
        if (readChat(intent)) {
            seenSender.stopSending();
            seenSender = new SeenSender(chatId, isGroupChat);
            messageCount = 0;
            messageAdapter = new ChatAdapter(isSecretChat, ChatAdapter.AdapterType.REGULAR);
            messageList.setAdapter(messageAdapter);
            exitQuoteMode();
            cancelEdit();
            showChat();
            refreshMessages();
            LoaderManager.getInstance(this).restartLoader(LOADER_PENDING, null, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (current != this) {
            // Back from another chat window over this one: its peer is this chat's again.
            showChat();
        }
        current = this;
        ActivityTracker.inFront = true;
        ActivityTracker.active = isGroupChat;
        ActivityTracker.chatActive = isGroupChat;
        ChatWindowDispatcher.setListener(this);
        getContentResolver().registerContentObserver(DataHelper.groupsUri, true, contentObserver);
        markSeen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.inFront = false;
        ActivityTracker.active = false;
        ActivityTracker.chatActive = false;
        getContentResolver().unregisterContentObserver(contentObserver);
        hideKeyboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            DialerServiceDispatcher.removeListener(this);
            seenSender.stopSending();
        }
        if (current == this) {
            current = null;
            ChatWindowDispatcher.clearListener();
            ActivityTracker.chatNumber = null;
        }
    }

    /** Reloads the messages, for example after the group changed or a burn timer ran out. */
    final void refreshMessages() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                LoaderManager.getInstance(ChatWindowActivity.this).restartLoader(LOADER_MESSAGES, null, ChatWindowActivity.this);
                LoaderManager.getInstance(ChatWindowActivity.this).restartLoader(LOADER_FUTURE, null, ChatWindowActivity.this);
            }
        });
    }

    @Override
    public void refresh() {
        refreshMessages();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_FUTURE:
                return new ReverseMessageLoader(this, this);
            case LOADER_PENDING:
                return new ChatCountLoader(this, this);
            case LOADER_SENDING_FILES:
                return new ChatHistoryLoader(this, this);
            default:
                return new MessageCursorLoader(this, this);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        switch (loader.getId()) {
            case LOADER_MESSAGES:
                messageCursor = cursor;
                messageAdapter.changeCursor(cursor);
                HighlightManager.updateIndex(cursor);
                refreshLayout.setRefreshing(false);
                int count = cursor == null ? 0 : cursor.getCount();
                if (count != messageCount) {
                    messageCount = count;
                    messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
                    markSeen();
                }
                break;
            case LOADER_FUTURE:
                futureMessageAdapter.changeCursor(cursor);
                break;
            case LOADER_PENDING:
                // The handle over the scheduled messages shows while some are waiting.
                futureMessageHandle.setVisibility(cursor != null && cursor.getCount() > 0 ? View.VISIBLE : View.GONE);
                if (cursor == null || cursor.getCount() == 0) {
                    futureMessageHolder.setVisibility(View.GONE);
                }
                break;
            case LOADER_SENDING_FILES:
                // Uploads cut off when the chat was last closed start again once.
                if (cursor != null && cursor.getCount() > 0) {
                    FileMessageHelper.resendFileMessages(this, cursor, isGroupChat, chatId);
                }
                LoaderManager.getInstance(this).destroyLoader(LOADER_SENDING_FILES);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (loader.getId() == LOADER_MESSAGES) {
            messageCursor = null;
            messageAdapter.changeCursor(null);
        } else if (loader.getId() == LOADER_FUTURE) {
            futureMessageAdapter.changeCursor(null);
        }
    }

    /**
     * Marks the chat read and, while the window is in front, tells the peer of each incoming message
     * not seen yet (delivered, 200), which is kept as seen (3210) from then on.
     */
    private void markSeen() {
        if (!ActivityTracker.inFront || chatId == null) {
            return;
        }
        if (isGroupChat) {
            DataHelper.getInstance(this).markGroupMessagesSeen(chatId);
        } else {
            DataHelper.getInstance(this).markMessagesSeen(chatId, isSecretChat ? 1 : 0);
        }
        for (int i = 0; !isSmsChat && messageCursor != null && messageCursor.moveToPosition(i); i++) {
            ChatMessage message = new ChatMessage(messageCursor);
            if ((message.status == 1 || message.status == 4) && message.deliveryStatus == 200) {
                seenSender.enqueue(message.messageId);
                if (isGroupChat) {
                    DataHelper.getInstance(this).updateGroupDeliveryStatus(message.messageId, (short) 3210, 2);
                } else {
                    DataHelper.getInstance(this).updateDeliveryStatus(message.messageId, (short) 3210, 2);
                }
                // A burn message starts its burn-after-read timer once seen.
                if (message.burnTime > 0) {
                    BurnAfterScheduler.schedule(message.messageId, message.burnTime, this, chatId, isGroupChat, isSecretChat ? 1 : 0);
                }
            }
        }
    }

    /** Asks the server for the messages before the oldest one shown. */
    final void loadMoreMessages() {
        long endTime = System.currentTimeMillis();
        ChatMessage oldest = LargeChatMessageCache.getMessage(0, messageCursor);
        if (oldest != null && oldest.messageTime > 0) {
            endTime = oldest.messageTime;
        }
        Intent intent = new Intent("SEND_IM_USER_HISTORY_REQUEST_ACTION");
        intent.putExtra("USER_HISTORY_REQUEST_END_TIME", String.valueOf(endTime));
        intent.putExtra("KEY_NUMBER", chatId);
        if (isGroupChat) {
            intent.putExtra("KEY_GROUP_ID", chatId);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** Sends the typed text: as the new text of the edited message, as a quote, or as it is. */
    final void sendTypedMessage() {
        String text = messageInput.getText().toString();
        if (text.trim().length() == 0) {
            return;
        }
        MessageSender sender = MessageSender.getInstance();
        if (editedMessage != null) {
            sender.sendEdit(editedMessage, text.trim());
            cancelEdit();
        } else if (quoteHolder.getVisibility() == View.VISIBLE && HighlightState.lastKey != null) {
            sender.sendQuote(HighlightState.lastKey, text);
            exitQuoteMode();
        } else {
            sender.sendMessage(text);
        }
        messageInput.setText(null);
    }

    /** Puts the text of message into the input; the next send replaces it. */
    public final void startEdit(ChatMessage message) {
        editedMessage = message;
        messageInput.setText(message.content);
        messageInput.setSelection(messageInput.getText().length());
        messageInput.requestFocus();
    }

    final void cancelEdit() {
        if (editedMessage != null) {
            editedMessage = null;
            messageInput.setText(null);
        }
    }

    final void exitQuoteMode() {
        HighlightState.reset();
        quoteHolder.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.VISIBLE);
        Fragment quote = getSupportFragmentManager().findFragmentById(R.id.messageQuoteHolder);
        if (quote != null) {
            getSupportFragmentManager().beginTransaction().remove(quote).commitAllowingStateLoss();
        }
    }

    /** The selection toolbar counts the selected messages and offers only what applies to them. */
    final void updateSelectionToolbar() {
        int count = MessageSelection.getSelectedCount();
        selectedCountView.setText(String.valueOf(count));
        boolean single = count == 1;
        findViewById(R.id.ivCopy).setVisibility(MessageSelection.hasNonTextOrLinkContent() ? View.GONE : View.VISIBLE);
        findViewById(R.id.ivEdit).setVisibility(single && !MessageSelection.hasNonTextMessage()
                && !MessageSelection.hasPendingMessages() ? View.VISIBLE : View.GONE);
        findViewById(R.id.ivQuote).setVisibility(single && !isSmsChat ? View.VISIBLE : View.GONE);
    }

    public final void showBottomFragment(Fragment fragment) {
        hideKeyboard();
        currentBottomFragment = fragment;
        bottomInputMode = fragment instanceof TextInsertListener;
        bottomBar.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.bottomBar, fragment).commitAllowingStateLoss();
    }

    /** Back to plain typing: no bottom panel, no search text for a panel. */
    final void resetInputArea() {
        bottomInputMode = false;
        bottomPanel.collapse();
    }

    final void closeEmojiPanel() {
        bottomInputMode = false;
        currentBottomFragment = null;
    }

    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    final void showKeyboard() {
        bottomPanel.collapse();
        messageInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    final void showError(String message) {
        ToastUtil.showError(message);
    }

    final void goBack() {
        if (MessageSelection.hasSelection) {
            MessageSelection.clearSelection();
            return;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (MessageSelection.hasSelection) {
            MessageSelection.clearSelection();
        } else if (bottomBar.getVisibility() == View.VISIBLE) {
            resetInputArea();
        } else if (quoteHolder.getVisibility() == View.VISIBLE) {
            exitQuoteMode();
        } else if (editedMessage != null) {
            cancelEdit();
        } else {
            super.onBackPressed();
        }
    }

    /** Opens the gallery picker, whose first tile is the in-app camera; its files go out with captions. */
    final void openCamera() {
        startActivity(new Intent(this, com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities.FullScreenImageGalleryActivity.class));
    }

    /** Picks any file to send. */
    final void pickAttachment() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startForResult(intent, REQUEST_ATTACHMENT);
    }

    /** Opens the voice-note recorder panel. */
    final void recordVoiceMessage() {
        showBottomFragment(new com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments.SoundRecorderFragment());
    }

    private void startForResult(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            ToastUtil.showError(getString(R.string.no_app_to_open));
        }
    }

    /** Offers to share this device's location or to ask the peer for theirs. */
    final void showLocationOptions() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.chat_location_options);
        dialog.findViewById(R.id.shareLocation).setOnClickListener(new ShowLocationClickListener(dialog, this));
        dialog.findViewById(R.id.askLocation).setOnClickListener(new AskLocationClickListener(this, dialog));
        dialog.findViewById(R.id.closeLocationOptions).setOnClickListener(new CloseDialogListener(dialog));
        dialog.show();
    }

    /** An incoming request for this device's location: allow shares it, deny only closes. */
    private void showLocationRequest(ChatMessage message) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.chat_location_request);
        dialog.findViewById(R.id.allowLocation).setOnClickListener(
                new LocationAcceptedClickListener(message.content, message.messageId, dialog));
        dialog.findViewById(R.id.denyLocation).setOnClickListener(new DismissDialogListener(dialog));
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if ((requestCode == REQUEST_ATTACHMENT || requestCode == REQUEST_VOICE) && data != null && data.getData() != null) {
            File file = copyToCache(data.getData());
            if (file == null) {
                ToastUtil.showError(getString(R.string.invalid_file_can_not_send));
            } else if (requestCode == REQUEST_VOICE) {
                MessageSender.getInstance().sendAudio(file.getPath());
            } else {
                MessageSender.getInstance().sendFile(file.getPath());
            }
        }
    }

    /** A picked document as a file of its own, so the upload can read it by path. */
    private File copyToCache(Uri uri) {
        String name = uri.getLastPathSegment();
        name = name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        File file = new File(getCacheDir(), System.currentTimeMillis() + "_" + name);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return file;
        } catch (Exception e) {
            logger.log(e);
            return null;
        }
    }

    @Override
    public void handleRequest(RequestType requestType) {
        switch (ChatWindowSwitchMaps.$SwitchMap$com$elvalio$itelmobiledialer$ims$chatWindow$interfaces$Controllable$RequestType[requestType.ordinal()]) {
            case 1:
                resetInputArea();
                break;
            case 2:
                MessageSender.getInstance().sendLocation();
                break;
            case 3:
                showKeyboard();
                break;
            case 4:
                showBottomFragment(StickerFragment.getInstance());
                break;
            case 5:
                showBottomFragment(GifFragment.getInstance());
                break;
            case 6:
                exitQuoteMode();
                break;
            default:
                if (requestType == RequestType.OpenOptionMenu) {
                    findViewById(R.id.ivMore).performClick();
                }
                break;
        }
    }

    @Override
    public void onEvent(ChatWindowEvent event) {
        switch (ChatWindowSwitchMaps.$SwitchMap$com$elvalio$itelmobiledialer$ims$chatWindow$bridge$ChatWindowEvent[event.ordinal()]) {
            case 1:
                exitQuoteMode();
                break;
            case 2:
                resetInputArea();
                break;
        }
    }

    /** Highlight and UnHighlight redraw the row at index; a call row's button calls the peer. */
    @Override
    public void onEventWithIndex(ChatWindowEvent event, int index) {
        if (event == ChatWindowEvent.Highlight || event == ChatWindowEvent.UnHighlight) {
            messageAdapter.notifyItemChanged(index);
            if (event == ChatWindowEvent.Highlight) {
                messageList.scrollToPosition(index);
            }
        } else if (event == ChatWindowEvent.MakeCallWithCheckingPermission) {
            // 0 calls back a missed call and 1 starts a voice call; 2 starts a video call.
            if (index == 2) {
                CallLauncher.startVideoCall(chatId);
            } else {
                CallLauncher.startAudioCall(chatId);
            }
        }
    }

    @Override
    public void onEventWithMessage(ChatWindowEvent event, ChatMessage message) {
        switch (ChatWindowSwitchMaps.$SwitchMap$com$elvalio$itelmobiledialer$ims$chatWindow$bridge$ChatWindowEvent[event.ordinal()]) {
            case 3:
                MessageOpener.openFile(this, message);
                break;
            case 4:
                showLocationRequest(message);
                break;
        }
    }

    @Override
    public void onDialerServiceEvent(DialerServiceEvent event, String groupId) {
        switch (ChatWindowSwitchMaps.$SwitchMap$com$elvalio$itelmobiledialer$ims$chatWindow$bridge$DialerServiceEvent[event.ordinal()]) {
            case 1:
            case 2:
                if (isGroupChat && groupId != null && (groupId.isEmpty() || groupId.equals(chatId))) {
                    ChatHelperConstants.group = GroupLookup.findGroup(chatId);
                    ChatHelperConstants.currentGroup = ChatHelperConstants.group;
                    typingIndicator.refreshGroup(chatId);
                    refreshTopBar();
                }
                break;
        }
    }

    /**
     * The frame under the input that holds one bottom panel (emoji menu, GIFs, stickers);
     * collapse closes the panel.
     */
    static final class BottomPanel {
        final ChatWindowActivity activity;

        BottomPanel(ChatWindowActivity activity) {
            this.activity = activity;
        }

        void collapse() {
            activity.bottomBar.setVisibility(View.GONE);
            if (activity.currentBottomFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(activity.currentBottomFragment)
                        .commitAllowingStateLoss();
                activity.currentBottomFragment = null;
            }
            activity.bottomInputMode = false;
        }
    }
}
