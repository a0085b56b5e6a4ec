/*
 * Binds media chat bubbles by filling one preview image according to the message's MimeType. GIFs,
 * stickers, images and videos go to their loaders, locations to a static map picture, location
 * requests to a fixed drawable, and documents to a letter tile of the file name. After the
 * preview, tap and long-press listeners are set. The preview or play icon is then dimmed while the
 * retry button or progress bar, made visible by the superclass bind, is showing.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.model.LatLng;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.CallTypeParser;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.media.FileNameFormatter;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.media.MediaThumbnailLoader;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.media.StickerLoader;
import com.elvalio.itelmobiledialer.ims.mimeType.MimeType;
import com.elvalio.itelmobiledialer.ims.tenor.tools.loader.GifLoader;
import com.elvalio.itelmobiledialer.ims.tenor.tools.params.GlideTaskParams;
import com.elvalio.itelmobiledialer.util.AppContextHolder;
import com.elvalio.pbxdialer.R;

public class MediaMessageViewHolder extends StatusMessageViewHolder {
    /** Base of the static map pictures of location messages (a setting; Google's by default). */
    public static String staticMapUrl = "https://maps.googleapis.com/maps/api/staticmap";
    private ImageView preview;
    /**
     * Looked up by the same ids as StatusMessageViewHolder's fields, so these read the visibility
     * its bind has just set.
     */
    private ProgressBar progressBar;
    private TextView progressText;
    private ImageView retryButton;
    private ImageView playButtonIcon;
    private boolean loaded = false;

    public MediaMessageViewHolder(View itemView) {
        super(itemView);
        preview = (ImageView) itemView.findViewById(R.id.ivPreview);
        progressBar = (ProgressBar) itemView.findViewById(R.id.pb);
        progressText = (TextView) itemView.findViewById(R.id.tvProgress);
        retryButton = (ImageView) itemView.findViewById(R.id.ivRetry);
        playButtonIcon = (ImageView) itemView.findViewById(R.id.ivPlayButton);
    }

    @Override
    public void bind(ChatMessage chatMessage) {
        // Must run first, because the retry and progress visibility tested at the end is decided
        // there.
        super.bind(chatMessage);
        if (chatMessage.mimeType == MimeType.GIF) {
            GlideTaskParams taskParams = new GlideTaskParams(preview,
                    CallTypeParser.parseUrl(chatMessage.content));
            GifLoader.load(AppContextHolder.getInstance().getContext(), taskParams);
        } else if (chatMessage.mimeType == MimeType.Sticker) {
            StickerLoader.loadSticker(chatMessage, preview);
        } else if (chatMessage.mimeType == MimeType.Image || chatMessage.mimeType == MimeType.Video) {
            MediaThumbnailLoader.loadThumbnail(chatMessage, preview);
        } else if (chatMessage.mimeType == MimeType.Location) {
            Uri uri = null;
            LatLng location = CallTypeParser.parseLocation(chatMessage.content);
            // Example: a location at 51.5, -0.12 yields
            // staticMapUrl?zoom=14&size=240x180&markers=size:mid|color:red|51.5,-0.12&sensor=false;
            // when parsing gives null, uri stays null.
            if (location != null) {
                //use google static map
                uri = Uri.parse(staticMapUrl + "?" +
                        "zoom=14&size=240x180&markers=size:mid|color:red|" + location.latitude + "," + location.longitude + "&sensor=false");
            }
            // SOURCE caches the downloaded picture, so the same map is not fetched again.
            com.bumptech.glide.Glide.with(AppContextHolder.getInstance().getContext()).load(uri).asBitmap().dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(preview);

        } else  if (chatMessage.mimeType == MimeType.LocationRequest){
            // A bundled drawable needs no disk cache.
            com.bumptech.glide.Glide.with(AppContextHolder.getInstance().getContext()).load(Integer.valueOf(R.drawable.ic_ask_location)).asBitmap().dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(preview);
        } else if (chatMessage.mimeType == MimeType.CallRejectSticker) {
            StickerLoader.loadCallRejectSticker(chatMessage, preview);
        } else if (chatMessage.mimeType == MimeType.Document) {
            // Width follows the bubble dimension and height is fixed at 128 px, so every document
            // tile has the same size.
            int w = AppContextHolder.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.imageWidthChatBubble);
            int h = 128;
            ViewGroup.LayoutParams layoutParams = preview.getLayoutParams();
            layoutParams.height = h;
            layoutParams.width = w;
            preview.setLayoutParams(layoutParams);

            com.elvalio.itelmobiledialer.wrappres.ContactImageLoader.LetterAvatar.ColorPalette color = com.elvalio.itelmobiledialer.wrappres.ContactImageLoader.LetterAvatar.ColorPalette.extendedPalette;
            String title = FileNameFormatter.extractName(chatMessage.content);
            // Draws the upper-cased name on a w by h rectangle in the palette color chosen for the
            // title.
            Drawable drawable = TextDrawable.builder().beginConfig().width(w).height(h).fontSize(48).endConfig().buildRect(title.toUpperCase(), color.colorFor(title));
            preview.setImageDrawable(drawable);
        }
        // New listeners on every bind keep a recycled holder acting on the message it now shows.
        preview.setOnClickListener(new MediaClickListener(this, chatMessage));
        preview.setOnLongClickListener(new MediaLongClickListener(this, chatMessage));

        // 0x99000000 is black at alpha 0x99 (153 of 255), laid over images and documents; videos
        // instead tint the play icon grey with MULTIPLY.
        if (retryButton.getVisibility() == View.VISIBLE ||
                progressBar.getVisibility() == View.VISIBLE) {
            if (chatMessage.mimeType == MimeType.Video) {
                playButtonIcon.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);
            } else if (chatMessage.mimeType == MimeType.Image || chatMessage.mimeType == MimeType.Document) {
                preview.setColorFilter(0x99000000);
            }
        } else {
            // Resetting the filters matters because a recycled holder may still carry the dimming
            // from an earlier message.
            if (chatMessage.mimeType == MimeType.Video) {
                playButtonIcon.setColorFilter(0);
            } else if (chatMessage.mimeType == MimeType.Image || chatMessage.mimeType == MimeType.Document) {
                preview.setColorFilter(0);
            }
        }
    }
}
