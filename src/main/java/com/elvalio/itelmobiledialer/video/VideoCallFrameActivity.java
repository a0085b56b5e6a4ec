/*
 * Runs the screen of a video call: it picks the video size and encoder from the codec type in the
 * launching intent and from stored preferences, sizes the remote video view and the small local
 * camera preview for the current orientation, and routes call audio among speaker, wired headset
 * and Bluetooth. Local broadcast receivers registered in onCreate and unregistered in onDestroy
 * let other components report a crash, switch codecs, resize the player or end the call. User
 * actions travel back to the dialer as local broadcasts on one action with the extra key
 * "from_call". The call controls hide after five seconds and come back on a touch. Ending the call
 * sends "reject", posts a delayed finish and stops the session controller that startPlaying
 * created.
 */
package com.elvalio.itelmobiledialer.video;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.view.GestureDetectorCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.customview.CameraController;
import com.elvalio.itelmobiledialer.customview.VideoFrameTouchListener;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.signalling.session.RtpSession;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.QualityConstants;
import com.elvalio.itelmobiledialer.video.encoding.Encoder;
import com.elvalio.itelmobiledialer.video.encoding.FFmpegH264Encoder;
import com.elvalio.itelmobiledialer.video.encoding.H263Encoder;
import com.elvalio.itelmobiledialer.video.encoding.H264ParameterSets;
import com.elvalio.itelmobiledialer.video.encoding.MediaCodecH264Encoder;
import com.elvalio.itelmobiledialer.video.frame.CallSessionController;
import com.elvalio.itelmobiledialer.video.frame.H263Handler;
import com.elvalio.itelmobiledialer.video.frame.H263PlusHandler;
import com.elvalio.itelmobiledialer.video.frame.H264SessionController;
import com.elvalio.itelmobiledialer.video.player.PlainVideoPlayer;
import com.elvalio.itelmobiledialer.video.player.RenderingSurface;
import com.elvalio.itelmobiledialer.video.player.SurfaceRenderPlayer;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;
import com.elvalio.pbxdialer.R;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements SensorEventListener only so that onSensorChanged can blank the window; the sensor
 * registration itself is not in this class.
 */
@SuppressLint({"NewApi"})
public class VideoCallFrameActivity extends BaseActivity implements SensorEventListener {
    // Screen size in pixels, overwritten by updateDisplayMetrics; the 1.0 defaults only matter
    // until onCreate runs.
    public static double screenWidth = 1.0D;
    public static double screenHeight = 1.0D;
    // Pixel size of the remote video view, derived in updateLayoutSizes from the screen size and
    // the codec aspect ratio.
    public static double videoViewWidth = 240.0D;
    public static double videoViewHeight = 320.0D;
    public static SurfaceView localPreviewView;
    // Set to true whenever createEncoder gets through without an exception; nothing in this class
    // resets it.
    public static boolean encoderStarted;
    static String TAG = "VideoCallFrameActivity";
    public static boolean videoActive;
    // Either "SMALL" or "MEDIUM", kept in step by setSmallPreviewSize and setMediumPreviewSize.
    public String previewSize = "SMALL";
    CameraController previewController;
    VideoFrameTouchListener previewTouchListener;
    Animation.AnimationListener slideOutAnimationListener;
    Animation.AnimationListener slideInAnimationListener;
    TextView nameTextView;
    TextView timerTextView;
    SharedPreferences preferences;
    AudioManager audioManager;
    SeekBar volumeSeekBar;
    RelativeLayout volumeContainer;
    AudioManager volumeAudioManager;
    VideoCallFrameActivity.VolumeObserver volumeObserver;
    // Counts volume-up presses for the whole activity and is never reset; onKeyDown uses it to
    // detect that the system volume is not moving.
    int volumeKeyPressCount = 0;
    // Voice-call stream volume when onCreate ran, compared against later readings in onKeyDown.
    int initialVolume;
    SurfaceView remotePlayerView;
    CallSessionController sessionController;
    // Capture and decode size: 320x240 when the stored H.264 library is ffmpeg, otherwise 640x480.
    // updateLayoutSizes also takes its aspect ratio from these two values.
    int codecWidth;
    int codecHeight;
    RelativeLayout dialpadLayout;
    float displayDensity;
    Timer hideTimer;
    TimerTask hideTimerTask;
    GestureDetectorCompat gestureDetector;
    Animation buttonsSlideDown;
    Animation buttonsSlideUp;
    Animation durationSlideUp;
    Animation durationSlideDown;
    // Wall-clock time of the last touch, written by onSingleTap.
    long lastTapTime;
    SurfaceHolder.Callback remoteSurfaceCallback;
    SurfaceHolder.Callback localSurfaceCallback;
    LinearLayout controlsLayout = null;
    RelativeLayout durationLayout = null;
    // Built when the activity object is constructed, so its start time is set then and not when
    // onCreate calls start.
    VideoCallFrameActivity.CallDurationTimer callDurationTimer = new VideoCallFrameActivity.CallDurationTimer();
    // 264 means H.264; 263 and 2631998 select the two H.263 handlers in startPlaying. onCreate
    // overwrites the default from the intent.
    int codecType;
    VideoPlayer videoPlayer = null;
    Handler mainHandler = null;
    // Set by a double tap; nothing in this class sets it back to false.
    boolean fullScreen = true;
    // 0 until onCreate routes audio: 1 when Bluetooth A2DP was already on, 2 when this activity
    // started Bluetooth SCO.
    int audioRouteState = 0;
    // True when the voice-call volume is at or near its maximum; onKeyDown, VolumeObserver and
    // onCreate all write it.
    boolean volumeAtMax = false;
    // Once set, volume keys move the voice-gain seek bar instead of letting the system change the
    // stream volume.
    boolean volumeOverride = false;
    BroadcastReceiver dialerReceiver;
    Encoder encoder;
    private String bitrateOption;
    private H264ParameterSets h264ParameterSets;
    // Volatile flag that lets FinishActivityTask call finish at most once however many times
    // scheduleFinish is called.
    private volatile boolean finishRequested;
    private String phoneNumber;
    // The volume control stream that was in effect before onCreate switched to voice-call,
    // restored in onDestroy.
    private int savedVolumeStream;
    private boolean muted;
    private boolean speakerOn;
    private BroadcastReceiver killReceiver;
    private BroadcastReceiver codecReceiver;
    private WifiManager.WifiLock wifiLock;
    private BroadcastReceiver resizeReceiver;
    private final BroadcastReceiver bluetoothReceiver;
    private LinearLayout muteButtonBack;
    private LinearLayout bluetoothButtonBack;
    private LinearLayout speakerButtonBack;
    private LinearLayout soundButtonBack;
    private LinearLayout dialpadButtonBack;
    private ToggleButton muteToggle;
    private ToggleButton speakerToggle;
    private ToggleButton dialpadToggle;

