/*
 * RecyclerView adapter for the contact picker. It keeps a map from each chosen number to the id of
 * a chip view it adds to the activity's group_selected_person_layout strip, and it shows a
 * "selected/total" counter in group_number_text. Check-box and row clicks reach updateSelection,
 * and a chip's cross reaches removeSelectedView. Both keep the map, the chip strip and the counter
 * in step. The cursor arrives later through swapCursor, which the activity calls from its loader
 * callbacks. Rows are shown as checked by looking up their number in the map.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.customview.RoundedImageView;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The constructor reads views from the host activity, so the activity must have set its content
 * view before it creates the adapter.
 */
public final class ContactSelectAdapter extends RecyclerView.Adapter {

    private Activity hostActivity;
    /**
     * Cursor of contact rows with "subscribed_number" and "name" columns; it is null until the
     * first swapCursor.
     */
    Cursor cursor = null;
    /**
     * Total shown on the right of the counter; it is refreshed by swapCursor.
     */
    private int itemCount;
    private int visibleLimit = 5;

    /**
     * Maps a selected number to the generated id of its chip view; the number of entries is the
     * left side of the counter.
     */
    public HashMap<String, Integer> selectedNumbers = new HashMap<String, Integer>();
    /**
     * Holds the number of the row bound most recently.
     */
    String lastNumber = "";
    boolean multiSelect;
    boolean enabled;
    int selectedPosition = -1;
    ArrayList<String> contactNames = new ArrayList<>();
    boolean editable;
    HorizontalScrollView scrollView;
    TextView countText;

    public ContactSelectAdapter(Activity activity, ArrayList<String> selectedList, boolean multiSelect, boolean editable) {
        hostActivity = activity;
        this.editable = editable;
        // The cursor is still null here, so itemCount starts at 0 and the counter reads like "3/0"
        // until the first swapCursor.
        itemCount = cursor == null ? 0 : cursor.getCount();

        scrollView = (HorizontalScrollView) hostActivity.findViewById(R.id.group_scroll);
        countText = (TextView) hostActivity.findViewById(R.id.group_number_text);

        // Numbers passed in are preselected as chips. A chip gets its remove cross only when
        // editable is true.
        if (selectedList != null) {
            scrollView.setVisibility(View.VISIBLE);
            for (int i = 0; i < selectedList.size(); i++) {
                addSelectedView(selectedList.get(i), editable);
            }

            countText.setText(selectedNumbers.size() + "/" + itemCount);
        } else {
            countText.setText("0/" + itemCount);
        }

        this.multiSelect = multiSelect;
        this.enabled = enabled;
    }

    /**
     * Replaces the data cursor and refreshes the total. The selected count on the left of the
     * slash is kept, so "3/0" becomes "3/42" after a cursor with 42 rows.
     */
    public final void swapCursor(Cursor newCursor) {
        cursor = newCursor;

        itemCount = cursor == null ? 0 : cursor.getCount();
        notifyDataSetChanged();

        String[] numbers = countText.getText().toString().split("/");
        countText.setText(numbers[0] + "/" + itemCount);
    }

    /**
     * Adds or removes the chip for the row at position. The cursor must be set, and position must
     * be a valid row.
     */
    public final void updateSelection(int position, boolean isChecked) {

        // When editable is false, unchecking is ignored, so chips can be added but not removed
        // this way.
        if (!editable && !isChecked) {
            return;
        }

        if (selectedNumbers.size() == 0 && scrollView.getVisibility() == View.GONE) {
            scrollView.setVisibility(View.VISIBLE);
        }

        cursor.moveToPosition(position);
        String number = cursor.getString(cursor.getColumnIndex("subscribed_number"));

        // Rebinding the row lets onBindViewHolder set its check box from the map.
        notifyItemChanged(position);

        if (isChecked) {
            addSelectedView(number, editable);
        } else if (selectedNumbers != null && number != null && selectedNumbers.size() != 0) {
            // The stored key may differ from the cursor value. First the at-sign form is tried for
            // values that contain letters or spaces, then the normalized dialed form, which
            // matches the two forms onBindViewHolder checks.
            if (!selectedNumbers.containsKey(number) && number.matches(".*[a-z A-Z].*")) {
                number = DialerUtils.underscoreToAtSign(number);
            }
            if (!selectedNumbers.containsKey(number)) {
                number = DialerUtils.normalizeDialedNumber(number);
            }
            // The get unboxes to int, so one of the tried forms must already be a key when this
            // line runs.
            int id = selectedNumbers.get(number);
            RelativeLayout layout = (RelativeLayout) hostActivity.findViewById(id);
            LinearLayout mainLayout = (LinearLayout) hostActivity.findViewById(R.id.group_selected_person_layout);
            mainLayout.removeView(layout);

            selectedNumbers.remove(number);
        }

        TextView countText = (TextView) hostActivity.findViewById(R.id.group_number_text);
        // The counter shows the selected count against itemCount, for example "2/42".
        countText.setText(selectedNumbers.size() + "/" + itemCount);
    }

