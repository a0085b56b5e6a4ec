/*
 * Drives a contact picker for building a group. Each cursor row becomes a checkable list row, and
 * each selected contact also gets a small photo tile with a cross icon in a horizontal strip that
 * belongs to the hosting activity. Selection lives in selectedIds, which maps a processed number
 * to its tile's view id. Row binding reads this map to tick checkboxes, the constructor and
 * setSelected add to it, and setSelected and removeSelectedById take tiles and entries away. The
 * activity's counter label shows selected count over row total and is rewritten after each of
 * these changes and after every cursor swap.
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
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class CreateGroupAdapter extends RecyclerView.Adapter {

    /**
     * Both views are looked up in the activity's layout by the constructor, so the activity must
     * already hold a content view that contains them before the adapter is built.
     */
    HorizontalScrollView selectedScrollView;
    TextView numberText;
    private Activity activity;
    /**
     * Stays null until swapCursor runs. getItemCount reports 0 while it is null, so no row is
     * bound, but setSelected needs it to be set.
     */
    Cursor cursor = null;
    /**
     * Row total shown after the slash in the counter label.
     */
    private int contactCount;
    private boolean multiSelect;
    /**
     * Created lazily by the first tile added, on the looper of the thread that adds it.
     */
    Handler uiHandler;

    // processed number of each selected contact mapped to the view id of its item in the selection strip
    public HashMap<String, Integer> selectedIds = new HashMap<>();

    private int maxSelected = 5;
    int lastPosition = -1;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.group_add_contacts_row, viewGroup, false);

        ContactViewHolder contactViewHolder = new ContactViewHolder(view);


        return contactViewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
        // Adapter positions map one to one onto cursor rows, so the cursor is moved before any
        // column is read.
        cursor.moveToPosition(position);
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String number = cursor.getString(cursor.getColumnIndex("number"));
        String processedNumber = cursor.getString(cursor.getColumnIndex("processed_number"));

        String subscribedNumber = cursor.getString(cursor.getColumnIndex("subscribed_number"));
        int presenceState = cursor.getInt(cursor.getColumnIndex("presencestate"));

        Log.v("CreateGroupAdapter", "number: " + number + " name: " + name);
        if (name == null || name.length() == 0)
            name = "Unknown";

        contactViewHolder.nameText.setText(name);
        contactViewHolder.numberText.setText(number);

        // Use the profile picture if there is one, else the contact photo,
        // else a default image
        String photoLookupUri = cursor.getString(cursor.getColumnIndex("photo_uri"));


        // The profile picture is looked up by the raw number, while selection state below is keyed
        // by the processed number.
        Bitmap bitmap = ProfileManager.loadProfilePicture(activity, number, 96, 96);

        if (bitmap != null) {

            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
            // A radius of half the larger side turns a square bitmap into a circle; for example,
            // 96 by 96 gives 48.
            drawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);

            contactViewHolder.photoView.setImageDrawable(drawable);
        } else {

            bitmap = ContactHelper.loadContactPhoto(activity, number);

            if (bitmap != null) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
                drawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);

                contactViewHolder.photoView.setImageDrawable(drawable);
            } else {

                contactViewHolder.photoView.setImageResource(R.drawable.pic_phonebook_no_image);

            }
        }

        // Only contacts with a non-empty subscribed number show a presence dot: presencestate 1
        // shows online, and any other value shows offline.
        if (subscribedNumber != null && subscribedNumber.length() > 0) {
            contactViewHolder.btIcon.setImageResource(R.drawable.notification_icon);
            contactViewHolder.statusIcon.setVisibility(View.VISIBLE);
            if (presenceState == 1) {
                contactViewHolder.statusIcon.setImageResource(R.drawable.online);
            } else {
                contactViewHolder.statusIcon.setImageResource(R.drawable.offline);
            }
        } else {
            contactViewHolder.btIcon.setImageResource(R.drawable.bt_user_icon);
            // INVISIBLE rather than GONE keeps the dot's space, so names line up across rows.
            contactViewHolder.statusIcon.setVisibility(View.INVISIBLE);

        }

        // Set on every bind because holders are recycled; otherwise a reused row would keep the
        // previous contact's tick.
        contactViewHolder.checkBox.setChecked(selectedIds.containsKey(processedNumber));




    }

    public CreateGroupAdapter(Activity activity, ArrayList<String> list, boolean multiSelect) {
        this.activity = activity;

        // No cursor has been swapped in yet, so the total starts at 0 until swapCursor supplies
        // one.
        contactCount = cursor == null ? 0 : cursor.getCount();


        selectedScrollView = (HorizontalScrollView) this.activity.findViewById(R.id.group_scroll);
        numberText = (TextView) this.activity.findViewById(R.id.group_number_text);
        // Preselected entries become map keys as given, so they must be processed numbers for the
        // matching rows to show as checked.
        if (list != null) {

            selectedScrollView.setVisibility(View.VISIBLE);

            for (int i = 0; i < list.size(); i++) {

                addSelectedPerson(list.get(i));
            }
            // With two preselected entries the label reads "2/0" at this point.
            numberText.setText(selectedIds.size() + "/" + contactCount);


        } else {
            numberText.setText("0" + "/" + contactCount);

        }

        this.multiSelect = multiSelect;
    }

    /**
     * Replaces the data source, rebinds every row and keeps the selected count while refreshing
     * the total.
     */
    public final void swapCursor(Cursor data) {
        this.cursor = data;
        contactCount = cursor == null ? 0 : cursor.getCount();
        this.notifyDataSetChanged();

        String myString = numberText.getText().toString();
        // The label is split on the slash so the selected part survives; for example, "2/0" with a
        // 37-row cursor becomes "2/37".
        String[] separated = myString.split("/");

        numberText.setText(separated[0] + "/" + contactCount);
    }

    public final void setSelected(int position, boolean value) {

        // Reveals the strip when it is hidden and nothing is selected yet.
        if (selectedIds.size() == 0 && selectedScrollView.getVisibility() == View.GONE) {
            selectedScrollView.setVisibility(View.VISIBLE);
        }


        cursor.moveToPosition(position);
        String processedNumber = cursor.getString(cursor.getColumnIndex("processed_number"));

        // The rebind runs on a later layout pass, after this method has updated selectedIds, so
        // the checkbox reflects the new state.
        notifyItemChanged(position);

        if (value) {

            addSelectedPerson(processedNumber);

        } else {

            // Removes only when the number already has a tile; otherwise the strip and map stay as
            // they are.
            if (selectedIds != null && processedNumber != null && selectedIds.size() != 0 && selectedIds.get(processedNumber) != null) {

                int viewId = selectedIds.get(processedNumber);
                RelativeLayout scrollviewItemlayout = activity.findViewById(viewId);

                LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.group_selected_person_layout);
                linearLayout.removeView(scrollviewItemlayout);

                selectedIds.remove(processedNumber);
            }

        }

        // Rewrites the label as the new selected count over the current row total.
        TextView numberText = (TextView) activity.findViewById(R.id.group_number_text);
        numberText.setText(selectedIds.size() + "/" + contactCount);
    }

    /**
     * Builds a 60dp square tile from a 45dp photo and a 20dp cross icon aligned to the top right,
     * adds it to the strip, records its id under the number, and queues SmsScrollToEndRunnable.
     */
    private void addSelectedPerson(String number) {

        final Resources r = activity.getResources();

        // Each dp size is converted to pixels for this display, and the cast drops any fraction.
        int pxProfileWidthHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, r.getDisplayMetrics());
        int pxLayoutWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
        int pxLayoutHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, r.getDisplayMetrics());
        int iconrMargPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
        int pxCrossImWidthHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
        int iconBottoMargPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());

        RelativeLayout relativeLayout = new RelativeLayout(activity);
        // Both sides use the 60dp height, so the tile is square.
        RelativeLayout.LayoutParams parentPrams = new RelativeLayout.LayoutParams(pxLayoutHeight, pxLayoutHeight);


        relativeLayout.setLayoutParams(parentPrams);


        RoundedImageView photo = new RoundedImageView(activity);
        RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(pxProfileWidthHeight, pxProfileWidthHeight);
        photoParams.setMargins(0, iconBottoMargPX, 0, 0);
        photo.setLayoutParams(photoParams);

        // Tiles use only the contact photo or the default image, not the profile picture used in
        // list rows.
        final Bitmap bitmap = ContactHelper.loadContactPhoto(activity, number);
        if (bitmap != null) {
            final RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
            drawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);

            photo.setImageDrawable(drawable);
        } else {
            photo.setImageResource(R.drawable.pic_phonebook_no_image);

        }
        relativeLayout.addView(photo);


        ImageView crossImage = new ImageView(activity);
        RelativeLayout.LayoutParams crossImageParams = new RelativeLayout.LayoutParams(pxCrossImWidthHeight, pxCrossImWidthHeight);
        crossImageParams.setMargins(0, iconrMargPX, iconBottoMargPX, 0);
        crossImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        crossImage.setLayoutParams(crossImageParams);
        crossImage.setImageResource(R.drawable.cross_icon);
        crossImage.setClickable(true);

        crossImage.setOnClickListener(new SmsRemoveClickListener(CreateGroupAdapter.this));

        relativeLayout.addView(crossImage);


        // Give the item a view id so it can be found and removed later
        int id;
        // View.generateViewId exists only from API 17, so IdGenerator supplies ids on older
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            id = View.generateViewId();

        } else {
            id = IdGenerator.nextId();

        }
        relativeLayout.setId(id);


        LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.group_selected_person_layout);
        linearLayout.addView(relativeLayout);


        // This id is the handle that setSelected and removeSelectedById later use to find and
        // remove the tile.
        selectedIds.put(number, id);

        if (uiHandler == null) {
            uiHandler = new Handler();
        }

        // Posting defers the runnable to a later turn of the message loop, after this tile has
        // been added.
        uiHandler.post(new SmsScrollToEndRunnable(CreateGroupAdapter.this));

    }

    /**
     * Finds the number whose tile has this view id, removes the tile and the map entry, then
     * refreshes rows and the counter.
     */
    public final void removeSelectedById(int ID) {

        String processedNumber = "";
        for (Map.Entry<String, Integer> entry : selectedIds.entrySet()) {
            // The map is searched by value and the search stops at the first entry that matches.
            if (entry.getValue() == ID) {
                processedNumber = entry.getKey();
                break;
            }
        }

        RelativeLayout scrollviewItemlayout = activity.findViewById(ID);

        LinearLayout linearLayout = activity.findViewById(R.id.group_selected_person_layout);
        linearLayout.removeView(scrollviewItemlayout);

        selectedIds.remove(processedNumber);

        // All rows are rebound, since only the number is known here, not its position.
        notifyDataSetChanged();
        TextView numberText = activity.findViewById(R.id.group_number_text);
        numberText.setText(selectedIds.size() + "/" + contactCount);
    }

    @Override
    public final int getItemCount() {
        if (cursor == null) {
            return 0;
        } else {
            return cursor.getCount();
        }
    }

    /**
     * Holds one row's views and routes checkbox and row clicks, together with this adapter, to
     * their listeners.
     */
    public final class ContactViewHolder extends RecyclerView.ViewHolder {

        public ImageView photoView, btIcon;

        public TextView nameText;
        public TextView numberText;
        public ImageView statusIcon;
        public AppCompatCheckBox checkBox;
        public RelativeLayout rowLayout;




        public ContactViewHolder(View v) {
            super(v);

            nameText = v.findViewById(R.id.group_person_name);
            numberText = v.findViewById(R.id.group_mobile_no);
            photoView = v.findViewById(R.id.group_person_image);
            btIcon = v.findViewById(R.id.iv_icon_bt);
            checkBox = v.findViewById(R.id.group_check_box);
            statusIcon = v.findViewById(R.id.contact_person_status_icon);

            checkBox.setOnClickListener(new SmsItemCheckListener(ContactViewHolder.this, CreateGroupAdapter.this));

            rowLayout = v.findViewById(R.id.group_row_layout);
            rowLayout.setOnClickListener(new SmsRowClickListener(ContactViewHolder.this, CreateGroupAdapter.this));

        }


    }

}
