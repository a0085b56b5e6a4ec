/*
 * Runs as a sticky Android service that owns the SIP signalling provider and handles what it
 * reports: calls, chat messages, file transfers and group changes. onCreate publishes the static
 * instance, starts a background HandlerThread for ServiceHandler, and registers local and system
 * broadcast receivers. It then starts a thread in which SignallingInitializer creates the
 * SipProvider, wires it into helper objects and starts it. Provider callbacks land in the public
 * methods, which write rows through DataHelper, show notifications and send LocalBroadcastManager
 * intents to the screens. Static flags and the "PBXDialer" preferences hold the state that other
 * classes share with it, and onDestroy undoes every registration and resets the session.
 */
package com.elvalio.itelmobiledialer.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.gms.maps.model.LatLng;
import com.elvalio.itelmobiledialer.apprtc.VideoCallActivity;
import com.elvalio.itelmobiledialer.asyncloading.FileLoadTask;
import com.elvalio.itelmobiledialer.compression.VideoCompressor;
import com.elvalio.itelmobiledialer.d.RetryDefaults;
import com.elvalio.itelmobiledialer.d.ServerConfig;
import com.elvalio.itelmobiledialer.data.UserPreferences;
import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.database.CallLogEntry;
import com.elvalio.itelmobiledialer.database.ChatMessage;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialogues.AlertDialogActivity;
import com.elvalio.itelmobiledialer.e2eencryption.E2EPacketSender;
import com.elvalio.itelmobiledialer.e2eencryption.E2ERequestSender;
import com.elvalio.itelmobiledialer.firebase.ReveFirebaseMessagingService;
import com.elvalio.itelmobiledialer.ims.ChatHeadService;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowLauncher;
import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.DialerServiceEvent;
import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.DialerServiceDispatcher;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ActivityTracker;
import com.elvalio.itelmobiledialer.ims.message.MessageRecord;
import com.elvalio.itelmobiledialer.ims.message.retry.RetryScheduler;
import com.elvalio.itelmobiledialer.ims.media.MediaTypeDetector;
import com.elvalio.itelmobiledialer.media.AudioConfig;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.itelmobiledialer.ims.scheduling.BurnAfterScheduler;
import com.elvalio.itelmobiledialer.service.burn.BurnMessageHelper;
import com.elvalio.itelmobiledialer.service.imhistory.ImHistoryFetcher;
import com.elvalio.itelmobiledialer.service.jobs.CallRecordUploaderJob;
import com.elvalio.itelmobiledialer.service.signup.VerificationManager;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.signalling.session.Session;
import com.elvalio.itelmobiledialer.signalling.session.SessionRegistry;
import com.elvalio.itelmobiledialer.taskmanagement.TaskEntry;
import com.elvalio.itelmobiledialer.taskmanagement.TaskMessageHandler;
import com.elvalio.itelmobiledialer.util.AppContextHolder;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.CallRingtonePlayer;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.DialNumberBuilder;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.DebugLogger;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.DialogHelper;
import com.elvalio.itelmobiledialer.util.FilePathUtils;
import com.elvalio.itelmobiledialer.util.Logger;
import com.elvalio.itelmobiledialer.util.MyMultiMap;
import com.elvalio.itelmobiledialer.util.NotificationHelper;
import com.elvalio.itelmobiledialer.util.Utilities;
import com.elvalio.itelmobiledialer.video.VideoCodecConfig;
import com.elvalio.itelmobiledialer.video.VideoSupport;
import com.elvalio.itelmobiledialer.xdatabase.ConversationQueries;
import com.elvalio.itelmobiledialer.xdatabase.GroupMessageQueries;
import com.elvalio.itelmobiledialer.xdatabase.repository.message.MessageQueries;
import com.elvalio.pbxdialer.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DialerService extends Service implements ProfileManager.UploadListener,
        ProfileManager.DownloadListener, ProfileManager.ProgressListener, ProfileManager.TransferListener {

    /**
     * Action of the local broadcasts sent to the call and dialer screens. DialerReadyReceiver is
     * registered for this same action in onCreate, so it also receives the service's own
     * broadcasts.
     */
    private final static String BROADCAST_INTENT_FILTER = "com.elvalio.dialer.broadcastfromdialer";

    public volatile static MyMultiMap<String, String> multiMap;
    public static int defaultTimeout = 120;
    /**
     * Filled from the package's versionName in onCreate. If that lookup throws
     * NameNotFoundException, it keeps its earlier value, which is null on a first start.
     */
    public static String appVersion;
    // the user agent and device name sent to the switch; its digit runs are the app's version
    public static final String dialerServiceName = "PBXDialer 1.0.0";
    // set while Bluetooth SCO audio is started for a call
    public static volatile boolean bluetoothScoStarted;
    /**
     * Rebuilt in every onCreate. startRinging and stopRinging dereference it, so they need the
     * service to have been created first.
     */
    public static CallRingtonePlayer ringtonePlayer;
    /**
     * Exists only on API 21 and later. It is built and activated in onCreate and deactivated in
     * onDestroy.
     */
    public static MediaSession mediaSession;
    /**
     * Both of these are copied from ServerConfig once, when the class is loaded; later changes to
     * ServerConfig do not reach them.
     */
    public static DialerType dialerType = ServerConfig.type;
    public static String apiBaseUrl = ServerConfig.baseUrl;
    /**
     * Recomputed in each onCreate: a RetryDefaults.failureCount of 0 gives false, any other count
     * gives true.
     */
    public static boolean retryEnabled = false;
    public static boolean notifyEnabled = true;
    public static boolean videoOverride = false;
    public static boolean localMode = false;
    /**
     * Cleared first thing in onDestroy, so code that polls it sees the stop before the teardown
     * finishes.
     */
    public volatile static boolean running = false;
    /**
     * The live service. It is set in onCreate and nulled in onDestroy. ServiceHandler, the static
     * helpers and LocalBinder.getService all act on it, so they see null once the service is
     * destroyed.
     */
    static DialerService instance = null;
    public volatile static boolean isReady = true;
    public volatile static boolean stopRequested = false;
    /** Set by dialer/DialerEnableListener when the user restarts the dialer from the empty-credentials dialog. */
    public volatile static boolean restartRequested = false;
    public static Object lock = new Object();
    public static int mediaButtonPressCount = 0;
    public static boolean redirectFlag = false;
    public static boolean started = false;
    /**
     * Kept by CallStateListener: false when telephony reports idle, true for ringing or off-hook.
     */
    public static boolean phoneCallActive = false;
    public static boolean auxiliaryFlag = false;
    /**
     * Set by callThrough when a native call-through call starts. CallStateListener clears it and
     * writes the call log entry when the phone returns to idle.
     */
    public static boolean callThroughActive = false;
    public static final Object stateLock = new Object();
    public volatile static List<String> pendingUsers = new ArrayList<>();
    /**
     * Cleared by callThrough each time a call-through call starts.
     */
    public static boolean callThroughAllowed = true;
    /** Set by DialerReadyReceiver; ActivityTracker.isDialerReady reads it. */
    public static volatile boolean dialerReady;
    /** The app itself places the next native call; receiver.OutgoingCallReceiver lets it through once. */
    public static volatile boolean placingNativeCall;
    /** RTP payload type the next call offers: 0 PCMU, 8 PCMA, 18 G729, 120 opus. */
    public static int defaultCodec = 0;
    /** Presence contacts (number to its dialog list); SubscriptionThread waits on contactsLock until set. */
    public static volatile HashMap<String, List<String>> presenceContacts;
    public static ArrayList<String> subscribedContacts;
    public static final Object contactsLock = new Object();

    /**
     * A single Runnable reused for every incoming message. handleIncomingMessage overwrites its
     * fields with set and posts it, so each run reads whatever the latest set stored.
     */
    public ChatNotificationTask pendingSignal;
    /**
     * Chat heads queued by showChatNotification. They are opened at once outside a call, and
     * otherwise when flushPendingNotifications runs.
     */
    ArrayList<PendingChatHead> pendingChatHeads;
    /**
     * Message notifications held back while SipProvider.callInProgress is true.
     * flushPendingNotifications shows them and empties the list.
     */
    ArrayList<PendingNotification> pendingNotifications;
    /**
     * Null until SignallingInitializer runs on its own thread. That is why most callers below
     * check it before use.
     */
    SipProvider signalling;
    /**
     * Maps a call id to a file name. onUploadFinished copies the entry for a finished upload into
     * sentFileNames, keyed by the uploaded file name.
     */
    private HashMap<String, String> uploadNames;
    /**
     * Maps an uploaded file name to the name to store. handleSentMessage substitutes the mapped
     * name and removes the entry, so each mapping is applied once.
     */
    private HashMap<String, String> sentFileNames;
    /**
     * The "PBXDialer" preferences file, holding credentials, switch address, profile fields and
     * settings. It is only set in onCreate, so every getter and setter below needs onCreate to
     * have run.
     */
    SharedPreferences preferences;
    PowerManager.WakeLock wakeLock;
    WifiManager.WifiLock wifiLock;
    private String operatorName;
    private String operatorWebsite;
    private NotificationHelper notificationHelper;
    BurnMessageHelper burnHelper;
    FileRetryManager fileRetryManager;
    VerificationManager verificationManager;
    com.elvalio.itelmobiledialer.service.contactblock.ContactBlockManager contactBlockManager;
    DialogHelper dialogHelper;
    AudioManager audioManager;
    ImHistoryFetcher imHistoryFetcher;
    /**
     * Keys of group notifications already shown. showGroupNotification and onGroupCreated skip a
     * key that is present, so a repeated key does not notify twice.
     */
    ArrayMap<String, KeyValuePair> notificationKeys;
    /**
     * Bound clients receive this binder; LocalBinder.getService is static and returns the current
     * instance.
     */
    private final IBinder binder = new LocalBinder();
    private CallStateListener callStateListener = new CallStateListener();
    private SignallingInitializer signallingInitializer = new SignallingInitializer();
    private ArrayList<String> pendingNumbers = null;
    /**
     * Created in onCreate on the "ServiceStartArguments" thread at background priority. Posted
     * Runnables and what-coded messages run on it one at a time, in the order they were queued.
     */
    ServiceHandler serviceHandler = null;
    /**
     * pendingIntent restarts this service with the "stop_registration_and_unpublish" extra, which
     * onStartCommand turns into a PauseRegistrationTask. FLAG_CANCEL_CURRENT replaces any earlier
     * intent made with the same request code.
     */
    AlarmManager alarmManager = null;
    PendingIntent pendingIntent = null;
    public ArrayList<String> conferenceMembers = new ArrayList<>();
    /**
     * When set, its latitude and longitude are written into getCallLocationInfo and
     * getLocationInfo; when null, those fields stay empty.
     */
    public volatile LatLng currentLocation = null;
    long lastLocationRequest = 0L;
    /**
     * Every receiver field in this block is registered in onCreate and unregistered in onDestroy.
     * The local or global manager used for each registration must match the one used to unregister
     * it.
     */
    BroadcastReceiver outgoingCallReceiver = new OutgoingCallReceiver(this);
    public BroadcastReceiver timeChangeReceiver = new TimeSyncReceiver(this);
    private BroadcastReceiver connectivityReceiver = new ConnectivityChangeReceiver(this);
    Runnable progressRunnable = new ProgressUpdateRunnable(this);
    Runnable tempPinTask = new TempPinTask(this);
    Runnable signallingResetTask = new SignallingResetTask(this);
    Runnable signallingCheckTask = new SignallingCheckTask(this);
    Runnable presenceUpdateTask = new PresenceUpdateTask(this);
    Runnable disconnectTask = new DisconnectTask(this);
    private BroadcastReceiver screenStateReceiver = new ScreenStateReceiver(this);
    private BroadcastReceiver dialerCommandReceiver = new DialerCommandReceiver(this);
    private BroadcastReceiver dialerReadyReceiver;
    /**
     * The remainder of Utilities.getTimeSeed() divided by 1000; a seed of 1234567 gives 567. A
     * negative seed gives a negative remainder in Java.
     */
    int idSeed = Utilities.getTimeSeed() % 1000;
    /**
     * One entry reused for every call-through call. callThrough fills in the number, the start
     * time and type 3, and CallStateListener reads it back to log the call with its duration.
     */
    private CallLogEntry callLogEntry = new CallLogEntry();
    private BroadcastReceiver shutdownReceiver = new ShutdownReceiver(this);
    DebugLogger messageQuoteLogger = new DebugLogger("messageQuote");
    DebugLogger fileDebugLogger = new DebugLogger("fileDebugLogger");
    /**
     * Becomes true only at the end of onStunProcessed, after registration has been started and the
     * broadcasts sent.
     */
    boolean stunProcessed = false;
    /** CSeq of the next presence SUBSCRIBE sent for a single number. */
    int sequenceNumber = 1;
    /**
     * Cleared by sendStatusUpdate just before the presence update is posted.
     */
    boolean statusUpdatePending = false;
    /**
     * Keys (the own username or a group id) for which a picture download has been posted.
     * downloadProfilePicture and downloadGroupPicture do not post again while the key is listed.
     */
    ArrayList<String> downloadingPics = new ArrayList<>();
    private BroadcastReceiver serviceActionReceiver = new ServiceActionReceiver(this);
    DebugLogger callRecordLogger = new DebugLogger("callRecordUpload");

    /**
     * Places a voice call that is not a conference and skips the registration and network checks
     * that dispatchCall makes. ServiceHandler uses it for what 13.
     */
    static void placeCallWithoutChecks(DialerService service, String number) {
        service.placeCall(number, 0, false);
    }

    /**
     * Static bridge that lets helper classes in this package reach the private sendBroadcastArray.
     */
    static void broadcastArray(DialerService service, String messageType, String[] messageArray) {
        service.sendBroadcastArray(messageType, messageArray);
    }

    /**
     * Null until onCreate has built the handler thread.
     */
    public final ServiceHandler getServiceHandler() {
        return serviceHandler;
    }

    /**
     * Order matters here. The handler, preferences and helper managers must all exist before
     * initSignalling starts the provider thread, and the lists and audio manager are set
     * afterwards. Anything the first posted task needs has to be in place by then.
     */
    @Override
    public void onCreate() {
        // Each service start resets AudioConfig to fixed starting values: disabled, volume 5,
        // timeout 35.
        AudioConfig.enabled = false;
        AudioConfig.volume = 5;
        AudioConfig.timeout = 35;

        ProfileManager.moveMediaToInternalStorage(this);

        // A zero failure count turns retries off; any other count turns them on, whatever its
        // size.
        if (RetryDefaults.failureCount == 0) {
            retryEnabled = false;
        } else {
            retryEnabled = true;
        }

        // The ringtone player exists before instance is published, so static ringing calls made
        // after this point find it.
        ringtonePlayer = new CallRingtonePlayer(this);
        started = false;
        // From here the static helpers and ServiceHandler act on this service.
        instance = this;

        // MediaSession needs API 21. Once the session is active and carries
        // FLAG_HANDLES_MEDIA_BUTTONS, headset media-button presses reach MediaButtonCallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.d("BluetoothTest", "Initiating Media Session");
            mediaSession = new MediaSession(this, "TAG");
            mediaSession.setCallback(new MediaButtonCallback(this));
            mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS);
            mediaSession.setActive(true);
        }

        uploadNames = new HashMap<>();
        sentFileNames = new HashMap<>();

        // Built once here and reused for every incoming message notification.
        pendingSignal = new ChatNotificationTask();
        notificationKeys = new ArrayMap<>();

        // Looks up this package's own versionName. A failure is only printed and leaves appVersion
        // unchanged.
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Background thread whose looper backs serviceHandler, so posted work stays off the main
        // thread and runs in order.
        final HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        serviceHandler = new ServiceHandler(thread.getLooper());

        // The same "PBXDialer" file is also read directly elsewhere in this class.
        preferences = getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
        // Reads the preferences just opened, so it must stay after getSharedPreferences.
        VideoCodecConfig.detectCodecs(preferences);

        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // The intent targets this same service. When it is delivered, onStartCommand sees the
        // extra and posts PauseRegistrationTask.
        Intent unregisterAndRelogin = new Intent(this, DialerService.class);
        unregisterAndRelogin.putExtra("stop_registration_and_unpublish", "");
        pendingIntent = PendingIntent.getService(this, 9478, unregisterAndRelogin, PendingIntent.FLAG_CANCEL_CURRENT);

        // CallStateListener tracks native phone calls from here on. onDestroy detaches it with
        // LISTEN_NONE.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Commands from the dialer screens arrive as local broadcasts on this action.
        LocalBroadcastManager.getInstance(this).registerReceiver(dialerCommandReceiver,
                new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));

        // Built and registered before initSignalling, because SignallingInitializer hands this
        // object the connection.
        imHistoryFetcher = new ImHistoryFetcher(this);
        imHistoryFetcher.register();

        // Thirteen request actions from the app's screens, all routed to serviceActionReceiver
        // through the local broadcast manager.
        IntentFilter serviceActionFilter = new IntentFilter();
        serviceActionFilter.addAction("GET_CONTACT_LIST_ACTION");
        serviceActionFilter.addAction("GET_PREFERENCES_LIST_ACTION");
        serviceActionFilter.addAction("GET_CONTACT_SEARCH_LIST_ACTION");
        serviceActionFilter.addAction("GET_MINISTRY_LIST");
        serviceActionFilter.addAction("GET_LEVEL_LIST");
        serviceActionFilter.addAction("GET_OFFICE_LIST");
        serviceActionFilter.addAction("GET_UNIT_LIST");
        serviceActionFilter.addAction("GET_CONTACT_LIST");
        serviceActionFilter.addAction("KEY_ADVANCE_SEARCH_ACTION");
        serviceActionFilter.addAction("KEY_REQUEST_BY_LABEL_ACTION");
        serviceActionFilter.addAction("KEY_ALL_INFO_BY_PIN_ACTION");
        serviceActionFilter.addAction("KEY_UPDATE_PROFILE_ACTION");
        serviceActionFilter.addAction("GET_SEARCH_RESULT_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(serviceActionReceiver, serviceActionFilter);

        // These go through the global receiver registry, unlike the local ones above. callThrough
        // sends this outgoing-call action with sendBroadcast, so it reaches this receiver.
        registerReceiver(outgoingCallReceiver, new IntentFilter("com.elvalio.itelmobiledialer.outgoingcall"));
        registerReceiver(shutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));

        // One receiver handles both screen-on and screen-off.
        IntentFilter screenStatusFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStatusFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenStateReceiver, screenStatusFilter);

        // Built and registered before initSignalling; the initializer thread gives it the channel
        // and adds it as a verification listener.
        verificationManager = new VerificationManager(this);
        verificationManager.register();
        // The first broadcast of the dialer (the switch's provisioning at the latest) marks it ready.
        dialerReadyReceiver = new DialerReadyReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(dialerReadyReceiver, new IntentFilter(BROADCAST_INTENT_FILTER));

        // Must exist before initSignalling, which sets its connection and adds it as a block-list
        // listener.
        contactBlockManager = new com.elvalio.itelmobiledialer.service.contactblock.ContactBlockManager(this);
        contactBlockManager.registerReceiver();

        // This must stay after verificationManager, contactBlockManager and imHistoryFetcher are built.
        // The initializer thread it starts uses all three at once.
        initSignalling();

        // Connectivity changes go to ConnectivityChangeReceiver. These are registered after
        // signalling has started.
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, networkFilter);

        // Both clock changes and time-zone changes go to TimeSyncReceiver.
        IntentFilter timeChangeFilter = new IntentFilter();
        timeChangeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeChangeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(timeChangeReceiver, timeChangeFilter);

        // Runs on a separate thread, so onCreate does not wait for it.
        new Thread(new RegisterClearer(this)).start();

        // On supported devices video is enabled and its settings are read from preferences.
        // Otherwise video is turned off and a long toast tells the user.
        if (VideoSupport.isSupported()) {
            VideoSupport.enabled = true;
            VideoSupport.loadSettings(preferences);
        } else {
            VideoSupport.enabled = false;
            Toast.makeText(this, R.string.video_calling_is_not_supported,
                    Toast.LENGTH_LONG).show();
        }

        // Stored burn entries are loaded before the timer receiver is registered.
        burnHelper = new BurnMessageHelper(this);
        burnHelper.loadEntries();
        burnHelper.registerTimerReceiver();

        // Retry entries are loaded before the retry receiver is registered. onDestroy unregisters
        // it once.
        fileRetryManager = new FileRetryManager(this);
        fileRetryManager.loadRetryEntries();
        fileRetryManager.registerRetryReceiver();
        fileRetryManager.registerRetryReceiver();

        // Created here, late in onCreate. showChatNotification adds to pendingChatHeads without a
        // null check, so it relies on this line having run.
        pendingChatHeads = new ArrayList<>();
        pendingNotifications = new ArrayList<>();
        // Clears the launcher icon's unread badge count each time the service is created.
        me.leolin.shortcutbadger.ShortcutBadger.removeCount(getApplicationContext());
        loadRecordingSetting();

        dialogHelper = new DialogHelper(this);

        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // If the screen is already off at creation, the pause is scheduled at once instead of
        // waiting for a screen-off broadcast.
        if (!isScreenOn()) {
            Log.i("DialerService", "Screen is off. scheduling PauseRegistration");
            schedulePauseRegistration();
        }

        // Message retries that were still pending are handed to RetryScheduler again.
        if (UserPreferences.hasPendingRetries()) {
            Log.w("Test", "Starting from dialerservice");
            RetryScheduler.getInstance(this).scheduleRetry();
        }
    }

    /**
     * Copies the "recording_of_all_calls" setting (default false) into the static SipProvider
     * flag. Call it again after that setting changes.
     */
    public final void loadRecordingSetting() {
        SipProvider.recordingOfAllCalls = preferences.getBoolean("recording_of_all_calls", false);
    }

    /**
     * Location lookup runs as LocationRequestTask on the handler thread, not on the caller's
     * thread.
     */
    public final void requestLocation() {
        serviceHandler.post(new LocationRequestTask(this));
    }

    /**
     * Forwards a location received in a call INVITE to the call screens, keyed by its call id.
     */
    public final void sendLocationBroadcast(String location, String callID) {
        Log.i("DialerService", "location from invite: " + location);
        Intent intent = new Intent(BROADCAST_INTENT_FILTER);
        intent.putExtra("update_location", location);
        intent.putExtra("callid", callID);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Both extras may arrive in one intent; the pause task is then posted before the push wake-up,
     * and the handler runs them in that order. START_STICKY makes the system recreate the service
     * after a kill with a null intent, and in that case only the screen check runs.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            if (intent.hasExtra("stop_registration_and_unpublish")) {
                serviceHandler.post(new PauseRegistrationTask(this));
            }
            if (intent.hasExtra("got_push")) {
                serviceHandler.post(new PushWakeupRunnable(this));
            }
        }

        // Every start command checks the screen again. A start while the screen is off schedules
        // another pause, whichever extras came with it.
        if (!isScreenOn()) {
            Log.d("DialerService", "Screen is off. scheduling PauseRegistration");
            schedulePauseRegistration();
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Teardown runs in a fixed order. The flags and instance are cleared first, so static callers
     * stop using the service, and then the listeners and receivers are removed. Locks are released
     * only if held, and resetSession stops signalling last, before the stop broadcast goes out.
     */
    @Override
    public void onDestroy() {
        running = false;
        stopForeground(true);
        instance = null;
        // The session was only created on API 21 and later, so it is only touched under the same
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession.setActive(false);
        }

        // LISTEN_NONE detaches the listener that onCreate attached with LISTEN_CALL_STATE.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerCommandReceiver);
        burnHelper.unregisterTimerReceiver();
        fileRetryManager.unregisterRetryReceiver();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceActionReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReadyReceiver);

        verificationManager.unregister();
        contactBlockManager.unregisterReceiver();
        imHistoryFetcher.unregister();

        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(timeChangeReceiver);
        unregisterReceiver(shutdownReceiver);
        unregisterReceiver(outgoingCallReceiver);
        unregisterReceiver(screenStateReceiver);

        // Each lock is released only when it exists and is held, so a lock that was never acquired
        // is left alone.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        // resetSession starts ServiceStopThread and, when credentials are stored, clears the
        // session data.
        resetSession();
        // Tells listeners of "contact_manager_service_stop_action" that the service is going away.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("contact_manager_service_stop_action"));

        super.onDestroy();
    }

    /**
     * Called when the user removes the app's task. The session is reset and the service stops
     * itself. If onDestroy follows, it calls resetSession again.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        System.out.println("onTaskRemoved called");
        super.onTaskRemoved(rootIntent);
        resetSession();
        stopSelf();
    }

    /**
     * Called when an HTTP upload ends. The sent row is found by callID (group table if groupID is
     * non-empty) to learn from its qcid whether this is a reply, and if so what it quotes. On
     * success it picks one send path in this order: scheduled when the future time is above 0,
     * reply, retry when the resent record has a retry count, else a plain send. On failure it
     * counts retries and gives up at 5.
     */
    @Override
    public final void onUploadFinished(String destination, String groupID, String fileName, String filePath,
                                       String caption, String callID, boolean uploadSucceeded, int sendType,
                                       String messageTag, MessageRecord previousRecord) {
        Cursor cursor;
        // An empty groupID means the file went to one person, so the one-to-one table is searched;
        // otherwise the group table is.
        if (TextUtils.isEmpty(groupID)) {
            cursor = ConversationQueries.findByCallId(callID);
        } else {
            cursor = GroupMessageQueries.findByCallId(callID);
        }
        messageQuoteLogger.log("OnUploadFinished e cursor");
        messageQuoteLogger.log(cursor);
        String qcid = "", orgMessage = "", orgMsgOriginator = "";
        boolean isReply = false;
        // Only the first matching row is read, and the cursor is closed whether or not a row was
        // found.
        if (cursor != null && cursor.moveToFirst()) {
            qcid = cursor.getString(cursor.getColumnIndex("qcid"));

            // A qcid counts only when it is non-null, non-empty and not the literal text "null". A
            // stored "null" string is therefore not taken as a reply.
            if (qcid != null && !TextUtils.isEmpty(qcid) && !qcid.equals("null")) {
                isReply = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // The quoted message is looked up by using the qcid as its call id, in the same kind of
        // table as the upload.
        if (isReply) {
            if (TextUtils.isEmpty(groupID)) {
                cursor = ConversationQueries.findByCallId(qcid);
            } else {
                cursor = GroupMessageQueries.findByCallId(qcid);
            }

            if (cursor != null && cursor.moveToFirst()) {
                orgMessage = cursor.getString(cursor.getColumnIndex("messagecontent"));
                orgMsgOriginator = cursor.getString(cursor.getColumnIndex("number"));
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        messageTag.equals("isConfide");
        messageTag.equals("isCaptionConfide");

        // Carries a display name recorded for this callID over to the uploaded file name, for
        // handleSentMessage to swap back in.
        if (uploadNames.containsKey(callID)) {
            String actualFileName = uploadNames.get(callID);
            sentFileNames.put(fileName, actualFileName);
        }
        Log.d("GroupFileTransfer", destination + " " + groupID + " " + fileName + " " +
                caption + " " + callID + " " + uploadSucceeded);
        // A non-empty groupID takes the group branch, which always returns; an empty one falls
        // through to the one-to-one handling below.
        if (groupID.length() != 0) {
            boolean isProPicSending = false;

            // A group picture upload uses the fixed id "group_profile_pic_caller_id". It sends no
            // file message; progress "done" is broadcast on success and on failure alike.
            if (callID.equals("group_profile_pic_caller_id")) {
                if (uploadSucceeded) {
                    Toast.makeText(this, R.string.group_chat_icon_upload_successful, Toast.LENGTH_SHORT).show();
                    // The group info payload joins the name and the file with "_:::*:::_". For
                    // example, "Team" and "p.jpg" give "Team_:::*:::_p.jpg", which onGroupUpdated
                    // splits apart again.
                    signalling.sendGroupInfoUpdate(groupID, String.format("%s%s%s",
                            DataHelper.getInstance(instance).getGroupName(groupID), "_:::*:::_", fileName),
                            "" + DataHelper.getInstance(instance).getGroupOpCode(groupID), sendType);
                    sendProgressBroadcast(callID, "done");
                    DialerServiceDispatcher.dispatch(DialerServiceEvent.GroupInfoUpdate, groupID);
                } else {
                    Toast.makeText(this, R.string.group_chat_icon_upload_failed, Toast.LENGTH_SHORT).show();
                    sendProgressBroadcast(callID, "done");
                }
                isProPicSending = true;
            }
            if (isProPicSending) return;

            // The payload is "sendFILE:{{{name:::::caption}}}" when the trimmed caption has text,
            // for example "a.jpg" with "hi" gives "sendFILE:{{{a.jpg:::::hi}}}". Otherwise any
            // ":::::" is removed from the name, so "a.jpg:::::" gives "sendFILE:{{{a.jpg}}}".
            if (uploadSucceeded) {
                String destNumber;
                if (caption.trim().length() != 0) {
                    destNumber = "sendFILE:{{{" + fileName + ":::::" + caption + "}}}";
                } else {
                    destNumber = "sendFILE:{{{" + fileName.replace(":::::", "") + "}}}";
                }

                // A pickup time of 0 or below is normalized to -1 before it is passed to sendFile.
                long future = DataHelper.getInstance(instance).getGroupFutureTime(callID);
                long pickupTime = DataHelper.getInstance(instance).getGroupScheduledTime(callID);
                if (pickupTime <= 0L) {
                    pickupTime = -1L;
                }
                // The row is marked uploaded before any send call, so it is marked even if the
                // send path below returns early.
                DataHelper.getInstance(instance).markGroupFileUploaded(groupID, callID);

                Log.e("future", " after successfull " + future);

                // A future time above 0 selects a scheduled send. A resent record uses the
                // zipped-text form, with the fixed marker and the record's own timestamp after the
                // name.
                if (future > 0L) {
                    if (previousRecord != null) {
                        signalling.sendScheduledFile(groupID, "sendFILE:{{{" + fileName
                                        + ":::::caption{{}},fileType{{text/plain}},zipped{{true}}}}}MTSIMI"
                                        + previousRecord.getTimestamp(), previousRecord.getFileSize(), true,
                                filePath, sendType);
                        return;
                    }
                    if (caption.trim().length() != 0) {
                        signalling.sendScheduledFile(groupID, "sendFILE:{{{" + fileName + ":::::" + caption + "}}}",
                                future, true, filePath, sendType);
                        return;
                    }
                    signalling.sendScheduledFile(groupID, "sendFILE:{{{" + fileName.replace(":::::", "") + "}}}",
                            future, true, filePath, sendType);
                    return;
                }
                // A reply passes the quoted text, its originator and the qcid, so the receiver can
                // show the quote.
                if (isReply) {
                    if (previousRecord != null) {
                        signalling.sendReplyFile(groupID, "sendFILE:{{{" + fileName
                                        + ":::::caption{{}},fileType{{text/plain}},zipped{{true}}}}}MTSIMI"
                                        + previousRecord.getTimestamp(), true, filePath, sendType,
                                new ByteArray(orgMessage), orgMsgOriginator, qcid, "");
                        return;
                    }
                    signalling.sendReplyFile(groupID, destNumber, true, filePath, sendType,
                            new ByteArray(orgMessage), orgMsgOriginator, qcid, "");
                    return;
                }
                // A resent record with a non-zero retry count goes through sendRetryFile, which
                // passes its reference both as a reference and as the last-but-one argument. A
                // record with no retries is sent as a new zipped file.
                if (previousRecord != null) {
                    if (previousRecord.getRetryCount() != 0) {
                        signalling.sendRetryFile(groupID,
                                "sendFILE:{{{" + fileName + ":::::caption{{}},fileType{{text/plain}},zipped{{true}}}}}",
                                previousRecord.getReference(), previousRecord.getRetryCount(),
                                previousRecord.getTimestamp(), true, previousRecord.getReference(),
                                previousRecord.getCallId());
                        return;
                    }
                    signalling.sendFile(groupID, "sendFILE:{{{" + fileName
                                    + ":::::caption{{}},fileType{{text/plain}},zipped{{true}}}}}MTSIMI"
                                    + previousRecord.getTimestamp(), true, filePath, pickupTime, sendType);
                    return;
                }
                signalling.sendFile(groupID, destNumber, true, filePath, pickupTime, sendType);
                return;
            }

            // Failure path. The stored retry count decides whether another attempt is scheduled or
            // the file is marked failed.
            int counter = DataHelper.getInstance(instance).getFileRetryCount(callID);

            // At 5 or more the retry entry is dropped, the row gets status 404 and a short toast
            // reports the failure.
            if (counter >= 5) {
                DataHelper.getInstance(instance).removeFileRetryEntry(callID);
                DataHelper.getInstance(instance).updateGroupFileStatus(callID, 404);
                Toast.makeText(this, R.string.ft_sending_failed, Toast.LENGTH_SHORT).show();
                Log.d("GroupFileTransfer", "File sending failed");
                return;
            }

            // A count of -1 schedules the first retry with 0. Any other count below 5 replaces the
            // stored entry and schedules count + 1; for example, 2 becomes 3, and a later failure
            // at 5 gives up.
            if (counter == -1) {
                com.elvalio.itelmobiledialer.ims.scheduling.RetryScheduler.scheduleFileRetry(callID, this, groupID, true, 0);
            } else {
                DataHelper.getInstance(instance).removeFileRetryEntry(callID);
                com.elvalio.itelmobiledialer.ims.scheduling.RetryScheduler.scheduleFileRetry(callID, this, groupID, true, counter + 1);
            }
            // When the resent record asks for it, the upload is also restarted at once. The
            // recipient goes in the second argument unless the record is marked delivered, in
            // which case it goes in the third.
            if (previousRecord != null) {
                if (previousRecord.shouldRetry()) {
                    new ProfileManager(this);
                    String uploadUrl = ProfileManager.uploadDownloadUrl;
                    UserSession.getUsername();
                    UserSession.getPassword();
                    ProfileManager.uploadAttachment(this, previousRecord.isDelivered() ? "" : previousRecord.getRecipient(),
                            previousRecord.isDelivered() ? previousRecord.getRecipient() : "",
                            previousRecord.getReference(), "", previousRecord.getCallId(),
                            String.valueOf(sendType), this, previousRecord);
                }
            }
            return;
        }

        // One-to-one success. The payload is built the same way as in the group branch above.
        if (uploadSucceeded) {
            String destNumber;
            if (caption.trim().length() != 0) {
                destNumber = "sendFILE:{{{" + fileName + ":::::" + caption + "}}}";
            } else {
                destNumber = "sendFILE:{{{" + fileName.replace(":::::", "") + "}}}";
            }

            // Times come from the one-to-one table; a pickup time of 0 or below again becomes -1.
            long future = DataHelper.getInstance(instance).getFutureTime(callID);
            long pickupTime = DataHelper.getInstance(instance).getScheduledTime(callID);
            if (pickupTime <= 0L) {
                pickupTime = -1L;
            }

            DataHelper.getInstance(instance).markFileUploaded(callID);
            // The order of checks is the same as for groups: scheduled first, then reply, then the
            // remaining sends.
            if (future > 0L) {
                if (previousRecord != null) {
                    signalling.sendScheduledFile(destination, "sendFILE:{{{" + fileName
                                    + ":::::caption{{}},fileType{{text/plain}},zipped{{true}}}}}MTSIMI"
                                    + previousRecord.getTimestamp(), previousRecord.getFileSize(), false,
                            filePath, sendType);
                    return;
                }
                if (caption.trim().length() != 0) {
                    signalling.sendScheduledFile(destination, "sendFILE:{{{" + fileName + ":::::" + caption + "}}}",
                            future, false, filePath, sendType);
                    return;
                }
                signalling.sendScheduledFile(destination, "sendFILE:{{{" + fileName.replace(":::::", "") + "}}}",
                        future, false, filePath, sendType);
                return;
            }
            if (isReply) {
                if (previousRecord != null) {
                    // The quote comes from the resent record's body. A body of 110 or more
                    // characters that is not a file message drops its first 100 characters, so a
                    // 150-character body keeps its last 50.
                    ByteArray content = previousRecord.getBody();
                    signalling.sendReplyFile(destination, "sendFILE:{{{" + fileName
                                    + ":::::caption{{}},fileType{{text/plain}},zipped{{true}}}}}MTSIMI"
                                    + previousRecord.getTimestamp(), false, filePath, sendType,
                            new ByteArray(content.length >= 110 && !content.toString().startsWith("sendFILE:{{{")
                                    ? content.toString().substring(100) : content.toString()),
                            orgMsgOriginator, qcid, "");
                    return;
                }
                signalling.sendReplyFile(destination, destNumber, false, filePath, sendType,
                        new ByteArray(orgMessage), orgMsgOriginator, qcid, "");
                return;
            }
            if (caption.length() != 0) {
                if (previousRecord != null) {
                    signalling.sendFile(destination, "sendFILE:{{{" + fileName
                                    + ":::::caption{{}},fileType{{text/plain}},zipped{{true}}}}}MTSIMI"
                                    + previousRecord.getTimestamp(), false, filePath, pickupTime, sendType);
                    return;
                }
                signalling.sendFile(destination, "sendFILE:{{{" + fileName + ":::::" + caption + "}}}",
                        false, filePath, pickupTime, sendType);
                return;
            }
            // Without a caption, a resent record is sent as a retry or as a zipped file, and a
            // fresh upload is sent with the plain name.
            if (previousRecord != null) {
                if (previousRecord.getRetryCount() != 0) {
                    signalling.sendRetryFile(destination,
                            "sendFILE:{{{" + fileName + ":::::caption{{}},fileType{{text/plain}},zipped{{true}}}}}",
                            previousRecord.getReference(), previousRecord.getRetryCount(),
                            previousRecord.getTimestamp(), false, previousRecord.getReference(),
                            previousRecord.getCallId());
                } else {
                    signalling.sendFile(destination, "sendFILE:{{{" + fileName
                                    + ":::::caption{{}},fileType{{text/plain}},zipped{{true}}}}}MTSIMI"
                                    + previousRecord.getTimestamp(), false, filePath, pickupTime, sendType);
                }

                // For a record already marked sent, the first zip entry of the uploaded file is
                // read as task JSON. If it is not empty, it is stored as a task, and the method
                // returns.
                if (previousRecord.isSent()) {
                    Logger.error("taskmanagement", "new task created");

                    String taskJson = FileMessageHelper.readFirstZipEntryText(filePath);
                    if (!TextUtils.isEmpty(taskJson)) {
                        TaskEntry.Task task = TaskMessageHandler.jsonToTask(taskJson);
                        DataHelper.getInstance(this).insertTask(task);
                    }
                    return;
                }
            } else {
                signalling.sendFile(destination, "sendFILE:{{{" + fileName.replace(":::::", "") + "}}}",
                        false, filePath, pickupTime, sendType);
            }
            return;
        }

        // The one-to-one failure path uses the same 5-attempt limit and the same count + 1
        // scheduling as the group path.
        int counter = DataHelper.getInstance(instance).getFileRetryCount(callID);

        if (counter >= 5) {
            DataHelper.getInstance(instance).removeFileRetryEntry(callID);
            DataHelper.getInstance(instance).updateFileStatus(callID, 404);
            Toast.makeText(this, R.string.ft_sending_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        // -1 starts retries at 0; otherwise the old entry is removed before count + 1 is
        // scheduled.
        if (counter == -1) {
            com.elvalio.itelmobiledialer.ims.scheduling.RetryScheduler.scheduleFileRetry(callID, this, destination, false, 0);
        } else {
            DataHelper.getInstance(instance).removeFileRetryEntry(callID);
            com.elvalio.itelmobiledialer.ims.scheduling.RetryScheduler.scheduleFileRetry(callID, this, destination, false, counter + 1);
        }

        // The same immediate re-upload as in the group branch, driven by shouldRetry on the resent
        // record.
        if (previousRecord != null) {
            if (previousRecord.shouldRetry()) {
                new ProfileManager(this);
                String uploadUrl = ProfileManager.uploadDownloadUrl;
                UserSession.getUsername();
                UserSession.getPassword();
                ProfileManager.uploadAttachment(this, previousRecord.isDelivered() ? "" : previousRecord.getRecipient(),
                        previousRecord.isDelivered() ? previousRecord.getRecipient() : "",
                        previousRecord.getReference(), "", previousRecord.getCallId(),
                        String.valueOf(sendType), this, previousRecord);
            }
        }
    }

    /**
     * Called when a download ends. The isFileSend flag carries success and is unboxed, so it must
     * not be null. Call ids ending in "::longMessage" belong to long message bodies rather than
     * file rows.
     */
    @Override
    public final void onDownloadFinished(String callID, Boolean isFileSend, boolean isGroupChat) {
        Log.e("group_pp", callID);
        boolean success = isFileSend;
        boolean isProPicSending = false;
        if (success) {
            // A long message body is handed to FileMessageHelper instead of updating a file row.
            if (callID.contains("::longMessage")) {
                FileMessageHelper.processDownloadedFile(this, callID.split("::longMessage")[0], isGroupChat);
                return;
            }
            // A finished group picture download dispatches GroupInfoUpdate and returns without
            // touching a file row. Any other group file row is set to status 200.
            if (isGroupChat) {
                isFileSend.booleanValue();
                if (callID.equals("group_profile_pic_caller_id")) {
                    DialerServiceDispatcher.dispatch(DialerServiceEvent.GroupInfoUpdate, "");
                    isProPicSending = true;
                }
                if (isProPicSending) return;
                DataHelper.getInstance(AppContextHolder.getInstance().getContext()).updateGroupFileStatus(callID, 200);
            } else {
                DataHelper.getInstance(AppContextHolder.getInstance().getContext()).updateFileStatus(callID, 200);
            }
            Log.d("GroupFileTransfer", "Downloaded");
            return;
        }

        // On failure a long-message id is cut at the marker and retries run now. For example,
        // "abc::longMessage" becomes "abc", and row "abc" is then set to 404.
        if (callID.contains("::longMessage")) {
            callID = callID.split("::longMessage")[0];
            RetryScheduler.getInstance(instance).retryNow();
        }

        // Failed downloads mark the group or one-to-one row with status 404.
        if (isGroupChat) {
            DataHelper.getInstance(AppContextHolder.getInstance().getContext()).updateGroupFileStatus(callID, 404);
        } else {
            DataHelper.getInstance(AppContextHolder.getInstance().getContext()).updateFileStatus(callID, 404);
        }
        Log.d("GroupFileTransfer", "Download failed");
    }

    /**
     * Both ProfileManager callbacks only pass the progress text on to the progress broadcast for
     * this call id.
     */
    @Override
    public final void onComplete(String callID, String progressInString) {
        Log.e(" callerid", " progress: " + progressInString);
        sendProgressBroadcast(callID, progressInString);
    }

    /**
     * FileCompressTask also calls this method directly to show "compressing" and "0%" before the
     * upload starts.
     */
    @Override
    public final void onError(String callID, String progressInString) {
        Log.e(" callerid", " progress: " + progressInString);
        sendProgressBroadcast(callID, progressInString);
    }

    /**
     * Messages obtained here target serviceHandler, so their what code is read by
     * ServiceHandler.handleMessage.
     */
    public final Message obtainMessage() {
        return serviceHandler.obtainMessage();
    }

    /**
     * A null message is ignored rather than queued.
     */
    public final void sendHandlerMessage(Message msg) {
        if (msg != null) {
            serviceHandler.sendMessage(msg);
        }
    }

    /**
     * synchronized only covers starting the thread. Each call starts a new thread running the same
     * initializer, which creates a provider only when none exists and then wires and starts it.
     */
    final synchronized void initSignalling() {
        new Thread(signallingInitializer).start();
    }

    /**
     * A provider that is paused but still running resumes registration. A missing or stopped
     * provider is initialized again. A running, unpaused provider is left as it is.
     */
    public final void onScreenOnResume() {
        if (signalling != null && signalling.isPaused() && signalling.isRunning()) {
            signalling.resumeRegistration();
            Log.i("DialerService", "screenONAndOnResume: resumeRegistration");
            return;
        }
        if (signalling == null || !signalling.isRunning()) {
            initSignalling();
            Log.i("DialerService", "screenONAndOnResume: restartSipProvider");
        }
    }

    public final void onScreenOff() {
        schedulePauseRegistration();
    }

    /**
     * Answers whether any screen is on, using the API that the device's platform level provides.
     */
    private boolean isScreenOn() {
        // Before API 20 PowerManager.isScreenOn decides. From API 20 on, any display whose state
        // is not STATE_OFF counts as on, which includes a dozing display.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (powerManager.isScreenOn()) {
                return true;
            }
        } else {
            DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : displayManager.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The pause runs as PauseRegistrationRunnable on the handler thread.
     */
    final void schedulePauseRegistration() {
        serviceHandler.post(new PauseRegistrationRunnable(this));
    }

    /**
     * Tells the call screen to switch between voice and video.
     */
    public final void sendCallSwitch(boolean isVideo) {
        Intent intent = new Intent("call_switch_action");
        intent.putExtra("is_video_call", isVideo);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Relays the peer's video on or off state for a call to the call screens.
     */
    public final void sendVideoStatus(String number, String callID, int videoEnabled) {
        Log.e("DialerService", "changeVideoStatus: number: " + number + " videoEnabled: " + videoEnabled);
        Intent intent = new Intent(BROADCAST_INTENT_FILTER);
        intent.putExtra("video_status_number", number);
        intent.putExtra("callid", callID);
        intent.putExtra("video_status", videoEnabled);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // callType 0 places a voice call, anything else a video call
    private void placeCall(String numberText, int callType, boolean isConference) {
        // The dialed text is normalized against the own username before it is used.
        String number = DialerUtils.formatNumberForCall(numberText, getUsername());
        // The call id joins the time seed, the username and System.nanoTime(). For example, seed
        // 1700, user "alice" and nano 42 give "1700alice42".
        String callID = Utilities.getTimeSeed() + getUsername() + System.nanoTime();
        // A new call starts with an empty conference member list.
        conferenceMembers.clear();
        Log.i("PBXDialer", number);
        // The call screen and its notification come before the signalling thread, so that a call
        // the switch refuses at once (404, 486) finds them to close; all share the same call id.
        if (callType == 0) {
            openCallUi("outgoing", number, callID);
            showOutgoingCall(number, 0);
        } else {
            // Video calls are opened with codec type "264".
            openVideoCallUi("outgoing", number, callID, "264");
            showOutgoingCall(number, 1);
        }
        // PlaceCallThread does the signalling, with the conference flag and the call type.
        new PlaceCallThread(this, callID, number, isConference, callType).start();
    }

    /**
     * Keeps the session for callID in the conference with its media inactive. Every other session
     * has its media shut down, and the last of them iterated becomes the active session.
     */
    public final void handleConference(String callID) {
        SessionRegistry sessionRegistry = SessionRegistry.getInstance();
        String mainSessionCallId = "";
        // Keys are copied into a list first, so the registry's sessions are walked over a snapshot
        // of the keys.
        for (String key : Collections.list(sessionRegistry.getSessions().keys())) {
            Session session = (Session) sessionRegistry.getSessions().get(key);
            if (key.equals(callID)) {
                session.media.setActive(false);
                session.inConference = true;
                continue;
            }
            session.media.shutdown();
            mainSessionCallId = key;
        }
        // If callID is the only session, no other key is seen, and the active session is set to
        // "".
        sessionRegistry.setActiveSession(mainSessionCallId);

        // The member list goes out as an array with the call id, under "conference_started".
        String[] conferenceParticipants = conferenceMembers.toArray(new String[0]);
        Intent intent = new Intent(BROADCAST_INTENT_FILTER);
        intent.putExtra("conference_started", conferenceParticipants);
        intent.putExtra("callid", callID);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Shows the call notification (incoming or outgoing, type 101) and then opens
     * CallFrameGUIActivity.
     */
    public final void openCallUi(String type, String number, String callID) {
        if (type.equals("incoming")) {
            showIncomingCall(number, 101);
        } else {
            showOngoingCall(number, "outgoing", 101);
        }

        Intent intent = new Intent(this, CallFrameGUIActivity.class);
        intent.putExtra("from_dialer", type);
        intent.putExtra("number", number);
        intent.putExtra("callid", callID);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // commit writes "homekeyexit" false synchronously, before the call screen starts and reads
        // it.
        preferences.edit().putBoolean("homekeyexit", false).commit();
        startActivity(intent);
    }

    /**
     * Shows the notification with type 102 and opens one of two screens. CallFrameGUIActivity
     * opens when AppRTC video is off; VideoCallActivity opens when it is on, carrying the remote
     * SDP.
     */
    public final void openVideoCallUi(String type, String number, String callID, String codecType) {
        if (type.equals("incoming")) {
            showIncomingCall(number, 102);
        } else {
            showOngoingCall(number, "outgoing", 102);
        }
        // With AppRTC video off, the frame activity gets the video flag, the call type and the
        // codec type, and the method returns.
        if (!SipProvider.getStunInfo().isAppRTCVideoEnabled()) {
            Intent intent = new Intent(this, CallFrameGUIActivity.class);
            intent.putExtra("is_video_call", true);
            intent.putExtra("call_type", type);
            intent.putExtra("from_dialer", type);
            intent.putExtra("number", number);
            intent.putExtra("callid", callID);
            intent.putExtra("codec_type", codecType);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            preferences.edit().putBoolean("homekeyexit", false).commit();
            startActivity(intent);
            return;
        }
        // The session may not exist yet, for example for an outgoing call; the identity extra is
        // then empty.
        Session session = SessionRegistry.getOrCreate(signalling).findSession(callID);
        Intent intent = new Intent(this, VideoCallActivity.class);
        // "apprtc.CALLERID" is true for every type except "incoming".
        intent.putExtra("apprtc.CALLERID", !type.equals("incoming"));
        intent.putExtra("number", number);
        intent.putExtra("callid", callID);
        if (session == null) {
            intent.putExtra("identity", "");
        } else {
            intent.putExtra("identity", session.remoteSdp.toString());
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Stops signalling on ServiceStopThread. When both username and password are stored, pending
     * database writes are flushed before and after the session data is cleared. Without them, only
     * the stop thread runs.
     */
    final void resetSession() {
        if (preferences.getString("username", "").length() > 0
                && preferences.getString("password", "").length() > 0) {
            DataHelper.getInstance(this).flushPending();
        }
        // The stop thread runs at the same time as the clearing and flushing below; nothing here
        // waits for it.
        new ServiceStopThread(this).start();

        if (preferences.getString("username", "").length() > 0
                && preferences.getString("password", "").length() > 0) {
            DataHelper.getInstance(this).clearSessionData();
            DataHelper.getInstance(this).flushPending();
        }
    }

    /**
     * Stores one incoming chat message and acts on its kind. It handles an unknown group, file
     * links of two formats, remote-file receipts, quotes, task groups and location requests, and
     * then notifies. The row is written before the notification is posted.
     */
    public final void handleIncomingMessage(String callID, com.elvalio.itelmobiledialer.newMessaging.Message message) {
        String messageCallId = callID;
        // A message for an unknown group creates that group from the message's own fields,
        // registers it with signalling and asks for the group nonce when it is end-to-end.
        if (message.getGroupId().length() != 0 && !DataHelper.getInstance(instance).groupExists(message.getGroupId())) {
            DataHelper dataHelper = DataHelper.getInstance(instance);
            message.getCallID();
            dataHelper.createGroup(message.getGroupId(), message.getGroupName(), message.getGroupMembers(), 0,
                    message.getGroupType(), message.getE2E(), message.isIsgroupForTask());
            signalling.registerGroup(message.getGroupId(), message.getE2E());
            if (message.getE2E() == 1) {
                E2ERequestSender.requestGroupNonceIfMissing(this, message.getGroupId());
            }
        }

        // A group whose stored status is 0 drops the message here, before anything is stored.
        if (message.getGroupId().length() != 0 && DataHelper.getInstance(instance).getGroupStatus(message.getGroupId()) == 0) {
            return;
        }

        ChatMessage incomingMessage = new ChatMessage();

        // "file:{{name}}" form: the text before the marker becomes the caption. FileLoadTask
        // fetches the file, a row with status 1000 is stored, and the method always returns
        // afterwards.
        if (message.getMsgContent().toString().contains("file:{{")) {
            String comingMessage = message.getMsgContent().toString();
            int fileStartIndex = comingMessage.indexOf("file:{{");
            // The name ends at the first "}" in the message. For example, "look file:{{a.png}}"
            // gives the caption "look " and the name "a.png".
            int fileEndIndex = comingMessage.indexOf("}");
            if (fileStartIndex != -1 && fileEndIndex != -1) {
                String textWithFile = comingMessage.substring(0, fileStartIndex);
                fileStartIndex += 7;
                String fileName = comingMessage.substring(fileStartIndex, fileEndIndex);
                Log.i("Quill", "fileName = " + fileName);
                Log.i("Quill", "textWithFile = " + textWithFile);

                // An empty name stores nothing and the method still returns.
                if (fileName.length() > 0) {
                    new FileLoadTask(instance).execute(new String[]{fileName, getUsername(),
                            getPassword(), callID, message.getFromUser().toString()});

                    ChatMessage fileMessage = new ChatMessage();
                    String fileCaption = TextUtils.isEmpty(textWithFile) ? "" : textWithFile;
                    // The content is rewritten into the sendFILE form with the caption after
                    // ":::::". The file path points into the received media directory.
                    message.setMsgContent(new ByteArray("sendFILE:{{{" + fileName + ":::::" + fileCaption + "}}}"));
                    File receivedMediaDirectory = ProfileManager.getReceivedMediaDirectory();
                    message.setFilePath(new File(receivedMediaDirectory, localFileName(fileName)).getAbsolutePath());

                    fileMessage.content = message.getMsgContent().toString();
                    fileMessage.number = message.getFromUser();
                    fileMessage.status = 1000;
                    fileMessage.timestamp = message.getTimeStamp();
                    fileMessage.direction = 1;
                    fileMessage.groupId = message.getGroupId();

                    // Messages for the chat that is currently open are stored as seen (unseen 0).
                    if (ActivityTracker.matches(fileMessage.number, fileMessage.groupId, fileMessage.e2e)) {
                        fileMessage.unseen = 0;
                    } else {
                        fileMessage.unseen = 1;
                    }
                    fileMessage.callId = callID;
                    fileMessage.broadcastId = message.getBroadcastID();
                    fileMessage.filePath = message.getFilePath();

                    if (message.getGroupId().length() == 0) {
                        DataHelper.getInstance(instance).insertMessage(fileMessage);
                    } else {
                        DataHelper.getInstance(instance).insertGroupMessage(fileMessage);
                    }
                    Log.e(" broadcast IM", " got broadcast IM");
                }
                // Both exits return, so this form never reaches the common storing code below.
                return;
            }
            return;
        }

        // "sendFILE:{{{...}}}" form. Content containing ",fileType" is treated as a photo. The
        // file is downloaded and the content is reduced to the saved name.
        boolean isPhoto = false;
        if (message.getMsgContent().startsWith("sendFILE:{{{") && message.getMsgContent().toString().endsWith("}}}")) {
            if (message.getMsgContent().toString().contains(",fileType")) {
                // An edited photo gets a new call id: the original id, a fixed marker and the
                // current time. An edit then does not reuse the original's id.
                if (message.getEditCount() > 0) {
                    messageCallId = callID + "aYWtSeBeHtToNsIhT" + System.currentTimeMillis();
                    incomingMessage.callId = messageCallId;
                }
                isPhoto = true;
            }

            String comingMessage = message.getMsgContent().toString();
            String fileName = message.getMsgContent().toString().replace("sendFILE:{{{", "").replace("}}}", "");
            String fileCaption = "";
            // This is the name extraction. In the ",remote" form the text inside caption{{...}} is
            // taken. For example, "caption{{x.jpg}},remote..." is cut two characters before
            // ",remote" to "caption{{x.jpg" and then stripped to "x.jpg". Otherwise the part
            // before ":::::" is taken, and with neither marker the whole text is the name.
            if (fileName.contains(",remote")) {
                fileCaption = fileName.substring(0, fileName.indexOf(",remote") - 2)
                        .replace("caption{{", "")
                        .replace("}}", "");
            } else if (fileName.contains(":::::")) {
                fileCaption = fileName.split(":::::")[0];
            } else {
                fileCaption = fileName;
            }
            message.setMsgContent(new ByteArray("sendFILE:{{{" + fileCaption + "}}}"));

            // Credentials for the download are read from the preferences again, not from
            // UserSession.
            String username = getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).getString("username", "");
            String password = getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).getString("password", "");

            String fileNameOnly = message.getMsgContent().toString().replace("sendFILE:{{{", "").replace("}}}", "");
            // The saving name is the part before ":::::", or the whole text if there is none.
            String savingName = fileNameOnly.contains(":::::") ? fileNameOnly.split(":::::")[0] : fileNameOnly;

            File savingFile;
            // Other files go to the received media directory. Photos go to the internal received
            // media directory with a lower-cased name.
            if (!isPhoto) {
                savingFile = ProfileManager.createReceivedMediaFile(localFileName(savingName));
            } else {
                savingFile = new File(ProfileManager.getInternalReceivedMediaDirectory(this),
                        localFileName(savingName.toLowerCase()));
            }
            boolean isGroup = message.getGroupId().length() > 0;
            // The service is both the download listener and the progress listener, so
            // onDownloadFinished sees this download's call id.
            new ProfileManager(this).downloadFile(ProfileManager.uploadDownloadUrl, username, password,
                    savingName, savingFile, messageCallId, isGroup, this, this, isPhoto, isPhoto ? 3 : 1);

            message.setFilePath(savingFile.getAbsolutePath());

            // Non-photo content gets its caption back from the original text. For example,
            // "sendFILE:{{{a.pdf:::::notes}}}" is stored as "sendFILE:{{{a.pdf:::::notes}}}" with
            // "a.pdf" as the saved name.
            if (!isPhoto) {
                message.setMsgContent(new ByteArray("sendFILE:{{{" + savingName
                        + (comingMessage.contains(":::::") ? comingMessage.substring(comingMessage.indexOf(":::::")) : "}}}")));
            }

            Log.d("incomingMessage", "msg content: " + message.getMsgContent());
        }

        incomingMessage.content = message.getMsgContent().toString();
        incomingMessage.number = message.getFromUser();

        // File messages get status 1000 and all other messages 200.
        if (message.getMsgContent().startsWith("sendFILE:{{{") && message.getMsgContent().toString().endsWith("}}}")) {
            incomingMessage.status = 1000;
        } else {
            incomingMessage.status = 200;
        }

        incomingMessage.timestamp = message.getTimeStamp();
        incomingMessage.direction = 1;
        incomingMessage.groupId = message.getGroupId();

        if (ActivityTracker.matches(incomingMessage.number, incomingMessage.groupId, incomingMessage.e2e)) {
            incomingMessage.unseen = 0;
        } else {
            incomingMessage.unseen = 1;
        }
        incomingMessage.callId = messageCallId;
        incomingMessage.broadcastId = message.getBroadcastID();
        incomingMessage.editCount = message.getEditCount();
        incomingMessage.filePath = message.getFilePath();

        // Photos keep their content as raw content and are stored with shouldNotify 0.
        incomingMessage.rawContent = isPhoto ? incomingMessage.content : "";
        incomingMessage.shouldNotify = isPhoto ? 0 : 1;

        // "_remoteFile_remoteCallID{{X}}" marks X as received in the group or one-to-one table and
        // returns without storing a row.
        if (message.getMsgContent().startsWith("_remoteFile_remoteCallID{{")
                && message.getMsgContent().toString().endsWith("}}")) {
            String remoteCallID = message.getMsgContent().toString().replace("_remoteFile_remoteCallID{{", "")
                    .replace("}}", "");
            if (message.getGroupId().length() > 0) {
                DataHelper.getInstance(this).markGroupRemoteFileReceived(remoteCallID);
                return;
            }
            DataHelper.getInstance(this).markRemoteFileReceived(remoteCallID);
            return;
        }

        // A group whose name contains "::TaSk::" makes the message a task and silences it. The
        // startsWith check further down covers a subset of the same names.
        if (!TextUtils.isEmpty(message.getGroupId())
                && DataHelper.getInstance(this).getGroupName(message.getGroupId()).contains("::TaSk::")) {
            incomingMessage.shouldNotify = 0;
            incomingMessage.isTask = true;
        }

        incomingMessage.burnAfterSeconds = message.getiTelBurnAfterInSecond();
        incomingMessage.e2e = message.getE2E();
        incomingMessage.decrypted = message.getIsDecrypted() ? 1 : 0;
        incomingMessage.ocid = message.getOcid();
        incomingMessage.qcid = message.getQcid();

        // The quoted text is parsed from the local copy of the quoted message when there is one,
        // and otherwise taken from the sender's copy.
        if (!TextUtils.isEmpty(message.getQcid())) {
            Cursor cursor = MessageQueries.findByCallId(message.getQcid());
            String orgMessage = "";
            if (cursor != null && cursor.moveToFirst()) {
                orgMessage = cursor.getString(cursor.getColumnIndex("content"));
            }
            if (cursor != null) {
                cursor.close();
            }
            if (!TextUtils.isEmpty(orgMessage)) {
                incomingMessage.quotedContent = Utilities.parseQuotedContent(orgMessage);
            } else {
                incomingMessage.quotedContent = message.getOrgmessage().toString();
            }
        } else {
            incomingMessage.quotedContent = "";
        }

        incomingMessage.originator = message.getMsgOriginator();
        Log.e("filereceive", "qcid:" + incomingMessage.qcid + ", burnafter:" + incomingMessage.burnAfterSeconds
                + ", from:" + incomingMessage.number);
        // The quoted file path comes from the local row. Failing that, it is extracted from quoted
        // content that is itself a file message.
        if (!TextUtils.isEmpty(incomingMessage.qcid)) {
            Cursor cursor = MessageQueries.findByCallId(incomingMessage.qcid);
            if (cursor != null && cursor.moveToFirst()) {
                incomingMessage.quotedFilePath = cursor.getString(cursor.getColumnIndex("file_path"));
            } else if (incomingMessage.quotedContent.contains("sendFILE:{{{")) {
                incomingMessage.quotedFilePath = FilePathUtils.extractUploadedPath(incomingMessage.quotedContent);
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        if (!TextUtils.isEmpty(incomingMessage.groupId)
                && DataHelper.getInstance(this).getGroupName(incomingMessage.groupId).startsWith("::TaSk::")) {
            incomingMessage.isTask = true;
            incomingMessage.shouldNotify = 0;
        }

        // The message is stored in the one-to-one table when it has no group id, otherwise in the
        // group table.
        if (message.getGroupId().length() == 0) {
            DataHelper.getInstance(instance).insertMessage(incomingMessage);
        } else {
            DataHelper.getInstance(instance).insertGroupMessage(incomingMessage);
        }

        // Any exception from the peer update is only logged; the message is already stored.
        try {
            onPeerDiscovered(incomingMessage.number);
        } catch (Exception e) {
            Log.e("incomingmessage", "incomingMessage: " + e);
        }

        String from = message.getFromUser();
        String groupId = message.getGroupId();
        String content = message.getMsgContent().toString();
        int e2E = message.getE2E();
        // An "askLocation:{{{...}}}" request is answered only when location sharing is on for that
        // sender, or for that group.
        if (content.startsWith("askLocation:{{{") && content.endsWith("}}}")) {
            if (groupId.length() == 0) {
                if (DataHelper.getInstance(this).isLocationSharingEnabled(from)) {
                    postLocationRequest(from, false, e2E);
                }
            } else if (DataHelper.getInstance(this).isGroupLocationSharingEnabled(groupId)) {
                postLocationRequest(groupId, true, e2E);
            }
        }

        // Asks the splash screen to refresh its tab badge for every message stored here.
        sendSplashBroadcast("show_tab_notification", "");

        // Non-photo messages that should notify post the shared pendingSignal and stop. Task
        // messages, which have shouldNotify 0, go to TaskMessageHandler instead, and photos do
        // neither.
        if (!isPhoto && incomingMessage.shouldNotify == 1) {
            pendingSignal.set(incomingMessage.number, incomingMessage.content,
                    incomingMessage.groupId, incomingMessage.e2e, incomingMessage.editCount);
            serviceHandler.post(pendingSignal);
            return;
        }
        if (!isPhoto && incomingMessage.isTask) {
            TaskMessageHandler.dispatchTaskMessage(this, incomingMessage.number, incomingMessage.content,
                    incomingMessage.groupId);
        }
    }

    /**
     * The location reply runs on the handler thread as LocationRequestRunnable.
     */
    private void postLocationRequest(String from, boolean group, int e2e) {
        serviceHandler.post(new LocationRequestRunnable(this, from, group, e2e));
    }

    /**
     * Keeps only the text after the last '/' or '\\'. For example, "dir/sub\\x.jpg" gives "x.jpg".
     * A name with no separator is returned whole.
     */
    public static String localFileName(String name) {
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        // A bare "." or ".." becomes "_" or "__", so "../.." ends as "__". No other name is
        // altered.
        if (base.equals(".") || base.equals("..")) {
            return base.replace('.', '_');
        }
        return base;
    }

    /**
     * Stores one sent message. Edit count -1, remote-file receipts and SMS info packets are not
     * stored at all. A future timestamp of -1 also skips storing.
     */
    public final void handleSentMessage(com.elvalio.itelmobiledialer.newMessaging.Message message) {
        if (message.getEditCount() == -1) {
            return;
        }

        if (message.getMsgContent().startsWith("_remoteFile_remoteCallID{{")
                && message.getMsgContent().toString().endsWith("}}")) {
            return;
        }
        if (message.getMsgContent().startsWith("_SMS_INFO_{{") && message.getMsgContent().toString().endsWith("}}")) {
            return;
        }
        ChatMessage outgoing = new ChatMessage();
        outgoing.content = message.getMsgContent().toString();

        if (outgoing.content.startsWith("sendFILE:{{{") && outgoing.content.endsWith("}}}")) {
            String fileNameTemp = outgoing.content.replace("sendFILE:{{{", "").replace("}}}", "");
            // The name stays empty unless the ",remote" form or the ":::::" form matches.
            String fileName = "";
            if (fileNameTemp.contains(",remote")) {
                fileName = fileNameTemp.substring(0, fileNameTemp.indexOf(",remote") - 2)
                        .replace("caption{{", "")
                        .replace("}}", "");
            } else if (fileNameTemp.contains(":::::")) {
                fileName = fileNameTemp.split(":::::")[0];
            }

            outgoing.content = "sendFILE:{{{" + fileName + "}}}";
            // A mapping recorded during the upload replaces the name and is removed, so it applies
            // only once.
            if (sentFileNames.containsKey(fileName)) {
                outgoing.content = "sendFILE:{{{" + sentFileNames.get(fileName) + "}}}";
                sentFileNames.remove(fileName);
            }
        }

        outgoing.number = message.getUser();
        outgoing.timestamp = message.getTimeStamp();
        outgoing.direction = 0;
        outgoing.unseen = 0;
        outgoing.status = -1;
        outgoing.callId = message.getCallID();
        outgoing.groupId = message.getGroupId();
        outgoing.filePath = message.getFilePath();
        outgoing.burnAfterSeconds = message.getiTelBurnAfterInSecond();
        // The edit count and the future timestamp are copied only when they are positive.
        if (message.getEditCount() > 0) {
            outgoing.editCount = message.getEditCount();
        }

        if (message.getSendInFutureTimeStamp() > 0L) {
            outgoing.futureTimestamp = message.getSendInFutureTimeStamp();
        }
        outgoing.e2e = message.getE2E();

        outgoing.ocid = message.getOcid();
        outgoing.qcid = message.getQcid();
        // The quote is parsed from the local copy when there is one, else taken from the message,
        // as for incoming messages.
        if (!TextUtils.isEmpty(message.getQcid())) {
            Cursor cursor = MessageQueries.findByCallId(message.getQcid());
            String orgMessage = "";
            if (cursor != null && cursor.moveToFirst()) {
                orgMessage = cursor.getString(cursor.getColumnIndex("content"));
            }
            if (cursor != null) {
                cursor.close();
            }
            if (!TextUtils.isEmpty(orgMessage)) {
                outgoing.quotedContent = Utilities.parseQuotedContent(orgMessage);
            } else {
                outgoing.quotedContent = message.getOrgmessage().toString();
            }
        } else {
            outgoing.quotedContent = "";
        }

        if (!TextUtils.isEmpty(outgoing.qcid)) {
            Cursor cursor = MessageQueries.findByCallId(outgoing.qcid);
            messageQuoteLogger.log(cursor);
            if (cursor != null && cursor.moveToFirst()) {
                outgoing.quotedFilePath = cursor.getString(cursor.getColumnIndex("file_path"));
            } else if (outgoing.quotedContent.contains("sendFILE:{{{")) {
                // A quoted file that is not stored locally is downloaded into the received media
                // directory under the qcid. The stored quoted path then points at that local file.
                outgoing.quotedFilePath = FilePathUtils.extractUploadedPath(outgoing.quotedContent);

                File file = new File(ProfileManager.getReceivedMediaDirectory(),
                        localFileName(outgoing.quotedFilePath.toLowerCase()));
                String username = UserSession.getUsername();
                String password = UserSession.getPassword();
                new ProfileManager(this).downloadFile(ProfileManager.uploadDownloadUrl, username, password,
                        outgoing.quotedFilePath, file, outgoing.qcid, !TextUtils.isEmpty(message.getGroupId()),
                        this, this);
                outgoing.quotedFilePath = file.getAbsolutePath();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        outgoing.originator = message.getMsgOriginator();

        // For multipart long messages, the first zip entry's text becomes the content. A task
        // message loaded this way is silenced.
        if (message.isMultipartLong() && !TextUtils.isEmpty(outgoing.filePath)) {
            String longMessage = FileMessageHelper.readFirstZipEntryText(outgoing.filePath);
            if (!TextUtils.isEmpty(longMessage)) {
                outgoing.content = longMessage;
                outgoing.rawContent = longMessage;

                if (TaskMessageHandler.isTaskMessage(longMessage)) {
                    outgoing.shouldNotify = 0;
                }
            }
        }

        // The content then passes through TaskMessageHandler.extractComment.
        outgoing.content = TaskMessageHandler.extractComment(outgoing.content);

        if (!TextUtils.isEmpty(outgoing.groupId)
                && DataHelper.getInstance(this).getGroupName(outgoing.groupId).startsWith("::TaSk::")) {
            outgoing.isTask = true;
            outgoing.shouldNotify = 0;
        }

        // Only -1 skips storing; 0 and positive future times are stored.
        if (message.getSendInFutureTimeStamp() != -1L) {
            if (message.getGroupId().length() != 0) {
                DataHelper.getInstance(instance).insertGroupMessage(outgoing);
                return;
            }
            DataHelper.getInstance(instance).insertMessage(outgoing);
        }
    }

    /**
     * Every dialpad update uses one action; the extra's key names the kind of update.
     */
    public final void sendMessageUpdate(String groupId) {
        sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.update_info", groupId);
    }

    /**
     * An empty status shows the "registering" text.
     */
    public final void sendDisplayStatus(String status) {
        sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.update_display_status",
                TextUtils.isEmpty(status) ? getString(R.string.registering) : status);
    }

    /**
     * A successful registration also pushes the operator name and website to the splash screen.
     */
    public final void updateRegistrationImage(boolean success) {
        System.out.println("BalanceStr - 2");
        Intent intent = new Intent("com.elvalio.dialer.dialpad_intent_filter");
        intent.putExtra("com.elvalio.itelmobiledialer.message.update_registration_image", success);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        if (success) {
            sendOperatorInfo();
        }
    }

    public final void sendNumberBlank() {
        sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.update_number", "");
    }

    /**
     * Needs ringtonePlayer, which onCreate builds.
     */
    public static void startRinging() {
        ringtonePlayer.startRinging();
    }

    public static void stopRinging(boolean bluetooth) {
        ringtonePlayer.stopRinging(bluetooth);
    }

    /**
     * The balance is broadcast to the dialpad and also saved in UserPreferences. refreshBalance
     * passes "" to clear it before querying.
     */
    public final void updateBalance(String balance) {
        Logger.d("DialerService", "updateBalance");
        sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.update_balance", balance);
        UserPreferences.setBalance(balance);
        System.out.println("BalanceStr DialerService called update blance: " + balance);
    }

    public final void sendNumberUpdate(String number) {
        sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.update_number", number);
    }

    public final void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public final void sendOperatorWebsiteUpdate() {
        sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.update_operator_website", "");
    }

    public final void sendResetText() {
        sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.reset_text", "");
    }

    public final void sendGetOperator() {
        sendSplashBroadcast("get_operator", "");
    }

    /**
     * The intent carries one extra whose key is messageType and whose value is message.
     */
    private void sendDialpadBroadcast(String messageType, String message) {
        System.out.println("BalanceStr - 1");
        Intent intent = new Intent("com.elvalio.dialer.dialpad_intent_filter");
        intent.putExtra(messageType, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Same shape as sendDialpadBroadcast, but on BROADCAST_INTENT_FILTER, which the call screens
     * and DialerReadyReceiver hear.
     */
    private void sendDialerBroadcast(String messageType, String message) {
        Intent intent = new Intent(BROADCAST_INTENT_FILTER);
        intent.putExtra(messageType, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Sends the array under its key on BROADCAST_INTENT_FILTER; used for per-call values such as
     * duration and status.
     */
    private void sendBroadcastArray(String messageType, String[] messageArray) {
        Intent intent = new Intent(BROADCAST_INTENT_FILTER);
        intent.putExtra(messageType, messageArray);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Ignores an empty name and the own username. Otherwise the peer is marked active, a nonce is
     * requested when e2eSupport is above 0, and delayed checks are scheduled.
     */
    public final void onPeerDiscovered(String peerName) {
        if (peerName.length() > 0 && !peerName.equals(getUsername())) {
            DataHelper.getInstance(this).markPeerActive(peerName);
            if (SipProvider.getStunInfo().e2eSupport > 0) {
                E2ERequestSender.requestBuddyNonceIfMissing(this, peerName);
            }
            scheduleDelayedCheck(peerName);
        }
    }

    // re-checks the peer four times, ten seconds apart
    private void scheduleDelayedCheck(String peerName) {
        // The delays are 0, 10000, 20000 and 30000 ms, so the first check is posted at once.
        for (int i = 0; i < 4; i++) {
            DialerService service = this;
            serviceHandler.postDelayed(() -> service.postPeerCheck(peerName), i * 10000);
        }
    }

    /**
     * Two separate broadcasts follow the update: one carries the new status and one the
     * "changestatus" flag.
     */
    public final void updateStatusAndBroadcast(String callId, int status, String extra, long timestamp) {
        DataHelper.getInstance(instance).updateMessageStatus(callId, status, extra, timestamp);
        Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
        intent.putExtra("status_changed", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        Intent changeIntent = new Intent("com.elvalio.itelmobiledialer.messageintent");
        changeIntent.putExtra("changestatus", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(changeIntent);
    }

    /**
     * Progress for a transfer keyed by its call id; the text may be a percentage, "done" or
     * "compressing".
     */
    private void sendProgressBroadcast(String key, String progress) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.progressintent");
        intent.putExtra("CALLER_ID", key);
        intent.putExtra("PROGRESS", progress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendMessageBroadcast(String key, String groupId) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
        intent.putExtra(key, groupId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * TEMP_PIN becomes the password with commit before addAccount runs, because addAccount needs a
     * non-empty password.
     */
    public final void onSignupSuccess() {
        String tempPin = preferences.getString("TEMP_PIN", "");
        preferences.edit().putString("password", tempPin).commit();
        // the phone's account of this user, which the contacts sync adapter syncs
        addAccount();
        sendSignupBroadcast("requesttype", "success");
    }

    public final void onSignupFailed(String message) {
        sendSignupBroadcast("signup_failed", message);
    }

    public final void onSmsAck() {
        sendSignupBroadcast("requesttype", "sms_ack");
    }

    /**
     * Signup results go to the signup screen on their own action.
     */
    private void sendSignupBroadcast(String messageType, String message) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.signupintent");
        intent.putExtra(messageType, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Package-private so that helper classes can update the splash screen.
     */
    final void sendSplashBroadcast(String messageType, String message) {
        Intent intent = new Intent("splash_intent");
        intent.putExtra(messageType, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Either value may be null until it has been set.
     */
    private void sendOperatorInfo() {
        Intent intent = new Intent("splash_intent");
        intent.putExtra("operator_name", operatorName);
        intent.putExtra("operator_website", operatorWebsite);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * First closes any open dialogue, then opens the queued chat heads and shows the queued
     * notifications. Each queued notification is shown with e2e 0, and the list is emptied
     * afterwards.
     */
    public final void flushPendingNotifications() {
        sendDialerBroadcast("stop_dialogue", "");
        flushPendingChatHeads();

        if (pendingNotifications != null) {
            for (PendingNotification notification : pendingNotifications) {
                notificationHelper = NotificationHelper.getInstance(this);
                notificationHelper.showMessageNotification(notification.number, notification.message,
                        notification.groupId, 0);
            }
            pendingNotifications.clear();
        }
    }

    /** Opens a chat head for each waiting chat while chat bubbles are enabled and the chat is not muted. */
    private void flushPendingChatHeads() {
        if (pendingChatHeads != null) {
            for (PendingChatHead head : pendingChatHeads) {
                String chatHeadNumber = head.number;
                String chatHeadGroupId = head.groupId;

                // A chat head opens only while "is_chat_bubble_enabled" is true and that chat is
                // not muted. A non-empty group id makes it a group chat.
                if (preferences.getBoolean("is_chat_bubble_enabled", false)
                        && !DataHelper.getInstance(instance).isConversationMuted(chatHeadNumber, 0, chatHeadGroupId,
                        chatHeadGroupId != null && !chatHeadGroupId.isEmpty())) {
                    Intent simpleService = new Intent(getApplication(), ChatHeadService.class);
                    simpleService.putExtra("number", chatHeadNumber);
                    simpleService.putExtra("group_id", chatHeadGroupId);
                    simpleService.putExtra("e2e", 0);
                    startService(simpleService);
                }
            }
            pendingChatHeads.clear();
        }
    }

    /**
     * Tells the screens that the call ended and clears the call notifications. notificationHelper
     * must already be set by an earlier show call in this instance.
     */
    public final void onCallFinished() {
        sendDialerBroadcast("call_finish", "Callha End");

        // A call that came in through a push stops the service once it ends, and the flag is reset
        // first.
        if (ReveFirebaseMessagingService.audioCallPushReceived) {
            ReveFirebaseMessagingService.audioCallPushReceived = false;
            stopSelf();
        }

        notificationHelper.cancelCallNotification();
        notificationHelper.cancelCallNotificationAgain();
        sendSplashBroadcast("show_tab_notification", "");
    }

    public final void onCallFinishedRemoveView(String callID) {
        sendDialerBroadcast("call_finish_remove_view", callID);
    }

    public final void onDisplayDuration(String callId, String duration) {
        sendDialerBroadcast("display_duration", duration);
        sendBroadcastArray("display_duration_callid", new String[]{callId, duration});
    }

    public final void onDisplayStatus(String callId, String status) {
        sendDialerBroadcast("display_status", status);
        sendBroadcastArray("display_status_callid", new String[]{callId, status});
    }

    /**
     * ACCEPT is sent as "accept"; any other value, which is M200OK, is sent as "200ok".
     */
    public final void onCallConnected(CallConnectedFrom event, String callid) {
        Intent intent = new Intent(BROADCAST_INTENT_FILTER);
        if (event == CallConnectedFrom.ACCEPT) {
            intent.putExtra("callConnectedFrom", "accept");
        } else {
            intent.putExtra("callConnectedFrom", "200ok");
        }
        intent.putExtra("callid", callid);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public final String getSwitchIp() {
        return preferences.getString("switch_ip", "0.0.0.0");
    }

    /**
     * The stored text is encoded with the platform's default charset.
     */
    public final byte[] getIvr() {
        return preferences.getString("ivr", "").getBytes();
    }

    /**
     * The default "0" parses to port 0; non-numeric stored text makes Integer.parseInt throw
     * NumberFormatException.
     */
    public final int getSwitchPort() {
        return Integer.parseInt(preferences.getString("switch_port", "0"));
    }

    public final String getUsername() {
        return preferences.getString("username", "");
    }

    public final String getPassword() {
        return preferences.getString("password", "");
    }

    /**
     * Falls back to the username when no phone is stored.
     */
    public final String getPhone() {
        final String phone = preferences.getString("phone", "");
        return TextUtils.isEmpty(phone) ? getUsername() : phone;
    }

    public final void setPhone(String phone) {
        preferences.edit().putString("phone", phone).commit();
    }

    /**
     * A quoted, semicolon-separated string of name, designation and office, then latitude and
     * longitude, then connection info when AppRTC is on. For example,
     * "\"Ann;Clerk;HQ;23.7;90.4;\"". Without a location, or when sharing during calls is off, the
     * coordinates are empty.
     */
    public final String getCallLocationInfo() {
        if (currentLocation != null && SipProvider.getStunInfo().shareLocationDuringCall) {
            return "\"" + getFullName() + ";" + getDesignation() + ";" + getOfficeName() + ";"
                    + currentLocation.latitude + ";" + currentLocation.longitude + ";"
                    + (SipProvider.getStunInfo().isAppRTCVideoEnabled() ? VideoCallActivity.getConnectionInfo() : "")
                    + "\"";
        }
        return "\"" + getFullName() + ";" + getDesignation() + ";" + getOfficeName() + ";;;"
                + (SipProvider.getStunInfo().isAppRTCVideoEnabled() ? VideoCallActivity.getConnectionInfo() : "")
                + "\"";
    }

    public final String getUserInfo() {
        return getFullName() + "; " + getDesignation() + "; " + getOfficeName();
    }

    /**
     * Returns null when no location is known, unlike getCallLocationInfo.
     */
    public final String getLocationInfo() {
        if (currentLocation != null) {
            return "\"" + getFullName() + ";" + getDesignation() + ";" + getOfficeName() + ";"
                    + currentLocation.latitude + ";" + currentLocation.longitude + "\"";
        }
        return null;
    }

    /**
     * Only a non-empty remote SDP is passed on, and only while AppRTC video is on. It is both
     * broadcast and set on VideoCallActivity directly.
     */
    public final void sendVideoSdp(Session session) {
        Log.i("setInfo", "StartTime: " + System.currentTimeMillis());
        if (session != null && session.remoteSdp != null && session.remoteSdp.length > 0
                && SipProvider.getStunInfo().isAppRTCVideoEnabled()) {
            Log.e("Ferro", "Dialer Service " + session.remoteSdp.toString());
            Intent intent = new Intent(BROADCAST_INTENT_FILTER);
            intent.putExtra("apprtc.SDP", session.remoteSdp.toString());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            VideoCallActivity.setRemoteSdp(session.remoteSdp.toString());
        }
        Log.i("setInfo", "EndTime: " + System.currentTimeMillis());
    }

    public final String getFullName() {
        return preferences.getString("FULL_NAME", "");
    }

    public final void setFullName(String fullName) {
        preferences.edit().putString("FULL_NAME", fullName).commit();
    }

    public final String getNidNumber() {
        return preferences.getString("NID_NUMBER", "");
    }

    private String getDesignation() {
        return preferences.getString("DESIGNATION", "");
    }

    public final void setDesignation(String designation) {
        preferences.edit().putString("DESIGNATION", designation).commit();
    }

    public final void setOfficerId(String officerId) {
        preferences.edit().putString("OFFICER_ID", officerId).commit();
    }

    private String getOfficeName() {
        return preferences.getString("OFFICE_NAME", "");
    }

    public final void setOfficeName(String officeName) {
        preferences.edit().putString("OFFICE_NAME", officeName).commit();
    }

    public final void setOfficeId(String officeId) {
        preferences.edit().putString("OFFICE_ID", officeId).commit();
    }

    public final String getOpCode() {
        return preferences.getString("op_code", "");
    }

    /**
     * Registration starts unless offline mode is on. The operator info and the "processed"
     * broadcast go out either way, and the flag is set last.
     */
    public final void onStunProcessed() {
        if (!UserPreferences.isOfflineMode()) {
            signalling.startRegistration();
        }
        sendOperatorInfo();
        sendDialerBroadcast("broadcast_message_stun_processed", "");
        stunProcessed = true;
    }

    /**
     * Skips the chat that is currently open and any negative edit count. Otherwise a chat head is
     * queued and the tab badge refreshed, and the notification is either queued during a call or
     * shown at once.
     */
    public final void showChatNotification(String number, String chatMessage, String groupId, int e2e, int editCount) {
        if (ActivityTracker.matches(number, groupId, e2e)) {
            return;
        }
        Log.d("Marlo", "notification settings: " + preferences.getBoolean("is_chat_bubble_enabled", false));
        if (editCount < 0) {
            return;
        }
        // The chat head waits for the end of a call, as the notification does.
        PendingChatHead head = new PendingChatHead();
        // The chat head is opened right away outside a call; during a call it waits for
        // flushPendingNotifications.
        head.number = number;
        head.groupId = groupId;
        pendingChatHeads.add(head);
        if (!SipProvider.callInProgress) {
            flushPendingChatHeads();
        }

        Intent intent = new Intent("splash_intent");
        intent.putExtra("show_tab_notification", "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Queuing depends on pendingNotifications being non-null; otherwise the notification is
        // shown even during a call.
        if (SipProvider.callInProgress && pendingNotifications != null) {
            PendingNotification notification = new PendingNotification(number, chatMessage, groupId, e2e);
            pendingNotifications.add(notification);
            return;
        }
        notificationHelper = NotificationHelper.getInstance(this);
        notificationHelper.showMessageNotification(number, chatMessage, groupId, e2e);
    }

    private void showIncomingCall(String number, int type) {
        notificationHelper = NotificationHelper.getInstance(this);
        notificationHelper.showIncomingCallNotification(number, type, false);
    }

    /**
     * Outgoing calls use the incoming-call notification with its outgoing flag set to true.
     */
    private void showOutgoingCall(String number, int type) {
        notificationHelper = NotificationHelper.getInstance(this);
        notificationHelper.showIncomingCallNotification(number, type, true);
    }

    private void showOngoingCall(String number, String direction, int type) {
        notificationHelper = NotificationHelper.getInstance(this);
        notificationHelper.showOngoingCallNotification(number, direction, type);
    }

    /**
     * Skips the group that is currently open. Notifications are queued during a call without
     * recording their key, so a key counts as shown only when it is shown outside a call.
     */
    public final void showGroupNotification(String from, String message, String groupId, int e2e, String key) {
        if (ActivityTracker.matches(from, groupId, e2e)) {
            return;
        }
        Intent intent = new Intent("splash_intent");
        intent.putExtra("show_tab_notification", "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Log.d("Marlo", "notification settings: " + preferences.getBoolean("is_chat_bubble_enabled", false));
        if (SipProvider.callInProgress && pendingNotifications != null) {
            PendingNotification notification = new PendingNotification(from, message, groupId, e2e);
            pendingNotifications.add(notification);
            return;
        }
        notificationHelper = NotificationHelper.getInstance(this);
        // A key seen before shows nothing, so each key notifies once for this service instance.
        if (notificationKeys.containsKey(key)) {
            return;
        }
        notificationKeys.put(key, new KeyValuePair(message, key));
        notificationHelper.showMessageNotification(from, message, groupId, e2e);
    }

    /**
     * Does nothing unless SipProvider.active is true. The hang-up then runs as EndCallRunnable on
     * the handler thread.
     */
    public final void endCall(String callId) {
        if (!SipProvider.active) {
            return;
        }
        serviceHandler.post(new EndCallRunnable(this, callId));
    }

    public final void sendRateDuration(String duration) {
        sendDialpadBroadcast("rate_duration", duration);
    }

    public final String getGcmRegistrationId() {
        return preferences.getString("gcm_registration_id", "");
    }

    public final String getLoginUsername() {
        return preferences.getString("username", "");
    }

    public final String getTempPin() {
        return preferences.getString("TEMP_PIN", "");
    }

    /** PIN and number of the other device the password is sent to (signup packet 106). */
    public final String getTransferPin() {
        return preferences.getString("transfer_pin", "");
    }

    public final String getTransferPhoneNumber() {
        return preferences.getString("transfer_phone", "");
    }

    /** The presence note published with the status. */
    public final String getStatusMessage() {
        return preferences.getString("presence_note", "");
    }

    /** After each REGISTER: the status line shows whether the switch has answered yet. */
    public final void onRegistrationSent() {
        sendDisplayStatus(getString(SipProvider.registered ? R.string.registered : R.string.registering));
    }

    /** Shows the registration image and status line again before a call or an invite goes out. */
    public final void updateState() {
        updateRegistrationImage(SipProvider.registered);
        onRegistrationSent();
    }

    /** Publishes the presence status that waited for registration. */
    public final void sendStatusUpdate() {
        statusUpdatePending = false;
        serviceHandler.post(presenceUpdateTask);
    }

    /** Downloads the group's stored picture again into its stored path. */
    public final void redownloadGroupProfilePic(String groupId, String callerId) {
        String imageName = DataHelper.getInstance(instance).getGroupPictureName(groupId);
        if (imageName.length() > 0) {
            String path = DataHelper.getInstance(instance).getGroupProfilePath(groupId);
            // An empty stored path makes a new file in the received media directory, named from
            // the picture name.
            File savingFile = path.length() > 0 ? new File(path) : ProfileManager.createReceivedMediaFile(localFileName(imageName));
            new ProfileManager(this).downloadFile(ProfileManager.uploadDownloadUrl, getUsername(), getPassword(),
                    imageName, savingFile, callerId, true, this, this);
        }
    }

    /**
     * Only the first non-empty value is kept; later calls are ignored while a value is stored.
     */
    public final void setAccess(String access) {
        if (preferences.getString("access", "").length() == 0) {
            preferences.edit().putString("access", access).commit();
        }
    }

    /**
     * Nothing is posted when the name matches "mypichash" or a download for the own username is
     * already listed. The username is added to the list before the task is posted.
     */
    public final void downloadProfilePicture(String imageName) {
        if (!imageName.equals(preferences.getString("mypichash", "")) && !downloadingPics.contains(getUsername())) {
            Log.i("PBXDialer", "in downloaing pro pic");
            downloadingPics.add(getUsername());
            serviceHandler.post(new PicHashUploadRunnable(this, imageName));
        }
    }

    /**
     * Same rule per group: the name must differ from the stored picture hash and no download for
     * that group may be listed.
     */
    public final void downloadGroupPicture(String groupId, String pictureName) {
        if (!pictureName.equals(DataHelper.getInstance(instance).getPictureHash(groupId))
                && !downloadingPics.contains(groupId)) {
            Log.i("PBXDialer", "in downloaing pro pic");
            downloadingPics.add(groupId);
            serviceHandler.post(new ProfileImageUploadRunnable(this, groupId, pictureName));
        }
    }

    /**
     * Stores a new group and reports it. If the caller is this user, it writes a creation info
     * message with the member names and returns before the picture step. Otherwise it registers
     * the group, writes an added-you message and notifies, and then downloads the picture. Task
     * groups skip the info messages and notifications.
     */
    @SuppressLint("StringFormatInvalid")
    public final void onGroupCreated(String caller, String callID, String groupId, String nameAndPicName,
                                     String members, int groupStatus, String groupType, String pictureName,
                                     int e2e, long ttlInMiliseconds, boolean isForTask) {
        String groupCreatorName = caller;
        Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
        intent.putExtra("com.elvalio.itelmobiledialer.message.group_created", groupId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // "Team_:::*:::_p.jpg" splits into "Team" and "p.jpg"; without the marker there is one
        // part, and no picture is taken from it.
        String[] nameAndPic = nameAndPicName.split("_:::\\*:::_");
        DataHelper.getInstance(instance).createGroup(groupId, nameAndPic[0], members, groupStatus, groupType, e2e,
                isForTask);

        if (e2e == 1) {
            E2ERequestSender.requestGroupNonceIfMissing(this, groupId);
        }

        // The own creation message lists the members by contact name, joined with commas.
        if (caller.equals(getUsername())) {
            Log.e("Tobin-log", "onGroupCreated: " + members);
            String memberList = DialerUtils.joinContactNames(this, ",", members.split(";"));
            Log.e("Tobin-log", "onGroupCreated: " + memberList);
            String groupCreationMessage = String.format(getString(R.string.creation_group), memberList);

            if (!isForTask) {
                DataHelper.getInstance(instance).insertGroupInfoMessage(callID, groupId, groupCreationMessage, e2e,
                        ttlInMiliseconds, !isForTask, isForTask);
                String groupCreatedMessage = getString(R.string.a_group_has_been_created);
                if (!ActivityTracker.matches(caller, groupId, 0)) {
                    Log.d("Marlo", "notification settings: " + preferences.getBoolean("is_chat_bubble_enabled", false));
                    Intent popUpIntent = new Intent("splash_intent");
                    popUpIntent.putExtra("show_tab_notification", "");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(popUpIntent);
                    // Each callID notifies once. During a call the notification is queued and the
                    // method returns.
                    if (!notificationKeys.containsKey(callID)) {
                        notificationKeys.put(callID, new KeyValuePair(groupCreatedMessage, callID));
                        if (SipProvider.callInProgress && pendingNotifications != null) {
                            PendingNotification notification = new PendingNotification(caller, groupCreatedMessage,
                                    groupId, 0);
                            pendingNotifications.add(notification);
                            return;
                        }
                        notificationHelper = NotificationHelper.getInstance(this);
                        notificationHelper.showMessageNotification(caller, groupCreatedMessage, groupId, 0);
                    }
                }
            }
            return;
        }

        // Groups created by others are registered with signalling before their messages are
        // written.
        signalling.registerGroup(groupId, e2e);

        String contactName = ContactHelper.getContactName(this, caller);
        if (!TextUtils.isEmpty(contactName)) {
            groupCreatorName = contactName;
        }

        if (!isForTask) {
            String addNotifyMessage = String.format(getString(R.string.someone_has_added_you_to_this_group),
                    groupCreatorName);
            DataHelper.getInstance(instance).insertGroupInfoMessage(callID, groupId, addNotifyMessage, e2e,
                    ttlInMiliseconds, !isForTask, isForTask);
            String notifyMessage = String.format(getString(R.string.someone_has_added_you_to_the_group),
                    groupCreatorName, nameAndPic[0]);
            showGroupNotification(groupCreatorName, notifyMessage, groupId, 0, callID);
        }

        // An explicit pictureName takes priority over the picture part of the name.
        if (pictureName != null && pictureName.length() > 0) {
            updateGroupPicture(groupId, pictureName);
            return;
        }
        if (nameAndPic.length > 1) {
            updateGroupPicture(groupId, nameAndPic[1]);
        }
    }

    /**
     * Downloads only when the name differs from the stored one. The path and name are stored
     * before the download starts, under the fixed group picture id.
     */
    private void updateGroupPicture(String groupId, String imageName) {
        if (imageName != null && imageName.length() > 0
                && !imageName.equals(DataHelper.getInstance(instance).getGroupPictureName(groupId))) {
            File savingFile = ProfileManager.createReceivedMediaFile(localFileName(imageName));
            DataHelper.getInstance(instance).setGroupPicturePath(groupId, savingFile.getPath());
            DataHelper.getInstance(instance).setGroupPictureName(groupId, imageName);
            new ProfileManager(this).downloadFile(ProfileManager.uploadDownloadUrl, getUsername(), getPassword(),
                    imageName, savingFile, "group_profile_pic_caller_id", true, this, this);
        }
    }

    /**
     * Applies a group update: name, members, type, status, info and e2e. It requests a nonce for
     * end-to-end groups and downloads a picture with the same priority as onGroupCreated.
     */
    public final void onGroupUpdated(String groupId, String nameAndPicName, String members, String updatedBy,
                                     int groupType, int groupStatus, String groupInfo, String pictureName, int e2e) {
        String[] nameAndPic = nameAndPicName.split("_:::\\*:::_");

        Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
        intent.putExtra("update_group_info", groupId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        DataHelper.getInstance(instance).updateGroup(groupId, nameAndPic[0], members, updatedBy, groupType,
                groupStatus, groupInfo, e2e);

        if (e2e == 1) {
            E2ERequestSender.requestGroupNonceIfMissing(this, groupId);
        }

        if (pictureName != null && pictureName.length() > 0) {
            updateGroupPicture(groupId, pictureName);
            return;
        }
        if (nameAndPic.length > 1) {
            updateGroupPicture(groupId, nameAndPic[1]);
        }
    }

    /**
     * These three group events each send one local broadcast and dispatch GroupLeftOrJoined with
     * the group id.
     */
    public final void onGroupMembersUpdated(String groupId) {
        sendMessageBroadcast("update_group_members", groupId);
        DialerServiceDispatcher.dispatch(DialerServiceEvent.GroupLeftOrJoined, groupId);
    }

    private void notifyGroupLeft(String groupId) {
        sendMessageBroadcast("group_left", groupId);
        DialerServiceDispatcher.dispatch(DialerServiceEvent.GroupLeftOrJoined, groupId);
    }

    public final void onGroupJoined(String groupId) {
        sendMessageBroadcast("group_joined", groupId);
        DialerServiceDispatcher.dispatch(DialerServiceEvent.GroupLeftOrJoined, groupId);
    }

    /**
     * Adds an account named by the username, with the package name as its type and the password
     * stored in it. It does nothing while either credential is empty.
     */
    public final void addAccount() {
        if (!getUsername().equals("") && !getPassword().equals("")) {
            Account account = new Account(getUsername(), getPackageName());
            AccountManager.get(this).addAccountExplicitly(account, getPassword(), null);
        }
    }

    /**
     * The username is stored only when it is non-empty. The password always goes to TEMP_PIN, and
     * onSignupSuccess later copies it to "password".
     */
    public final void setCredentials(String username, String password) {
        if (username != null && username.length() != 0) {
            preferences.edit().putString("username", username).commit();
        }
        preferences.edit().putString("TEMP_PIN", password).commit();
    }

    public final void postEmpty() {
        serviceHandler.post(new EmptyRunnable(this));
    }

    public final void postIdle() {
        serviceHandler.post(new IdleRunnable(this));
    }

    /**
     * The toast is shown from ToastRunnable on the handler thread.
     */
    public final void showToast(String message) {
        serviceHandler.post(new ToastRunnable(this, message));
    }

    public final void sendVideoAccept(int accepted) {
        sendDialerBroadcast("video_accept", String.valueOf(accepted));
    }

    /**
     * Maps status codes 1 to 33 to string resources; any other code gives "".
     */
    public final String getStatusText(int status) {
        switch (status) {
            case 1:
                return getString(R.string.registering);
            case 2:
                return getString(R.string.unregistered);
            case 3:
                return getString(R.string.registered);
            case 4:
                return getString(R.string.connected);
            case 5:
                return getString(R.string.invalid_code);
            case 6:
                return getString(R.string.incoming_call);
            case 7:
                return getString(R.string.invalid_login);
            case 8:
                return getString(R.string.call_progressing);
            case 9:
                return getString(R.string.group_has_been_created);
            case 10:
                return getString(R.string.someone_has_added_you_to_this_group);
            case 11:
                return getString(R.string.you_have_left_the_group);
            case 12:
                return getString(R.string.someone_has_added_someone_to_group);
            case 13:
                return getString(R.string.you_have_changed_group_name);
            case 14:
                return getString(R.string.someone_has_changed_group_name);
            case 15:
                return getString(R.string.you_have_added_someone_to_this_group);
            case 16:
                return getString(R.string.someone_has_removed_you_from_the_group);
            case 17:
                return getString(R.string.you_left_the_group);
            case 18:
                return getString(R.string.someone_left_group);
            case 19:
                return getString(R.string.you_have_removed_someone_from_group);
            case 20:
                return getString(R.string.someone_has_removed_someone_from_the_group);
            case 21:
                return getString(R.string.balance_colon);
            case 22:
                return getString(R.string.opcode);
            case 23:
                return getString(R.string.someone_has_added_someone_to_group_notification);
            case 24:
                return getString(R.string.someone_has_removed_you_from_the_group_notification);
            case 25:
                return getString(R.string.someone_left_group_notification);
            case 26:
                return getString(R.string.someone_has_removed_someone_from_the_group_notification);
            case 27:
                return getString(R.string.status_busy);
            case 28:
                return getString(R.string.status_away);
            case 29:
                return getString(R.string.online);
            case 30:
                return getString(R.string.ims_status_offline);
            case 31:
                return getString(R.string.you_have_changed_group_profile_picture);
            case 32:
                return getString(R.string.someone_has_changed_group_profile_picture);
            case 33:
                return getString(R.string.call_on_hold);
            default:
                return "";
        }
    }

    public final void sendSignupStatus(String signupStatus) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.signupintent");
        intent.putExtra("signup_status", signupStatus);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Restarts listening only when a provider exists.
     */
    public final void startListening() {
        if (signalling != null) {
            signalling.restartListening();
        }
    }

    /**
     * Each of these starts a new thread per call, so calls made close together may run at the same
     * time.
     */
    public final void startRegisterCall(String number, String peerName, boolean isConference, int messageWhat) {
        new Thread(new RegisterCallRunnable(this, number, peerName, isConference, messageWhat)).start();
    }

    public final void startSendMessages(String ocid, String[] recipients, boolean isGroup) {
        new Thread(new SendMessagesRunnable(this, ocid, recipients, isGroup)).start();
    }

    public final void startSendDtmf(String callId, String serializedDtmfs, String digits, int localDigitLengths) {
        new Thread(new SendDtmfRunnable(this, callId, serializedDtmfs, digits, localDigitLengths)).start();
    }

    public final void sendImSeen(String sourceNumber, String messageID, boolean isGroup) {
        if (signalling != null) {
            signalling.sendImSeen(sourceNumber, messageID, isGroup);
        }
    }

    public final void sendTyping(String typingMesage, String destNumber, int e2e) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
        intent.putExtra("typing_mesage", typingMesage);
        intent.putExtra("groupID", destNumber);
        intent.putExtra("e2e", e2e);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Only SIP code 486 is shown, as a busy dialog started in a new task; other codes are ignored.
     */
    public final void onSipErrorCode(int code) {
        if (code == 486) {
            Intent messageActivity = new Intent(this, AlertDialogActivity.class);
            messageActivity.putExtra("message", getString(R.string.number_is_busy_now));
            messageActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(messageActivity);
        }
    }

    public final void queryCallForwarding(String number) {
        Intent intent = new Intent("CALL_FORWARDING_QUERY_ACTION");
        intent.putExtra("call_forwarding_number", number);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public final void addOrChangeCallForwarding(String number) {
        Intent intent = new Intent("CALL_FORWARDING_ADD_OR_CHANGE_ACTION");
        intent.putExtra("call_forwarding_number", number);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public final void disableCallForwarding(String code) {
        Intent intent = new Intent("CALL_FORWARDING_DISABLE_ACTION");
        intent.putExtra("call_forwarding_disable_status", code);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Does nothing unless "automatic_call_to_email_for_all_calls" is on. Otherwise a one-off
     * upload job for the recording is scheduled.
     */
    public final void uploadCallRecording(String recorderFilePath) {
        if (preferences.getBoolean("automatic_call_to_email_for_all_calls", false)) {
            callRecordLogger.log("onAudioRecordFileCreated");

            FirebaseJobDispatcher jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
            Bundle bundle = new Bundle();
            bundle.putString("KEY_RECORDER_FILE_PATH", recorderFilePath);
            // The job runs 30 to 60 seconds from now, lasts until the next reboot and retries with
            // exponential backoff. It does not replace a job already queued under the same tag.
            Job myJob = jobDispatcher.newJobBuilder()
                    .setReplaceCurrent(false)
                    .setService(CallRecordUploaderJob.class)
                    .setExtras(bundle)
                    .setTag("callRecordUpload")
                    .setRecurring(false)
                    .setLifetime(com.firebase.jobdispatcher.Lifetime.UNTIL_NEXT_BOOT)
                    .setTrigger(Trigger.executionWindow(30, 60))
                    .setRetryStrategy(com.firebase.jobdispatcher.RetryStrategy.DEFAULT_EXPONENTIAL)
                    .setConstraints(2, 8)
                    .build();
            // A job that cannot be scheduled is only printed, so the recording is then not
            // uploaded.
            try {
                jobDispatcher.mustSchedule(myJob);
            } catch (FirebaseJobDispatcher.ScheduleFailedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts FileCompressTask with the six send parameters. A missing, unreadable or empty file
     * only shows a toast.
     */
    public final void sendFileCompressed(FileSendingType fileSendingType, String destNumber, String groupID,
                                         String filePath, String caption, String callId, String withTimer) {
        Log.e("HTTP", " send file for compression");

        File file = new File(filePath);
        if (file.exists() && file.canRead() && file.length() > 0L) {
            new FileCompressTask(fileSendingType).execute(new String[]{destNumber, groupID, filePath, caption,
                    callId, withTimer});
            return;
        }
        Toast.makeText(this, "Invalid file. Can not send.", Toast.LENGTH_LONG).show();
    }

    public final void sendUpdateNumber(String number) {
        sendDialerBroadcast("update_number", number);
    }

    /**
     * Takes the picture name from the part of the group name after the marker, or from the
     * message's own picture field. It acts only when that name differs from the stored one: name
     * and path are stored, the download starts, and an event message is written.
     */
    @SuppressLint("StringFormatInvalid")
    public final void handleGroupProfileUpdate(com.elvalio.itelmobiledialer.newMessaging.Message message,
                                               boolean fromGroupName) {
        String pictureName;
        if (fromGroupName) {
            String[] temp = message.getGroupName().split("_:::\\*:::_");
            pictureName = temp.length > 1 ? temp[1] : null;
        } else {
            pictureName = message.getGroupProfilePictureName();
        }
        // Empty, null and unchanged picture names are ignored, with no event message.
        if (pictureName != null && pictureName.length() > 0
                && !pictureName.equals(DataHelper.getInstance(instance).getGroupPictureName(message.getGroupId()))) {
            DataHelper.getInstance(instance).setGroupPictureName(message.getGroupId(), pictureName);
            File savingFile = ProfileManager.createReceivedMediaFile(localFileName(pictureName));
            DataHelper.getInstance(instance).setGroupPicturePath(message.getGroupId(), savingFile.getPath());
            new ProfileManager(this).downloadFile(ProfileManager.uploadDownloadUrl, getUsername(), getPassword(),
                    pictureName, savingFile, "group_profile_pic_caller_id", true, this, this);

            String callerName = ContactHelper.getContactName(this, message.getFromUser());
            if (TextUtils.isEmpty(callerName)) {
                callerName = message.getFromUser();
            }

            // The event row uses the message's call id plus "1" as its id. A change by this user
            // is recorded without a notification.
            if (message.getFromUser().equals(getUsername())) {
                String smsBody = String.format(getString(R.string.you_have_changed_group_profile_picture),
                        message.getGroupName().split("_:::\\*:::_")[0]);
                DataHelper.getInstance(instance).insertGroupEventMessage(message.getCallID() + "1",
                        message.getGroupId(), smsBody, DataHelper.getInstance(this).getGroupE2E(message.getGroupId()),
                        message.getTimeStamp());
                return;
            }
            String smsBody = String.format(getString(R.string.someone_has_changed_group_profile_picture), callerName);
            DataHelper.getInstance(instance).insertGroupEventMessage(message.getCallID() + "1", message.getGroupId(),
                    smsBody, DataHelper.getInstance(this).getGroupE2E(message.getGroupId()), message.getTimeStamp());
            showGroupNotification(message.getFromUser(), smsBody, message.getGroupId(),
                    DataHelper.getInstance(this).getGroupE2E(message.getGroupId()), message.getCallID());
        }
    }

    public final void uploadGroupPicture(String groupId, String picName) {
        DataHelper.getInstance(instance).setGroupPictureName(groupId, picName);
        File savingFile = ProfileManager.createReceivedMediaFile(localFileName(picName));
        DataHelper.getInstance(instance).setGroupPicturePath(groupId, savingFile.getPath());
        new ProfileManager(this).downloadFile(ProfileManager.uploadDownloadUrl, getUsername(), getPassword(),
                picName, savingFile, "group_profile_pic_caller_id", true,
                new GroupPictureDownloadListener(this), new GroupPictureProgressListener(this));
    }

    /**
     * Renames a group. An unknown group is first created as "Group" and registered. A name equal
     * to the stored one changes nothing.
     */
    @SuppressLint("StringFormatInvalid")
    public final void handleGroupRename(com.elvalio.itelmobiledialer.newMessaging.Message message) {
        if (!DataHelper.getInstance(instance).groupExists(message.getGroupId())) {
            DataHelper dataHelper = DataHelper.getInstance(instance);
            message.getCallID();
            dataHelper.createGroup(message.getGroupId(), "Group", "", 0, message.getGroupType(), message.getE2E(),
                    message.isIsgroupForTask());
            signalling.registerGroup(message.getGroupId(), message.getE2E());
            if (message.getE2E() == 1) {
                E2ERequestSender.requestGroupNonceIfMissing(this, message.getGroupId());
            }
        }

        String from = DataHelper.getInstance(instance).getGroupName(message.getGroupId());
        String to = message.getGroupName().split("_:::\\*:::_")[0];

        // The stored name is compared with the part before "_:::*:::_" in the new name.
        if (!to.equals(from)) {
            DataHelper.getInstance(instance).updateGroupName(message.getGroupId(), to);
            String groupId = message.getGroupId();
            sendMessageBroadcast("update_group_name", groupId);
            DialerServiceDispatcher.dispatch(DialerServiceEvent.GroupInfoUpdate, groupId);

            String callerName = ContactHelper.getContactName(this, message.getFromUser());
            if (TextUtils.isEmpty(callerName)) {
                callerName = message.getFromUser();
            }

            if (message.getFromUser().equals(getUsername())) {
                DataHelper.getInstance(instance).insertGroupEventMessage(message.getCallID(), message.getGroupId(),
                        String.format(getString(R.string.you_have_changed_group_name), to),
                        DataHelper.getInstance(this).getGroupE2E(message.getGroupId()), message.getTimeStamp());
                return;
            }

            String smsBody = String.format(getString(R.string.someone_has_changed_group_name), callerName, to);
            DataHelper.getInstance(instance).insertGroupEventMessage(message.getCallID(), message.getGroupId(),
                    smsBody, DataHelper.getInstance(this).getGroupE2E(message.getGroupId()), message.getTimeStamp());
            // The notification adds the old name, for example "X renamed the group to B from 'A'".
            showGroupNotification(message.getFromUser(), String.format("%s from '%s'", smsBody, from),
                    message.getGroupId(), DataHelper.getInstance(this).getGroupE2E(message.getGroupId()),
                    message.getCallID());
        }
    }

    /**
     * Merges new members into a group. An empty member list is ignored, and an unknown group is
     * created first.
     */
    @SuppressLint("StringFormatInvalid")
    public final void handleGroupMembersAdded(com.elvalio.itelmobiledialer.newMessaging.Message message) {
        if (message.getGroupMembers().length() == 0) {
            return;
        }

        if (!DataHelper.getInstance(instance).groupExists(message.getGroupId())) {
            DataHelper dataHelper = DataHelper.getInstance(instance);
            message.getCallID();
            dataHelper.createGroup(message.getGroupId(), message.getGroupName(), message.getGroupMembers(), 0,
                    message.getGroupType(), message.getE2E(), message.isIsgroupForTask());
            signalling.registerGroup(message.getGroupId(), message.getE2E());
            if (message.getE2E() == 1) {
                E2ERequestSender.requestGroupNonceIfMissing(this, message.getGroupId());
            }
        }

        // The existing members keep their order. Each incoming number that is not already present
        // and is not the own username is appended and counted as added.
        ArrayList<String> comingData = new ArrayList<>();
        ArrayList<String> addedNumbers = new ArrayList<>();

        String[] existingNumbers = DataHelper.getInstance(instance).getGroupMembers(message.getGroupId());
        if (existingNumbers != null) {
            for (String existingNumber : existingNumbers) {
                comingData.add(existingNumber);
            }
        }

        // For example, existing "a;b" and incoming "b;c;me" (where "me" is this user) give
        // "a;b;c", with "c" as the only added member.
        for (String s : message.getGroupMembers().split(";")) {
            if (!comingData.contains(s) && !s.equals(getUsername())) {
                comingData.add(s);
                addedNumbers.add(s);
            }
        }

        // Nothing is written or shown unless at least one member was actually added.
        if (addedNumbers.size() > 0) {
            String newMembers = Utilities.join(";", comingData.toArray(new String[comingData.size()]));
            Log.d("memebers", newMembers);
            DataHelper.getInstance(instance).updateGroupMembers(message.getGroupId(), newMembers);
            onGroupMembersUpdated(message.getGroupId());

            String callerName = ContactHelper.getContactName(this, message.getFromUser());
            if (TextUtils.isEmpty(callerName)) {
                callerName = message.getFromUser();
            }

            if (message.getFromUser().equals(getUsername())) {
                DataHelper.getInstance(instance).insertGroupEventMessage(message.getCallID(), message.getGroupId(),
                        String.format(getString(R.string.you_have_added_someone_to_this_group),
                                DialerUtils.joinContactNames(this, ", ",
                                        addedNumbers.toArray(new String[addedNumbers.size()]))),
                        DataHelper.getInstance(this).getGroupE2E(message.getGroupId()), message.getTimeStamp());
                return;
            }
            String addedPeoples = DialerUtils.joinContactNames(this, ", ",
                    addedNumbers.toArray(new String[addedNumbers.size()]));
            DataHelper.getInstance(instance).insertGroupEventMessage(message.getCallID(), message.getGroupId(),
                    String.format(getString(R.string.someone_has_added_someone_to_group), callerName, addedPeoples),
                    DataHelper.getInstance(this).getGroupE2E(message.getGroupId()), message.getTimeStamp());
            showGroupNotification(message.getFromUser(),
                    String.format(getString(R.string.someone_has_added_someone_to_group_notification), callerName,
                            addedPeoples, DataHelper.getInstance(instance).getGroupName(message.getGroupId())),
                    message.getGroupId(), DataHelper.getInstance(this).getGroupE2E(message.getGroupId()),
                    message.getCallID());
        }
    }

    /**
     * Acts only on groups whose stored status is 1. The group is deactivated, a leave or removed
     * event is written, and "group_left" is sent.
     */
    @SuppressLint("StringFormatInvalid")
    public final void handleGroupRemoved(com.elvalio.itelmobiledialer.newMessaging.Message message) {
        if (DataHelper.getInstance(instance).getGroupStatus(message.getGroupId()) == 1) {
            // A removal sent by this user is recorded as leaving the group.
            if (message.getFromUser().equals(getUsername())) {
                DataHelper.getInstance(instance).deactivateGroup(message.getGroupId());
                DataHelper.getInstance(instance).insertGroupEventMessage(message.getCallID(), message.getGroupId(),
                        getString(R.string.you_have_left_the_group),
                        DataHelper.getInstance(this).getGroupE2E(message.getGroupId()), message.getTimeStamp());
                notifyGroupLeft(message.getGroupId());
                return;
            }

            String contactName = ContactHelper.getContactName(this, message.getFromUser());
            String callerName = TextUtils.isEmpty(contactName) ? message.getFromUser() : contactName;

            DataHelper.getInstance(instance).deactivateGroup(message.getGroupId());
            DataHelper.getInstance(instance).insertGroupEventMessage(message.getCallID(), message.getGroupId(),
                    String.format(getString(R.string.someone_has_removed_you_from_the_group), callerName),
                    DataHelper.getInstance(this).getGroupE2E(message.getGroupId()), message.getTimeStamp());
            notifyGroupLeft(message.getGroupId());
        }
    }

    /**
     * Removes members from a group. Duplicate numbers in the message are dropped first, and an
     * unknown group is created before the check.
     */
    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
    public final void handleGroupMembersRemoved(com.elvalio.itelmobiledialer.newMessaging.Message message) {
        ArrayList<String> removedNumbers = new ArrayList<>();
        message.getGroupMembers();
        for (String s : message.getGroupMembers().split(";")) {
            if (!removedNumbers.contains(s)) {
                removedNumbers.add(s);
            }
        }

        ArrayList<String> existingNumbers = new ArrayList<>();
        // The existing members are read before the group might be created below.
        String[] numbers = DataHelper.getInstance(instance).getGroupMembers(message.getGroupId());
        if (numbers != null) {
            for (String number : numbers) {
                existingNumbers.add(number);
            }
        }

        if (!DataHelper.getInstance(instance).groupExists(message.getGroupId())) {
            DataHelper dataHelper = DataHelper.getInstance(instance);
            message.getCallID();
            dataHelper.createGroup(message.getGroupId(), message.getGroupName(), message.getGroupMembers(), 0,
                    message.getGroupType(), message.getE2E(), message.isIsgroupForTask());
            signalling.registerGroup(message.getGroupId(), message.getE2E());
            if (message.getE2E() == 1) {
                E2ERequestSender.requestGroupNonceIfMissing(this, message.getGroupId());
            }
        }

        // If this user is among those removed and the group is active, it is deactivated with an
        // event message and the method returns. This path sends no update broadcast.
        if (removedNumbers.contains(getUsername())
                && DataHelper.getInstance(instance).getGroupStatus(message.getGroupId()) == 1) {
            String contactName = ContactHelper.getContactName(this, message.getFromUser());
            String callerName = TextUtils.isEmpty(contactName) ? message.getFromUser() : contactName;
            String removedMessage = String.format(getString(R.string.someone_has_removed_you_from_the_group),
                    callerName);
            String smsBody = message.getFromUser().equals(getUsername())
                    ? getString(R.string.you_left_the_group) : removedMessage;
            DataHelper.getInstance(instance).deactivateGroup(message.getGroupId());
            DataHelper.getInstance(instance).insertGroupEventMessage(message.getCallID(), message.getGroupId(),
                    smsBody, DataHelper.getInstance(this).getGroupE2E(message.getGroupId()), message.getTimeStamp());
            return;
        }

        // removeAll reports whether any listed number was a member. Numbers that were not members
        // change nothing, and nothing is written when none were.
        boolean contains = existingNumbers.removeAll(removedNumbers);
        Log.d("removed", "Length: " + removedNumbers.size() + "Existing: " + existingNumbers.size());
        if (contains) {
            String callerName = ContactHelper.getContactName(this, message.getFromUser());
            if (TextUtils.isEmpty(callerName)) {
                callerName = message.getFromUser();
            }

            DataHelper.getInstance(instance).updateGroupMembers(message.getGroupId(),
                    Utilities.join(";", existingNumbers.toArray(new String[existingNumbers.size()])));
            onGroupMembersUpdated(message.getGroupId());

            // A single removed number equal to the sender means that member left. For example,
            // existing a;b;c, with b removing b, leaves a;c and shows "b left".
            if (removedNumbers.size() == 1 && removedNumbers.get(0).equals(message.getFromUser())) {
                DataHelper.getInstance(instance).insertGroupEventMessage(message.getCallID(), message.getGroupId(),
                        String.format(getString(R.string.someone_left_group), callerName),
                        DataHelper.getInstance(this).getGroupE2E(message.getGroupId()), message.getTimeStamp());
                showGroupNotification(message.getFromUser(),
                        String.format(getString(R.string.someone_left_group_notification), callerName,
                                DataHelper.getInstance(instance).getGroupName(message.getGroupId())),
                        message.getGroupId(), DataHelper.getInstance(this).getGroupE2E(message.getGroupId()),
                        message.getCallID());
                return;
            }
            if (message.getFromUser().equals(getUsername())) {
                DataHelper.getInstance(instance).insertGroupEventMessage(message.getCallID(), message.getGroupId(),
                        String.format(getString(R.string.you_have_removed_someone_from_group),
                                DialerUtils.joinContactNames(this, ", ",
                                        removedNumbers.toArray(new String[removedNumbers.size()]))),
                        DataHelper.getInstance(this).getGroupE2E(message.getGroupId()), message.getTimeStamp());
                return;
            }

            String removedPeoples = DialerUtils.joinContactNames(this, ", ",
                    removedNumbers.toArray(new String[removedNumbers.size()]));
            DataHelper.getInstance(instance).insertGroupEventMessage(message.getCallID(), message.getGroupId(),
                    String.format(getString(R.string.someone_has_removed_someone_from_the_group), callerName,
                            removedPeoples),
                    DataHelper.getInstance(this).getGroupE2E(message.getGroupId()), message.getTimeStamp());
            showGroupNotification(message.getFromUser(),
                    String.format(getString(R.string.someone_has_removed_someone_from_the_group_notification),
                            callerName, removedPeoples,
                            DataHelper.getInstance(instance).getGroupName(message.getGroupId())),
                    message.getGroupId(), DataHelper.getInstance(this).getGroupE2E(message.getGroupId()),
                    message.getCallID());
        }
    }

    /**
     * Messages go first, then the group's own data.
     */
    public final void clearGroupRecords(String groupId) {
        DataHelper.getInstance(this).deleteGroupMessages(groupId);
        DataHelper.getInstance(this).deleteGroupData(groupId);
    }

    /**
     * Delivery times are only logged here; nothing is stored.
     */
    public static void setMessageDeliveryTime(String callID, String number, long timestamp) {
        Log.i("DialerService", "CallID: " + callID + " number : " + number + " delivery time: " + timestamp);
    }

    /** The peer has seen the message callID: status 3210 (seen) with the seen time. */
    public final void markCallSeen(String callID) {
        // The seen status is written to both tables, so it does not matter which one holds callID.
        DataHelper.getInstance(instance).updateDeliveryStatus(callID, (short) 3210, 2);
        DataHelper.getInstance(instance).updateGroupDeliveryStatus(callID, (short) 3210, 2);
    }

    /** The peer has seen callID: a burn message sent to it burns here after its own burn time. */
    public static void setMessageSeenTime(String callID, String number, long timestamp) {
        Log.i("DialerService", "CallID: " + callID + " number : " + number + " seen time: " + timestamp);
        BurnAfterScheduler.schedule(callID, DataHelper.getInstance(instance).getMessageBurnTime(callID), instance, number, false, 0);
    }

    /**
     * The group table is updated for group chats and the one-to-one table otherwise, with the
     * given status and op code.
     */
    public static void updateStatus(String callerId, short status, boolean isGroupChat, int opCode) {
        if (isGroupChat) {
            DataHelper.getInstance(instance).updateGroupDeliveryStatus(callerId, status, opCode);
        } else {
            DataHelper.getInstance(instance).updateDeliveryStatus(callerId, status, opCode);
        }
        Log.i("Kestrel", "statuschanged " + status);
    }

    public final void startSipLogin(String userName, String password, String domain, String proxyAddress) {
        new Thread(new SipLoginRunnable(this, userName, password, domain, proxyAddress)).start();
    }

    /**
     * destNumber is only logged; the candidate is broadcast to the call screen without it.
     */
    public final void sendP2pCandidate(String destNumber, String candidateBytes) {
        Log.e("DialerService", "changeP2PInfo: number: " + destNumber + " info: " + candidateBytes);
        Intent intent = new Intent(BROADCAST_INTENT_FILTER);
        intent.putExtra("apprtc.ICE_CANDIDATE", candidateBytes);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public final void sendCandidate(String callID, String candidateBytes) {
        sendBroadcastArray("send_candidate_callid", new String[]{callID, candidateBytes});
    }

    private void postPeerCheck(String peerName) {
        serviceHandler.post(new SendStringTask(this, peerName));
    }

    /**
     * Checks run in this order: registered, any network, then Wi-Fi when
     * "calls_and_data_only_in_wifi_networks" is on. The first failed check shows a system alert
     * and no call is placed. Exceptions are only printed.
     */
    static void dispatchCall(DialerService service, String number, int callType, boolean isConference) {
        try {
            if (SipProvider.registered) {
                if (DialerUtils.isNetworkConnected(service)) {
                    if (service.preferences.getBoolean("calls_and_data_only_in_wifi_networks", false)) {
                        if (DialerUtils.isWifiConnected(service)) {
                            service.placeCall(number, callType, isConference);
                            return;
                        }
                        service.dialogHelper.showSystemAlert(service.getString(R.string.wifi_error_message));
                        return;
                    }
                    service.placeCall(number, callType, isConference);
                    return;
                }
                service.dialogHelper.showSystemAlert(service.getString(R.string.network_dialog_content));
                return;
            }
            service.dialogHelper.showSystemAlert(service.getString(R.string.dialer_not_registered));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when the STUN info enables CALLTHROUGH. The call log entry is filled, the flags
     * are set, and the native dial number is built from the preferences.
     */
    static void callThrough(DialerService service, String number) {
        if (SipProvider.getStunInfo().CALLTHROUGH) {
            service.callLogEntry.number = number;
            service.callLogEntry.startTime = System.currentTimeMillis();
            service.callLogEntry.type = 3;
            callThroughActive = true;
            callThroughAllowed = false;
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri uri = Uri.parse("tel:" + DialNumberBuilder.buildDialNumber(number, service.preferences));
            // The outgoing-call broadcast is sent before the native call starts, and it reaches
            // outgoingCallReceiver, which onCreate registered.
            service.sendBroadcast(new Intent("com.elvalio.itelmobiledialer.outgoingcall"));
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The native call activity starts 300 ms later on the handler thread.
            service.serviceHandler.postDelayed(new StartActivityRunnable(service, intent), 300L);
        }
    }

    static void stopCall(DialerService service) {
        new CallStopThread(service).start();
    }

    /**
     * The chat opens only when the SIP call state is INITIATING or READY.
     */
    static void openChat(DialerService service, String number) {
        if (SipProvider.callState == CallState.INITIATING || SipProvider.callState == CallState.READY) {
            ChatWindowLauncher.openChat(service, number, false, false, false);
        }
    }

    /**
     * An unregistered dialer shows a toast. An SMS server port of 0 shows a prompt. A missing
     * provider or server address does nothing.
     */
    static void sendSmsCall(DialerService service, String number) {
        if (!SipProvider.registered) {
            Toast.makeText(service, R.string.dialer_not_registered, Toast.LENGTH_LONG).show();
            return;
        }
        if (service.signalling != null && service.signalling.smsServerAddress != null) {
            if (service.signalling.smsServerAddress.getPort() == 0) {
                Toast.makeText(service, service.getText(R.string.sms_missing_prompt), Toast.LENGTH_LONG).show();
                return;
            }
            ChatWindowLauncher.openChat(service, number, false, true, false);
        }
    }

    /**
     * The balance is cleared first, so the dialpad shows a blank until the query answers.
     */
    static void refreshBalance(DialerService service) {
        service.updateBalance("");
        if (service.signalling != null) {
            service.signalling.queryBalance();
        }
    }

    static void startRegistrationThread(DialerService service) {
        if (service.signalling != null) {
            service.signalling.startRegistration();
        }
    }

    static void startContactQuery(DialerService service, String query) {
        new ContactQueryThread(service, query).start();
    }

    static void startBalanceQuery(DialerService service) {
        new BalanceQueryThread(service).start();
    }

    static void startCallSetup(DialerService service, String numberText, String callID) {
        String number = DialerUtils.formatNumberForCall(numberText, service.getUsername());
        Log.i("PBXDialer", number);
        new SendCallThread(service, callID, number).start();
    }

    /**
     * Makes a new call id the same way placeCall does and runs the call on BackgroundCallThread.
     */
    static void startBackgroundCall(DialerService service, String numberText) {
        String number = DialerUtils.formatNumberForCall(numberText, service.getUsername());
        String callID = Utilities.getTimeSeed() + service.getUsername() + System.nanoTime();
        new BackgroundCallThread(service, callID, number).start();
    }

    static void startUnregister(DialerService service) {
        new ServiceStopThread(service).start();
    }

    static void startReregister(DialerService service) {
        new ServiceStartThread(service).start();
    }

    /**
     * The runnable takes the two arguments in the reverse order, second before first; the same
     * holds for startMessageTransfer.
     */
    static void startFileTransfer(DialerService service, String first, String second) {
        new Thread(new FileTransferRunnable(service, second, first)).start();
    }

    static void startMessageTransfer(DialerService service, String first, String second) {
        new Thread(new SendMessageThread(service, second, first)).start();
    }

    /**
     * Starts OutgoingCallThread with the given call id, then opens the video screen and the
     * outgoing notification.
     */
    static void placeVideoCallWithId(DialerService service, String numberText, String callID) {
        String number = DialerUtils.formatNumberForCall(numberText, service.getUsername());
        service.conferenceMembers.clear();
        Log.i("PBXDialer", number);
        new OutgoingCallThread(service, callID, number).start();
        service.openVideoCallUi("outgoing", number, callID, "264");
        service.showOutgoingCall(number, 1);
    }

    static void startNumberLookup(DialerService service, String number) {
        new CallActionThread(service, number).start();
    }

    /**
     * Result 1 sets status 200 and refreshes the tab badge. Any other result sets status 404.
     */
    static void onMessageSendResult(DialerService service, String callId, int result) {
        if (result == 1) {
            DataHelper.getInstance(instance).updateDeliveryStatus(callId, (short) 200, 0);
            service.sendSplashBroadcast("show_tab_notification", "");
            return;
        }
        DataHelper.getInstance(instance).updateDeliveryStatus(callId, (short) 404, 0);
    }

    static void refreshSignalling(DialerService service) {
        if (service.signalling != null) {
            service.signalling.refresh();
        }
    }

    /**
     * Sends an ack only when the first element is non-empty. It uses signalling without a null
     * check, so the provider must exist.
     */
    static void sendAck(DialerService service, String[] pair, boolean isGroup, int e2e) {
        if (pair[0] != null && pair[0].length() != 0) {
            service.signalling.sendAck(pair[0], pair[1], isGroup, e2e, 0);
        }
    }

    /**
     * Shrinks a file if needed and then sends it. An image is scaled down to at most 1024 pixels
     * wide and saved as JPEG at quality 50. A video above 2097152 bytes (2 MiB) is compressed. The
     * result goes over RTP or as an HTTP upload.
     */
    final class FileCompressTask extends AsyncTask<String, Void, String> {
        String filePath;
        FileSendingType sendingType;

        public FileCompressTask(FileSendingType sendingType) {
            this.sendingType = sendingType;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * params holds destination, group id, path, caption, call id and extra, in the order
         * sendFileCompressed passes them.
         */
        @Override
        protected final String doInBackground(String... params) {
            String destination = params[0];
            String groupId = params[1];
            String path = params[2];
            String caption = params[3];
            String callId = params[4];
            String extra = params[5];
            filePath = path;
            File file = new File(path);
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(filePath);
            Log.e("compress", "mimeType: " + (fileExtension != null
                    ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension) : null));
            Log.e("compress", " " + MediaTypeDetector.getType(file));

            // 100 is an image, 101 a video
            if (MediaTypeDetector.getType(file) == 100) {
                try {
                    // onError is used here as a progress channel, so the screen shows
                    // "compressing" for this call id.
                    onError(callId, getString(R.string.compressing));
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    // A file that cannot be decoded as an image is returned without being sent.
                    if (bitmap == null) {
                        return path;
                    }
                    // The aspect ratio is kept. For example, 4000x3000 scales by 0.256 to
                    // 1024x768; images 1024 wide or narrower are not resized.
                    if (bitmap.getWidth() > 1024) {
                        double scale = 1024.0 / bitmap.getWidth();
                        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                                (int) (bitmap.getHeight() * scale), true);
                    }
                    File compressedFile = null;
                    FileOutputStream stream;
                    try {
                        compressedFile = ProfileManager.createCompressedImageFile(DialerService.this);
                        stream = new FileOutputStream(compressedFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        stream = null;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                    if (stream != null) {
                        stream.close();
                    }
                    // The compressed file replaces the original only when it exists, is readable
                    // and is non-empty. Any exception restores the original path.
                    if (compressedFile != null && compressedFile.exists() && compressedFile.canRead()
                            && compressedFile.length() > 0L) {
                        path = compressedFile.getAbsolutePath();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    path = params[2];
                }
            } else if (MediaTypeDetector.getType(file) == 101 && file.length() > 2097152L) {
                try {
                    Log.e("HTTP", " compressing");
                    onError(callId, getString(R.string.compressing));
                    path = VideoCompressor.getInstance().compress(params[2]);
                } catch (Exception e) {
                    e.printStackTrace();
                    path = params[2];
                }
            }

            // A null path from the compressor falls back to the original file.
            if (path == null) {
                path = params[2];
            }
            // RTP sends the file through the provider's rtpFileTransfer. HTTP first records the
            // new path against the original and then uploads it.
            if (sendingType == FileSendingType.FILE_SENDING_USING_RTP) {
                signalling.rtpFileTransfer.sendFile(destination, path);
            } else {
                String username = getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).getString("username", "");
                String password = getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).getString("password", "");
                // Both the compressed path and the original path are stored for this call id.
                if (groupId != null && groupId.length() > 0) {
                    DataHelper.getInstance(instance).updateFilePath(callId, true, path, filePath);
                } else {
                    DataHelper.getInstance(instance).updateFilePath(callId, false, path, filePath);
                }
                onError(callId, "0%");
                // The service is passed as the listeners of the upload.
                new ProfileManager(DialerService.this).uploadFile(ProfileManager.uploadDownloadUrl, username,
                        password, destination, groupId, path, caption, callId, extra,
                        DialerService.this, DialerService.this, "0");
            }
            return path;
        }

        @Override
        protected final void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Selects how FileCompressTask sends a prepared file.
     */
    public enum FileSendingType {
        FILE_SENDING_USING_RTP,
        FILE_SENDING_USING_HTTP
    }

    /**
     * A notification held back while a call is in progress, kept until flushPendingNotifications
     * shows it.
     */
    final class PendingNotification {
        String number;
        String message;
        String groupId;
        int e2e;

        public PendingNotification(String number, String message, String groupId, int e2e) {
            this.number = number;
            this.message = message;
            this.groupId = groupId;
            this.e2e = e2e;
        }
    }

    /**
     * A chat waiting for its chat head until no call is in progress.
     */
    final class PendingChatHead {
        String number;
        String groupId;
    }

    /**
     * Tells onCallConnected which broadcast value to send.
     */
    public enum CallConnectedFrom {
        ACCEPT,
        M200OK
    }

    /**
     * The notification task shared as pendingSignal. set stores the fields and run shows them
     * through showChatNotification on the handler thread.
     */
    final class ChatNotificationTask implements Runnable {
        String number;
        String message;
        String groupId;
        int e2e;
        int editCount;
        boolean handled;

        /**
         * set is called before every post, so run shows the fields of the latest set.
         */
        public final void set(String number, String message, String groupId, int e2e, int editCount) {
            this.number = number;
            this.message = message;
            this.groupId = groupId;
            this.e2e = e2e;
            this.editCount = editCount;
            handled = false;
        }

        @Override
        public final void run() {
            showChatNotification(number, message, groupId, e2e, editCount);
        }
    }

    /**
     * Runs on its own thread from initSignalling. It gets the provider if there is none, gives it
     * to every helper and listener, and then starts it. The managers used here must already be
     * built.
     */
    public final class SignallingInitializer implements Runnable {
        @Override
        public final void run() {
            // An existing provider is reused; only the first run creates one.
            if (signalling == null) {
                signalling = SipProvider.getInstance(DialerService.this);
            }
            E2EPacketSender.signalling = signalling;
            FileMessageHelper.messageSender = signalling;
            QuoteMessageSender.getInstance().setSender(signalling);
            verificationManager.setChannel(signalling);
            SignallingBridge.getInstance().setSignalling(signalling);
            signalling.requestManager.addVerificationListener(verificationManager);
            contactBlockManager.setConnection(signalling);
            signalling.requestManager.addBlockListListener(contactBlockManager);
            imHistoryFetcher.setConnection(signalling);
            signalling.requestManager.historyFetcher = imHistoryFetcher;
            // start runs last, after every helper holds the provider and the listeners are
            // attached.
            signalling.start();
        }
    }

    /**
     * This and the request tasks below forward one request to the provider's requestManager. When
     * the provider or its manager is missing, they do nothing.
     */
    public final class ActionRequestTask implements Runnable {
        HashMap<String, String> params;
        String action;

        public ActionRequestTask(HashMap<String, String> params, String action) {
            this.params = params;
            this.action = action;
        }

        @Override
        public final void run() {
            if (signalling != null && signalling.requestManager != null) {
                signalling.requestManager.sendRequest(params, action);
            }
        }
    }

    /**
     * Sends the parameters together with the flag.
     */
    public final class FlagRequestTask implements Runnable {
        HashMap<String, String> params;
        boolean flag;

        public FlagRequestTask(HashMap<String, String> params, boolean flag) {
            this.params = params;
            this.flag = flag;
        }

        @Override
        public final void run() {
            if (signalling != null && signalling.requestManager != null) {
                signalling.requestManager.sendFlaggedRequest(params, flag);
            }
        }
    }

    public final class DefaultRequestTask implements Runnable {
        @Override
        public final void run() {
            if (signalling != null && signalling.requestManager != null) {
                signalling.requestManager.sendDefaultRequest();
            }
        }
    }

    public final class KeyRequestTask implements Runnable {
        String key;

        public KeyRequestTask(String key) {
            this.key = key;
        }

        @Override
        public final void run() {
            if (signalling != null && signalling.requestManager != null) {
                signalling.requestManager.sendKeyRequest(key);
            }
        }
    }

    public final class SecondaryRequestTask implements Runnable {
        @Override
        public final void run() {
            if (signalling != null && signalling.requestManager != null) {
                signalling.requestManager.sendSecondaryRequest();
            }
        }
    }

    public final class PairRequestTask implements Runnable {
        String first;
        String second;

        public PairRequestTask(String first, String second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public final void run() {
            if (signalling != null && signalling.requestManager != null) {
                signalling.requestManager.sendPairRequest(first, second);
            }
        }
    }

    /**
     * Tracks native phone calls: phone-call state, call-through logging, and whether a native call
     * is active during a connected SIP call.
     */
    private final class CallStateListener extends PhoneStateListener {
        @Override
        public final void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            // Idle clears phoneCallActive. Any other state (ringing or off-hook) sets it.
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                phoneCallActive = false;
                // a call-through call has ended: its call log entry is stored
                if (callThroughActive) {
                    callThroughActive = false;
                    long duration = System.currentTimeMillis() - callLogEntry.startTime;
                    DataHelper.getInstance(DialerService.this).addCallLog(callLogEntry.number, callLogEntry.type,
                            callLogEntry.startTime, duration, false, "");
                }
            } else {
                phoneCallActive = true;
            }
            // Only when the SIP call is in the 200 OK state: off-hook sets gsmCallActive and idle
            // clears it.
            if (state == TelephonyManager.CALL_STATE_OFFHOOK && signalling != null
                    && SipProvider.callState == CallState._200_OK) {
                signalling.gsmCallActive = true;
                return;
            }
            if (state == TelephonyManager.CALL_STATE_IDLE && signalling != null
                    && SipProvider.callState == CallState._200_OK) {
                signalling.gsmCallActive = false;
            }
        }
    }

    /**
     * Runs posted Runnables and what-coded messages on the background looper. The codes are 1
     * voice, 2 SMS chat, 3 chat, 7 stop service, 10 stop call, 11 balance, 12 nothing, 13
     * unchecked voice, 14 call-through, 15 video and 16 conference. Every other code goes to
     * Handler.
     */
    public static final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dispatchCall(instance, (String) msg.obj, 0, false);
                    return;
                case 2:
                    sendSmsCall(instance, (String) msg.obj);
                    return;
                case 3:
                    openChat(instance, (String) msg.obj);
                    return;
                case 7:
                    // Only stopping the service checks instance for null; the other cases pass
                    // instance on directly.
                    if (instance != null) {
                        instance.stopSelf();
                        Log.i("PBXDialer", "service stopped");
                    }
                    return;
                case 10:
                    stopCall(instance);
                    return;
                case 11:
                    refreshBalance(instance);
                    return;
                case 12:
                    return;
                case 13:
                    placeCallWithoutChecks(instance, (String) msg.obj);
                    return;
                case 14:
                    callThrough(instance, (String) msg.obj);
                    return;
                case 15:
                    dispatchCall(instance, (String) msg.obj, 1, false);
                    return;
                case 16:
                    dispatchCall(instance, (String) msg.obj, 0, true);
                    return;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * getService is static and returns whatever instance holds, which is null after onDestroy.
     */
    public static final class LocalBinder extends Binder {
        static DialerService getService() {
            return instance;
        }
    }

    public enum DialerBrand {
        PBX,
        BUSINESS,
        SUST,
        WALTON,
        BRACNET,
        LGED,
        MANUFACTURERS_BANK,
        POLICE
    }

    /**
     * The static dialerType holds one of these, taken from ServerConfig.type at class load.
     */
    public enum DialerType {
        EXPRESS_GOLD,
        EXPRESS_PLATINUM,
        PLUS_GOLD,
        PLUS_PLATINUM,
        TEST,
        LGED
    }
}
