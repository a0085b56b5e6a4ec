package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender;
import com.elvalio.itelmobiledialer.phonebook.ContactRecord;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;

/**
 * Lists the contacts; the one tapped is sent to the open chat as a vCard file, with its photo or
 * without, as the user chooses.
 */
public class ContactShareActivity extends BaseActivity {
    private Cursor cursor;
    private ContactRecord pickedContact;
    private Dialog choiceDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_share_activity);
        cursor = DataHelper.getInstance(this).getAllContacts();
        ListView list = (ListView) findViewById(R.id.lvContacts);
        list.setEmptyView(findViewById(R.id.tvEmpty));
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[]{"name", "number"}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cursor.moveToPosition(position);
                pickedContact = new ContactRecord(cursor);
                showChoice();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
        }
    }

    private void showChoice() {
        choiceDialog = new Dialog(this);
        choiceDialog.setContentView(R.layout.contact_share_choice);
        ((TextView) choiceDialog.findViewById(R.id.tvContactName)).setText(pickedContact.name);
        choiceDialog.findViewById(R.id.btnWithPhoto).setOnClickListener(new ContactShareWithPhotoListener(this));
        choiceDialog.findViewById(R.id.btnWithoutPhoto).setOnClickListener(new ContactShareWithoutPhotoListener(this));
        choiceDialog.show();
    }

    /** Builds the picked contact's card; with a photo, the picture is loaded into it first. */
    void shareContact(boolean withPhoto) {
        choiceDialog.dismiss();
        ContactRecord contact = pickedContact;
        VCard vCard = new VCard();
        vCard.setFormattedName(contact.name);
        vCard.addTelephoneNumber(contact.number);
        if (withPhoto && !TextUtils.isEmpty(contact.photoUri)) {
            ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.please_wait));
            Glide.with(this).load(contact.photoUri).asBitmap()
                    .into(new ContactPhotoTarget(this, dialog, withPhoto, vCard, contact));
        } else {
            sendContactCard(withPhoto, vCard, contact);
        }
    }

    /** Writes the card to NAME.vcf and sends it as a file message. */
    void sendContactCard(boolean withPhoto, VCard vCard, ContactRecord contact) {
        String name = TextUtils.isEmpty(contact.name) ? "contact" : contact.name.replaceAll("[^A-Za-z0-9._-]", "_");
        File file = new File(getCacheDir(), name + ".vcf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Ezvcard.write(vCard).version(VCardVersion.V3_0).go(out);
        } catch (IOException e) {
            ToastUtil.showError(getString(R.string.file_does_not_exist));
            return;
        }
        MessageSender.getInstance().sendFile(file.getAbsolutePath());
        finish();
    }
}
