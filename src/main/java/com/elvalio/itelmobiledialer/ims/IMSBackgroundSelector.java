package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

/**
 * Chat wallpaper picker. It shows the backgrounds a chat can have; tapping one stores it for the
 * chat given in the "_id" extra (under the key the chat window reads) and closes the screen.
 */
public class IMSBackgroundSelector extends BaseActivity {
    // The chat window reads the chosen background under the number plus this suffix.
    String backgroundKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ims_background_selector);
        backgroundKey = getIntent().getStringExtra("_id") + "010101010";

        GridView grid = (GridView) findViewById(R.id.gvBackgrounds);
        grid.setAdapter(new BackgroundOption(this));
        findViewById(R.id.ivCloseBackgroundSelector).setOnClickListener(new BackgroundSelectorCloseListener(this));
    }

    /**
     * The backgrounds on offer, one tile each; bg2 comes first as it is the default.
     */
    static final class BackgroundOption extends BaseAdapter {
        private static final int[] BACKGROUNDS = {R.drawable.bg2, R.drawable.background, R.drawable.splash_bg};
        final IMSBackgroundSelector selector;

        BackgroundOption(IMSBackgroundSelector selector) {
            this.selector = selector;
        }

        final int getBackgroundResource(int position) {
            return BACKGROUNDS[position];
        }

        @Override
        public final int getCount() {
            return BACKGROUNDS.length;
        }

        @Override
        public final Object getItem(int position) {
            return BACKGROUNDS[position];
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ImageView tile = (ImageView) convertView;
            if (tile == null) {
                tile = new ImageView(selector);
                int height = selector.getResources().getDimensionPixelSize(R.dimen.imageWidthChatBubble);
                tile.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                tile.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            tile.setImageResource(getBackgroundResource(position));
            tile.setOnClickListener(new BackgroundSelectorSaveListener(this, position));
            return tile;
        }
    }
}