    /**
     * Builds a 60dp chip with a 45dp round photo and, when nonLeader is true, a 20dp remove cross
     * at the top right. It appends the chip to the strip and records number to chip id in
     * selectedNumbers.
     */
    private void addSelectedView(String number, boolean nonLeader) {
        Resources res = hostActivity.getResources();

        // The dp sizes are converted to pixels with the screen density, so chips keep the same
        // physical size on all screens.
        int imageDimValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, res.getDisplayMetrics());
        int imageLayoutDimValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, res.getDisplayMetrics());
        int layoutDimValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, res.getDisplayMetrics());
        int crossTopMarginValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, res.getDisplayMetrics());
        int crossDimValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, res.getDisplayMetrics());
        int spaceMarginValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics());

        // Creating main layout
        RelativeLayout layout = new RelativeLayout(hostActivity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutDimValue, layoutDimValue);
        layout.setLayoutParams(params);

        RoundedImageView personImage = new RoundedImageView(hostActivity);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(imageDimValue, imageDimValue);
        params2.setMargins(0, spaceMarginValue, 0, 0);
        personImage.setLayoutParams(params2);

        // A missing picture falls back to the stock person icon below.
        Bitmap bitmap = ProfileManager.loadProfilePicture(hostActivity, number, 96, 96);

        if (bitmap != null) {
            RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(hostActivity.getResources(), bitmap);
            // A radius of half the larger side makes the image round; a 96x96 bitmap gets a radius
            // of 48.
            bitmapDrawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);
            personImage.setImageDrawable(bitmapDrawable);
        } else {
            personImage.setImageResource(R.drawable.person_icon);
        }

        layout.addView(personImage);

        if (nonLeader) {
            ImageView removeImage = new ImageView(hostActivity);
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(crossDimValue, crossDimValue);
            params3.setMargins(0, crossTopMarginValue, spaceMarginValue, 0);
            params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            removeImage.setLayoutParams(params3);
            removeImage.setImageResource(R.drawable.cross_icon);
            removeImage.setClickable(true);
            // The cross's listener reads the id of the cross's parent, which is this chip layout,
            // so the cross must stay a direct child of it.
            removeImage.setOnClickListener(new RemoveClickListener(this));

            layout.addView(removeImage);
        }

        int id = -1;
        // View.generateViewId exists only from API 17. Older devices use IdGenerator's own
        // counter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            id = View.generateViewId();
        } else {
            id = IdGenerator.nextId();
        }

        layout.setId(id);
        LinearLayout mainLayout = (LinearLayout) hostActivity.findViewById(R.id.group_selected_person_layout);
        mainLayout.addView(layout);

        // The id stored here is what updateSelection and removeSelectedView later pass to
        // findViewById to remove the chip.
        selectedNumbers.put(number, id);

        // The handler is created on first use and reused. Posting delays the scroll until after
        // the current UI work, so the strip can include the new chip.
        if (scrollHandler == null) {
            scrollHandler = new Handler();
        }
        scrollHandler.post(new ScrollToEndRunnable(this));
    }

    Handler scrollHandler;

    /**
     * Removes the chip with the given view id and its map entry. The number is found by searching
     * the map for that id.
     */
    public final void removeSelectedView(int id) {

        String number = "";
        for (Map.Entry<String, Integer> entry : selectedNumbers.entrySet()) {
            // The Integer value is unboxed, so this compares values and not object identity.
            if (entry.getValue() == id) {
                number = entry.getKey();
                break;
            }
        }

        // If no entry holds this id, number stays "" and the remove below changes nothing in the
        // map.
        RelativeLayout layout = (RelativeLayout) hostActivity.findViewById(id);
        LinearLayout mainLayout = (LinearLayout) hostActivity.findViewById(R.id.group_selected_person_layout);
        mainLayout.removeView(layout);

        selectedNumbers.remove(number);

        // All rows are rebound so that the removed number's check box is cleared.
        notifyDataSetChanged();

        TextView countText = (TextView) hostActivity.findViewById(R.id.group_number_text);
        countText.setText(selectedNumbers.size() + "/" + itemCount);
    }

    @Override
    public final int getItemCount() {
        // The count is read from the cursor directly and not from itemCount; both are 0 while the
        // cursor is null.
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflate layout
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_add_contacts_row, parent, false);

        // Return a new holder instance
        ContactViewHolder viewHolder = new ContactViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactViewHolder contactViewHolder = (ContactViewHolder) holder;

        // Each bind moves the shared cursor, so the cursor's position is only meaningful right
        // after this call.
        cursor.moveToPosition(position);
        String number = cursor.getString(cursor.getColumnIndex("subscribed_number"));
        lastNumber = number;
        contactViewHolder.number = number;
        String personName = cursor.getString(cursor.getColumnIndex("name"));
        Log.v("CreateGroupAdapter", "name: " + lastNumber + " name: " + personName);
        // Rows without a name show the number in its at-sign form instead.
        if (personName == null || personName.length() == 0) {
            personName = DialerUtils.underscoreToAtSign(lastNumber);
        }
        contactViewHolder.nameText.setText(personName);

        // Values containing letters or spaces are shown in at-sign form, and that form is then
        // used for the picture and selection lookups.
        if (number.matches(".*[a-z A-Z].*")) {
            number = DialerUtils.underscoreToAtSign(number);
        }
        contactViewHolder.numberText.setText(number);

        // Pictures are looked up by the normalized form of the number, at 96x96.
        Bitmap bitmap = ProfileManager.loadProfilePicture(hostActivity, DialerUtils.normalizeDialedNumber(number), 96, 96);

        if (bitmap != null) {
            RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(hostActivity.getResources(), bitmap);
            bitmapDrawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);
            contactViewHolder.photoView.setImageDrawable(bitmapDrawable);
        } else {
            contactViewHolder.photoView.setImageResource(R.drawable.person_icon);
        }

        // A row is checked if either the shown form or the normalized form is a key, which matches
        // the forms updateSelection tries when removing.
        if (selectedNumbers.containsKey(number) || selectedNumbers.containsKey(DialerUtils.normalizeDialedNumber(number))) {
            contactViewHolder.checkBox.setChecked(true);
        } else {
            contactViewHolder.checkBox.setChecked(false);
        }
    }

    /**
     * Holds one row's views. The check box and the whole row each get a click listener that is
     * given this holder and the enclosing adapter.
     */
    public final class ContactViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView numberText;
        public ImageView photoView;
        public AppCompatCheckBox checkBox;
        public RelativeLayout rowLayout;
        /**
         * Set on every bind to the row's raw "subscribed_number" value.
         */
        String number = "";

        public ContactViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.group_person_name);
            numberText = (TextView) itemView.findViewById(R.id.group_mobile_no);
            photoView = (ImageView) itemView.findViewById(R.id.group_person_image);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.group_check_box);
            checkBox.setOnClickListener(new ContactCheckClickListener(this, ContactSelectAdapter.this));

            rowLayout = (RelativeLayout) itemView.findViewById(R.id.group_row_layout);
            rowLayout.setOnClickListener(new ContactRowClickListener(this, ContactSelectAdapter.this));
        }

    }
}
