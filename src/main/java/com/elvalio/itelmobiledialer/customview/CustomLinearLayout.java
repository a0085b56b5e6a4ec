/*
 * Fills a vertical letter index with one TextView per shown letter. buildSideIndex turns a sorted
 * name list into letter groups. populateSideIndex stores those groups and fills the layout with
 * labels once it has a height, and onSizeChanged rebuilds from the stored groups, so a list given
 * before layout appears after it.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.pbxdialer.R;

import java.util.ArrayList;

public class CustomLinearLayout extends LinearLayout {
    private volatile int measuredWidth = 0;
    private volatile int measuredHeight = 0;
    private Handler handler = null;
    private ArrayList<Object[]> sideIndexItems = new ArrayList<Object[]>();

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet set) {
        super(context, set);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        // Rebuilds from the last stored list so a resize reflects the new height.
        populateSideIndex(sideIndexItems);
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
    }

    public final void populateSideIndex(ArrayList<Object[]> _indexItems) {
        Log.v("In method", "Load Side Index");
        int height = this.getHeight();
        Log.d("Side Index Height", String.valueOf(height));
        // Before layout the height is 0, so nothing is built yet; the new list is stored so a
        // later resize builds from it.
        sideIndexItems = _indexItems;
        if (height <= 0) {
            return;
        }

        this.removeAllViews();
        Log.d("Index List Size", "" + sideIndexItems.size());

        int indexListSize = _indexItems.size();
        Log.d("Index List Size", "Index List Size : " + indexListSize);
        if (indexListSize > 0) {
            // Each label gets about 20 pixels, so a height of 300 allows 15.
            int indexMaxSize = this.getHeight() / 20;

            // Halve the number of shown letters until they fit the available height
            int tmpIndexListSize = indexListSize;
            while (tmpIndexListSize > indexMaxSize) {
                tmpIndexListSize = tmpIndexListSize / 2;
            }

            if (tmpIndexListSize <= 0)
                return;

            // With 26 groups and 15 allowed, halving gives 13 and delta 26 / 13 = 2, so i runs 1,
            // 3, ..., 25 and every second group is shown. The division is on ints, so an uneven
            // ratio rounds down before stepping.
            double delta = indexListSize / tmpIndexListSize;
            for (double i = 1; i <= indexListSize; i = i + delta) {
                Object[] indexItem = _indexItems.get(((int) i) - 1);
                String indexItemString = indexItem[0].toString();

                TextView tmpTV = new TextView(getContext());
                tmpTV.setText(indexItemString);
                tmpTV.setGravity(Gravity.CENTER);
                tmpTV.setTextSize(12);
                tmpTV.setTextColor(getResources().getColor(R.color.sidebar_text_color));
                // Equal weight spreads the labels evenly over the full height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
                tmpTV.setLayoutParams(params);
                addView(tmpTV);
            }
        }
    }

    /**
     * Each group is {uppercase letter, first index, last index}, with first letters compared
     * case-insensitively. For Anna, Bob, Bill: a dummy group for the empty starting letter is
     * added at Anna, then {A, 0, 0} at Bob, and {B, 1, 2} after the loop, and the dummy is removed
     * at the end. An empty list yields an empty result.
     */
    public static ArrayList<Object[]> buildSideIndex(ArrayList<String> _oNameList) {
        ArrayList<Object[]> sideIndexList = new ArrayList<Object[]>();
        String prevLetter = "";
        int startIndex = 0;
        for (int i = 0; i < _oNameList.size(); i++) {
            String o = _oNameList.get(i);
            String curLetter = o.substring(0, 1);

            if (!curLetter.equalsIgnoreCase(prevLetter)) {
                // startIndex holds one past the group's first index, hence the - 1.
                sideIndexList.add(new Object[]{prevLetter.toUpperCase(), startIndex - 1, i - 1});
                startIndex = i + 1;
                prevLetter = curLetter;
            }
        }

        sideIndexList.add(new Object[]{prevLetter.toUpperCase(), startIndex - 1, _oNameList.size() - 1});
        if (sideIndexList.size() > 0) {
            sideIndexList.remove(0);
        }
        return sideIndexList;
    }
}