    // The receivers are built here with a reference to this activity, so they exist before
    // onCreate registers them. The bitrate starts at the label with index 2, the same default
    // onCreate uses when reading preferences.
    public VideoCallFrameActivity() {
        bitrateOption = QualityConstants.qualityLabels[2];
        h264ParameterSets = null;
        encoder = null;
        finishRequested = false;
        codecType = 264;
        muted = false;
        speakerOn = false;
        killReceiver = new VideoCrashReceiver(this);
        codecReceiver = new CodecSwitchReceiver(this);
        resizeReceiver = new VideoSizeReceiver(this);
        dialerReceiver = new CallEndReceiver(this);
        bluetoothReceiver = new VideoCallBluetoothReceiver(this);
    }

    // The broadcast reaches killReceiver, which onCreate registers for this action; the reason
    // travels in the "video_crashed" extra.
    public static void sendVideoCrashBroadcast(Context context, String reason) {
        Intent intent = new Intent("kill_video_activity");
        intent.putExtra("video_crashed", reason);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // Caught by codecReceiver, which onCreate registers for this action and for both decoder
    // actions below.
    public static void sendOpenFfmpegEncoderBroadcast(Context context) {
        Intent intent = new Intent("open_ffmpeg_encoder");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // The caller string only goes into the log, to show which code path asked for the switch.
    public static void sendOpenFfmpegDecoderBroadcast(Context context, String caller) {
        Log.e("VideoCallActivity", "sendBroadcastToOpenFFMPEGDecoder: called from : " + caller);
        Intent intent = new Intent("open_ffmpeg_decoder");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendOpenMediaCodecDecoderBroadcast(Context context, String caller) {
        Log.e("VideoCallActivity", "sendBroadcastToOpenMediaCodecDecoder: called from : " + caller);
        Intent intent = new Intent("open_media_codec_decoder");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // A window feature must be requested before setContentView, so this order cannot be
        // swapped.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.video_main);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mainHandler = new Handler(this.getMainLooper());
        // Together these flags let the call show over the lock screen, wake the display and keep
        // it on for the whole call.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A failure to get the Wi-Fi lock is only logged and the call goes on without it; the lock
        // is released by releaseWifiLock, not in onDestroy.
        try {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "PBXDialer");
            this.wifiLock.acquire();
        } catch (Exception e) {
            Log.e("PBXDialer", "WifiLock: ", e);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(killReceiver, new IntentFilter("kill_video_activity"));
        LocalBroadcastManager.getInstance(this).registerReceiver(codecReceiver, new IntentFilter("open_ffmpeg_decoder"));
        LocalBroadcastManager.getInstance(this).registerReceiver(codecReceiver, new IntentFilter("open_media_codec_decoder"));
        LocalBroadcastManager.getInstance(this).registerReceiver(codecReceiver, new IntentFilter("open_ffmpeg_encoder"));
        LocalBroadcastManager.getInstance(this).registerReceiver(resizeReceiver, new IntentFilter("resize_video_player"));
        preferences = getSharedPreferences("PBXDialer", MODE_PRIVATE);
        // The same preference is read again in createEncoder, so the size chosen here and the
        // encoder built there agree.
        String selectedCodec = preferences.getString("video_selected_codec_for_next_run_for_h264", "video_codec_library_undefined");
        if (selectedCodec.equals("video_codec_library_ffmpeg")) {
            codecWidth = 320;
            codecHeight = 240;
        } else {
            // The stored index picks a quality label; 2 is used when nothing is stored. An index
            // outside qualityLabels throws here.
            bitrateOption = QualityConstants.qualityLabels[preferences.getInt("video_bitrate", 2)];
            if (!bitrateOption.equalsIgnoreCase(QualityConstants.qualityLabels[0])) {
                bitrateOption.equalsIgnoreCase(QualityConstants.qualityLabels[1]);
            }

            codecWidth = 640;
            codecHeight = 480;
        }

        // Screen size must be known before updateLayoutSizes runs below; the orientation read next
        // is also used there.
        updateDisplayMetrics();
        DisplayState.orientation = this.getResources().getConfiguration().orientation;
        // Used throughout to turn dp sizes into pixels, as value times density plus 0.5 rounded
        // down.
        displayDensity = this.getResources().getDisplayMetrics().density;
        remotePlayerView = findViewById(R.id.videoPlayer);
        localPreviewView = findViewById(R.id.cameraPreview);
        controlsLayout = findViewById(R.id.view);
        durationLayout = findViewById(R.id.durationView);
        nameTextView = findViewById(R.id.nametview);
        timerTextView = findViewById(R.id.timertview);
        speakerToggle = findViewById(R.id.speaker_button);
        dialpadToggle = findViewById(R.id.dialpad_button);
        muteToggle = findViewById(R.id.mute_button);
        muteButtonBack = findViewById(R.id.mute_button_back);
        bluetoothButtonBack = findViewById(R.id.bluetooth_button_back);
        speakerButtonBack = findViewById(R.id.speaker_button_back);
        soundButtonBack = findViewById(R.id.sound_button_back);
        dialpadLayout = (RelativeLayout) findViewById(R.id.rl_dialpad);
        dialpadButtonBack = (LinearLayout) findViewById(R.id.dialpad_button_back);
        dialpadButtonBack.setOnClickListener(new ShowControlsClickListener(this));
        muteToggle.setOnCheckedChangeListener(new VideoCallCheckedListener(this));
        speakerToggle.setOnCheckedChangeListener(new VideoCallCheckListener(this));
        updateLayoutSizes();
        Bundle bundle = getIntent().getExtras();
        // The intent must carry "codec_type" as a decimal string such as "264"; parseInt throws on
        // a missing or non-numeric value and the activity fails to start.
        codecType = Integer.parseInt(bundle.getString("codec_type"));
        phoneNumber = bundle.getString("number");
        nameTextView.setText(phoneNumber);
        // Shows the contact name when one is found, otherwise the raw number.
        String name = ContactHelper.getContactName(this, phoneNumber);
        if (name == null) {
            name = phoneNumber;
        }

        nameTextView.setText(name);
        callDurationTimer.start();
        localSurfaceCallback = new EncodingSurfaceCallback(this);
        remoteSurfaceCallback = new DecodingSurfaceCallback(this);
        // Surface callbacks fire once each surface exists, which is when camera and decoding work
        // can use it.
        localPreviewView.getHolder().addCallback(localSurfaceCallback);
        remotePlayerView.getHolder().addCallback(remoteSurfaceCallback);
        // The buttons sliding down and the duration bar sliding up share the listener that runs
        // when controls hide; the reverse pair shares the one that runs when they show.
        slideOutAnimationListener = new HideViewsAnimationListener(this);
        slideInAnimationListener = new ResizeAnimationListener(this);
        buttonsSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttons_slide_down);
        buttonsSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttons_slide_up);
        buttonsSlideDown.setAnimationListener(slideOutAnimationListener);
        buttonsSlideUp.setAnimationListener(slideInAnimationListener);
        durationSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.duration_slide_up);
        durationSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.duration_slide_down);
        durationSlideUp.setAnimationListener(slideOutAnimationListener);
        durationSlideDown.setAnimationListener(slideInAnimationListener);
        lastTapTime = 0L;
        // A daemon timer, so it never keeps the process alive; the first hide runs five seconds
        // after creation.
        hideTimer = new Timer(true);
        hideTimerTask = new UiThreadTimerTask(this);
        hideTimer.schedule(hideTimerTask, 5000L);
        LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
        getIntent().getStringExtra("from_dialer");
        getIntent().getStringExtra("number");
        RelativeLayout mainLayout = findViewById(R.id.mainRelativeLayout);
        previewTouchListener = new VideoFrameTouchListener(this, this, localPreviewView, mainLayout);
        localPreviewView.setOnTouchListener(previewTouchListener);
        // Fed by onTouchEvent; its listener handles taps on the empty part of the screen.
        gestureDetector = new GestureDetectorCompat(this, new VideoCallFrameActivity.TapGestureListener());
        // Switching to the voice-call stream makes the hardware volume keys change call volume
        // while this screen is shown.
        savedVolumeStream = getVolumeControlStream();
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        // Speaker goes on first and is then set again below from the wired-headset state, so one
        // or two speaker broadcasts are sent.
        setSpeakerOn(true);

