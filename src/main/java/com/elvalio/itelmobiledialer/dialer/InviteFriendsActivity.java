package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Invites friends by SMS or e-mail: a page lists the contacts who are not subscribers with check
 * boxes, and the ticked numbers (or one typed number) get the invite SMS through the dialer's
 * "sendsms" command; the e-mail option opens a mail app with the invite. The header shows the
 * balance and registration state the service broadcasts.
 */
public class InviteFriendsActivity extends BaseActivity {

    static final int DIALOG_EMAIL = 101;
    static final int DIALOG_SEND_SMS = 102;
    static final int DIALOG_NUMBER = 103;

    final ArrayList<String> selectedNumbers = new ArrayList<>();
    ContactListFragment contactFragment;
    TextView balanceView;
    ImageView registrationImage;
    private final BroadcastReceiver balanceReceiver = new InviteFriendsBalanceReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);

        balanceView = (TextView) findViewById(R.id.tv_balance);
        registrationImage = (ImageView) findViewById(R.id.iv_registration);
        updateRegistrationImage(SipProvider.registered);
        findViewById(R.id.back_button).setOnClickListener(v -> finish());
        findViewById(R.id.btn_invite_email).setOnClickListener(v -> showDialog(DIALOG_EMAIL));
        findViewById(R.id.btn_invite_number).setOnClickListener(v -> showDialog(DIALOG_NUMBER));
        findViewById(R.id.btn_invite_sms).setOnClickListener(v -> inviteSelected());

        ((ViewPager) findViewById(R.id.view_pager)).setAdapter(new InviteFriendsPagerAdapter(this, getSupportFragmentManager()));

        LocalBroadcastManager.getInstance(this).registerReceiver(balanceReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(balanceReceiver);
        super.onDestroy();
    }

    final void updateBalance(String balance) {
        balanceView.setText(balance);
    }

    final void updateRegistrationImage(boolean registered) {
        registrationImage.setImageResource(registered ? R.drawable.online : R.drawable.offline);
    }

    /** Collects the numbers of the ticked contacts and asks how to send; none ticked shows a hint. */
    final void inviteSelected() {
        selectedNumbers.clear();
        if (contactFragment != null) {
            selectedNumbers.addAll(contactFragment.selectedNumbers());
        }
        if (selectedNumbers.isEmpty()) {
            android.widget.Toast.makeText(getApplicationContext(), R.string.please_select_at_least_one_contact, android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        showDialog(DIALOG_SEND_SMS);
    }

    /** One invite SMS addressed to all the numbers together. */
    final void sendSMS(ArrayList<String> numbers) {
        if (!numbers.isEmpty()) {
            sendInvite(numbers.toArray(new String[0]));
        }
    }

    /** A separate invite SMS to each number. */
    final void sendSMSSelected(ArrayList<String> numbers) {
        for (String number : numbers) {
            sendInvite(new String[]{number});
        }
    }

    private void sendInvite(String[] to) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("sendsms", "");
        intent.putExtra("to1", to);
        intent.putExtra("compose", getString(R.string.sms_content));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_SEND_SMS) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.invite_friends)
                    .setMessage(getString(R.string.invite_sms_confirm, selectedNumbers.size()))
                    .setPositiveButton(R.string.send_together, new InviteSmsSendAllListener(this))
                    .setNeutralButton(R.string.send_separately, new InviteSmsSelectedSendListener(this))
                    .setNegativeButton(R.string.cancel, new InviteDialogDismissListener(this))
                    .create();
            dialog.setOnCancelListener(new InviteDialogCancelListener(this));
            return dialog;
        }
        if (id == DIALOG_EMAIL || id == DIALOG_NUMBER) {
            EditText field = new EditText(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(field)
                    .setNegativeButton(R.string.cancel, null)
                    .setOnCancelListener(new InviteDialogCancelNoOpListener(this));
            if (id == DIALOG_EMAIL) {
                field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                builder.setTitle(R.string.invite_by_email).setPositiveButton(R.string.send, new EmailInviteDialogListener(this, field));
            } else {
                field.setInputType(InputType.TYPE_CLASS_PHONE);
                builder.setTitle(R.string.invite_by_sms).setPositiveButton(R.string.send, new SmsInviteDialogListener(this, field));
            }
            return builder.create();
        }
        return super.onCreateDialog(id);
    }

    /** Tag of a contact row: which contact and number it shows. */
    static final class ContactViewTag {
        long contactId;
        String number;
    }

    /** The contact page: rows with check boxes; selectedIds holds the ticked contacts. */
    public static class ContactListFragment extends Fragment {
        final HashSet<Long> selectedIds = new HashSet<>();
        final ArrayList<String> shownNumbers = new ArrayList<>();
        final ArrayList<Long> shownIds = new ArrayList<>();
        ListView listView;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            ((InviteFriendsActivity) context).contactFragment = this;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            listView = new ListView(getActivity());
            return listView;
        }

        /** The numbers of the ticked contacts that the list shows. */
        final ArrayList<String> selectedNumbers() {
            ArrayList<String> numbers = new ArrayList<>();
            for (int i = 0; i < shownIds.size(); i++) {
                if (selectedIds.contains(shownIds.get(i))) {
                    numbers.add(shownNumbers.get(i));
                }
            }
            return numbers;
        }

        final void showContacts(Cursor cursor) {
            shownIds.clear();
            shownNumbers.clear();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    shownIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
                    shownNumbers.add(cursor.getString(cursor.getColumnIndex("number")));
                } while (cursor.moveToNext());
            }
            listView.setAdapter(new ContactRowAdapter(this, cursor));
        }
    }

    /** Loads the non-subscribed contacts into the page each time it shows. */
    public static class ContactLoaderFragment extends ContactListFragment implements androidx.loader.app.LoaderManager.LoaderCallbacks {

        @Override
        public void onResume() {
            super.onResume();
            listView.post(new InviteLoaderRestarter(this));
        }

        @Override
        public androidx.loader.content.Loader onCreateLoader(int id, Bundle args) {
            return new NotSubscribedLoader(getActivity());
        }

        @Override
        public void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
            showContacts((Cursor) data);
        }

        @Override
        public void onLoaderReset(androidx.loader.content.Loader loader) {
            listView.setAdapter(null);
        }
    }

    static final class NotSubscribedLoader extends AsyncCursorLoader {
        NotSubscribedLoader(Context context) {
            super(context);
        }

        @Override
        public Cursor loadCursor() {
            Cursor cursor = DataHelper.getInstance(getContext()).getContactsNotSubscribed();
            if (cursor != null) {
                observeCursor(cursor, DataHelper.CONTACT_URI);
            }
            return cursor;
        }
    }

    static final class ContactRowAdapter extends androidx.cursoradapter.widget.CursorAdapter {
        final ContactListFragment fragment;

        ContactRowAdapter(ContactListFragment fragment, Cursor cursor) {
            super(fragment.getActivity(), cursor, false);
            this.fragment = fragment;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View row = LayoutInflater.from(context).inflate(R.layout.invite_contact_row, parent, false);
            row.setTag(new ContactViewTag());
            return row;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ContactViewTag tag = (ContactViewTag) view.getTag();
            tag.contactId = cursor.getLong(cursor.getColumnIndex("_id"));
            tag.number = cursor.getString(cursor.getColumnIndex("number"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            ((TextView) view.findViewById(R.id.person_name)).setText(name == null || name.length() == 0 ? tag.number : name);
            ((TextView) view.findViewById(R.id.mobile_no)).setText(tag.number);
            CheckBox check = (CheckBox) view.findViewById(R.id.cb_select);
            check.setOnCheckedChangeListener(null);
            check.setChecked(fragment.selectedIds.contains(tag.contactId));
            check.setOnCheckedChangeListener(new InviteContactCheckListener(fragment));
        }
    }
}
