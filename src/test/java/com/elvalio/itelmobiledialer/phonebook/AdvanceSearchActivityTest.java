package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.pbxdialer.R;
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * With 1002 placed at Office "HQ" / Designation "Engineer", picking those in
 * the cascading spinners lists 1002.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvanceSearchActivityTest {
    /** A profile update (type 85) as the profile screen sends it: attribute type and value pairs. */
    private static void updateProfile(Engine engine, String... attrs) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < attrs.length; i += 2) {
            byte[] v = attrs[i + 1].getBytes(StandardCharsets.UTF_8);
            int t = Integer.parseInt(attrs[i]);
            body.write(new byte[]{(byte) (t >> 8), (byte) t, (byte) (v.length >> 8), (byte) v.length});
            body.write(v);
        }
        byte[] b = body.toByteArray();
        byte[] p = new byte[b.length + 4];
        p[1] = 85;
        p[2] = (byte) (p.length >> 8);
        p[3] = (byte) p.length;
        System.arraycopy(b, 0, p, 4, b.length);
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(p, p.length, InetAddress.getLoopbackAddress(), engine.servers.switchServer.port()));
        }
        Thread.sleep(200);
    }

    private static void pick(LinearLayout spinners, int index, int item) {
        Spinner s = (Spinner) spinners.getChildAt(index);
        s.getOnItemSelectedListener().onItemSelected(s, s.getAdapter().getView(item, null, s), item, item);
    }

    @Test
    public void cascadingLabelsListTheOfficer() throws Exception {
        try (Engine engine = new Engine().start()) {
            updateProfile(engine, "40", "1002", "48", "1", "50", "-1", "49", "HQ");
            updateProfile(engine, "40", "1002", "48", "1", "50", "1", "48", "2", "50", "-1", "49", "Engineer");

            AdvanceSearchActivity search = Robolectric.buildActivity(AdvanceSearchActivity.class).setup().get();
            LinearLayout spinners = search.findViewById(R.id.spinner_container);
            Engine.await(() -> spinners.getChildCount() == 1);
            assertEquals("HQ", ((Spinner) spinners.getChildAt(0)).getAdapter().getItem(1));
            pick(spinners, 0, 1);
            Engine.await(() -> spinners.getChildCount() == 2);
            assertEquals("Engineer", ((Spinner) spinners.getChildAt(1)).getAdapter().getItem(1));
            pick(spinners, 1, 1);
            Engine.await(() -> search.contactAdapter.getItemCount() == 1);
            RecyclerView list = search.findViewById(R.id.contact_list);
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            assertEquals("1002", ((TextView) list.getChildAt(0).findViewById(R.id.person_name)).getText().toString());
        }
    }

    /** A directory with its labels but nobody placed yet shows "no result found" and no spinner. */
    @Test
    public void emptyDirectoryShowsNoResult() throws Exception {
        try (Engine engine = new Engine().start()) {
            AdvanceSearchActivity search = Robolectric.buildActivity(AdvanceSearchActivity.class).setup().get();
            Engine.await(() -> search.resultCountView.getText().toString().equals(engine.app.getString(R.string.no_result_found)));
            assertEquals(0, ((LinearLayout) search.findViewById(R.id.spinner_container)).getChildCount());
        }
    }
}
