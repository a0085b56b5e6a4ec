package com.elvalio.itelmobiledialer.dialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The console behind {@link Launch}: the Application and the launcher activity from the manifest,
 * then one step per line. Steps: tap ID|TEXT, longtap ID|TEXT, type ID TEXT, row ID N, back,
 * menu ID, wait MS, screen, shot FILE.png, broadcast ACTION [key=value ...], quit. After each step
 * it follows the activity the app starts next and prints what the app hands to the device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ConsoleSession {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Set<Notification> shownNotifications = new HashSet<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private String lastToast;
    private ShadowSmsManager.TextSmsParams lastSms;
    private Application app;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        String script = System.getProperty("script");
        BufferedReader in = new BufferedReader(script == null || script.isEmpty()
                ? new InputStreamReader(System.in) : new FileReader(script));
        System.out.println("> ready: " + describe(top()));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                step(line);
            } catch (Exception | AssertionError e) {
                System.out.println("! " + e);
            }
            settle();
        }
    }

    private void step(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "tap": find(line.substring(4)).performClick(); break;
            case "longtap": find(line.substring(8)).performLongClick(); break;
            case "type": ((TextView) find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
            case "row": row(find(w[1]), Integer.parseInt(w[2])); break;
            case "back": top().get().onBackPressed(); break;
            case "menu": shadowOf(top().get()).clickMenuItem(id(w[1])); break;
            case "wait": pass(Long.parseLong(w[1])); break;
            case "screen": screen(); break;
            case "shot": shot(w[1]); break;
            case "broadcast": broadcast(line.substring(10).trim().split("\\s+")); break;
            default: System.out.println("! unknown step: " + w[0]);
        }
    }

    /** Lets real time pass for the app's threads while the main looper keeps running. */
    private void pass(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    private void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (int guard = 0; guard < 20; guard++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            Intent service = shadowOf(app).getNextStartedService();
            if (next == null && service == null) break;
            if (service != null) startService(service);
            if (next != null) {
                if (isOurs(next)) start(next);
                else System.out.println("< intent out: " + next);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (stack.size() > 1 && (top().get().isFinishing() || top().get().isDestroyed())) {
            stack.pop().pause().stop().destroy();
            top().restart().resume();
        }
        report();
    }

    private boolean isOurs(Intent intent) {
        ComponentName c = intent.getComponent();
        return c != null && c.getPackageName().equals(app.getPackageName());
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty() && !top().get().isFinishing()) top().pause().stop();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        stack.push(c);
        System.out.println("< screen: " + describe(c));
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        if (!isOurs(intent)) {
            System.out.println("< service out: " + intent);
            return;
        }
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        ServiceController<? extends Service> running = services.get(cls);
        if (running == null) {
            running = Robolectric.buildService(cls, intent).create();
            services.put(cls, running);
            // later bindService calls get the running service's own binder, as on a device
            shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), running.get().onBind(intent));
            System.out.println("< service started: " + cls.getSimpleName());
        }
        running.withIntent(intent).startCommand(0, services.size());
    }

    private ActivityController<? extends Activity> top() {
        return stack.peek();
    }

    private String describe(ActivityController<? extends Activity> c) {
        return c == null ? "none" : c.get().getClass().getSimpleName();
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        roots.add(top().get().getWindow().getDecorView());
        return roots;
    }

    /** A view by its id name, else the first shown view whose text is the given text. */
    private View find(String key) {
        key = key.trim();
        int id = id(key);
        for (View root : roots()) {
            View v = id != 0 ? root.findViewById(id) : null;
            if (v == null) v = byText(root, key);
            if (v != null) return v;
        }
        throw new AssertionError("no view " + key + " on " + describe(top()));
    }

    private View byText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = byText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void row(View list, int position) {
        if (list instanceof AdapterView) {
            AdapterView<?> a = (AdapterView<?>) list;
            a.performItemClick(a.getAdapter().getView(position, null, a), position, a.getItemIdAtPosition(position));
        } else if (list instanceof RecyclerView) {
            RecyclerView r = (RecyclerView) list;
            r.findViewHolderForAdapterPosition(position).itemView.performClick();
        } else {
            throw new AssertionError(list + " is no list");
        }
    }

    private void screen() {
        for (View root : roots()) print(root, "");
    }

    private void print(View v, String indent) {
        if (!v.isShown()) return;
        StringBuilder s = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() > 0) {
            try {
                s.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // ids made at run time have no name
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) s.append(" \"").append(((TextView) v).getText()).append('"');
        if (v instanceof Checkable) s.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
        if (!v.isEnabled()) s.append(" (disabled)");
        if (!(v instanceof ViewGroup) || v.getId() > 0 || v instanceof TextView) System.out.println(s);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }

    private void shot(String file) throws Exception {
        View root = top().get().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("< shot " + file);
    }

    private void broadcast(String[] words) {
        Intent intent = new Intent(words[0]);
        for (int i = 1; i < words.length; i++) {
            String[] kv = words[i].split("=", 2);
            intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
        }
        app.sendBroadcast(intent);
    }

    /** Prints what the app handed to the device since the last step. */
    private void report() {
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("< toast: " + toast);
        lastToast = toast;
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        if (sms != null && sms != lastSms) {
            System.out.println("< sms to " + sms.getDestinationAddress() + ": " + sms.getText());
        }
        lastSms = sms;
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (shownNotifications.add(n)) {
                System.out.println("< notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }
}
