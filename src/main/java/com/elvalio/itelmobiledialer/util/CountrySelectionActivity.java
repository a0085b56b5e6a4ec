package com.elvalio.itelmobiledialer.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Country picker: a searchable list of the countries in CountryCodes with a letter index at the
 * side. Picking a row returns its dialing code ("+880") as the "CountryCode" extra with RESULT_OK.
 */
public class CountrySelectionActivity extends Activity {
    static boolean firstDraw = true;
    static float touchX;
    static float touchY;

    ListView countryList;
    EditText searchField;
    CustomLinearLayout sideIndex;
    TextView indexPreview;
    GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_selection);
        countryList = (ListView) findViewById(R.id.country_list);
        searchField = (EditText) findViewById(R.id.country_search);
        sideIndex = (CustomLinearLayout) findViewById(R.id.country_side_index);
        indexPreview = (TextView) findViewById(R.id.country_index_preview);

        ArrayList<Integer> flags = new ArrayList<Integer>();
        for (int flag : CountryCodes.flags) {
            flags.add(flag);
        }
        countryList.setAdapter(new CountryAdapter(new ArrayList<String>(Arrays.asList(CountryCodes.countryNames)),
                flags, new ArrayList<String>(Arrays.asList(CountryCodes.codes))));
        countryList.setOnItemClickListener(new ItemClickListener(this));
        searchField.addTextChangedListener(new SearchTextWatcher(this));

        // The detector claims the touch from ACTION_DOWN on, so the side index keeps getting moves.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
        sideIndex.setOnTouchListener(new TouchListener(this));
        firstDraw = true;
        sideIndex.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));
    }

    /** Shows the letter under the finger on the side index and scrolls to its first country. */
    void updateIndexPreview() {
        ArrayList<Object[]> items = CustomLinearLayout.buildSideIndex(
                new ArrayList<String>(Arrays.asList(CountryCodes.countryNames)));
        int height = sideIndex.getHeight();
        if (items.isEmpty() || height <= 0) {
            return;
        }
        int index = (int) (touchY / height * items.size());
        index = Math.max(0, Math.min(items.size() - 1, index));
        Object[] item = items.get(index);
        indexPreview.setText(item[0].toString());
        indexPreview.setVisibility(View.VISIBLE);
        countryList.setSelection((Integer) item[1]);
    }

    /** Rows of parallel name / flag / code lists; an item is the country's dialing code. */
    final class CountryAdapter extends BaseAdapter {
        final ArrayList<String> names;
        final ArrayList<Integer> flags;
        final ArrayList<String> codes;

        CountryAdapter(ArrayList<String> names, ArrayList<Integer> flags, ArrayList<String> codes) {
            this.names = names;
            this.flags = flags;
            this.codes = codes;
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return codes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(CountrySelectionActivity.this).inflate(R.layout.country_row, parent, false);
            }
            ((ImageView) row.findViewById(R.id.country_row_flag)).setImageResource(flags.get(position));
            ((TextView) row.findViewById(R.id.country_row_name)).setText(names.get(position));
            ((TextView) row.findViewById(R.id.country_row_code)).setText(codes.get(position));
            return row;
        }
    }
}
