package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Shows the files picked in the gallery (extra KEY_FILE_PATH_LIST) one at a time, each with its
 * own caption, and sends or schedules them all with their captions.
 */
public class CaptionSetterActivity extends BaseActivity {
    final ArrayList<CaptionItem> captionItems = new ArrayList<>();
    int selectedPosition;
    private ImageView previewImage;
    private EditText captionInput;
    private CaptionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.caption_setter_activity);
        ArrayList<String> paths = getIntent().getStringArrayListExtra("KEY_FILE_PATH_LIST");
        if (paths == null || paths.isEmpty()) {
            finish();
            return;
        }
        for (String path : paths) {
            captionItems.add(new CaptionItem(path));
        }
        previewImage = (ImageView) findViewById(R.id.ivPreview);
        captionInput = (EditText) findViewById(R.id.etCaption);
        RecyclerView itemList = (RecyclerView) findViewById(R.id.rvItems);
        itemList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new CaptionAdapter(this);
        itemList.setAdapter(adapter);

        previewImage.setOnClickListener(new CaptionPreviewListener(this));
        findViewById(R.id.ivAddMore).setOnClickListener(new CaptionAddMoreListener(this));
        findViewById(R.id.ivSchedule).setOnClickListener(new CaptionScheduleListener(this));
        findViewById(R.id.fabSend).setOnClickListener(new CaptionSendAllListener(this));
        showSelectedItem();
    }

    /** Keeps the typed caption with the item on show. */
    void saveCurrentCaption() {
        captionItems.get(selectedPosition).caption = captionInput.getText().toString().trim();
    }

    /** Shows the item at selectedPosition with its caption and marks it in the strip. */
    void showSelectedItem() {
        CaptionItem item = captionItems.get(selectedPosition);
        Glide.with(this).load(new File(item.filePath)).asBitmap().fitCenter().into(previewImage);
        captionInput.setText(item.caption);
        adapter.notifyDataSetChanged();
    }

    /** True for a path whose name gives an image MIME type. */
    static boolean isImage(String filePath) {
        String type = URLConnection.guessContentTypeFromName(filePath);
        return type != null && type.startsWith("image/");
    }

    /** One picked file and its caption. */
    static final class CaptionItem {
        final String filePath;
        String caption = "";

        CaptionItem(String filePath) {
            this.filePath = filePath;
        }
    }

    /** The strip of picked files; tapping one shows it for captioning. */
    static final class CaptionAdapter extends RecyclerView.Adapter<CaptionAdapter.CaptionViewHolder> {
        final CaptionSetterActivity activity;

        CaptionAdapter(CaptionSetterActivity activity) {
            this.activity = activity;
        }

        @Override
        public CaptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CaptionViewHolder(this, LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.caption_item, parent, false));
        }

        @Override
        public void onBindViewHolder(CaptionViewHolder holder, int position) {
            Glide.with(activity).load(new File(activity.captionItems.get(position).filePath)).asBitmap()
                    .centerCrop().into(holder.thumbnail);
            holder.itemView.setBackgroundColor(position == activity.selectedPosition ? Color.WHITE : Color.TRANSPARENT);
            holder.itemView.setOnClickListener(new CaptionItemClickListener(holder, position));
        }

        @Override
        public int getItemCount() {
            return activity.captionItems.size();
        }

        static final class CaptionViewHolder extends RecyclerView.ViewHolder {
            final CaptionAdapter parent;
            final ImageView thumbnail;

            CaptionViewHolder(CaptionAdapter parent, View itemView) {
                super(itemView);
                this.parent = parent;
                thumbnail = (ImageView) itemView.findViewById(R.id.ivThumbnail);
            }
        }
    }
}
