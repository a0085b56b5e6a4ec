package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.phonebook.ContactEntry;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.pbxdialer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An invite goes out by SMS to a picked contact and by the e-mail share. */
@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {
    @Test
    public void invitesBySmsAndByShare() throws Exception {
        try (Engine engine = new Engine().start()) {
            DataHelper.getInstance(engine.app).saveContact(new ContactEntry("", "15550007", "Dee", "", "", "15550007", "", ""));
            ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            profile.findViewById(R.id.rl_invite).performClick();
            InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, shadowOf(engine.app).getNextStartedActivity()).setup().get();

            invite.findViewById(R.id.ll_email).performClick();
            Intent share = shadowOf(engine.app).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, share.getAction());
            assertEquals(engine.app.getString(R.string.invite_emial_text),
                    share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

            invite.findViewById(R.id.ll_sms).performClick();
            InviteSMSContactPickerActivity picker = Robolectric.buildActivity(InviteSMSContactPickerActivity.class,
                    shadowOf(engine.app).getNextStartedActivity()).setup().get();
            ListView list = picker.findViewById(R.id.contact_list);
            Engine.await(() -> list.getAdapter().getCount() == 1);
            shadowOf(list).populateItems();
            ((CheckBox) list.getChildAt(0).findViewById(R.id.cb_select)).setChecked(true);
            picker.findViewById(R.id.tv_send).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            Engine.await(() -> engine.servers.switchServer.messageFor("15550007") != null);
            assertTrue(engine.servers.switchServer.messageFor("15550007").contains(engine.app.getString(R.string.sms_content)));
        }
    }
}
