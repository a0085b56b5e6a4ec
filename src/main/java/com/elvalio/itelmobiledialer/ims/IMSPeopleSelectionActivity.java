package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elvalio.itelmobiledialer.asyncloading.ImageCache;
import com.elvalio.itelmobiledialer.asyncloading.ProfileBitmapLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Picks people among the app's subscribers. "member_numbers" are the group's members: with
 * "edit_mode" only they are listed, otherwise everyone else. With "return_selected_number" a tap
 * returns the number ("selectednumber"); otherwise a tap ticks the row, and the tick stays when
 * the row is bound again.
 */
public class IMSPeopleSelectionActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    DataHelper database;
    ProfileBitmapLoader imageLoader;
    ArrayList<String> memberNumbers;
    boolean editMode;
    boolean returnSelectedNumber;
    EditText searchField;
    String searchKeyword;
    private PeopleSelectionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_people_selection);
        database = DataHelper.getInstance(this);
        String[] members = getIntent().getStringArrayExtra("member_numbers");
        memberNumbers = members == null ? null : new ArrayList<>(Arrays.asList(members));
        editMode = members != null && getIntent().getBooleanExtra("edit_mode", false);
        returnSelectedNumber = getIntent().getBooleanExtra("return_selected_number", false);
        searchField = findViewById(R.id.search_field);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // the loader reads the search text itself
                LoaderManager.getInstance(IMSPeopleSelectionActivity.this).restartLoader(0, null, IMSPeopleSelectionActivity.this);
            }
        });
        imageLoader = new ProfileBitmapLoader(this, (byte) 0);
        imageLoader.setLoadingImage(BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image));
        imageLoader.addImageCache(getSupportFragmentManager(), new ImageCache.ImageLoadRequest(this, ""));
        ListView list = findViewById(R.id.people_list);
        adapter = new PeopleSelectionAdapter(this);
        list.setAdapter(adapter);
        list.setOnScrollListener(new PeopleScrollListener(this));
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageLoader.closeCache();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new PeopleSelectionCursorLoader(this, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    static final class PeopleSelectionItem {
        String number;
        TextView nameView;
        ImageView photoView;
        CheckBox checkBox;
    }

    static final class PeopleSelectionAdapter extends CursorAdapter {
        final IMSPeopleSelectionActivity activity;
        /** The ticked numbers, so that a row bound again shows its tick. */
        final Set<String> ticked = new HashSet<>();

        PeopleSelectionAdapter(IMSPeopleSelectionActivity activity) {
            super(activity, null, false);
            this.activity = activity;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View row = LayoutInflater.from(context).inflate(R.layout.ims_contact_selection_row_temp, parent, false);
            PeopleSelectionItem item = new PeopleSelectionItem();
            item.nameView = row.findViewById(R.id.name);
            item.photoView = row.findViewById(R.id.portrait);
            item.checkBox = row.findViewById(R.id.checkBoxSelection);
            item.checkBox.setVisibility(activity.returnSelectedNumber ? View.GONE : View.VISIBLE);
            item.checkBox.setOnCheckedChangeListener((box, on) -> {
                if (on) {
                    ticked.add(item.number);
                } else {
                    ticked.remove(item.number);
                }
            });
            row.setTag(item);
            return row;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            PeopleSelectionItem item = (PeopleSelectionItem) view.getTag();
            item.number = cursor.getString(cursor.getColumnIndex("actual_pin"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            item.nameView.setText(name == null || name.length() == 0 ? item.number : name);
            item.checkBox.setChecked(ticked.contains(item.number));
            activity.imageLoader.loadImage(item.number, item.photoView, false);
            view.setOnClickListener(new PeopleSelectionItemClickListener(this, item));
        }
    }
}