        boolean musicActive = audioManager.isMusicActive();
        if (musicActive) {
            Log.d("Rowan", "Sending Pause Music Request");
            // The pause key is sent here; the play key is sent on destroy to resume.
            sendMediaKeyEvent(getApplicationContext(), KeyEvent.KEYCODE_MEDIA_PAUSE);
            setMusicPauseFlag(preferences, true);
        }

        boolean headset = audioManager.isWiredHeadsetOn();
        // The string test is true exactly when a wired headset is reported, so a headset turns the
        // speaker off.
        if (String.valueOf(headset).contains("true")) {
            setSpeakerOn(false);
        } else {
            setSpeakerOn(true);
        }

        volumeAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        volumeContainer = (RelativeLayout) findViewById(R.id.volume_seekbar_container);
        volumeContainer.setVisibility(View.VISIBLE);
        volumeSeekBar = (SeekBar) findViewById(R.id.seekBar_audio);
        initialVolume = volumeAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        volumeAtMax = initialVolume == volumeAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        // The seek bar is a voice gain from 0 to 5, separate from the system stream volume; the
        // stored value is also copied to SipProvider.activeCount.
        volumeSeekBar.setMax(5);
        int progress = preferences.getInt("voice_gain_value", 0);
        volumeSeekBar.setProgress(progress);
        SipProvider.activeCount = progress;
        volumeSeekBar.setOnSeekBarChangeListener(new VoiceGainListener(this));
        volumeSeekBar.setOnTouchListener(new TouchLockListener(this));
        // Watches all system settings, including descendants, on the main thread so volumeAtMax
        // follows volume changes made anywhere.
        volumeObserver = new VolumeObserver(mainHandler);
        getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        DialerUtils.closeChatHeads(this, "", "");

