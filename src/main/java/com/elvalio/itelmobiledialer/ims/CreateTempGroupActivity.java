/*
 * Lets the user pick contacts from a loader-backed list and send one typed message to all of them,
 * either as in-app messages or as SMS. The checked numbers live in one ArrayList that belongs to
 * ContactAdapter. SelectedContactsAdapter holds a reference to that same list, so the checkboxes
 * in the contact list and the horizontal strip of chosen contacts always show one selection.
 * Sending an in-app message posts one local broadcast per number. Sending an SMS first checks the
 * SIM and asks the user to confirm, then chooseSimAndSend resolves a subscription and sendSms
 * sends to every number and stores a record for each one.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.database.SmsRecord;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Acts as its own loader callback for loader id 0, which feeds contact rows into contactAdapter.
 */
public class CreateTempGroupActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>
{
    SearchView searchView;
    ContactAdapter contactAdapter;
    /**
     * Adapter for the strip of chosen contacts; it reads contactAdapter.selectedNumbers directly
     * rather than a copy.
     */
    RecyclerView.Adapter selectedAdapter;
    /**
     * Container for the strip; it is hidden at start and removeItem shows or hides it by whether
     * any number is still chosen.
     */
    RelativeLayout selectedLayout;
    EditText messageInput;
    String searchQuery = "";
    private DataHelper dataHelper;
    private static HashSet<String> pendingNumbers = new HashSet<>();
    /**
     * Action strings for the sent and delivered PendingIntents built in sendSms.
     */
    String SENT = "SMS_SENT";
    String DELIVERED = "SMS_DELIVERED";

    /**
     * Filled by chooseSimAndSend only when more than one subscription is active, in the same order
     * as the rows of the SIM dialog, so a row index also indexes this list.
     */
    ArrayList<SubscriptionInfo> subscriptions = new ArrayList<>();

