package com.elvalio.itelmobiledialer.dialer;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ContentValues;
import android.content.SyncResult;
import android.os.Bundle;
import android.location.Location;
import android.location.LocationManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.content.pm.ResolveInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.elvalio.itelmobiledialer.dialer.starter.AutoSignupActivity;
import com.elvalio.itelmobiledialer.service.ContactsSyncAdapterService;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities.FullScreenImageGalleryActivityTest;
import com.elvalio.itelmobiledialer.pushhelper.OemSettings;
import com.elvalio.itelmobiledialer.pushhelper.OemSettingsHelper;
import com.elvalio.itelmobiledialer.testing.PhoneBook;
import com.elvalio.itelmobiledialer.testing.Servers;
import com.elvalio.pbxdialer.R;
import com.elvalio.itelmobiledialer.d.RetryDefaults;
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import com.elvalio.itelmobiledialer.firebase.ReveFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import dalvik.system.CloseGuard;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The console behind {@link Launch}: the Application and the launcher activity from the manifest,
 * then one step per line. Steps: tap ID|TEXT, tapin LIST N ID (the view ID in a list's row N), longtap ID|TEXT, type ID TEXT (YYYY-MM-DD on a date picker), row ID|TEXT N (a spinner: the item chosen), back,
 * menu ID, wait MS [SCREEN] (due alarms fire; ends early once SCREEN shows), screen, shot FILE.png, broadcast ACTION [key=value ...], local ACTION [key=value ...] (a broadcast inside the app), push key=value ...,
 * notification [TEXT] (taps a shown notification),
 * sms FROM TEXT (an incoming SMS, stamped with the time it arrives), tariff PREFIX RATE (the switch's rate a minute for numbers with that prefix), allow / deny (answers the system's permission prompt for the screen that asked),
 * revoke PERMISSION ... (turned off in the system's settings, e.g. CAMERA), gps LAT LON (the phone's GPS gets a fix),
 * contact NAME NUMBER (a contact added in the device's contacts app), sync (the system syncs the app's account),
 * pull ID (pulls a list down to refresh it), mail ADDRESS ID (reads the code the switch mailed to ADDRESS and types it into ID), tab N (picks a tab of the main screen and opens its activity), open CLASS [key=value ...] (a screen by its class name, ".dialer.Options" under the app's code
 * package), restart (closes every screen and starts the app again; its data stays), quit.
 * Options: -Dsignup=email|sms|auto picks the signup screen as the build's flavour does; -Dcontacts=device
 * lists the device's contacts on the Contacts tab as the build's failureCount does; -Dswitch=PORT
 * -Dhttp=PORT -Dphone=NUMBER join the replacements that another console runs, as a second phone; -Dbrand=NAME is the phone's maker. A sign-in request is answered with the local account (stubs' GoogleSignIn), an image request
 * with the gallery's picture by its media-store entry, any other file request with a document from the Download folder. After each step
 * it follows the activity the app starts next and prints what the app hands to the device (the
 * camera that previews, video pictures encoded and decoded: DeviceVideo plays that hardware; its
 * cameras' pictures are plain JPEGs, its microphone records silence as long as it runs). The
 * switch replacement runs beside it, and the console plays the carrier: an SMS that the app sends to
 * the signup number reaches the switch from this phone's number, and what the switch texts to that
 * number comes in as an SMS from the operator's sender id.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DeviceVideo.class, DeviceVideo.Microphone.class, DeviceVideo.MediaMetadata.class, DeviceSim.class})
@LooperMode(LooperMode.Mode.PAUSED)
public class ConsoleSession {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Set<Notification> shownNotifications = new HashSet<>();
    private final Deque<Intent> pendingStarts = new ArrayDeque<>();
    /** Manifest receivers already registered for an action by `broadcast`. */
    private final Set<String> wiredReceivers = new HashSet<>();
    /** Screens that `tab` opened in place of the TabHost's content, with their tab. */
    private final Map<Activity, Integer> tabScreens = new HashMap<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** Permission requests the user has answered (a screen keeps its last one). */
    private final Set<ShadowActivity.PermissionsRequest> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    private int toastsShown;
    private String lastCamera;
    private Application app;
    private Servers servers;
    /** This phone's own number, as the carrier knows it (-Dphone=NUMBER for a second app). */
    static final String OWN_NUMBER = System.getProperty("phone", "+15550123456");
    /** The switch replacement's port: the one started here, or another process's (-Dswitch=PORT). */
    private int switchPort;
    /** Rows of the device's phone book (testing.PhoneBook) already printed. */
    private int phoneBookRows;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a leak that CloseGuard finds reaches no screen, as on a device without StrictMode (Robolectric's prints its trace)
        CloseGuard.setReporter((message, openedAt) -> { });
        // the signup screen that the build's flavour picks: e-mail (0), SMS PIN (1), automatic (2)
        String signup = System.getProperty("signup", "");
        if (!signup.isEmpty()) RetryDefaults.retryCount = Arrays.asList("email", "sms", "auto").indexOf(signup);
        // the Contacts tab over the device's contacts (the build's failureCount) instead of the switch's
        if (System.getProperty("contacts", "").equals("device")) RetryDefaults.failureCount = 1;
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // the device's media store lists the gallery's one picture (the chat's own gallery reads it)
        FullScreenImageGalleryActivityTest.MediaStoreProvider.picture = galleryPicture().getPath();
        Robolectric.setupContentProvider(FullScreenImageGalleryActivityTest.MediaStoreProvider.class, MediaStore.AUTHORITY);
        String join = System.getProperty("switch", "");
        servers = join.isEmpty() ? Servers.start(app) : Servers.join(app, Integer.parseInt(join), Integer.getInteger("http", 0));
        switchPort = join.isEmpty() ? servers.switchServer.port() : Integer.parseInt(join);
        System.out.println("> switch on 127.0.0.1:" + switchPort
                + (servers.http == null ? "" : ", HTTP on " + servers.http.baseUrl()));
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(OWN_NUMBER);
        DeviceSim.install(app, OWN_NUMBER);
        // a new phone gets none of the texts that the switch sent its number before it started
        while (nextText(OWN_NUMBER) != null) { }
        brand(System.getProperty("brand", ""));
        // a phone of its own: telephony and an IMEI of its own, so two phones' devices differ
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(String.format("%15s", OWN_NUMBER.replaceAll("\\D", "")).replace(' ', '3'));
        // the device's media decoder: a WAV file (a call recording) plays for the length its header gives
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(wavMillis(ReflectionHelpers.getField(source, "dataSource")), 0));
        launcherBadge();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        DeviceVideo.install();
        start(launch);
        String script = System.getProperty("script");
        BufferedReader in = new BufferedReader(script == null || script.isEmpty()
                ? new InputStreamReader(System.in) : new FileReader(script));
        settle();
        System.out.println("> ready: " + describe(top()));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                step(line);
            } catch (Exception | AssertionError e) {
                System.out.println("! " + e + Arrays.stream(e.getStackTrace())
                        .filter(f -> f.getClassName().startsWith("com.elvalio.itelmobiledialer") && !f.getClassName().endsWith("ConsoleSession"))
                        .findFirst().map(f -> " at " + f).orElse(""));
            }
            settle();
        }
    }

    private void step(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "tap": tap(find(line.substring(4))); break;
            case "longtap": longTap(find(line.substring(8))); break;
            case "drag": drag(find(w[1]), Integer.parseInt(w[2])); break;
            case "type": type(find(w[1]), w.length > 2 ? w[2] : ""); break;
            case "row": row(find(w[1]), Integer.parseInt(w[2])); break;
            case "tapin": w = line.split("\\s+"); itemView((RecyclerView) find(w[1]), Integer.parseInt(w[2])).findViewById(id(w[3])).performClick(); break;
            case "gps": gps(Double.parseDouble(w[1]), Double.parseDouble(w[2])); break;
            case "back": back(); break;
            case "menu": shadowOf(top().get()).clickMenuItem(id(w[1])); break;
            case "wait": pass(Long.parseLong(w[1]), w.length > 2 ? w[2] : null); break;
            case "screen": screen(); break;
            case "shot": shot(w[1]); break;
            case "broadcast": broadcast(line.substring(10).trim().split("\\s+")); break;
            case "local": local(line.substring(6).trim().split("\\s+")); break;
            case "sms": sms(w[1], w.length > 2 ? w[2] : ""); break;
            case "allow": case "deny": answerPermissions(w[0].equals("allow")); break;
            case "revoke": revoke(line.substring(7).trim().split("\\s+")); break;
            case "push": push(line.substring(5).trim().split("\\s+")); break;
            case "notification": tapNotification(line.substring(12).trim()); break;
            case "open": open(line.substring(5).trim().split("\\s+")); break;
            case "restart": restart(); break;
            case "tab": tab(Integer.parseInt(w[1])); break;
            case "mail": mail(w[1], w[2]); break;
            case "pull": pull(find(w[1])); break;
            case "tariff": tariff(w[1], w[2]); break;
            case "contact": contact(w[1], w[2]); break;
            case "sync": sync(); break;
            case "pref": app.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit().putBoolean(w[1], Boolean.parseBoolean(w[2])).commit(); break;
            default: System.out.println("! unknown step: " + w[0]);
        }
    }

    static int wavMillis(String path) {
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            f.seek(28);
            int bytesPerSecond = Integer.reverseBytes(f.readInt());
            return (int) ((f.length() - 44) * 1000 / bytesPerSecond);
        } catch (IOException | RuntimeException notAWav) {
            return 0;
        }
    }

    /** Text into a field, or a date (YYYY-MM-DD) onto a date picker's wheels. */
    private static void type(View view, String text) {
        if (view instanceof DatePicker) {
            String[] date = text.split("-");
            ((DatePicker) view).updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
        } else if (view instanceof TimePicker) {
            String[] time = text.split(":");
            ((TimePicker) view).setHour(Integer.parseInt(time[0]));
            ((TimePicker) view).setMinute(Integer.parseInt(time[1]));
        } else if (!(view instanceof TextView)) {
            // a PIN layout takes the text in its own hidden field
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (((ViewGroup) view).getChildAt(i) instanceof EditText) type(((ViewGroup) view).getChildAt(i), text);
            }
        } else {
            ((TextView) view).setText(text);
        }
    }

    /** A long press on a view that takes none (a row's text) reaches the row around it, as a touch does. */
    private static void longTap(View view) {
        while (!view.isLongClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performLongClick();
    }

    /** A finger slowly drags dy pixels down the view (up when negative) past the touch slop, and lifts. */
    private static void drag(View view, int dy) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        float end = y + dy + Integer.signum(dy) * ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {y, (y + end) / 2, end, end};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 500 * i, actions[i], x, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The back key, down and up, as the device hands it to the window in front: the screen's last shown dialog, else the screen. */
    private void back() {
        Window.Callback front = top().get();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && ownerOf(dialog) == top().get()) front = dialog;
        }
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        front.dispatchKeyEvent(down);
        front.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
    }

    /** Lets real time pass for the app's threads while the main looper keeps running, until SCREEN shows if given. */
    private void pass(long ms, String screen) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            fireDueAlarms();
            if (!stack.isEmpty()) DeviceVideo.tick(top().get());
            if (screen != null) settle();
            else receiveTexts();
        } while (System.currentTimeMillis() < end && (screen == null || !describe(top()).equals(screen)));
    }

    /** Fires the alarms whose time has come, as the device's alarm manager would. */
    private void fireDueAlarms() {
        AlarmManager am = app.getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            long now = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP
                    ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
            if (alarm.operation != null && alarm.triggerAtTime <= now) {
                shadowOf(am).fireAlarm(alarm); // a repeating alarm is set again one interval on
                if (alarm.interval == 0) am.cancel(alarm.operation);
                System.out.println("< alarm fired");
            }
        }
    }

    private void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (int guard = 0; guard < 20; guard++) {
            Intent next = nextStartedActivity();
            Intent service = shadowOf(app).getNextStartedService();
            if (next == null && service == null) break;
            if (service != null) startService(service);
            if (next != null) {
                if (com.elvalio.stubs.server.GoogleSignIn.isSignIn(next)) {
                    shadowOf(top().get()).receiveResult(next, Activity.RESULT_OK, com.elvalio.stubs.server.GoogleSignIn.answer(app));
                    System.out.println("< signed in with the local account");
                } else if (isOurs(next)) start(next);
                else if (Intent.ACTION_SENDTO.equals(next.getAction()) && "sms".equals(next.getScheme())) {
                    carry(next.getData().getSchemeSpecificPart(), next.getStringExtra("sms_body"));
                } else if (Intent.ACTION_GET_CONTENT.equals(next.getAction())) {
                    // the device's gallery for an image (its media-store entry), else its document picker: the user picks the one file there
                    boolean image = String.valueOf(next.getType()).startsWith("image/");
                    File picked = image ? galleryPicture() : document();
                    Uri uri = image ? Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1") : Uri.fromFile(picked);
                    shadowOf(top().get()).receiveResult(next, Activity.RESULT_OK, new Intent().setData(uri));
                    System.out.println("< picked " + picked + (image ? " from the gallery as " + uri : " from the documents"));
                } else if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                    System.out.println("< permission prompt (allow / deny): "
                            + String.join(" ", shadowOf(prompting()).getLastRequestedPermission().requestedPermissions));
                } else System.out.println("< intent out: " + next);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (!stack.isEmpty() && (top().get().isFinishing() || top().get().isDestroyed())) {
            Activity done = close(stack.pop());
            if (stack.isEmpty()) break; // no screen left: the app is in the background
            // a screen that set a result hands it to the one that asked for it
            if (shadowOf(done).getResultIntent() != null || shadowOf(done).getResultCode() != Activity.RESULT_CANCELED) {
                try {
                    shadowOf(top().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notAskedFor) {
                    // started without asking for a result
                }
            }
            if (!top().get().isFinishing()) top().restart().resume();
        }
        // a tab's screen gives way to the tab that its RootActivity selected (a tab's back selects Chats)
        Integer shownTab = stack.isEmpty() ? null : tabScreens.get(top().get());
        TabHost host = shownTab == null ? null : top().get().getParent().findViewById(android.R.id.tabhost);
        if (host != null && host.getCurrentTab() != shownTab) tab(host.getCurrentTab());
        report();
    }

    /** Ends a screen that finished: a resumed one pauses and stops first. */
    private static Activity close(ActivityController<? extends Activity> c) {
        if (c.get().isResumed()) c.pause().stop();
        return c.get().isDestroyed() ? c.get() : c.destroy().get();
    }

    /** The oldest start not yet followed: Robolectric hands the newest first, and a device puts the last one started on top. */
    private Intent nextStartedActivity() {
        List<Intent> oldestFirst = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) oldestFirst.add(0, i);
        pendingStarts.addAll(oldestFirst);
        return pendingStarts.poll();
    }

    private boolean isOurs(Intent intent) {
        ComponentName c = intent.getComponent();
        return c != null && c.getPackageName().equals(app.getPackageName());
    }

    private void start(Intent intent) throws Exception {
        start(intent, null);
    }

    /** Opens a screen; a tab's screen has the activity that hosts it (RootActivity) as its parent, as on a device. */
    @SuppressWarnings("unchecked")
    private void start(Intent intent, Activity parent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (toSingleTop(cls, intent)) return;
        if (!stack.isEmpty() && !top().get().isFinishing()) top().pause().stop();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        if (parent != null) shadowOf(c.get()).setParent(parent);
        stack.push(c.setup());
        System.out.println("< screen: " + describe(c));
    }

    /**
     * A singleTop screen (the manifest's launchMode) in front, under screens that are finishing,
     * takes the intent in onNewIntent, as on a device (a call added from the running call's screen).
     */
    private boolean toSingleTop(Class<? extends Activity> cls, Intent intent) throws Exception {
        ActivityController<? extends Activity> front = null;
        for (ActivityController<? extends Activity> c : stack) {
            if (!c.get().isFinishing()) {
                front = c;
                break;
            }
        }
        if (front == null || front.get().getClass() != cls
                || app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode != android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP) {
            return false;
        }
        front.newIntent(intent);
        System.out.println("< screen: " + describe(front) + " (again, new intent)");
        return true;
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
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && !stack.isEmpty() && ownerOf(dialogs.get(i)) == top().get()) roots.add(dialogs.get(i).getWindow().getDecorView());
        }
        // windows the app lays over every screen (a chat head), as the device shows them, on top
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                    && ((android.view.WindowManager.LayoutParams) v.getLayoutParams()).type >= android.view.WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) roots.add(0, v);
        }
        if (!stack.isEmpty()) roots.add(top().get().getWindow().getDecorView());
        return roots;
    }

    /** A finger's tap: a view that takes no taps passes it to the nearest parent that does. */
    private static void tap(View v) {
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    private static Context ownerOf(Dialog dialog) {
        Context c = dialog.getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return c;
    }

    /** A view by its id name, else the first shown view whose text is the given text. */
    private View find(String key) {
        key = key.trim();
        int id = id(key);
        // an app id may share its name with the platform's that a screen uses (a preference list's "list")
        int platformId = app.getResources().getIdentifier(key, "id", "android");
        for (View root : roots()) {
            View v = id != 0 ? root.findViewById(id) : null;
            if (v == null && platformId != 0) v = root.findViewById(platformId);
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
        // a spinner made at run time has no id: it is found by the text it shows
        while (!(list instanceof AdapterView) && list.getParent() instanceof AdapterView) list = (View) list.getParent();
        if (list instanceof android.widget.Spinner) {
            AdapterView<?> a = (AdapterView<?>) list;
            if (a.getOnItemSelectedListener() == null) a.setSelection(position);
            else a.getOnItemSelectedListener().onItemSelected(a, a.getAdapter().getView(position, null, a), position, a.getItemIdAtPosition(position));
        } else if (list instanceof AdapterView) {
            AdapterView<?> a = (AdapterView<?>) list;
            // a row with its own click listener takes the tap, as on a phone
            View shown = a.getChildAt(position - a.getFirstVisiblePosition());
            if (shown != null && shown.hasOnClickListeners()) shown.performClick();
            else a.performItemClick(a.getAdapter().getView(position, null, a), position, a.getItemIdAtPosition(position));
        } else if (list instanceof RecyclerView) {
            itemView((RecyclerView) list, position).performClick();
        } else {
            throw new AssertionError(list + " is no list");
        }
    }

    /** The phone's GPS gets a fix at that latitude and longitude. */
    private void gps(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /** A list's row at that position, scrolled to and laid out first when it is not shown. */
    private static View itemView(RecyclerView r, int position) {
        if (r.findViewHolderForAdapterPosition(position) == null) {
            r.scrollToPosition(position);
            r.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            r.layout(0, 0, 480, 800);
        }
        return r.findViewHolderForAdapterPosition(position).itemView;
    }

    private void screen() {
        if (stack.isEmpty()) System.out.println("< no screen in front: the app is in the background");
        for (View root : roots()) print(root, "");
    }

    private void print(View v, String indent) {
        if (!v.isShown()) return;
        StringBuilder s = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() > 0xffffff) {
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

    /** The screen as shown: the activity, then the windows over it (dialogs, a chat head) where the window manager puts them. */
    private void shot(String file) throws Exception {
        View screen = top().get().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if (root != screen && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            Rect at = new Rect();
            Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), lp.x, lp.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("< shot " + file);
    }

    /** A plain picture, one solid colour, as a JPEG file holds it. */
    /** The one picture in the phone's Pictures folder, a plain green JPEG. */
    private static File galleryPicture() throws IOException {
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "gallery.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(picture(0xFF0F9D58));
        }
        return picture;
    }

    /** The one file in the phone's Download folder, a short text. */
    private static File document() throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notes.txt");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("Notes from the phone's Download folder.\n".getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    static byte[] picture(int color) {
        Bitmap bmp = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private void broadcast(String[] words) throws Exception {
        Intent intent = withExtras(new Intent(words[0]), words);
        wire(intent);
        app.sendOrderedBroadcast(intent, null);
    }

    /** Registers the receivers the manifest declares for the intent's action, as the system delivers to them. */
    private void wire(Intent intent) {
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            if (wiredReceivers.add(r.activityInfo.name + " " + intent.getAction())) {
                try {
                    app.registerReceiver((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance(), new IntentFilter(intent.getAction()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** A broadcast inside the app, as its own screens send them to the dialer service. */
    private void local(String[] words) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(withExtras(new Intent(words[0]), words));
    }

    /** A contact that the user adds in the device's own contacts app (testing.PhoneBook). */
    private void contact(String name, String number) {
        PhoneBook.add(name, number);
        app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }

    /** The system's contacts sync of the app's account: binds the app's sync adapter and runs it. */
    private void sync() {
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        ResolveInfo r = app.getPackageManager().queryIntentServices(bind, 0).get(0);
        ServiceController<ContactsSyncAdapterService> c = Robolectric.buildService(ContactsSyncAdapterService.class, bind).create();
        c.get().onBind(bind);
        AbstractThreadedSyncAdapter adapter = ReflectionHelpers.getStaticField(ContactsSyncAdapterService.class, "syncAdapter");
        for (Account account : AccountManager.get(app).getAccountsByType(app.getPackageName())) {
            System.out.println("< sync: " + r.serviceInfo.name + " for " + account.name);
            new Thread(() -> adapter.onPerformSync(account, new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult())).start();
        }
    }

    /** The switch replacement's rate a minute for numbers with the prefix; the phone that runs it sets it. */
    private void tariff(String prefix, String rate) {
        if (servers.switchServer == null) {
            System.out.println("! tariff: the switch runs in the first phone's console");
            return;
        }
        servers.switchServer.setRate(prefix, rate);
    }

    private static Intent withExtras(Intent intent, String[] words) {
        for (int i = 1; i < words.length; i++) {
            String[] kv = words[i].split("=", 2);
            String value = kv.length > 1 ? kv[1] : "";
            if (kv[0].endsWith("[]")) intent.putExtra(kv[0].substring(0, kv[0].length() - 2), value.split(","));
            else if (value.equals("true") || value.equals("false")) intent.putExtra(kv[0], Boolean.parseBoolean(value));
            else intent.putExtra(kv[0], value);
        }
        return intent;
    }

    /** Opens one of the app's screens by its class name, as the device's activity manager would. */
    private void open(String[] words) throws Exception {
        String name = words[0].startsWith(".") ? "com.elvalio.itelmobiledialer" + words[0] : words[0];
        start(withExtras(new Intent().setClassName(app.getPackageName(), name), words));
    }

    /**
     * Picks tab N of the screen's TabHost. Robolectric's TabHost keeps the tabs' intents but hosts
     * no activity in them, so the console opens the picked tab's activity as the next screen.
     */
    private void tab(int index) throws Exception {
        // another tab's screen in front goes back to the main screen first, as the TabHost would switch
        while (top().get().findViewById(android.R.id.tabhost) == null && tabScreens.containsKey(top().get())) {
            top().get().finish();
            settle();
        }
        TabHost host = top().get().findViewById(android.R.id.tabhost);
        host.setCurrentTab(index);
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(host).getSpecByTag(host.getCurrentTabTag()));
        start(new Intent(spec.getContentAsIntent()), top().get());
        tabScreens.put(top().get(), index);
    }

    /** Closes every screen and starts the app again from its launcher; its data stays. */
    private void restart() throws Exception {
        for (boolean first = true; !stack.isEmpty(); first = false) {
            ActivityController<? extends Activity> c = stack.pop();
            if (first && !c.get().isFinishing()) c.pause().stop();
            if (!c.get().isDestroyed()) c.destroy();
        }
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Hands the app's push service a data message, as the device's push client would. */
    private void push(String[] words) {
        Map<String, String> data = new HashMap<>();
        for (String word : words) {
            String[] kv = word.split("=", 2);
            data.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        Robolectric.buildService(ReveFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("push@device").setData(data).build());
    }

    /** Taps the shown notification whose title or text holds TEXT (any one without), as the status bar would. */
    private void tapNotification(String text) throws Exception {
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if ((n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) {
                n.contentIntent.send();
                return;
            }
        }
        throw new AssertionError("no notification " + text);
    }

    /** The launcher's count badge: it takes ShortcutBadger's count broadcast, and the console prints the count. */
    private void launcherBadge() {
        IntentFilter badge = new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE");
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new android.content.pm.ActivityInfo();
        launcher.activityInfo.packageName = app.getPackageName();
        launcher.activityInfo.name = "Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(badge.getAction(0)), launcher);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("< launcher badge: " + intent.getIntExtra("badge_count", -1));
            }
        }, badge);
    }

    /**
     * The phone's maker (-Dbrand=NAME): its Build.BRAND, and the maker's own settings screen that
     * its phones ship, as the app's vendor table names it.
     */
    private void brand(String name) {
        if (name.isEmpty()) return;
        ShadowBuild.setBrand(name);
        OemSettings vendor = OemSettingsHelper.settingsByBrand.get(name.toUpperCase());
        if (vendor != null) shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(vendor.getPackageName(), vendor.getActivityName()));
    }

    /** The carrier: an SMS from this phone reaches the switch replacement, to sign up, or to be sent on to another number. */
    private void carry(String to, String text) {
        System.out.println("< sms to " + to + ": " + text);
        String signupNumber = SipProvider.getStunInfo().signupNumbers.isEmpty()
                ? AutoSignupActivity.defaultNumber : SipProvider.getStunInfo().signupNumbers.get(0);
        boolean signup = to.equals(signupNumber);
        if (servers.switchServer == null) carrier(signup ? OWN_NUMBER : OWN_NUMBER + " " + to, text);
        else if (signup) servers.switchServer.receiveSms(OWN_NUMBER, text);
        else servers.switchServer.receiveSms(OWN_NUMBER, to, text);
    }

    /**
     * The carrier's link to a switch replacement in another process (SwitchServer's CARRIER lines):
     * hands it an SMS from this phone, or with no text asks for the next text it sent this phone,
     * with the phone whose SIM sent that one (or null).
     */
    private String[] carrier(String address, String text) {
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] out = ("CARRIER " + address + "\r\n\r\n" + text).getBytes(StandardCharsets.ISO_8859_1);
            socket.send(new DatagramPacket(out, out.length, InetAddress.getLoopbackAddress(), switchPort));
            if (!text.isEmpty()) return null;
            socket.setSoTimeout(1000);
            DatagramPacket in = new DatagramPacket(new byte[4096], 4096);
            socket.receive(in);
            String reply = new String(in.getData(), 0, in.getLength(), StandardCharsets.ISO_8859_1);
            String[] header = reply.substring(0, reply.indexOf("\r\n")).split(" ");
            String body = reply.substring(reply.indexOf("\r\n\r\n") + 4);
            return body.isEmpty() ? null : new String[] {body, header.length > 2 ? header[2] : null};
        } catch (IOException e) {
            System.out.println("! carrier: " + e);
            return null;
        }
    }

    /** Pulls a list down to refresh it, the gesture of its SwipeRefreshLayout. */
    private void pull(View view) {
        while (!(view instanceof SwipeRefreshLayout) && view.getParent() instanceof View) view = (View) view.getParent();
        ((SwipeRefreshLayout) view).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(view, "mListener")).onRefresh();
    }

    /** The next text that the switch sent to a number or address, and the phone whose SIM sent it, or null. */
    private String[] nextText(String address) {
        return servers.switchServer != null ? servers.switchServer.nextText(address) : carrier(address, "");
    }

    /** The carrier hands this phone each text that the switch sent its number since it last looked, in order. */
    private void receiveTexts() {
        for (String[] text; (text = nextText(OWN_NUMBER)) != null; ) {
            sms(text[1] != null ? text[1] : app.getString(R.string.signup_sms_token), text[0]);
        }
    }

    /** Reads the newest mail that the switch sent to the address and types its code into the view. */
    private void mail(String address, String viewId) {
        String text = null;
        for (String[] mail; (mail = nextText(address)) != null; ) text = mail[0];
        System.out.println("< mail to " + address + ": " + text);
        ((TextView) find(viewId)).setText(text == null ? "" : text.replaceAll("\\D", ""));
    }

    /** An incoming SMS as the radio hands it up: SMS_RECEIVED with one SMS-DELIVER PDU. */
    private void sms(String from, String text) {
        System.out.println("< sms from " + from + ": " + text);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{pdu(from, text)});
        intent.putExtra("format", "3gpp");
        shadowOf(app).grantPermissions("android.permission.BROADCAST_SMS");
        wire(intent);
        app.sendBroadcast(intent);
    }

    /** 3GPP TS 23.040 SMS-DELIVER: no SMSC, sender (digits, or GSM 7-bit letters), the time it arrives, UCS-2 text. */
    public static byte[] pdu(String from, String text) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0);
        b.write(0x04);
        String digits = from.replace("+", "");
        if (digits.matches("\\d+")) {
            b.write(digits.length());
            b.write(from.startsWith("+") ? 0x91 : 0x81);
            for (int i = 0; i < digits.length(); i += 2) {
                int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 15;
                b.write(high << 4 | (digits.charAt(i) - '0'));
            }
        } else {
            byte[] packed = new byte[(from.length() * 7 + 7) / 8];
            for (int i = 0; i < from.length(); i++) {
                int bit = i * 7, c = from.charAt(i) & 0x7f;
                packed[bit / 8] |= (byte) (c << (bit % 8));
                if (bit % 8 > 1) packed[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
            }
            b.write((from.length() * 7 + 3) / 4);
            b.write(0xD0);
            b.write(packed, 0, packed.length);
        }
        b.write(0);
        b.write(0x08);
        // the service centre's time stamp: now, in swapped decimal digits, with the zone in quarter hours
        ZonedDateTime now = ZonedDateTime.now();
        int quarters = now.getOffset().getTotalSeconds() / 900;
        for (int v : new int[] {now.getYear() % 100, now.getMonthValue(), now.getDayOfMonth(), now.getHour(), now.getMinute(), now.getSecond()}) {
            b.write(v % 10 << 4 | v / 10);
        }
        b.write(Math.abs(quarters) % 10 << 4 | Math.abs(quarters) / 10 | (quarters < 0 ? 0x08 : 0));
        byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
        b.write(ud.length);
        b.write(ud, 0, ud.length);
        return b.toByteArray();
    }

    /** The screen whose request the system's prompt shows: the newest with a request not yet answered. */
    private Activity prompting() {
        for (ActivityController<? extends Activity> c : stack) {
            ShadowActivity.PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
            if (asked != null && !answered.contains(asked)) return c.get();
        }
        throw new AssertionError("no permission prompt");
    }

    /** The system's permission prompt: grants or denies all that the screen asked for. */
    private void answerPermissions(boolean allow) {
        Activity activity = prompting();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        answered.add(asked);
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(app).grantPermissions(asked.requestedPermissions);
        else shadowOf(app).denyPermissions(asked.requestedPermissions);
        // a refusal without "don't ask again": the system then asks the app to give its reasons
        for (String p : asked.requestedPermissions) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, !allow);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    /** The user turns permissions off in the system's settings (CAMERA for android.permission.CAMERA). */
    private void revoke(String[] names) {
        for (String name : names) shadowOf(app).denyPermissions(name.contains(".") ? name : "android.permission." + name);
    }

    /** Prints what the app handed to the device since the last step. */
    private void report() {
        for (List<Toast> toasts = shadowOf(app).getShownToasts(); toastsShown < toasts.size(); toastsShown++) {
            String toast = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text");
            if (toast != null) System.out.println("< toast: " + toast);
        }
        String camera = DeviceVideo.previewing();
        if (camera != null && !camera.equals(lastCamera)) System.out.println("< camera: " + camera + " preview on");
        lastCamera = camera;
        int encoded = DeviceVideo.encoded.getAndSet(0), decoded = DeviceVideo.decoded.getAndSet(0);
        if (encoded + decoded > 0) System.out.println("< video: " + encoded + " pictures encoded, " + decoded + " decoded onto the screen");
        for (String[] sms; (sms = DeviceSim.sent.poll()) != null; ) carry(sms[0], sms[1]);
        receiveTexts();
        for (; phoneBookRows < PhoneBook.rows.size(); phoneBookRows++) {
            ContentValues v = PhoneBook.rows.get(phoneBookRows);
            if (v.containsKey(ContactsContract.RawContacts.SYNC1)) {
                System.out.println("< phone book: " + v.getAsString(ContactsContract.RawContacts.SYNC1) + " in account " + v.getAsString(ContactsContract.RawContacts.ACCOUNT_NAME));
            }
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (shownNotifications.add(n)) {
                System.out.println("< notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }
}