        // These are system Bluetooth broadcasts, so they need a context receiver rather than the
        // local broadcast manager; onDestroy unregisters it the same way.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        registerReceiver(bluetoothReceiver, filter);

        // With A2DP already active, audio stays in normal mode; otherwise SCO is started only if a
        // headset profile is connected and DialerService has not already started SCO, and its
        // shared flag is set so no one starts it twice.
        if (audioManager.isBluetoothA2dpOn()) {
            Log.d("BluetoothTest", "VideoCallFrameGUIActivity: checking Bluetooth A2DP: ON");
            Log.d("BluetoothTest", "VideoCallFrameGUIActivity: changing Audio Mode to STREAM_VOICE_CALL in Outgoing Call");
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioRouteState = 1;
        } else {
            Log.d("BluetoothTest", "VideoCallFrameGUIActivity: checking Bluetooth A2DP: OFF");
            boolean isBluetoothConnected = false;
            final BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            if (Build.VERSION.SDK_INT >= 14 && defaultAdapter != null && defaultAdapter.isEnabled() && defaultAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
                isBluetoothConnected = true;
            }
            if (isBluetoothConnected && !DialerService.bluetoothScoStarted) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();
                DialerService.bluetoothScoStarted = true;
                audioRouteState = 2;
                Log.e("BluetoothTest", "VideoCallFrameGUIActivity Outgoing Call Starting BluetoothSCO: changing Audio Mode to MODE_IN_COMMUNICATION");
            }
        }
    }

    // Also refreshes the stored rotation. From API 13 the size comes from Display.getSize; older
    // releases fall back to the deprecated width and height getters.
    public final void updateDisplayMetrics() {
        WindowManager windowManager = this.getWindowManager();
        DisplayState.rotation = windowManager.getDefaultDisplay().getRotation();
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            screenWidth = (double) size.x;
            screenHeight = (double) size.y;
        } else {
            Display display = windowManager.getDefaultDisplay();
            screenWidth = (double) display.getWidth();
            screenHeight = (double) display.getHeight();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every touch, but the return value comes from the superclass, so
        // gestures do not decide whether the event counts as consumed.
        this.gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        ActivityTracker.onActivityResumed();
        // When SipProvider reports CallState.READY on resume, this screen closes at once.
        if (SipProvider.callState == CallState.READY) {
            this.finish();
        }
    }

    // Called only for configuration changes the activity handles itself. The preview restarts with
    // the new rotation and the encoder is flushed; any exception there, including a null preview
    // controller or encoder, is printed and ignored.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DisplayState.rotation = this.getWindowManager().getDefaultDisplay().getRotation();
        DisplayState.orientation = this.getResources().getConfiguration().orientation;
        updateLayoutSizes();
        try {
            this.previewController.restartPreview(DisplayState.rotation, this.codecWidth, this.codecHeight);
            encoder.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        ActivityTracker.onActivityPaused();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Unregisters everything onCreate registered on this context and the local broadcast
        // manager, then restores speaker and volume stream.
        this.getContentResolver().unregisterContentObserver(this.volumeObserver);
        this.callDurationTimer.cancel();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.killReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.codecReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.resizeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.dialerReceiver);
        this.setSpeakerOn(false);
        this.setVolumeControlStream(this.savedVolumeStream);
        // The flag lives in preferences rather than a field and is set only when onCreate paused
        // playing music, so the play key goes out only in that case. commit writes synchronously.
        boolean musicStopFlag = preferences.getBoolean("music_pause_request_flag", false);
        if (musicStopFlag) {
            Log.d("Rowan", "Sending Pause Music Request");
            sendMediaKeyEvent(getApplicationContext(), KeyEvent.KEYCODE_MEDIA_PLAY);
            setMusicPauseFlag(preferences, false);
        }

        unregisterReceiver(bluetoothReceiver);
        // 0 is MODE_NORMAL, so the mode is only reset when onCreate or another component changed
        // it.
        if (audioManager.getMode() != 0) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            Log.d("BlutetoothTest", "Audio mode to: MODE_NORMAL ");
        }

        super.onDestroy();
    }

    // Shared between onCreate, which sets it after pausing music, and onDestroy, which clears it
    // after resuming.
    private static void setMusicPauseFlag(SharedPreferences prefs, boolean musicPauseRequestFlag) {
        prefs.edit().putBoolean("music_pause_request_flag", musicPauseRequestFlag).commit();
    }

    // Sends a full press, key down and then key up, as ordinary broadcasts of ACTION_MEDIA_BUTTON
    // that any media button receiver can pick up.
    private static void sendMediaKeyEvent(Context context, int keycode) {
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keycode);
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
        context.sendBroadcast(intent);

        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, keycode);
        intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
        context.sendBroadcast(intent);
    }

    // For H.264 the stored library preference picks ffmpeg or MediaCodec; 2631998 builds an
    // H263Encoder. Any other codec type, including 263, builds nothing and returns null.
    // Timestamps start at the current nanoTime in microseconds. Any failure finishes the activity
    // and returns null.
    protected final Encoder createEncoder() {
        Encoder result = null;

        try {
            if (this.codecType == 264) {
                String selectedCodec = preferences.getString("video_selected_codec_for_next_run_for_h264", "video_codec_library_undefined");
                Log.i(TAG, "VIDEO_SELECTED_CODEC_LIBRARY_FOR_NEXT_RUN_FOR_H264 : " + selectedCodec);
                if (selectedCodec.equals("video_codec_library_ffmpeg")) {
                    result = new FFmpegH264Encoder(this.codecWidth, this.codecHeight, this);
                } else {
                    result = new MediaCodecH264Encoder(this.codecWidth, this.codecHeight, this);
                }

                // Height is passed before width here, matching the parameter order of
                // setEncodeSize.
                ColorFormatAndRotationHandler.setEncodeSize(this.codecHeight, this.codecWidth);
                result.setTimestamp(System.nanoTime() / 1000L);
                result.startStreaming();
            } else if (this.codecType == 2631998) {
                result = new H263Encoder(this.codecWidth, this.codecHeight, this);
                ColorFormatAndRotationHandler.setEncodeSize(this.codecHeight, this.codecWidth);
                result.setTimestamp(System.nanoTime() / 1000L);
                result.startStreaming();
            }

            encoderStarted = true;
        } catch (Exception e) {
            e.printStackTrace();
            this.finish();
        }

        return result;
    }

    // Only the dialer acts on the mute; this method shows a toast, broadcasts "start_mute" or
    // "stop_mute" and records the state that onClick toggles.
    private void setMuted(boolean mute) {
        if (mute) {
            Toast.makeText(this, this.getString(R.string.mute_on), Toast.LENGTH_SHORT).show();
            this.sendDialerBroadcast("from_call", "start_mute");
            Log.e(" mute", "mute oon");
            muted = true;

        } else {
            Toast.makeText(this, this.getString(R.string.mute_off), Toast.LENGTH_SHORT).show();
            this.sendDialerBroadcast("from_call", "stop_mute");
            Log.e(" mute", "mute off");
            muted = false;
        }

    }

    // Broadcasts "start_speaker" or "stop_speaker" and records the state; onClick flips it from
    // the stored value.
    final void setSpeakerOn(boolean on) {
        if (on) {
            this.sendDialerBroadcast("from_call", "start_speaker");
            speakerOn = true;
        } else {
            this.sendDialerBroadcast("from_call", "stop_speaker");
            speakerOn = false;
        }

    }

    // Finishing is posted to the main thread so it can be requested from any thread, including
    // media and receiver callbacks.
    final void scheduleFinish() {
        this.mainHandler.post(new FinishActivityTask());
    }

    // Every message to the dialer goes through this one action with a single extra, such as
    // "from_call" to "reject".
    private void sendDialerBroadcast(String key, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cameraSwitchButton:
                Toast.makeText(getApplicationContext(), "Switching Camera", Toast.LENGTH_SHORT).show();
                // The current rotation is read fresh so the new camera starts with the right
                // orientation.
                int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
                DisplayState.rotation = rotation;
                this.previewController.switchCamera(this.codecWidth, this.codecHeight, rotation);
                break;
            case R.id.endcall_button:
                endCall();
                break;
            case R.id.mute_button:
                this.setMuted(!muted);
                break;
            case R.id.speaker_button:
                this.setSpeakerOn(!speakerOn);
                break;
        }

    }

    // The remote view fills the screen width in portrait and the screen height in landscape, using
    // width over height of the codec size. At 640x480 the ratio is 1.333: a 1080x1920 portrait
    // screen gives a 1080x1440 view, and a 1920x1080 landscape screen gives 810x1080.
    private void updateLayoutSizes() {
        updateDisplayMetrics();
        // update player view
        ViewGroup.LayoutParams playerParams = this.remotePlayerView.getLayoutParams();
        double aspectRatio = (double) this.codecWidth / this.codecHeight;
        if (DisplayState.orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoViewWidth = screenWidth;
            videoViewHeight = screenWidth * aspectRatio;
        } else {
            videoViewHeight = screenHeight;
            videoViewWidth = screenHeight / aspectRatio;
        }

        playerParams.width = (int) videoViewWidth;
        playerParams.height = (int) videoViewHeight;
        this.remotePlayerView.setLayoutParams(playerParams);

        try {
            // The small preview is 100x75 dp in landscape or 75x100 dp in portrait. At density 2.0
            // in portrait that is 150x200 px, placed 10 dp from the right edge and halfway down:
            // on a 1080x1920 screen x is 1080-150-20=910 and y is 960.
            ViewGroup.LayoutParams previewParams = localPreviewView.getLayoutParams();
            DisplayState.orientation = this.getResources().getConfiguration().orientation;
            if (DisplayState.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                previewParams.width = (int) (100.0F * this.displayDensity + 0.5F);
                previewParams.height = (int) (75.0F * this.displayDensity + 0.5F);
                localPreviewView.setPadding(0, 0, 0, 0);
            } else {
                previewParams.width = (int) (75.0F * this.displayDensity + 0.5F);
                previewParams.height = (int) (100.0F * this.displayDensity + 0.5F);
                localPreviewView.setPadding(0, 0, 0, 0);
            }

            localPreviewView.setLayoutParams(previewParams);
            double previewX = screenWidth - (double) previewParams.width - (double) (this.displayDensity * 10.0F);
            localPreviewView.setX((float) ((int) previewX));
            localPreviewView.setY((float) ((int) (screenHeight / 2.0D)));
            localPreviewView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Grows the preview to 160x120 dp in landscape or 120x160 dp in portrait, then pushes it left
    // or up so it stays inside its parent. At density 2.0 in portrait the width is 240 px; with x
    // at 910 in a 1080 px parent, 910+240 is past the edge, so x becomes 840. Reaching the edge
    // exactly also triggers the shift.
    public final void setMediumPreviewSize() {
        View parent = (View) localPreviewView.getParent();
        ViewGroup.LayoutParams params = localPreviewView.getLayoutParams();
        DisplayState.orientation = this.getResources().getConfiguration().orientation;
        if (DisplayState.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = (int) (160.0F * this.displayDensity + 0.5F);
            params.height = (int) (120.0F * this.displayDensity + 0.5F);
        } else {
            params.width = (int) (120.0F * this.displayDensity + 0.5F);
            params.height = (int) (160.0F * this.displayDensity + 0.5F);
        }

        localPreviewView.setLayoutParams(params);

        try {
            float parentWidth = (float) parent.getWidth();
            float parentHeight = (float) parent.getHeight();
            float x = localPreviewView.getX();
            float y = localPreviewView.getY();
            // keep the enlarged preview inside its parent
            if (x + (float) params.width >= parentWidth) {
                localPreviewView.setX(parentWidth - (float) params.width);
            }

            if (y + (float) params.height >= parentHeight) {
                localPreviewView.setY(parentHeight - (float) params.height);
            }

            localPreviewView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.previewSize = "MEDIUM";
    }

    // Shrinks back to the same dp sizes updateLayoutSizes uses, without moving the view.
    public final void setSmallPreviewSize() {
        ViewGroup.LayoutParams params = localPreviewView.getLayoutParams();
        DisplayState.orientation = this.getResources().getConfiguration().orientation;
        if (DisplayState.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = (int) (100.0F * this.displayDensity + 0.5F);
            params.height = (int) (75.0F * this.displayDensity + 0.5F);
        } else {
            params.width = (int) (75.0F * this.displayDensity + 0.5F);
            params.height = (int) (100.0F * this.displayDensity + 0.5F);
        }

        localPreviewView.setLayoutParams(params);
        this.previewSize = "SMALL";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean dialKey = false;
        int number = KeyCharacterMap.load(event.getDeviceId()).getNumber(keyCode);
        // ASCII '0'..'9', '#', '*' and the delete key are swallowed, so dialpad keys do nothing on
        // this screen.
        if (number >= 48 && number <= 57 || number == 35 || number == 42 || keyCode == KeyEvent.KEYCODE_DEL) {
            dialKey = true;
        }

        if (dialKey) {
            return true;
        } else if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE) {
            int streamVolume;
            // The stream volume is read before the system applies the key. If after at least two
            // presses it still equals the start value and is below maximum, the system is taken
            // not to be changing it and override mode starts. Example: start 3 of max 7, the
            // volume stays at 3 on the second press, so override is set and later presses move the
            // seek bar.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                streamVolume = this.volumeAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                ++this.volumeKeyPressCount;
                if (this.volumeKeyPressCount >= 2 && streamVolume == this.initialVolume && streamVolume != this.volumeAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)) {
                    this.volumeOverride = true;
                }

                if (this.volumeOverride) {
                    this.volumeSeekBar.incrementProgressBy(1);
                    this.volumeAtMax = true;
                    return true;
                } else if (streamVolume == this.volumeAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)) {
                    this.volumeSeekBar.incrementProgressBy(1);
                    return true;
                } else {
                    // Otherwise the system raises the volume; volumeAtMax turns true within one
                    // step of the maximum, so at 6 of 7 it becomes true.
                    this.volumeAtMax = streamVolume >= this.volumeAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) - 1;
                    return false;
                }
            } else if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
                return false;
            } else if (this.volumeOverride) {
                this.volumeAtMax = true;
                this.volumeSeekBar.incrementProgressBy(-1);
                return true;
            } else if (this.volumeSeekBar.getProgress() > 0) {
                this.volumeAtMax = true;
                this.volumeSeekBar.incrementProgressBy(-1);
                return true;
            } else {
                this.volumeAtMax = this.volumeSeekBar.getProgress() > 1;
                return false;
            }
        } else {
            this.endCall();
            return true;
        }
    }

    // The finish is only posted, so sessionController is stopped before the activity actually
    // closes. sessionController must already have been set by startPlaying, as it is called
    // without a null check.
    final void endCall() {
        this.sendDialerBroadcast("from_call", "reject");
        this.scheduleFinish();
        sessionController.stop("endCall-VideoCallFrameActivity");
        DatagramSocket socket = RtpSession.sharedSocket;
    }

    // Checks isHeld first, so calling this again after the lock is released does nothing.
    public final void releaseWifiLock() {
        if (this.wifiLock != null && this.wifiLock.isHeld()) {
            this.wifiLock.release();
        }

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Window window = this.getWindow();
        WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        ViewGroup content = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
        View rootView = content.getChildAt(0);
        // A positive first value shows the layout and clears flag 1024,
        // WindowManager.LayoutParams.FLAG_FULLSCREEN, using -1025, which is ~1024; a value of 0 or
        // less hides the layout and sets the flag.
        if (event.values[0] > 0.0F) {
            attributes.flags &= -1025;
            rootView.setVisibility(View.VISIBLE);
        } else {
            attributes.flags |= 1024;
            rootView.setVisibility(View.INVISIBLE);
        }

        window.setAttributes(attributes);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // A cancelled Timer cannot take new tasks and a TimerTask can be scheduled only once, so both
    // are replaced: the old ones are cancelled, then a new daemon timer runs a fresh IdleTimerTask
    // after five seconds.
    public final void rescheduleHideTimer(Timer timer, TimerTask task) {
        if (timer != null) {
            timer.cancel();
        }

        hideTimer = timer = new Timer(true);
        if (task != null) {
            task.cancel();
        }

        hideTimerTask = new IdleTimerTask(this);
        timer.schedule(hideTimerTask, 5000L);
    }

    public final void onSingleTap() {
        lastTapTime = System.currentTimeMillis();
        Log.w("SingleTap", "visilibility : " + controlsLayout.getVisibility());
        // Invisible controls slide back in together with the duration bar; visible ones only
        // restart the five-second countdown. Other visibility states are left unchanged.
        if (controlsLayout.getVisibility() == View.INVISIBLE) {
            controlsLayout.setVisibility(View.VISIBLE);
            controlsLayout.startAnimation(buttonsSlideUp);
            durationLayout.setVisibility(View.VISIBLE);
            durationLayout.startAnimation(durationSlideDown);
        } else if (controlsLayout.getVisibility() == View.VISIBLE) {
            rescheduleHideTimer(hideTimer, hideTimerTask);
        }
    }

    // Any earlier player is stopped and reset first, with its errors printed and ignored. H.264
    // gets an H264SessionController; otherwise the player runs in 263 mode and 263 or 2631998 pick
    // the handler, while any other value keeps the previous sessionController. Only
    // NumberFormatException and SocketException are caught here.
    final void startPlaying(RenderingSurface surface, boolean useSurfaceRenderPlayer) {
        Log.d(TAG, "startPlaying() function called");
        try {
            try {
                if (videoPlayer != null) {
                    videoPlayer.stop();
                    videoPlayer.reset();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (codecType == 264) {
                Log.d(TAG, "H.264");
                if (useSurfaceRenderPlayer) {
                    videoPlayer = new SurfaceRenderPlayer(264, this);
                } else {
                    videoPlayer = new PlainVideoPlayer(264, this);
                }
                videoPlayer.setSize(codecWidth, codecHeight);
                videoPlayer.setRenderingSurface(surface);
                sessionController = new H264SessionController(videoPlayer);
            } else {
                Log.d(TAG, "H.263");
                if (useSurfaceRenderPlayer) {
                    videoPlayer = new SurfaceRenderPlayer(263, this);
                } else {
                    videoPlayer = new PlainVideoPlayer(263, this);
                }
                videoPlayer.setSize(codecWidth, codecHeight);
                videoPlayer.setRenderingSurface(surface);
                if (codecType == 263) {
                    sessionController = new H263Handler(videoPlayer);
                } else if (codecType == 2631998) {
                    sessionController = new H263PlusHandler(videoPlayer);
                }
            }
            sessionController.start();
        } catch (NumberFormatException | SocketException e) {
            e.printStackTrace();
        }
    }

    // Stops receiving and playing remote video; startPlaying builds both anew.
    final void releaseDecoder() {
        // The session controller is stopped before the player, and both may be null when playback
        // never started.
        if (sessionController != null) {
            sessionController.stop("releaseDecoder");
        }
        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.reset();
        }
    }

    // Stops sending local video and frees the encoder; createEncoder builds the next one.
    final void releaseEncoder() {
        // Streaming stops before release; a failure in release is printed, and the encoder field
        // still refers to the released object afterwards.
        if (encoder != null) {
            encoder.stopStreaming();
            try {
                encoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // A media-button press handles the call the way endCall does: a key-down sends "reject",
    // schedules the finish and stops the session. Every media-button intent that carries a key
    // event, down or up, then calls abortBroadcast.
    public class MediaButtonIntentReceiver extends BroadcastReceiver {
        VideoCallFrameActivity activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (keyEvent != null) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        this.activity.sendDialerBroadcast("from_call", "reject");
                        this.activity.scheduleFinish();
                        this.activity.sessionController.stop("ACTION_DOWN");
                        DatagramSocket socket = RtpSession.sharedSocket;
                    }

                    this.abortBroadcast();
                    return;
                }
            }

        }
    }

    // Class to update the timer on screen
    final class CallDurationTimer extends CountDownTimer {
        /**
         * Time the call duration is measured from, taken when the timer and the activity were
         * constructed.
         */
        long startTimeMillis;
        StringBuilder timeText;

        public CallDurationTimer() {
            // Integer.MAX_VALUE milliseconds is about 24.8 days, so in practice the timer only
            // stops when onDestroy cancels it; it ticks once a second.
            super(2147483647L, 1000L);
            this.startTimeMillis = System.currentTimeMillis();
            this.timeText = new StringBuilder();
        }

        @Override
        public final void onFinish() {
        }

        @Override
        public final void onTick(long millisUntilFinished) {
            timeText.setLength(0);
            long elapsed = System.currentTimeMillis() - startTimeMillis;
            if (elapsed > 3600000L) {
                timeText.append(elapsed / 3600000L);
                timeText.append(':');
                elapsed %= 3600000L;
            }

            if (elapsed > 60000L) {
                long minutes = elapsed / 60000L;
                if (minutes < 10L) {
                    timeText.append('0');
                }

                timeText.append(minutes);
                timeText.append(':');
                elapsed %= 60000L;
            } else {
                this.timeText.append("00:");
            }

            elapsed /= 1000L;
            if (elapsed < 10L) {
                this.timeText.append('0');
            }

            this.timeText.append(elapsed);
            timerTextView.setText(this.timeText.toString());
        }
    }

    final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onDoubleTap(MotionEvent event) {
            fullScreen = true;
            Log.e("Tamsin", "FullScreen is now " + fullScreen);
            return true;
        }

        @Override
        public final boolean onDown(MotionEvent event) {
            // onDown fires on every touch, including each tap of a double tap, so the dialpad
            // hides and onSingleTap runs before any other gesture is recognised.
            Log.w(TAG, "onDown");
            dialpadLayout.setVisibility(View.INVISIBLE);
            // Setting the same layout params again asks the preview to lay itself out once more
            // without changing its size.
            ViewGroup.LayoutParams params = localPreviewView.getLayoutParams();
            localPreviewView.setLayoutParams(params);
            onSingleTap();
            return true;
        }
    }

    private final class FinishActivityTask implements Runnable {
        private FinishActivityTask() {
        }

        @Override
        public final void run() {
            // The check-then-set runs on the main thread, where mainHandler posts it, so later
            // posted copies see the flag and skip the finish.
            if (!finishRequested) {
                finishRequested = true;

                try {
                    // This sleep blocks the main thread for 200 ms before the activity closes.
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                VideoCallFrameActivity.this.finish();
            }

        }
    }

    // Recomputes volumeAtMax whenever a system setting changes; it ignores notifications it caused
    // itself and is unregistered in onDestroy.
    public final class VolumeObserver extends ContentObserver {
        public VolumeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public final void onChange(boolean selfChange) {
            if (volumeAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) == volumeAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)) {
                volumeAtMax = true;
            } else {
                volumeAtMax = false;
            }

        }
    }
}