    /**
     * Ignores id and args and always builds the same contact loader, passing the activity in both
     * argument positions.
     */
    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        return new TempGroupContactLoader(this, this);
    }

    /**
     * Hands the new cursor to the list; CursorAdapter.swapCursor does not close the old cursor,
     * which stays owned by the loader.
     */
    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        contactAdapter.swapCursor(cursor);
    }

    /**
     * Drops the adapter's cursor reference before the loader releases its data.
     */
    @Override
    public final void onLoaderReset(Loader<Cursor> loader)
    {
        contactAdapter.swapCursor(null);
    }

    /**
     * The order here matters: contactAdapter must exist before initLoader, since onLoadFinished
     * calls into it, and before SelectedContactsAdapter, which takes its selectedNumbers list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DialerUtils.setupStatusBar(this);
        setContentView(R.layout.create_temp_group_activity);
        ListView lv = (ListView) findViewById(R.id.friend_list);
        // Multiple choice mode, though which numbers are chosen is tracked in selectedNumbers
        // rather than in the ListView's checked state.
        lv.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        dataHelper = DataHelper.getInstance (this);
        contactAdapter = new ContactAdapter();
        lv.setAdapter(contactAdapter);
        LoaderManager.getInstance(this).initLoader(0, null, this);
        final Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        setTitle(getString(R.string.temporary_group));
        setTitle(getString(R.string.create_temp_group));
        messageInput = (EditText)findViewById(R.id.newMessage);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView_contacts_added);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));


        // Passes the list itself, not a copy, so a change made through either adapter is seen by
        // both.
        selectedAdapter = new SelectedContactsAdapter(contactAdapter.selectedNumbers, this);
        recyclerView.setAdapter(selectedAdapter);
        recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL));
        selectedLayout = (RelativeLayout)findViewById(R.id.contacts_selected_layout);
        // Nothing is chosen yet, so the strip of chosen contacts starts hidden.
        selectedLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_people_selection, menu);

        /**
         * If you want menu items to be hidden individually, call findItem(<id>).setVisible(<boolean>)
         * on the value returned from menu.findItem()
         */
        menu.findItem(R.id.action_remove).setVisible(false);
        // Only search stays usable from this menu; remove, create and add are hidden here.
        menu.findItem(R.id.action_create).setVisible(false);
        menu.findItem(R.id.action_add).setVisible(false);


        MenuItem item = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = null;
        if (item != null)
        {
            searchView = (SearchView)item.getActionView();
        }
        // The search view is wired only if the menu item's action view was found.
        if (searchView != null) 
        {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(true);
            
            searchView.setOnQueryTextListener(new TempGroupSearchListener(this));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        Intent loc_intent = new Intent ();
        // The toolbar's home arrow behaves like the back button; other items fall through to the
        // base class.
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume ();
    }

    @Override
    public void onPause()
    {
        super.onPause ();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Uses id 0, the same id given to initLoader in onCreate.
        LoaderManager.getInstance(this).destroyLoader(0);
    }

    /**
     * Caches a row's child views; newView stores it as the row's tag and bindView reads it back,
     * so findViewById runs once per row view.
     */
    static final class ContactRowHolder
    {
        TextView nameText;
        TextView designationText;
        TextView officeText;
        ImageView stateIcon;
        CheckBox checkBox;
        TextView initialsText;
        ImageView portraitView;
    }

    /**
     * Binds contact rows and owns the selection; each entry of selectedNumbers is the "actual_pin"
     * column value of a chosen row.
     */
    final class ContactAdapter extends CursorAdapter
    {
        public ArrayList<String> selectedNumbers = null;
        final CreateTempGroupActivity activity = CreateTempGroupActivity.this;

        public ContactAdapter()
        {
            super(CreateTempGroupActivity.this, null, false);
            selectedNumbers = new ArrayList<String>();

        }

        /**
         * Rows are reused, so every field, the checkbox state and both click listeners are reset
         * on each bind from the current cursor row.
         */
        @Override
        public final void bindView(View view, Context context, Cursor cursor)
        {
            ContactRowHolder viewHolder = (ContactRowHolder) view.getTag();

            final String phone = cursor.getString(cursor.getColumnIndex("actual_pin"));
            String office = cursor.getString(cursor.getColumnIndex("office_name"));
            String designation = cursor.getString(cursor.getColumnIndex("designation"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int position = cursor.getPosition();
            // An empty or null name falls back to the number for both the label and the initial.
            if (name == null || name.length() == 0) {
                name = phone;
            }
            Bitmap remoteProfile = ProfileManager.loadProfilePicture(context, phone, 96, 96);
            // With no stored picture, the first character of the name or number is shown in upper
            // case instead, e.g. name "maria" gives "M". If both are empty the circle is left
            // blank.
            if (remoteProfile == null) 
            {
                if (name != null && name.length () > 0)
                    viewHolder.initialsText.setText(("" + name.charAt(0)).toUpperCase());
                else if (phone != null && phone.length () > 0)
                    viewHolder.initialsText.setText(("" + phone.charAt(0)).toUpperCase());
                else
                    viewHolder.initialsText.setText("");

                viewHolder.initialsText.setVisibility(View.VISIBLE);
                viewHolder.portraitView.setVisibility(View.GONE);

                viewHolder.initialsText.setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.background_portrait_circle));
            }
            else 
            {
                viewHolder.portraitView.setImageBitmap(remoteProfile);
                viewHolder.initialsText.setVisibility(View.GONE);
                viewHolder.portraitView.setVisibility(View.VISIBLE);
            }

            viewHolder.stateIcon.setVisibility(View.GONE);
            viewHolder.nameText.setText(name);
            viewHolder.officeText.setText(office);
            viewHolder.designationText.setText(designation);

            // The checkbox is set from the shared list, not from the recycled view, so a reused
            // row never keeps another contact's tick.
            if (selectedNumbers.contains(phone))
            {
                viewHolder.checkBox.setChecked(true);
            } 
            else 
            {
                viewHolder.checkBox.setChecked(false);
            }
            // New listeners are made on each bind so they carry this row's number and holder.
            viewHolder.checkBox.setOnClickListener(
                    new TempGroupCheckClickListener(this, phone, viewHolder, context));
            view.setOnClickListener(
                    new TempGroupRowClickListener(this, phone, viewHolder, context));
        }

        /**
         * Only builds and tags the row; bindView fills it.
         */
        @Override
        public final View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            View rowView = LayoutInflater.from(context).inflate(R.layout.ims_contact_selection_row_temp, null);

            ContactRowHolder viewHolder = new ContactRowHolder();
            viewHolder.nameText = (TextView) rowView.findViewById(R.id.name);
            viewHolder.designationText = (TextView) rowView.findViewById(R.id.designation);
            viewHolder.officeText = (TextView) rowView.findViewById(R.id.office_name);
            viewHolder.stateIcon = (ImageView) rowView.findViewById(R.id.state);
            viewHolder.checkBox = (CheckBox) rowView.findViewById(R.id.checkBoxSelection);
            viewHolder.initialsText = (TextView) rowView.findViewById(R.id.portraitTxt);
            viewHolder.portraitView = (ImageView) rowView.findViewById(R.id.portrait);
            rowView.setTag(viewHolder);
            return rowView;
        }
    }


    /**
     * Called from the layout with the tapped view, which is unused. The message text must be
     * non-empty after trimming, e.g. "   " is rejected, but the untrimmed text is what gets sent.
     */
    public void sendIM(View v)
    {
        String message;
        if (messageInput.getText().toString().trim().length() > 0)
        {
            if(contactAdapter.selectedNumbers != null && contactAdapter.selectedNumbers.size() > 0)
            {
                // Posts one local broadcast per chosen number, each holding the array {number,
                // message, "1", "0"} under "outgoingmessage".
                for (String buddy : contactAdapter.selectedNumbers)
                {
                    message = messageInput.getText().toString();
                    Intent loc_output_message_intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
                    String[] msg = {buddy, message, "1", "0"};
                    loc_output_message_intent.putExtra("outgoingmessage", msg);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(loc_output_message_intent);
                }

                // The input is cleared only after every number has been broadcast to.
                messageInput.setText("");
                Toast.makeText(this, R.string.message_sent_to_all_selected_users, Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(this, R.string.select_member_and_send, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, R.string.insert_message_and_send, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called from the layout. It stops at the SIM check when the SIM state is anything other than
     * READY, and then applies the same empty-text and empty-selection checks as sendIM.
     */
    public void sendSMS(View v)
    {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean isSimAvailable = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        if (!isSimAvailable) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(R.string.sim_not_present);
            builder.setMessage(R.string.signup_message_sim_card_not_present);
            builder.setPositiveButton(R.string.ok, null);
            builder.create().show();
            return;
        }

        if (messageInput.getText().toString().trim().length() > 0)
        {
            if(contactAdapter.selectedNumbers != null && contactAdapter.selectedNumbers.size() > 0)
            {
                // Nothing is sent until the user confirms the possible charge; OK goes to
                // TempGroupCreateDialogClickListener, and Cancel just closes the dialog.
                AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(CreateTempGroupActivity.this);
                alertDialog2.setMessage(R.string.operator_may_charge_for_sms);
                alertDialog2.setPositiveButton(R.string.ok, new TempGroupCreateDialogClickListener(this));
                alertDialog2.setNegativeButton(R.string.cancel, null);
                alertDialog2.create().show();
            }
            else
            {
                Toast.makeText(this, R.string.select_member_and_send, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, R.string.insert_message_and_send, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends smsBody to each number with the given subscription, stores a record per number sent,
     * then clears the input when every send went out.
     */
    private void sendSms(int simId, ArrayList<String> phonelist, String smsBody)
    {
        boolean allSent = true;
        for (String phoneNumber : phonelist)
        {
            try 
            {
                String phone = phoneNumber;
                // Numbers without a leading plus get one, e.g. "8801712" becomes "+8801712"; a
                // number that already starts with "+" is used as is.
                if (!phone.startsWith("+")) 
                {
                    phone = "+" + phone;
                }

                // Action and request code 0 never change, so every number and part shares equal
                // PendingIntents for sent and delivered reports.
                PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), PendingIntent.FLAG_IMMUTABLE);
                PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), PendingIntent.FLAG_IMMUTABLE);
                // Above API 22 the chosen subscription is used; on older versions the default
                // SmsManager is used and simId is ignored.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                {
                    SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(simId);
                    sendInParts(smsManager, phone, smsBody, sentPI, deliveredPI);
                }
                else
               { SmsManager smsManager = SmsManager.getDefault();
                sendInParts(smsManager, phone, smsBody, sentPI, deliveredPI);}

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.sms_failed_try_again, Toast.LENGTH_LONG).show();
                e.printStackTrace();
                allSent = false;
                continue;
            }

            // The message is stored only when the send above did not throw. Stored under the
            // number as given, without any added "+".
            SmsRecord buddy = new SmsRecord();
            buddy.number = phoneNumber;
            buddy.date = System.currentTimeMillis();
            buddy.content = smsBody;
            buddy.direction = 0;
            DataHelper.getInstance(this).storeMessage(buddy);

        }
        // An empty phonelist also leaves allSent true, which clears the input and shows the
        // success toast.
        if (allSent)
        {
            messageInput.setText("");
            Toast.makeText(this, R.string.sms_sent_to_all_selected_users, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lets the SmsManager split the body. Fewer than two parts goes as a single message with the
     * original body; otherwise it is sent as multipart with one copy of each PendingIntent per
     * part, e.g. 3 parts give 3-entry intent lists.
     */
    private static void sendInParts(SmsManager smsManager, String phone, String smsBody, PendingIntent sentPI, PendingIntent deliveredPI)
    {
        ArrayList<String> parts = smsManager.divideMessage(smsBody);
        if (parts.size() < 2)
        {
            smsManager.sendTextMessage(phone, null, smsBody, sentPI, deliveredPI);
            return;
        }
        ArrayList<PendingIntent> sentIntents = new ArrayList<>();
        ArrayList<PendingIntent> deliveryIntents = new ArrayList<>();
        for (int i = 0; i < parts.size(); i++)
        {
            sentIntents.add(sentPI);
            deliveryIntents.add(deliveredPI);
        }
        smsManager.sendMultipartTextMessage(phone, null, parts, sentIntents, deliveryIntents);
    }

    /**
     * Static entry point to the private sendSms for code that holds the activity.
     */
    static void sendSmsToNumbers(CreateTempGroupActivity activity, int simId, ArrayList<String> phonelist, String smsBody)
    {
        activity.sendSms(simId, phonelist, smsBody);
    }

    // Sends directly with a single SIM, lets the user pick one when several are active
    static void chooseSimAndSend(CreateTempGroupActivity activity)
    {
        // Obtained by class, before the permission check; the list itself is read only once
        // READ_PHONE_STATE has been granted.
        SubscriptionManager subscriptionManager = activity.getSystemService(SubscriptionManager.class);
        // Without the permission, the method ends with no dialog, toast or send.
        if (androidx.core.app.ActivityCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED)
        {
            List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
            // A null subscription list is treated as no active SIM.
            if (subscriptionInfoList == null)
            {
                subscriptionInfoList = new ArrayList<>();
            }
            // Cleared on each call so entries left from an earlier dialog never shift the index
            // mapping.
            activity.subscriptions.clear();
            if (subscriptionInfoList.size() > 1)
            {
                androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builderSingle.setTitle("Send SMS using");
                ArrayList<String> simList = new ArrayList<>();
                for (SubscriptionInfo subscriptionInfo : subscriptionInfoList)
                {
                    // Labels use the one-based slot, e.g. slot index 0 with display name "Work"
                    // shows "SIM 1 : Work".
                    simList.add("SIM " + (subscriptionInfo.getSimSlotIndex() + 1) + " : " + subscriptionInfo.getDisplayName());
                    activity.subscriptions.add(subscriptionInfo);
                }
                builderSingle.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, simList),
                        new TempGroupSimDialogClickListener(activity));
                builderSingle.setNegativeButton(R.string.cancel, new DismissDialogClickListener(activity));
                builderSingle.create().show();
                return;
            }
            // With exactly one subscription there is no dialog; the current input text goes to the
            // chosen numbers at once.
            if (subscriptionInfoList.size() == 1)
            {
                activity.sendSms(subscriptionInfoList.get(0).getSubscriptionId(), activity.contactAdapter.selectedNumbers,
                        activity.messageInput.getText().toString());
                return;
            }
            // Reached only with zero active subscriptions.
            Toast.makeText(activity, R.string.signup_message_sim_card_not_present, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the chosen numbers as a horizontal strip. Its numbers field is contactAdapter's
     * selectedNumbers, so removing here also unticks the contact list.
     */
    final class SelectedContactsAdapter extends RecyclerView.Adapter
    {
        public final class SelectedViewHolder extends RecyclerView.ViewHolder
        {
            ImageView portraitView;
            TextView initialsText;
            ImageView cancelButton;

            /**
             * The cancel listener is attached once, when the holder is created, and is handed the
             * holder and this adapter.
             */
            public SelectedViewHolder(View view)
            {
                super(view);

                portraitView = (ImageView) view.findViewById(R.id.portrait);
                initialsText = (TextView) view.findViewById(R.id.portraitTxt);
                cancelButton = (ImageView) view.findViewById(R.id.selection_list_item_cancel);
                cancelButton.setOnClickListener(
                        new TempGroupItemClickListener(this, SelectedContactsAdapter.this));
            }
        }

        private ArrayList<String> numbers;
        private Context context;

        public SelectedContactsAdapter(ArrayList<String> numbers, Context context)
        {
            this.numbers = numbers;
            this.context = context;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.ims_friends_selection_list_item, parent, false);
            return new SelectedViewHolder(view);
        }
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder v, int position)
        {
            SelectedViewHolder holder = (SelectedViewHolder) v;
            
            // The name is looked up in contacts by number and falls back to the number itself; the
            // picture and initial rules match ContactAdapter.bindView.
            final String phone = numbers.get(position);
            String name = ContactHelper.getContactName (context, phone);
            if(name == null || name.length() == 0)
            {
                name = numbers.get(position);
            }
            Bitmap remoteProfile = ProfileManager.loadProfilePicture(context, phone, 96, 96);
            if (remoteProfile == null)
            {
                if (name != null && name.length () > 0)
                    holder.initialsText.setText(("" + name.charAt(0)).toUpperCase());
                else if (phone != null && phone.length () > 0)
                    holder.initialsText.setText(("" + phone.charAt(0)).toUpperCase());
                else
                    holder.initialsText.setText("");

                holder.initialsText.setVisibility(View.VISIBLE);
                holder.portraitView.setVisibility(View.GONE);

                holder.initialsText.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_portrait_circle));
            }
            else
            {
                holder.portraitView.setImageBitmap(remoteProfile);
                holder.initialsText.setVisibility(View.GONE);
                holder.portraitView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public final int getItemCount()
        {
            return numbers.size();
        }

        /**
         * Position must be a valid index in numbers, or ArrayList.remove throws. The change is
         * removed from the shared list, then shown in both adapters; notifyDataSetChanged rebinds
         * the contact rows so the removed number's checkbox clears.
         */
        public final void removeItem(int position)
        {
            numbers.remove(position);
            notifyItemRemoved(position);
            contactAdapter.notifyDataSetChanged();
            // The strip stays visible while at least one number remains and is hidden once the
            // list is empty.
            if (numbers.size() > 0)
                selectedLayout.setVisibility(View.VISIBLE);
            else
                selectedLayout.setVisibility(View.GONE);
        }
    }
}
