/*
 * Shows a full-screen preview of a GIF or sticker whose URL arrives in the launching intent, with
 * a floating back button that closes the screen. The GIF key is checked first, so if both keys are
 * present the GIF is shown. An empty or missing URL under the chosen key closes the screen at
 * once. If neither key is present, the screen stays open with an empty image.
 */
package com.elvalio.itelmobiledialer.ims.preview;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.elvalio.itelmobiledialer.ims.tenor.tools.GlideLoader;
import com.elvalio.itelmobiledialer.ims.tenor.tools.params.GlideTaskParams;
import com.elvalio.itelmobiledialer.util.AppContextHolder;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.pbxdialer.R;

public class GifAndStickerPreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DialerUtils.setupStatusBar(this);
        setContentView(R.layout.gif_preview_acivity_layout);

        ImageView previewImage = findViewById(R.id.ivPreview);
        FloatingActionButton fabBack = findViewById(R.id.fabBack);
        fabBack.setOnClickListener(new GifPreviewCloseListener(GifAndStickerPreviewActivity.this));
        if (getIntent().hasExtra("KEY_GIF_URL")) {
            String imageUrl = getIntent().getStringExtra("KEY_GIF_URL");
            // TextUtils.isEmpty is true for both null and "", so either value finishes the
            // activity, and the return stops the load below.
            if (TextUtils.isEmpty(imageUrl)) {
                finish();
                return;
            }
            // GIF loading goes through GlideLoader with a parameter object, rather than through a
            // direct Glide call.
            GlideTaskParams paramsCloud = new GlideTaskParams<>(previewImage, imageUrl);
            GlideLoader.load(AppContextHolder.getInstance().getContext(), paramsCloud);
        } else if(getIntent().hasExtra("KEY_STICKER_URL")) {
            String imageUrl = getIntent().getStringExtra("KEY_STICKER_URL");
            if (TextUtils.isEmpty(imageUrl)) {
                finish();
                return;
            }
            // Stickers are decoded as a still bitmap, center-cropped and shown without a fade, and
            // the original downloaded data is kept in the disk cache.
            Glide.with(AppContextHolder.getInstance().getContext())
                    .load(imageUrl)
                    .asBitmap()
                    .centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(previewImage);
        }
    }
}
