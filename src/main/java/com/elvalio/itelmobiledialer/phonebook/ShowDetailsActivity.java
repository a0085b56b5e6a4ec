/*
 * Shows one contact's detail screen, built from the intent extras the contact list sends: name,
 * number, subscriber flag and an optional email. onCreate looks the number up as a ContactEntry to
 * fill a missing email and an additional-numbers list. It also shows presence through
 * updateStatus, registers statusReceiver for local broadcasts, wires the action buttons and loads
 * a profile picture with Glide. It then starts loader 1, whose cursor reaches onLoadFinished, is
 * kept in the cursor field and is bound by bindCursorData to the designation, office name and
 * favourite button. The receiver is unregistered in onDestroy.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvalio.itelmobiledialer.customview.RoundedImageView;
import com.elvalio.itelmobiledialer.data.AppDataCache;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.pbxdialer.R;

import java.io.File;
import java.util.ArrayList;

public class ShowDetailsActivity extends BaseActivity implements GestureDetector.OnGestureListener,
        androidx.loader.app.LoaderManager.LoaderCallbacks {
    private ImageButton headerButton = null;
    private String contactName = null;
    /**
     * Handler bound to the main looper, so work posted to it runs on the UI thread.
     */
    private Handler mHandler;
    String number = null;
    String email = null;
    private String lookupKey = null;
    /**
     * Holds -1 when the intent carries no contactId extra.
     */
    private Long contactId = null;
    private String defaultText = "";
    private LinearLayout detailsLayout = null;
    LinearLayout emailLayout;
    TextView emailText;
    private LinearLayout subscribedLayout = null;
    private TextView numberText;
    private TextView statusText;
    private RoundedImageView favouriteIcon;
    private ImageButton videoCallButton = null;
    private ImageButton chatButton = null;
    private ImageButton audioCallButton = null;

    private ImageView contactImage;
    /**
     * expandedHeight, imageOffset, photo and imageExpanded are read by onTouchEvent to collapse
     * the contact image when a touch ends.
     */
    private float expandedHeight;
    private float screenWidth;
    private float screenHeight;
    private int imageOffset;
    private GestureDetector gestureDetector;
    private Bitmap photo = null;
    private boolean imageExpanded = false;
    private RecyclerView additionalNumbersList;
    private AdditionalNumbersAdapter additionalNumbersAdapter;
    private boolean isSubscriber = false;
    /**
     * Starts true; bindCursorData uses it to pick the favourite button icon, showing the cancel
     * icon while it is true.
     */
    boolean isFavourite = true;
    ImageView favouriteButton;
    /**
     * Created with this activity at construction; registered in onCreate and unregistered in
     * onDestroy, so it receives broadcasts only between those calls.
     */
    private BroadcastReceiver statusReceiver = new ShowDetailsUpdateReceiver(ShowDetailsActivity.this);



    /**
     * Returns 160 dp in pixels, because densityDpi / 160 * 160 equals densityDpi; a 480 dpi screen
     * gives a scaling factor of 3 and 480 pixels. A density of 0 would give 0, which the floor
     * raises to 1.
     */
    private static float getMinImageHeight(final Context context) {
        final float contextDensity = context.getResources().getDisplayMetrics().densityDpi;
        final float scalingFactor = contextDensity / 160.0f;

        final float minHeight = 160.0f * scalingFactor;
        if (minHeight < 1) {
            return 1;
        }
        return minHeight;
    }

    /**
     * Latest cursor from the loader, set by onLoadFinished and read by bindCursorData.
     */
    private Cursor cursor;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android rejects the
        // call once content exists.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.phonebook_show_details);
        mHandler = new Handler(getMainLooper());
        isSubscriber = this.getIntent().getBooleanExtra("isSubscriber", false);
        contactName = this.getIntent().getStringExtra("name");
        contactId = this.getIntent().getLongExtra("contactId", -1);
        lookupKey = this.getIntent().getStringExtra("lookup");
        number = this.getIntent().getStringExtra("number");
        // ContactItemClickListener sets no "email" extra, so on that path email is null here and
        // may be filled from the contact entry below.
        email = this.getIntent().getStringExtra("email");

        DialerUtils.sendWakeup(this, number);

        final ContactEntry c;

        // The entry is looked up only for a non-empty number; otherwise c stays null and the
        // additional-numbers list is skipped. An email from the intent takes precedence over the
        // stored one.
        if (!TextUtils.isEmpty(number)) {
            c = DataHelper.getDefaultInstance().findContactByPin(number);

            if (TextUtils.isEmpty(email) && !TextUtils.isEmpty(c.email)) {
                email = c.email;
            }
        } else {
            c = null;
        }

        detailsLayout = (LinearLayout) this.findViewById(R.id.show_details);
        emailLayout = (LinearLayout) this.findViewById(R.id.email_layout);
        emailText = (TextView) this.findViewById(R.id.tvEmail);
        subscribedLayout = (LinearLayout) this.findViewById(R.id.subscribed_layout);
        statusText = (TextView) this.findViewById(R.id.status_text);

        additionalNumbersList = (RecyclerView) findViewById(R.id.additional_numbers);
        favouriteIcon = (RoundedImageView) findViewById(R.id.fav);
        // Must run after the status and icon views above are found, since updateStatus writes to
        // them or hides them.
        updateStatus();

        // statusReceiver hears these four local actions from here until onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvalio.dialer.dialpad_intent_filter");
        intentFilter.addAction("GOT_CONTACT_BY_PIN_ACTION");
        intentFilter.addAction("com.elvalio.itelmobiledialer.messageintent");
        intentFilter.addAction("com.elvalio.itelmobiledialer.progressintent");

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, intentFilter);

        favouriteButton = (ImageView) this.findViewById(R.id.show_favourite);

        // Without additional numbers the RecyclerView gets no layout manager or adapter, and
        // additionalNumbersAdapter stays null.
        if (c != null && !TextUtils.isEmpty(c.additionalNumbers)) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            additionalNumbersList.setLayoutManager(layoutManager);
            additionalNumbersAdapter = new AdditionalNumbersAdapter();
            additionalNumbersList.setAdapter(additionalNumbersAdapter);
            additionalNumbersAdapter.setNumbers(parseNumbers(c.additionalNumbers));
        }

        findViewById(R.id.back_arrow_button).setOnClickListener(new ShowDetailsBackListener(this));
        findViewById(R.id.chat_button).setOnClickListener(new ShowDetailsImsListener(this));
        findViewById(R.id.audio_call_button).setOnClickListener(new ShowDetailsCallListener(this));
        findViewById(R.id.video_call_button).setOnClickListener(new ShowDetailsVideoCallListener(this));

        final View videoCallView = findViewById(R.id.video_call_view);
        // The video call row is made visible for every contact, subscriber or not.
        findViewById(R.id.video_call_holder).setVisibility(View.VISIBLE);
        videoCallView.setVisibility(View.VISIBLE);

        findViewById(R.id.cellular_call_button).setOnClickListener(new ShowDetailsDialListener(this));
        findViewById(R.id.sms_button).setOnClickListener(new ShowDetailsSmsListener(this));
        findViewById(R.id.email_button).setOnClickListener(new ShowDetailsEmailListener(this));

        numberText = (TextView) this.findViewById(R.id.tvNumber);

        // A digits-only number is shown with a leading plus, so "12345" becomes "+12345"; any
        // other text goes through underscoreToAtSign.
        if (number == null) {
            numberText.setText(null);
        } else if (TextUtils.isDigitsOnly(number)) {
            numberText.setText(number.startsWith("+") ? number : "+" + number);
        } else {
            numberText.setText(DialerUtils.underscoreToAtSign(number));
        }

        // The email row appears only when an email came from the intent or from the contact entry.
        if (TextUtils.isEmpty(email)) {
            emailLayout.setVisibility(View.GONE);
        } else {
            emailLayout.setVisibility(View.VISIBLE);
            emailText.setText(email);
        }

        // Screen size in pixels is captured once, at creation.
        final Display display = getWindowManager().getDefaultDisplay();
        final Point point = new Point();
        display.getSize(point);

        screenWidth = point.x;
        screenHeight = point.y;

        // This activity is both the context and the listener, so its onDown, onFling and related
        // callbacks receive the detected gestures.
        gestureDetector = new GestureDetector(this, this);

        contactImage = (ImageView) this.findViewById(R.id.contact_image);
        contactImage.setMinimumHeight((int) getMinImageHeight(this));

        String profileImagePath = null;

        // Picture lookup first tries a stored profile file for the normalized number, then a
        // cached path for it; profileImagePath stays null when neither exists.
        String processedNumber = DialerUtils.normalizeDialedNumber(number);

        if (ProfileManager.profilePictureExists(this, processedNumber)) {
            File profilePicture = ProfileManager.getProfilePictureFile(this, processedNumber);
            profileImagePath = profilePicture.getAbsolutePath();
        } else if (AppDataCache.profilePathCache.containsKey(processedNumber)) {
            profileImagePath = AppDataCache.profilePathCache.get(processedNumber);
        }

        if (profileImagePath != null) {
            // A file stored under the raw number is preferred. Its lastModified time is the Glide
            // signature, so a replaced file at the same path is not served from Glide's cache.
            // Disk caching is off in both branches.
            if (ProfileManager.profilePictureExists(this, this.number)) {
                File profilePicture = ProfileManager.getProfilePictureFile(this, this.number);
                String profilePath = profilePicture.getAbsolutePath();

                com.bumptech.glide.Glide.with(this)
                        .load(profilePath)
                        .centerCrop()
                        .thumbnail(.25f)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(profilePicture.lastModified())))
                        .into(contactImage);
            } else {
                com.bumptech.glide.Glide.with(this)
                        .load(profileImagePath)
                        .centerCrop()
                        .thumbnail(.10f)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(contactImage);
            }
        } else {
            // With no picture path the placeholder image is shown instead.
            contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        }

        ((TextView) findViewById(R.id.display_name)).setText(contactName);
        // Loader id 1 with no arguments; onCreateLoader builds the cursor loader and
        // onLoadFinished receives its cursor.
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(1, null, this);
    }

    // Parses "type:number" entries separated by ';', skipping the contact's own number.
    private ArrayList<PhoneNumberEntry> parseNumbers(String numbers) {
        ArrayList<PhoneNumberEntry> list = new ArrayList<>();

        String[] entries = numbers.split(";");
        for (String entry : entries) {
            String[] comps = entry.split(":");

            PhoneNumberEntry pne = new PhoneNumberEntry();
            // An entry without a colon is a bare number and counts as MOBILE; with a colon only
            // the first two fields are used.
            if (comps.length == 1) {
                pne.number = comps[0].trim();
                pne.type = "MOBILE";
            } else {
                pne.number = comps[1].trim();

                // The type letter is case-insensitive and anything unrecognised falls back to
                // MOBILE; for example "w:12345;880" yields WORK +12345 and MOBILE +880.
                switch (comps[0].trim()) {
                    case "w":
                    case "W":
                        pne.type = "WORK";
                        break;
                    case "f":
                    case "F":
                        pne.type = "FAX";
                        break;
                    case "h":
                    case "H":
                        pne.type = "HOME";
                        break;
                    case "o":
                    case "O":
                        pne.type = "OFFICE";
                        break;
                    case "m":
                    case "M":
                    default:
                        pne.type = "MOBILE";
                        break;
                }
            }


            // The comparison uses the entry before a plus is added, so only an exact match with
            // the shown number is dropped. number is non-null here because parseNumbers runs only
            // when c was looked up for a non-empty number.
            if (!number.equals(pne.number)) {
                if (!pne.number.startsWith("+")) {
                    pne.number = "+" + pne.number;
                }

                list.add(pne);
            }

        }


        return list;
    }

    /**
     * One parsed additional number: its digits with a leading plus, and a type label such as WORK
     * or MOBILE.
     */
    final class PhoneNumberEntry {
        String type = "";
        String number = "";
    }

    /**
     * Lists the additional numbers with a call button and an SMS button per row; it shows nothing
     * until setNumbers supplies a list.
     */
    final class AdditionalNumbersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        final ShowDetailsActivity activity = ShowDetailsActivity.this;
        private ArrayList<PhoneNumberEntry> numbers = null;

        /**
         * Row view holder that keeps the row's number text, call button and SMS button, found once
         * when the row is created.
         */
        final class NumberViewHolder extends RecyclerView.ViewHolder {
            final AdditionalNumbersAdapter adapter = AdditionalNumbersAdapter.this;
            TextView numberText;
            ImageView callButton;
            ImageView smsButton;

            NumberViewHolder(View itemView) {
                super(itemView);

                numberText = (TextView) itemView.findViewById(R.id.tvNumber);
                callButton = (ImageView) itemView.findViewById(R.id.cellular_call_button);
                smsButton = (ImageView) itemView.findViewById(R.id.sms_button);

            }
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the default view type, so only one row layout exists.
            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phonebook_additional_number_row, parent, false);
            return new NumberViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            NumberViewHolder vh = (NumberViewHolder) holder;

            // Positions past the end of the list leave the row unbound.
            if (position < numbers.size()) {
                PhoneNumberEntry entry = numbers.get(position);

                // Rows read like "+12345 (WORK)".
                vh.numberText.setText(String.format("%s (%s)", entry.number, entry.type));

                // New listeners on every bind keep a recycled row's buttons tied to the entry it
                // now shows.
                vh.callButton.setOnClickListener(new PhoneNumberCallListener(vh, entry));
                vh.smsButton.setOnClickListener(new PhoneNumberSmsListener(vh, entry));
            }

        }

        @Override
        public int getItemCount() {
            return numbers != null ? numbers.size() : 0;
        }

        final void setNumbers(ArrayList<PhoneNumberEntry> numbers) {
            this.numbers = numbers;
            // Redraws all rows, since the whole list is replaced.
            notifyDataSetChanged();
        }
    }

    /**
     * Shows presence only for subscribers, using the raw number as key in
     * SipProvider.presenceStates. A missing key or any exception during the lookup counts as 4,
     * shown as offline; 1 shows online, and any other value, including -1, leaves the icon and
     * text unchanged. For non-subscribers the status text, icon and subscribed row are hidden.
     */
    final void updateStatus() {
        if (isSubscriber) {
            int status;
            try {
                if (SipProvider.presenceStates.containsKey(number)) {
                    status = SipProvider.presenceStates.get(number);
                } else {
                    status = 4;
                }
            } catch (Exception e) {
                Log.e("ShowDetailsAc", "onReceive: " + number + " not found in status map...", e);
                status = 4;
            }

            if (status != -1) {

                if (status == 1) {

                    favouriteIcon.setImageResource(R.drawable.online);
                    statusText.setText(R.string.ims_status_available);
                } else if (status == 4) {

                    favouriteIcon.setImageResource(R.drawable.offline);
                    statusText.setText(R.string.ims_status_offline);
                }

            }
        } else {
            subscribedLayout.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            favouriteIcon.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Reports leaving to ActivityTracker; onResume reports the matching resume.
        ActivityTracker.activityLeft();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.activityResumed();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate so the
        // receiver does not outlive the activity.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * On ACTION_UP an expanded image collapses: imageOffset becomes half the difference between
     * expandedHeight and the minimum height, e.g. (1200 - 480) / 2 = 360, and the photo bitmap is
     * restored. Every event is then passed to the gesture detector, and its result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            Log.d("Debug", "on Up");
            if (imageExpanded) {
                imageExpanded = false;
                imageOffset = (int) ((expandedHeight - getMinImageHeight(this)) / 2);
                contactImage.setImageBitmap(photo);
            }
        }

        return gestureDetector.onTouchEvent(ev);
    }

    // Sends a key/value pair to the dialer GUI through a local broadcast.
    static void sendDialerGuiIntent(ShowDetailsActivity activity, String key, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Returning true from the gesture callbacks makes the detector, and so onTouchEvent, report
     * those gestures as handled.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Ignores id and args and always builds a ShowDetailsCursorLoader for this activity.
     */
    @Override
    public final androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new ShowDetailsCursorLoader(this, this);
    }

    /**
     * Status is refreshed on each load. The cursor must be stored before bindCursorData runs,
     * because that method reads only the field.
     */
    @Override
    public final void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
        final Cursor cursor = (Cursor) data;
        updateStatus();
        this.cursor = cursor;
        bindCursorData();
    }

    @Override
    public final void onLoaderReset(androidx.loader.content.Loader loader) {
    }

    /**
     * Fills the designation, office name and favourite button from the first cursor row. A null
     * cursor returns early. Any exception, such as an empty cursor or a missing column, is logged
     * and leaves the views as they were, since all reads happen before any view changes.
     */
    final void bindCursorData() {
        final Cursor cursor = this.cursor;

        final String designation;
        final String officeName;
        final String un;

        if (cursor == null) {
            Log.d("ShowDetailsAc", "updateDesignationAndOfficename: null cursor");
            return;
        }

        try {
            cursor.moveToFirst();

            Log.d("ShowDetailsAc", "updateDesignationAndOfficename: is favourite: " + String.valueOf(isFavourite));

            un = cursor.getString(cursor.getColumnIndex("name"));
            designation =
                    cursor.getString(cursor.getColumnIndex("designation"));
            officeName =
                    cursor.getString(cursor.getColumnIndex("office_name"));
            cursor.getInt(cursor.getColumnIndex("presencestate"));

            TextView officename = (TextView) ShowDetailsActivity.this.findViewById(R.id.officename_detail);
            TextView designationNameTv =
                    (TextView) ShowDetailsActivity.this.findViewById(R.id.designation_detail);

            if (isFavourite) {
                favouriteButton.setImageResource(R.drawable.ic_cancel_favourite);
            } else {
                favouriteButton.setImageResource(R.drawable.ic_favourite);
            }

            // The listener captures the name, designation and office name just read, so a later
            // load installs a fresh listener with the new values.
            favouriteButton.setOnClickListener(new ShowDetailsFavouriteListener(ShowDetailsActivity.this, un, designation, officeName));

            officename.setText(officeName);
            designationNameTv.setText(designation);

        } catch (Exception e) {
            Log.d("ShowDetailsAc", "updateDesignationAndOfficename: cursor data error!");
        }
    }

}
