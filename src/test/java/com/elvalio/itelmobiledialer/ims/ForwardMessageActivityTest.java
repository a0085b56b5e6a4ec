package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.elvalio.itelmobiledialer.data.AppDataCache;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowActivity;
import com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments.BottomFragmentTest;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.itelmobiledialer.testing.SwitchPeer;
import com.elvalio.pbxdialer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A message picked in a chat is forwarded to two people. */
@RunWith(RobolectricTestRunner.class)
public class ForwardMessageActivityTest {

    @Test
    public void selectedMessageGoesToTwoRecipients() throws Exception {
        try (Engine engine = new Engine().start()) {
            engine.servers.switchServer.addAccount("1003", "carol-pw");
            try (SwitchPeer carol = new SwitchPeer(engine.servers, "1003", "carol-pw")) {
                engine.bob.register();
                carol.register();
                // Bob is a phone contact, as the contact loader keeps him; Carol, a conversation alone, is one person too
                AppDataCache.contactNames.put("1002", "Bob");
                carol.sendMessage("1001", "c40", "hi from carol");
                engine.bob.sendMessage("1001", "b40", "meet at noon");
                Engine.await(() -> DataHelper.getInstance(engine.app).hasSubscriberKeys("1002")
                        && DataHelper.getInstance(engine.app).hasSubscriberKeys("1003"));
                ChatWindowActivity window = BottomFragmentTest.openChat(engine);
                RecyclerView messages = window.findViewById(R.id.rvMessages);
                Engine.await(() -> messages.getAdapter().getItemCount() == 1);

                messages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                messages.layout(0, 0, 480, 800);
                messages.getChildAt(0).findViewById(R.id.tvMessage).performLongClick();
                window.findViewById(R.id.ivForwardByBubbleTone).performClick();
                Intent started = shadowOf(window).getNextStartedActivity();
                ForwardMessageActivity forward = Robolectric.buildActivity(ForwardMessageActivity.class, started).setup().get();
                RecyclerView people = forward.findViewById(R.id.rvContacts);
                Engine.await(() -> people.getAdapter().getItemCount() == 2);
                people.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                people.layout(0, 0, 480, 800);
                people.getChildAt(0).performClick();
                people.getChildAt(1).performClick();
                forward.findViewById(R.id.btnForward).performClick();
                AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
                confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

                // the switch offers secret chats, so the forward goes out encrypted to both
                assertNotNull(BottomFragmentTest.awaitMessage(engine, "e2e=1"));
                String atCarol = null;
                for (int i = 0; i < 50 && atCarol == null; i++) {
                    shadowOf(android.os.Looper.getMainLooper()).idle();
                    String m = carol.awaitRequest("MESSAGE", 200);
                    atCarol = m != null && m.contains("e2e=1") && !m.contains("meet at noon") ? m : null;
                }
                assertNotNull(atCarol);
            }
        }
    }
}
