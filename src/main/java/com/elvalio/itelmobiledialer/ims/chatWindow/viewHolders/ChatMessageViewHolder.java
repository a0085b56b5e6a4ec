/*
 * Fills one recycled chat row from a ChatMessage: the date header, sender name and photo, body
 * text, delivery icon, time, the edit and burn markers, the selection overlay, a quoted-message
 * box and the bubble background. RecyclerView reuses holders, so bind sets visibility explicitly
 * on each branch rather than trusting what the previous message left behind. On each call it also
 * attaches new click and long-click listeners that capture this holder and the current message.
 * For a burning message still listed in BurnMessageHelper.pendingMessages, it starts FireEffect
 * with a BurnExpiryCallback, which later deletes the message.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.customview.RoundedImageView;
import com.elvalio.itelmobiledialer.data.AppDataCache;
import com.elvalio.itelmobiledialer.data.ContactNames;
import com.elvalio.itelmobiledialer.data.ProfilePhotos;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatTimeFormatter;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.CallTypeParser;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ChatHelperConstants;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ActivityTracker;
import com.elvalio.itelmobiledialer.ims.chatWindow.cache.CornerDrawableIds;
import com.elvalio.itelmobiledialer.ims.chatWindow.cache.HighlightManager;
import com.elvalio.itelmobiledialer.ims.chatWindow.cache.MessageSelection;
import com.elvalio.itelmobiledialer.ims.cleaner.burn.FireEffect;
import com.elvalio.itelmobiledialer.ims.mimeType.MimeDetector;
import com.elvalio.itelmobiledialer.ims.mimeType.MimeType;
import com.elvalio.itelmobiledialer.service.burn.BurnMessageHelper;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowActivity;
import com.elvalio.itelmobiledialer.util.SearchHighlighter;
import com.elvalio.itelmobiledialer.util.AppContextHolder;
import com.elvalio.itelmobiledialer.util.ImageUtil;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.DebugLogger;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.pbxdialer.R;

public class ChatMessageViewHolder extends RecyclerView.ViewHolder
{
    static DebugLogger chatLog;
    private static final DebugLogger burnerLog;
    private TextView dateView;
    private TextView nameView;
    public boolean showSender;
    private TextView messageView;
    private TextView timeView;
    private ImageView statusIcon;
    private RoundedImageView contactImage;
    private View overlay;
    public View rowView;
    public View contentView;
    private View editedIndicator;
    private View burnIndicator;
    private View quoteVideoIndicator;
    private View quoteView;
    private ImageView quoteFilePreview;
    private TextView quoteeNameView;
    private ImageView closeQuoteButton;
    private TextView quotedTextView;
    private TextView quotedNonTextView;
    public View fireAnimationHolder;
    public View fireSourceController;
    public View fireSource;
    private View messageBubble;
    
    static {
        ChatMessageViewHolder.chatLog = new DebugLogger("ChatWindow");
        burnerLog = new DebugLogger("Burner");
    }
    
    /**
     * Views are looked up once per holder and reused across binds. bind uses these fields without
     * null checks, so the inflated layout needs every id that bind touches.
     */
    public ChatMessageViewHolder(final View itemView) {
        super(itemView);
        this.dateView = (TextView)itemView.findViewById(R.id.tvDate);
        this.nameView = (TextView)itemView.findViewById(R.id.tvName);
        this.messageView = (TextView)itemView.findViewById(R.id.tvMessage);
        this.timeView = (TextView)itemView.findViewById(R.id.tvTime);
        this.statusIcon = (ImageView)itemView.findViewById(R.id.ivStatus);
        this.contactImage = (RoundedImageView)itemView.findViewById(R.id.ivContactImage);
        this.overlay = itemView.findViewById(R.id.overlay);
        this.rowView = itemView.findViewById(R.id.row);
        this.contentView = itemView.findViewById(R.id.content);
        this.editedIndicator = itemView.findViewById(R.id.ivEditedIndicator);
        this.burnIndicator = itemView.findViewById(R.id.ivBurnIndicator);
        this.quoteVideoIndicator = itemView.findViewById(R.id.ivQuotePreviewVideoIndicator);
        this.quoteView = itemView.findViewById(R.id.messageQuoteView);
        this.quoteFilePreview = (ImageView)itemView.findViewById(R.id.ivQuoteFilePreview);
        this.quoteeNameView = (TextView)itemView.findViewById(R.id.tvNameOfQuotee);
        this.closeQuoteButton = (ImageView)itemView.findViewById(R.id.ivCloseQuote);
        this.quotedTextView = (TextView)itemView.findViewById(R.id.tvQuotedTextMessage);
        this.quotedNonTextView = (TextView)itemView.findViewById(R.id.tvQuotedNonTextMessage);
        this.fireAnimationHolder = itemView.findViewById(R.id.fireAnimationHolder);
        this.fireSource = itemView.findViewById(R.id.fireSource);
        this.fireSourceController = itemView.findViewById(R.id.fireSourceController);
        this.messageBubble = itemView.findViewById(R.id.messageBubble);
    }
    
    public void bind(final ChatMessage msg) {
        // A null message returns early, so the row keeps whatever it showed for its previous
        // message.
        if (msg == null) {
            return;
        }
        // The date header needs showDate and also no displayTime. A message with a positive
        // displayTime never shows a date header, even when showDate is set.
        if (msg.displayTime <= 0L && msg.showDate) {
            this.dateView.setVisibility(View.VISIBLE);
            this.dateView.setText(ChatTimeFormatter.formatDate(msg.messageTime));
        }
        else {
            this.dateView.setVisibility(View.GONE);
        }
        // The sender name is shown only for message types 1 and 4, and only on the first message
        // of a sequence. Every other case hides it.
        if (msg.messageType == 1 || msg.messageType == 4) {
            if (msg.isFirstInSequence) {
                // The cached contact name wins. If it is empty, the raw number is passed through
                // DialerUtils.underscoreToAtSign instead.
                final String nameFromContacts = AppDataCache.contactNameCache.get(msg.number);
                String name;
                if (!TextUtils.isEmpty(nameFromContacts)) {
                    name = nameFromContacts;
                }
                else {
                    name = DialerUtils.underscoreToAtSign(msg.number);
                }
                this.nameView.setVisibility(View.VISIBLE);
                this.nameView.setText(name);
            }
            else {
                this.nameView.setVisibility(View.GONE);
            }
        }
        else {
            this.nameView.setVisibility(View.GONE);
        }
        String text = null;
        // Contact messages and empty content leave text null. Mime types not listed below also
        // leave it null, so the body view is hidden for them.
        if (!TextUtils.isEmpty(msg.content) && msg.mimeType != MimeType.Contact) {
            // SMS info messages carry the text and the recipient number
            if (msg.content.startsWith("_SMS_INFO_{{")) {
                // The part after the separator becomes text and the part before it becomes number.
                // For content "_SMS_INFO_{{A}:::{B}}", text is "B" and number is "A", and the
                // shown body is "B" plus a new line with the label followed by "A".
                text = msg.content.substring(msg.content.indexOf("}:::{"));
                text = text.replace("}:::{", "");
                text = text.replace("}}", "");
                String number = msg.content.substring(0, msg.content.indexOf("}:::{"));
                number = number.replace("_SMS_INFO_{{", "");
                number = number.replace("}:::{", "");
                // In a group chat with a known chat id, the group name replaces the parsed number
                // on the second line.
                if (ActivityTracker.isGroupChat && !TextUtils.isEmpty(ChatHelperConstants.currentChatId)) {
                    final String groupName = ContactNames.getGroupName(ChatHelperConstants.currentChatId);
                    text = text + "\n" + ResourceHelper.getString(R.string.sms_to_number) + ": " + groupName;
                }
                else {
                    text = text + "\n" + ResourceHelper.getString(R.string.sms_to_number) + ": " + number;
                }
            }
            else if (msg.mimeType == MimeType.Text || msg.mimeType == MimeType.System || msg.mimeType == MimeType.Link) {
                text = msg.content;
            }
            else if (msg.mimeType == MimeType.Image || msg.mimeType == MimeType.Video) {
                // Images and videos show only their caption, and location messages show text taken
                // from their content. If the result is empty, the body view is hidden below.
                text = CallTypeParser.getCaption(msg.content);
            }
            else if (msg.mimeType == MimeType.Location) {
                text = CallTypeParser.getLocationText(msg.content);
            }
        }
        if (TextUtils.isEmpty(text)) {
            this.messageView.setVisibility(View.GONE);
        }
        else {
            this.messageView.setVisibility(View.VISIBLE);
            // The search text the chat was opened with is highlighted in each message.
            ChatWindowActivity window = ChatWindowActivity.getActivity();
            // When no ChatWindowActivity is available, the text is shown without highlighting.
            this.messageView.setText(window == null ? text : SearchHighlighter.highlightMatches(text, window.messageFilter));
            // LinkMovementMethod makes links inside the text respond to taps.
            this.messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // These sizes are millimetres; large text is exactly twice the normal size.
        if (msg.largeText) {
            // The text size is set on every bind, so a recycled row never keeps the size of a
            // previous large-text message.
            this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_MM, 5.5f);
        }
        else {
            this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_MM, 2.75f);
        }
        this.statusIcon.setVisibility(View.VISIBLE);
        // Each of the three status codes picks its own drawable. Any other code hides the icon,
        // because it was made visible just above.
        if (msg.deliveryStatus == 200) {
            this.statusIcon.setImageResource(R.drawable.delivered);
        }
        else if (msg.deliveryStatus == 3210) {
            this.statusIcon.setImageResource(R.drawable.seen);
        }
        else if (msg.deliveryStatus == 100) {
            this.statusIcon.setImageResource(R.drawable.pending);
        }
        else {
            this.statusIcon.setVisibility(View.GONE);
        }
        // A positive displayTime takes precedence over messageTime for the time label. This
        // matches the date rule above.
        if (msg.displayTime > 0L) {
            this.timeView.setText(ChatTimeFormatter.formatDisplayTime(msg.displayTime));
        }
        else {
            this.timeView.setText(ChatTimeFormatter.formatTime(msg.messageTime));
        }
        if (msg.messageType == 1 || msg.messageType == 4) {
            if (msg.isFirstInSequence) {
                this.contactImage.setVisibility(View.VISIBLE);
                final String photoPath = ProfilePhotos.getPhotoPathByNumber(msg.number);
                // This reuses the name written to nameView earlier in this bind, so the name step
                // must run first. Both steps apply only to the same case: types 1 and 4, first in
                // sequence.
                ImageUtil.loadContactImage(photoPath, this.contactImage, this.nameView.getText().toString());
            }
            else {
                // INVISIBLE keeps the image's space, so later messages in a sequence stay indented
                // like the first. GONE, for the other types, removes the space.
                this.contactImage.setVisibility(View.INVISIBLE);
            }
        }
        else {
            this.contactImage.setVisibility(View.GONE);
        }
        // Listeners are replaced on every bind because the holder is reused. A stale listener
        // would act on the previously bound message.
        this.messageView.setOnLongClickListener(new ItemLongClickListener(this, msg));
        this.rowView.setOnLongClickListener(new RowLongClickListener(this, msg));
        this.quoteView.setOnLongClickListener(new QuoteLongClickListener(this, msg));
        this.quoteFilePreview.setOnLongClickListener(new QuotePreviewLongClickListener(this, msg));
        this.messageView.setOnClickListener(new ItemClickListener(this, msg));
        this.rowView.setOnClickListener(new RowClickListener(this, msg));
        this.contactImage.setOnClickListener(new ShowDetailsClickListener(this, msg));
        // A highlighted message always shows the overlay. Otherwise it is shown only in selection
        // mode and only for selected messages.
        if (HighlightManager.isHighlight(msg.highlightKey)) {
            this.overlay.setVisibility(View.VISIBLE);
        }
        else if (MessageSelection.hasSelection) {
            if (MessageSelection.isSelected(msg)) {
                this.overlay.setVisibility(View.VISIBLE);
            }
            else {
                this.overlay.setVisibility(View.INVISIBLE);
            }
        }
        else {
            this.overlay.setVisibility(View.INVISIBLE);
        }
        if (msg.editCount > 0) {
            this.editedIndicator.setVisibility(View.VISIBLE);
        }
        else {
            this.editedIndicator.setVisibility(View.GONE);
        }
        if (msg.burnTime > 0L) {
            this.burnIndicator.setVisibility(View.VISIBLE);
        }
        else {
            this.burnIndicator.setVisibility(View.GONE);
        }
        // The fire effect runs only for a burning message whose id is still pending. The else
        // branch hides the animation holder, which a recycled row may still show from an earlier
        // message.
        if (msg.burnTime > 0L && BurnMessageHelper.pendingMessages.containsKey(msg.messageId)) {
            FireEffect.start(this, new BurnExpiryCallback(this, msg));
        }
        else {
            this.fireAnimationHolder.setVisibility(View.GONE);
        }
        // The close button of the quote box is always hidden in a message row.
        this.closeQuoteButton.setVisibility(View.GONE);
        // TextUtils.isEmpty covers null, and the literal string "null" is also treated as no
        // quote.
        if (TextUtils.isEmpty(msg.quotedMessageId) || (msg.quotedMessageId != null && msg.quotedMessageId.equals("null"))) {
            this.quoteView.setVisibility(View.GONE);
        }
        else {
            this.quoteView.setVisibility(View.VISIBLE);
            // Text quotes show the quoted text. Every other mime type shows a caption, or the
            // type's label from MimeDetector when the caption is empty, and may show a thumbnail.
            if (msg.quotedMimeType == MimeType.Text) {
                this.quotedTextView.setVisibility(View.VISIBLE);
                this.quotedNonTextView.setVisibility(View.GONE);
                this.quoteVideoIndicator.setVisibility(View.GONE);
                this.quoteFilePreview.setVisibility(View.GONE);
                this.quotedTextView.setText(msg.quotedContent);
                this.quoteeNameView.setText(ContactNames.getDisplayName(msg.quotedSender));
            }
            else {
                this.quotedTextView.setVisibility(View.GONE);
                this.quotedNonTextView.setVisibility(View.VISIBLE);
                this.quoteVideoIndicator.setVisibility(View.GONE);
                this.quoteFilePreview.setVisibility(View.VISIBLE);
                this.quoteeNameView.setText(ContactNames.getDisplayName(msg.quotedSender));
                text = CallTypeParser.getCaption(msg.quotedContent);
                if (TextUtils.isEmpty(text)) {
                    text = MimeDetector.getLabel(msg.quotedMimeType);
                }
                this.quotedNonTextView.setText(text);
                if (msg.quotedMimeType == MimeType.Image || msg.quotedMimeType == MimeType.Video) {
                    final String imagePath = msg.quotedFilePath;
                    this.quoteFilePreview.setVisibility(View.VISIBLE);
                    this.quotedTextView.setVisibility(View.GONE);
                    // The thumbnail is a square, messageQuoteThumbSize pixels per side,
                    // centre-cropped from the quoted file. It falls back to ic_broken_file if
                    // loading fails.
                    final int size = ResourceHelper.getResources().getDimensionPixelSize(R.dimen.messageQuoteThumbSize);
                    com.bumptech.glide.Glide.with(AppContextHolder.getInstance().getContext()).load(imagePath).crossFade().override(size, size).centerCrop().error(R.drawable.ic_broken_file).into(this.quoteFilePreview);
                    if (msg.quotedMimeType == MimeType.Video) {
                        this.quoteVideoIndicator.setVisibility(View.VISIBLE);
                    }
                    else {
                        this.quoteVideoIndicator.setVisibility(View.GONE);
                    }
                }
                else if (msg.quotedMimeType == MimeType.Location) {
                    final int size = ResourceHelper.getResources().getDimensionPixelSize(R.dimen.messageQuoteThumbSize);
                    // Location quotes always show the fixed quote_map drawable, which is also used
                    // as the error image.
                    com.bumptech.glide.Glide.with(AppContextHolder.getInstance().getContext()).load(Integer.valueOf(R.drawable.quote_map)).centerCrop().crossFade().override(size, size).error(R.drawable.quote_map).into(this.quoteFilePreview);
                }
                else {
                    this.quoteFilePreview.setVisibility(View.GONE);
                }
            }
            // The quote click listeners are attached only here. When there is no quote, the quote
            // box is GONE and cannot be tapped.
            this.quoteView.setOnClickListener(new ReadMessageClickListener(this, msg));
            this.quoteFilePreview.setOnClickListener(new QuotePreviewClickListener(this, msg));
        }
        // Types 0, 5 and 3 use blue bubbles from CornerDrawableIds, and types 1 and 4 use white
        // ones. In both, only the first message of a sequence gets the cornered shape. Other types
        // leave the background unchanged.
        if (msg.messageType == 0 || msg.messageType == 5 || msg.messageType == 3) {
            if (msg.isFirstInSequence) {
                this.messageBubble.setBackgroundResource(CornerDrawableIds.getCorneredBlueId());
            }
            else {
                this.messageBubble.setBackgroundResource(CornerDrawableIds.getCornerlessBlueId());
            }
        }
        else if (msg.messageType == 1 || msg.messageType == 4) {
            if (msg.isFirstInSequence) {
                this.messageBubble.setBackgroundResource(R.drawable.cb_cornered_white);
            }
            else {
                this.messageBubble.setBackgroundResource(R.drawable.cb_cornerless_white);
            }
        }
    }
    
}
