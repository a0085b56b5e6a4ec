package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.elvalio.itelmobiledialer.data.SubscriberStatusProvider;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.service.data.CommonDataLoaderService;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.itelmobiledialer.testing.SwitchPeer;
import com.elvalio.pbxdialer.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A contact's row opens its card, which calls, messages and favourites it. */
@RunWith(RobolectricTestRunner.class)
public class ShowDetailsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void detailsCallMessageAndFavourite() throws Exception {
        DataHelper db = DataHelper.newInstance(app);
        db.saveContact(new ContactEntry("", "4001", "Cid", "Clerk", "Hall", "4001", "", ""));
        PhoneBookActivity book = Robolectric.buildActivity(PhoneBookActivity.class).setup().get();
        RecyclerView all = book.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list);
        Lists.settle(all, 1);
        all.getChildAt(0).findViewById(R.id.content).performClick();
        ShowDetailsActivity card = Robolectric.buildActivity(ShowDetailsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        List<String> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { String k = i.getExtras().keySet().iterator().next(); sent.add(k + "=" + i.getStringExtra(k)); }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        card.findViewById(R.id.audio_call_button).performClick();
        card.findViewById(R.id.chat_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[startcall=4001, startims=4001]", sent.toString());

        boolean before = db.existsInPreferences("4001");
        card.findViewById(R.id.show_favourite).performClick();
        assertTrue(before != db.existsInPreferences("4001"));
        assertTrue(db.existsInPreferences("4001"));
    }

    /**
     * The contacts' load fills the presence contacts, so a contact that comes after the subscriptions
     * started is subscribed too, and the switch's NOTIFY shows on its card and in the lists' state. A
     * number that the phone-number library finds valid is subscribed by its digits alone, and the
     * switch still finds the subscriber, offline and then registered.
     */
    @Test
    public void cardReadsTheSubscribersPresenceFromTheSwitch() throws Exception {
        String carol = "+12025550144";
        try (Engine engine = new Engine()) {
            engine.servers.switchServer.addAccount(carol, "carol-pw");
            Robolectric.buildService(CommonDataLoaderService.class).create();
            engine.start();
            Engine.await(() -> DialerService.subscribedContacts != null);
            DataHelper.getInstance(app).saveContact(new ContactEntry("", carol, "Carol", "Clerk", "Hall", carol, "", ""));
            Engine.await(() -> Integer.valueOf(4).equals(SipProvider.presenceStates.get(carol)));
            try (SwitchPeer peer = new SwitchPeer(engine.servers, carol, "carol-pw")) {
                assertEquals(200, peer.register());
                Engine.await(() -> Integer.valueOf(1).equals(SipProvider.presenceStates.get(carol)));
            }
            Intent open = new Intent(app, ShowDetailsActivity.class).putExtra("isSubscriber", true).putExtra("number", carol);
            ShowDetailsActivity card = Robolectric.buildActivity(ShowDetailsActivity.class, open).setup().get();
            assertEquals("Available", ((TextView) card.findViewById(R.id.status_text)).getText().toString());
            assertEquals(SubscriberStatusProvider.PresenceStatus.Online, SubscriberStatusProvider.getStatus(carol));
        }
    }
}
