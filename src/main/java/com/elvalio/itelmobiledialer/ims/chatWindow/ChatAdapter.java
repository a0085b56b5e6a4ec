/*
 * RecyclerView adapter that shows chat messages read from a Cursor, with an optional single header
 * row at the top. getItemViewType looks up the message for a position through one of two caches,
 * chosen by AdapterType, and maps its status and contentType to a view type number.
 * onCreateViewHolder turns that number into a bubble layout and holder class. onBindViewHolder
 * removes the header offset, fetches the message again and hands it to the matching holder.
 * changeCursor swaps the data source, clears the caches and redraws every row.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.ims.chatWindow.cache.ChatMessageCache;
import com.elvalio.itelmobiledialer.ims.chatWindow.cache.LargeChatMessageCache;
import com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders.AudioMessageViewHolder;
import com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders.CallMessageViewHolder;
import com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders.ContactMessageViewHolder;
import com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders.DateTimeViewHolder;
import com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders.PlaceholderViewHolder;
import com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders.EmptyViewHolder;
import com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders.MapMessageViewHolder;
import com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders.MediaMessageViewHolder;
import com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders.VideoMessageViewHolder;
import com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders.ChatMessageViewHolder;
import com.elvalio.itelmobiledialer.util.DebugLogger;
import com.elvalio.pbxdialer.R;

public final class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private DebugLogger logger = new DebugLogger("ChatWindow");
    /**
     * Null until changeCursor is called; the counting and type methods treat null like an empty
     * cursor.
     */
    private Cursor cursor = null;
    /**
     * Either 0 or 1, fixed at construction; every adapter position is shifted by it to get the
     * cursor row, so with a header, position 3 reads row 2.
     */
    private int headerCount;
    private AdapterType adapterType;

    /**
     * addHeader reserves position 0 for a header row of view type 18; adt picks which cache serves
     * message lookups.
     */
    ChatAdapter(boolean addHeader, AdapterType adt) {

        if (addHeader)
            headerCount = 1;
        else
            headerCount = 0;
        adapterType = adt;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // Each number must match one returned by getItemViewType; one holder class serves both
            // the sent and the received layout of a kind.
            switch (viewType) {
                case 8:
                    return new MapMessageViewHolder(inflater.inflate(R.layout.location_bubble_sent, parent, false));
                case 12:
                    return new ChatMessageViewHolder(inflater.inflate(R.layout.text_bubble_sent, parent, false));
                case 13:
                    return new ContactMessageViewHolder(inflater.inflate(R.layout.contact_bubble_sent, parent, false));
                case 14:
                    return new MediaMessageViewHolder(inflater.inflate(R.layout.media_bubble_sent, parent, false));
                case 15:
                    return new AudioMessageViewHolder(inflater.inflate(R.layout.audio_bubble_sent, parent, false));
                case 16:
                    return new DateTimeViewHolder(inflater.inflate(R.layout.system_message_bubble, parent, false));
                case 17:
                    return new PlaceholderViewHolder(inflater.inflate(R.layout.empty_message_bubble, parent, false));
                case 18:
                    return new EmptyViewHolder(inflater.inflate(R.layout.end_to_end_bubble, parent, false));
                case 19:
                    return new CallMessageViewHolder(inflater.inflate(R.layout.missed_call_bubble, parent, false));
                case 20:
                    return new VideoMessageViewHolder(inflater.inflate(R.layout.image_video_bubble_received, parent, false));
                case 25:
                    return new MediaMessageViewHolder(inflater.inflate(R.layout.sticker_gif_bubble_received, parent, false));
                case 52:
                    return new ChatMessageViewHolder(inflater.inflate(R.layout.text_bubble_received, parent, false));
                case 53:
                    return new ContactMessageViewHolder(inflater.inflate(R.layout.contact_bubble_received, parent, false));
                case 54:
                    return new MediaMessageViewHolder(inflater.inflate(R.layout.media_bubble_received, parent, false));
                case 55:
                    return new AudioMessageViewHolder(inflater.inflate(R.layout.audio_bubble_received, parent, false));
                case 58:
                    return new MapMessageViewHolder(inflater.inflate(R.layout.location_bubble_received, parent, false));
                case 60:
                    return new VideoMessageViewHolder(inflater.inflate(R.layout.image_video_bubble_sent, parent, false));
                case 65:
                    return new MediaMessageViewHolder(inflater.inflate(R.layout.sticker_gif_bubble_sent, parent, false));
            }
        } catch (Exception e) {
            logger.log(e);
            e.printStackTrace();
        }
        // Reached for an unlisted view type or when inflation throws; the exception is logged and
        // printed, then null is returned instead of a holder.
        return null;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

        // The header has no message behind it, so it returns before any lookup; position 0 would
        // otherwise map to row -1.
        if (holder instanceof EmptyViewHolder)
            return;

        // Converts the adapter position to a cursor row, e.g. with a header, position 1 is row 0.
        int newPos = pos - headerCount;

        ChatMessage cmsg;
        // Uses the same cache as getItemViewType, so the bound message is the one its view type
        // was chosen for.
        if (adapterType == AdapterType.REGULAR)
            cmsg = LargeChatMessageCache.getMessage(newPos, cursor);
        else
            cmsg = ChatMessageCache.getMessage(newPos, cursor);

        // Checks run in this order and each returns after binding, so a holder matching several
        // types is bound only by the first match.
        if (holder instanceof VideoMessageViewHolder) {
            VideoMessageViewHolder vh = (VideoMessageViewHolder) holder;
            vh.bind(cmsg);
            return;
        }
        if (holder instanceof MediaMessageViewHolder) {
            MediaMessageViewHolder vh = (MediaMessageViewHolder) holder;
            vh.bind(cmsg);
            return;
        }
        if (holder instanceof AudioMessageViewHolder) {
            AudioMessageViewHolder vh = (AudioMessageViewHolder) holder;
            vh.bind(cmsg);
            return;
        }
        if (holder instanceof ContactMessageViewHolder) {
            ContactMessageViewHolder vh = (ContactMessageViewHolder) holder;
            // Contact bubbles also receive the cursor row, not the adapter position.
            vh.bindContact(cmsg, newPos);
            return;
        }
        if (holder instanceof CallMessageViewHolder) {
            CallMessageViewHolder vh = (CallMessageViewHolder) holder;
            vh.bind(cmsg);
            return;
        }
        if (holder instanceof DateTimeViewHolder) {
            DateTimeViewHolder vh = (DateTimeViewHolder) holder;
            vh.bind(cmsg);
            return;
        }
        if (holder instanceof MapMessageViewHolder) {
            MapMessageViewHolder mapHolder = (MapMessageViewHolder) holder;
            mapHolder.bind(cmsg);
            return;
        }
        // Text, Link and Dummy messages end here; a holder matching none of the checks is left
        // unbound.
        if (holder instanceof ChatMessageViewHolder) {
            ChatMessageViewHolder vh = (ChatMessageViewHolder) holder;
            vh.bind(cmsg);
        }
    }

    @Override
    public final int getItemCount() {

        // Without a header, an empty or missing cursor still yields one row so the type 17
        // placeholder can show; 0 rows gives 1, 5 rows gives 5.
        if (headerCount == 0) {
            if (cursor == null || 0 == cursor.getCount())
                return 1;
            return cursor.getCount();
        }

        // With a header, a missing or closed cursor leaves only the header; otherwise 5 rows gives
        // 6.
        if (cursor == null || cursor.isClosed())
            return headerCount;

        return headerCount + cursor.getCount();
    }

    @Override
    public final int getItemViewType(int pos) {

        // The header always sits at position 0 and uses type 18.
        if (headerCount == 1 && pos == 0)
            return 18;

        // Matches the single row getItemCount reports for an empty cursor without a header.
        if (headerCount == 0 && (cursor == null || cursor.getCount() == 0))
            return 17;

        ChatMessage message = null;
        if (adapterType == AdapterType.REGULAR)
            message = LargeChatMessageCache.getMessage(pos - headerCount, cursor);
        else
            message = ChatMessageCache.getMessage(pos - headerCount, cursor);

        // A position the cache cannot resolve falls back to the placeholder type instead of
        // failing.
        if (message == null)
            return 17;

        // status 1 and 4 use the received bubble layouts
        if (message.status == 1 || message.status == 4) {
            // Example: a status 1 Image maps to 20, which onCreateViewHolder inflates as
            // image_video_bubble_received with a VideoMessageViewHolder.
            switch (message.contentType) {
                case Text:
                case Link:
                case Dummy:
                    return 52;
                case Audio:
                    return 55;
                case Call:
                    return 19;
                case Contact:
                    return 53;
                case Document:
                case LocationRequest:
                    return 54;
                case GIF:
                case Sticker:
                case CallRejectSticker:
                    return 25;
                case Image:
                case Video:
                    return 20;
                case Location:
                    return 58;
                case System:
                    return 16;
            }
            // Content types with no case here fall back to placeholder type 17.
            return 17;
        } else {
            // Every other status uses the sent layouts; Call and System give the same types, 19
            // and 16, as in the received branch.
            switch (message.contentType) {
                case Text:
                case Link:
                case Dummy:
                    return 12;
                case Audio:
                    return 15;
                case Call:
                    return 19;
                case Contact:
                    return 13;
                case Document:
                case LocationRequest:
                    return 14;
                case GIF:
                case Sticker:
                case CallRejectSticker:
                    return 65;
                case Image:
                case Video:
                    return 60;
                case Location:
                    return 8;
                case System:
                    return 16;
            }
            return 17;
        }
    }

    public final void changeCursor(Cursor cursor) {
        logger.log(cursor);
        // All three caches are emptied before the new cursor is stored, so no entry built from the
        // previous cursor survives into lookups against the new one.
        LargeChatMessageCache.clear();
        ChatMessageCache.clear();
        ChatMessage.MessageCache.clear();
        this.cursor = cursor;
        // Counts and positions may all change, so every row is rebound rather than updating single
        // items.
        notifyDataSetChanged();
    }

    /**
     * REGULAR reads messages through LargeChatMessageCache; FUTURE reads them through
     * ChatMessageCache.
     */
    enum AdapterType {REGULAR, FUTURE}
}
