/*
 * Binds a chat bubble that carries a shared vCard contact and wires its tap and long-press
 * handling. Outgoing file items hide the name, number and picture. For other messages the file is
 * parsed with ez-vcard; its first card supplies the name and numbers and decides which click
 * listener the bubble gets, and the picture comes from the first card that holds a photo. The
 * derived name, number and thumbnail are set on the ChatMessage, which is then stored back into
 * LargeChatMessageCache.messages at the bound position, so later binds of that position reuse
 * them. A missing file is only logged.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvalio.itelmobiledialer.customview.RoundedImageView;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.MessageTypeChecks;
import com.elvalio.itelmobiledialer.ims.chatWindow.cache.LargeChatMessageCache;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.vcard.VCardParser;
import com.elvalio.itelmobiledialer.util.AppContextHolder;
import com.elvalio.itelmobiledialer.util.DebugLogger;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.data.AppDataCache;
import com.elvalio.pbxdialer.R;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.io.File;
import java.util.List;

public final class ContactMessageViewHolder extends StatusMessageViewHolder {
    private View contactHolder;
    private RoundedImageView sharedContactImage;
    /**
     * Package-private because the contact click listeners read its visibility to decide whether a
     * tap does anything.
     */
    TextView contactNameView;
    private TextView contactNumberView;
    private static final DebugLogger LOG = new DebugLogger("ChatWindow");
    public ContactMessageViewHolder(View itemView) {
        super(itemView);
        contactHolder = itemView.findViewById(R.id.contactHolder);
        sharedContactImage = (RoundedImageView) itemView.findViewById(R.id.ivContactMessageContactImage);
        contactNameView = (TextView) itemView.findViewById(R.id.tvContactName);
        contactNumberView = (TextView) itemView.findViewById(R.id.tvContactNumber);
    }

    /**
     * position indexes LargeChatMessageCache.messages. Any exception here, such as a bad index, a
     * null entry or an unreadable file, is caught and printed, and the views keep what they
     * already showed.
     */
    public final void bindContact(ChatMessage chatMessage, int position) {
        super.bind(chatMessage);
        // Outgoing file items show no name, number or picture, and no click listeners are set for
        // them here.
        if (MessageTypeChecks.isOutgoingFileItem(chatMessage)) {
            contactNameView.setVisibility(View.GONE);
            contactNumberView.setVisibility(View.GONE);
            sharedContactImage.setVisibility(View.GONE);
        } else {
            try {

                File file = new File(chatMessage.filePath);
                if (file.exists()) {
                    // The file is parsed on every bind; the cache below only spares re-deriving
                    // the fields and the photo. Only the first card drives the text and the click
                    // handlers.
                    List<VCard> cards = Ezvcard.parse(file.toPath()).all();
                    if (cards.size() > 0) {
                        VCard firstCard = cards.get(0);

                        bindContactActions(file, firstCard, chatMessage.address, chatMessage);

                        // A null cachedName at this position means no name was stored yet, so it
                        // is read from the card; an empty name hides the view and stores nothing,
                        // so it is read again on the next bind.
                        if (LargeChatMessageCache.messages[position].cachedName == null) {
                            String name = VCardParser.getFormattedName(firstCard);
                            if (TextUtils.isEmpty(name)) {
                                contactNameView.setVisibility(View.GONE);
                            } else {
                                contactNameView.setVisibility(View.VISIBLE);
                                contactNameView.setText(name);
                                chatMessage.cachedName = name;
                                // The whole message object is put back at the position, so every
                                // cached field it carries travels together.
                                LargeChatMessageCache.messages[position] = chatMessage;
                            }
                        } else {
                            contactNameView.setVisibility(View.VISIBLE);
                            contactNameView.setText(LargeChatMessageCache.messages[position].cachedName);
                        }

                        // Number choice, for example: primary empty and secondary 555 shows and
                        // caches 555; primary 123 with secondary empty shows and caches 123; both
                        // present shows 123 and 555 on two lines without caching, so that case is
                        // worked out again on every bind.
                        if (LargeChatMessageCache.messages[position].cachedNumber == null) {
                            String primaryNumber = VCardParser.getPrimaryNumber(firstCard);
                            String secondaryNumber = VCardParser.getSecondaryNumber(firstCard);

                            if (TextUtils.isEmpty(primaryNumber)) {
                                if (TextUtils.isEmpty(secondaryNumber)) {
                                    contactNumberView.setVisibility(View.GONE);
                                } else {
                                    contactNumberView.setVisibility(View.VISIBLE);
                                    contactNumberView.setText(secondaryNumber);
                                    chatMessage.cachedNumber = secondaryNumber;
                                    LargeChatMessageCache.messages[position] = chatMessage;
                                }
                            } else {
                                contactNumberView.setVisibility(View.VISIBLE);
                                if (TextUtils.isEmpty(secondaryNumber)) {
                                    contactNumberView.setText(primaryNumber);
                                    chatMessage.cachedNumber = primaryNumber;
                                    LargeChatMessageCache.messages[position] = chatMessage;
                                } else {
                                    contactNumberView.setText(primaryNumber + "\n" + secondaryNumber);
                                }
                            }
                        } else {
                            contactNumberView.setVisibility(View.VISIBLE);
                            contactNumberView.setText(LargeChatMessageCache.messages[position].cachedNumber);
                        }
                        // A cached bitmap is set directly; otherwise the photo is searched across
                        // all parsed cards, not just the first.
                        if (LargeChatMessageCache.messages[position].thumbnail == null) {
                            loadContactAvatar(cards, chatMessage, position);
                        } else {
                            sharedContactImage.setVisibility(View.VISIBLE);
                            sharedContactImage.setImageBitmap(LargeChatMessageCache.messages[position].thumbnail);
                        }
                    }
                } else {
                    LOG.log("file not exists");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the tap handler. A number that normalizes to a key of AppDataCache.contactsByKey opens
     * that contact's chat, numbers without a match open the vCard file, and a card without numbers
     * gets the permission listener.
     */
    private void bindContactActions(File file, VCard firstCard, String address, final ChatMessage chatMessage) {
        String numbers = VCardParser.getPrimaryNumber(firstCard) + "\n" + VCardParser.getSecondaryNumber(firstCard);
        // With both numbers empty the string is just a newline, which trims to empty and selects
        // the last branch.
        if (!TextUtils.isEmpty(numbers.trim())) {
            // split drops trailing empty parts, so "123\n" gives one entry; a leading empty part,
            // as in "\n456", is skipped by the isEmpty check.
            String[] split = numbers.split("\n");

            boolean found = false;
            for (String number : split) {
                if (!TextUtils.isEmpty(number)) {
                    String requestKey = DialerUtils.normalizeDialedNumber(number);
                    // The primary number is tried before the secondary, and the first number found
                    // in the map wins and stops the loop.
                    if (AppDataCache.contactsByKey.containsKey(requestKey)) {
                        contactHolder.setOnClickListener(new ContactNumberClickListener(this, chatMessage, address, requestKey));
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                contactHolder.setOnClickListener(new ContactFileClickListener(this, chatMessage, address, file));
            }
        } else {
            contactHolder.setOnClickListener(new ContactPermissionClickListener(this, chatMessage, address, file));
        }

        // The long press is set in every case, so selection works whichever click listener was
        // chosen.
        contactHolder.setOnLongClickListener(new ContactLongClickListener(this, chatMessage));
    }

    /**
     * Takes the photo of the first card that has one, shows it through Glide and keeps a decoded
     * copy as the message's thumbnail.
     */
    private void loadContactAvatar(List<VCard> cards, ChatMessage chatMessage, int position) {
        LOG.log("cards size = " + cards.size());
        byte[] bytes = null;
        for (VCard card : cards) {
            byte[] photo = VCardParser.getPhoto(card);
            if (photo != null) {
                bytes = photo;
                break;
            }
        }

        // The image view is made visible whether or not a photo was found.
        sharedContactImage.setVisibility(View.VISIBLE);
        try {
            com.bumptech.glide.Glide.with(AppContextHolder.getInstance().getContext())
                    .load(bytes)
                    .asBitmap()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(R.drawable.pic_phonebook_no_image).into(sharedContactImage);
            // With no photo, bytes is null, the exception lands in the catch and thumbnail stays
            // null, so the next bind of this position calls this method again.
            chatMessage.thumbnail = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored back at the position whether or not a thumbnail was made.
        LargeChatMessageCache.messages[position] = chatMessage;
    }
}
