package com.elvalio.itelmobiledialer.dialer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.pbxdialer.R;

/**
 * Lists the phone contacts that are not subscribers; the user ticks some and, after a confirm
 * dialog, each ticked number is sent the invite SMS through the dialer's "sendsms" command.
 */
public class InviteSMSContactPickerActivity extends InviteContactPickerActivity<InviteSMSContactPickerActivity.ContactSelectionAdapter.SelectedContact> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPicker(R.string.invite_by_sms, new InviteSmsFinishListener(this), new InviteSmsPickerSendListener(this),
                new ContactSelectionAdapter(this), new InviteSmsFinishReceiver(this));
    }

    /**
     * Send button with at least one contact ticked: asks for confirmation, and the confirm button
     * sends one invite per ticked contact.
     */
    static void confirmSend(InviteSMSContactPickerActivity activity) {
        Dialog dialog = activity.confirmDialog(activity.getString(R.string.invite_sms_confirm, activity.selectedContacts.size()));
        dialog.findViewById(R.id.btn_confirm).setOnClickListener(new SmsInviteConfirmListener(activity, dialog));
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /** Sends the invite text to the given numbers, as SmsInviteDialogListener does for a typed one. */
    static void sendInvites(InviteSMSContactPickerActivity activity, String[] to) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("sendsms", "");
        intent.putExtra("to1", to);
        intent.putExtra("compose", activity.getString(R.string.sms_content));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    @Override
    public final androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new SmsContactCursorLoader(this, this);
    }

    /**
     * One row per contact with a check box; ticking keeps the contact (by row id) in
     * selectedContacts, so the ticks survive a new search.
     */
    static final class ContactSelectionAdapter extends androidx.cursoradapter.widget.CursorAdapter {
        final InviteSMSContactPickerActivity activity;

        ContactSelectionAdapter(InviteSMSContactPickerActivity activity) {
            super(activity, null, false);
            this.activity = activity;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return activity.getLayoutInflater().inflate(R.layout.invite_contact_row, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final long id = cursor.getLong(cursor.getColumnIndex("_id"));
            final String name = cursor.getString(cursor.getColumnIndex("name"));
            final String number = cursor.getString(cursor.getColumnIndex("number"));
            ((TextView) view.findViewById(R.id.person_name)).setText(name == null || name.length() == 0 ? number : name);
            ((TextView) view.findViewById(R.id.mobile_no)).setText(number);
            CheckBox check = (CheckBox) view.findViewById(R.id.cb_select);
            check.setOnCheckedChangeListener(null);
            check.setChecked(activity.selectedContacts.containsKey(id));
            check.setOnCheckedChangeListener((button, isChecked) -> {
                if (isChecked) {
                    activity.selectedContacts.put(id, new SelectedContact(name, number));
                } else {
                    activity.selectedContacts.remove(id);
                }
            });
            view.setOnClickListener(v -> check.toggle());
        }

        /** A ticked contact: its name and the number the invite goes to. */
        static final class SelectedContact {
            final String name;
            final String phoneNumber;

            SelectedContact(String name, String phoneNumber) {
                this.name = name;
                this.phoneNumber = phoneNumber;
            }
        }
    }
}
