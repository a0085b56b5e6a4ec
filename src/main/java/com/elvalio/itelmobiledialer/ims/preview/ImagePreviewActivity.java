package com.elvalio.itelmobiledialer.ims.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

import java.io.File;

/**
 * Shows one local image full screen; a file not (yet) on the device closes the screen with a note.
 */
public class ImagePreviewActivity extends BaseActivity {
    static final String KEY_FILE_PATH = "KEY_FILE_PATH";

    public static void start(Context context, String path) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(KEY_FILE_PATH, path);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialerUtils.setupStatusBar(this);
        setContentView(R.layout.image_preview_activity);
        String path = getIntent().getStringExtra(KEY_FILE_PATH);
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            ToastUtil.showToast(ResourceHelper.getString(R.string.please_wait_attachment_is_downloading));
            finish();
            return;
        }
        ImageView previewImage = (ImageView) findViewById(R.id.ivPreview);
        Glide.with(this).load(new File(path)).fitCenter().into(previewImage);
        findViewById(R.id.ivClose).setOnClickListener(new ImagePreviewCloseListener(this));
    }
}
