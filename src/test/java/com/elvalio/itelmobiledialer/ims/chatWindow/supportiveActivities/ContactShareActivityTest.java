package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import com.elvalio.itelmobiledialer.database.ChatMessage;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowActivity;
import com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments.BottomFragmentTest;
import com.elvalio.itelmobiledialer.ims.preview.GifAndStickerPreviewActivityTest;
import com.elvalio.itelmobiledialer.phonebook.ContactEntry;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.pbxdialer.R;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A sends a contact as a vCard; a received card opens for import into the phone's contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactShareActivityTest {

    @Test
    public void contactCardIsSentAndAReceivedCardImports() throws Exception {
        try (Engine engine = new Engine().start()) {
            engine.bob.register();
            shadowOf(engine.app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ContactEntry carol = new ContactEntry();
            carol.name = "Carol Smith";
            carol.number = "5550139";
            carol.actualPin = "5550139";
            DataHelper.getInstance(engine.app).saveContact(carol);
            ChatWindowActivity window = BottomFragmentTest.openChat(engine);

            window.findViewById(R.id.ivContactShare).performClick();
            ContactShareActivity share = Robolectric.buildActivity(ContactShareActivity.class,
                    shadowOf(window).getNextStartedActivity()).setup().get();
            ListView contacts = share.findViewById(R.id.lvContacts);
            contacts.measure(0, 0);
            contacts.layout(0, 0, 480, 800);
            contacts.performItemClick(contacts.getChildAt(0), 0, 0);
            Dialog choice = ShadowDialog.getLatestDialog();
            choice.findViewById(R.id.btnWithoutPhoto).performClick();
            assertNotNull(BottomFragmentTest.awaitMessage(engine, "Carol_Smith.vcf"));

            // B's side: the card as it arrives, tapped
            File card = new File(engine.app.getCacheDir(), "Carol_Smith.vcf");
            ChatMessage received = new ChatMessage();
            received.callId = "card39";
            received.number = engine.bob.user;
            received.direction = 1;
            received.status = 200;
            received.timestamp = System.currentTimeMillis();
            received.content = card.getName();
            received.filePath = card.getPath();
            received.mimeType = "Contact";
            DataHelper.getInstance(engine.app).insertMessage(received);
            RecyclerView list = window.findViewById(R.id.rvMessages);
            Engine.await(() -> list.getAdapter().getItemCount() >= 2);
            GifAndStickerPreviewActivityTest.rowView(list, R.id.contactHolder).performClick();
            Intent open = shadowOf(engine.app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("text/x-vcard", open.getType());
        }
    }
}
