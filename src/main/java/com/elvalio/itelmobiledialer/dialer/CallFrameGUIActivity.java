/*
 * Runs the in-call screen. It keeps one row per call and accepts, rejects and ends calls. User
 * actions such as DTMF keys, speaker, mute, gain, recording and video switches become commands for
 * the dialer service. Receivers registered in initializeCallScreen on the dialer, call-switch,
 * codec and resize actions feed events back into the screen. Video surfaces are built lazily,
 * once, behind the shared previewInitialized flag, with encoder and player sizes taken from
 * preferences. onDestroy undoes the receivers, locks, speaker, mute and Bluetooth state, restores
 * the audio mode recorded in audioRouteStatus and resumes music the screen paused.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.view.GestureDetectorCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.elvalio.itelmobiledialer.customview.CallFrameTouchListener;
import com.elvalio.itelmobiledialer.customview.CameraController;
import com.elvalio.itelmobiledialer.data.AppDataCache;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.media.MediaDataPlayer;
import com.elvalio.itelmobiledialer.signalling.session.RtpSession;
import com.elvalio.itelmobiledialer.permissions.AppPermissionListener;
import com.elvalio.itelmobiledialer.permissions.PermissionActivityHelper;
import com.elvalio.itelmobiledialer.phonebook.ContactEntry;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.signalling.session.Session;
import com.elvalio.itelmobiledialer.signalling.session.SessionRegistry;
import com.elvalio.itelmobiledialer.util.ActivityLifecycleTracker;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.NotificationHelper;
import com.elvalio.itelmobiledialer.util.QualityConstants;
import com.elvalio.itelmobiledialer.util.ToneHelper;
import com.elvalio.itelmobiledialer.video.VideoCrashNotifier;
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

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Call screen for incoming and outgoing audio and video calls. The layout is inflated in onCreate
 * but stays hidden. The real setup in initializeCallScreen runs only after the first onResume has
 * obtained recording and call-screen permissions. Every command to the dialer service goes out as
 * a local broadcast with the action "com.elvalio.itelmobiledialer.dialerguiintent".
 */
@SuppressLint("NewApi")
public class CallFrameGUIActivity extends BaseActivity implements SensorEventListener
{	
	/**
	 * Set false in onDestroy. While true, a media play/pause key ends the call instead of
	 * answering it.
	 */
	boolean callConnected;
	
	private final boolean ttyEnabled = false;
	
	BluetoothAdapter bluetoothAdapter = null;
	boolean bluetoothRequested = false;
	int bluetoothMode = AudioManager.MODE_NORMAL;
	private BluetoothProfile.ServiceListener bluetoothProfileListener;
	BluetoothHeadset bluetoothHeadset;
	private BluetoothDevice bluetoothDevice = null;
	private boolean soundPanelShown = false;
	int volumeKeyCount = 0;
	/**
	 * True when the screen opened with from_dialer "incoming", and cleared by scheduleFinish.
	 * Together with answered it makes volume keys silence the ringer. It also picks the status
	 * text in addCallInfo and whether transfer gets enabled.
	 */
	boolean isIncoming = false;
	public static volatile boolean videoCallActive;
	/**
	 * Ids of the gain labels currently coloured green, so resetGainLabel can turn the previous one
	 * back to white. Both start at level 1.
	 */
	String inControlId = "in_control_1";
	String outControlId = "out_control_1";
	float density;
	ImageView callPersonImage;
	/**
	 * Whether the call volume sits at or near its maximum. VolumeObserver, the volume keys and
	 * initializeCallScreen keep it current.
	 */
	boolean volumeAtMax = false;
	/**
	 * Once onKeyDown sets it, it stays set, and from then on both volume keys move the gain bar
	 * instead of the system volume.
	 */
	boolean volumeOverride = false;
	/**
	 * True while the placeholder picture is shown. The video switches bring callPersonImage back
	 * only when a real profile picture exists.
	 */
	boolean hasNoContactImage;
	
	/**
	 * While false on an incoming call, either volume key stops the ringing instead of changing
	 * volume.
	 */
	boolean answered = false;
	int audioRouteStatus = 0;	//0: None, 1 = A2DP, 2 = BLUETOOTH_SCO
	
	private int layoutMode = 1;
	private final int volumeSteps = 5;
	
	SurfaceHolder cameraHolder;
	RelativeLayout dialpadContainer;
	FrameLayout videoPlayerContainer;
	FrameLayout initialCameraPreviewContainer;
	SurfaceView initialCameraPreview;
	/**
	 * One row per call id, so its size drives updateCallButtons. An empty map after removeCallInfo
	 * closes the screen.
	 */
	HashMap<String, CallInfoHolder> callInfoViews = new HashMap<String, CallInfoHolder>();
	
	/**
	 * Views and numbers of one call row. number holds the call id used as the map key. rawNumber
	 * holds the session's reasonPhrase text or, for a merged row, the comma-joined participants.
	 */
	final class CallInfoHolder {
		View view;
		TextView nameView;
		TextView statusView;
		TextView locationView;
		String number;
		String rawNumber;
		String displayName;
	}
    
    /**
     * Created in initializeCallScreen, so it is null before then and scheduleFinish finishes at
     * once. It delays finish, receives proximity sensor events and backs VolumeObserver.
     */
    Handler handler;
    
    Animation slideDownAnimation;
	Animation slideUpAnimation;
	long lastTouchTime;
	/**
	 * Daemon timer that fades the call controls after 5 s. A new one is made each time, because a
	 * cancelled Timer cannot schedule again.
	 */
	Timer hideTimer;
	TimerTask hideTask;
	
	Animation.AnimationListener slideDownListener;
	Animation.AnimationListener slideUpListener;
    
    /**
     * Clears the visibility flag and incoming state at once; finish runs 200 ms later on handler,
     * or at once while handler does not exist yet.
     */
    final void scheduleFinish() {
    	ActivityLifecycleTracker.callFrameVisible = false;
    	isIncoming = false;
    	if (handler == null) {
    		finish();
    		return;
    	}
    	handler.postDelayed(new FinishRunnable(), 200);
	}
    
    private final class FinishRunnable implements Runnable {
    	@Override
    	public final void run() {
    		CallFrameGUIActivity.this.finish();
    	}
    }

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The root stays GONE, and views are only looked up in initializeCallScreen, so fields
        // such as speakerToggle are null until then.
        setContentView(R.layout.callframe);
        
        rootLayout = (RelativeLayout) findViewById(R.id.rl_parent);
        rootLayout.setVisibility(View.GONE);
    }
	
	@Override
    protected void onNewIntent(Intent intent)
    {
    	super.onNewIntent(intent);
    	Log.i("bugbugdebugbug", "CallFrameGUIActivity onNewIntent");
    	Bundle b = intent.getExtras();
    	// For "app.intent.incoming_call", only "accept" answers, and any other value, null
    	// included, rejects and closes. For "app.intent.running_call", "accept" reruns onResume,
    	// which after the first resume only retries a requested headset connection. Anything else
    	// rejects.
    	if (b != null) {
    		if (b.containsKey("app.intent.incoming_call")) {
    			String param = b.getString("app.intent.incoming_call");
    			if (param != null && param.equals("accept")) {
    				acceptCall();
    			} else {
    				rejectCall();
    			}
    		} else if (b.containsKey("app.intent.running_call")) {
    			String param = b.getString("app.intent.running_call");
    			if (param != null && param.equals("accept")) {
    				onResume();
    			} else {
    				rejectCall();
    			}
    		}
    	}
    }
	
	final void setSpeakerState(boolean newState) {
		// Checks the toggle, then broadcasts start_speaker or stop_speaker. speakerOn is static
		// and volatile, so it mirrors the last request for any thread or class that reads it.
		speakerToggle.setChecked(newState);
		
		if (newState) {
        	sendDialerBroadcast("from_call", "start_speaker");
        	CallFrameGUIActivity.speakerOn = true;
        } else {
        	sendDialerBroadcast("from_call", "stop_speaker");
        	CallFrameGUIActivity.speakerOn = false;
        }
	}

	public void onClick(View v)
	{
		// Each keypad digit does three things: it sends the character as send_dtmf, appends it to
		// enteredNumberView and plays its tone locally.
		switch (v.getId())
		{
		case R.id.cp_star:
			sendDialerBroadcast("send_dtmf", "*");
			enteredNumberView.setText(enteredNumberView.getText().toString() + "*");
			dtmfSender.playTone(ToneGenerator.TONE_DTMF_S);
			break;
		case R.id.cp_hash:
			sendDialerBroadcast("send_dtmf", "#");
			enteredNumberView.setText(enteredNumberView.getText().toString() + "#");
			dtmfSender.playTone(ToneGenerator.TONE_DTMF_P);
			break;
		case R.id.cp_one:
			sendDialerBroadcast("send_dtmf", "1");
			enteredNumberView.setText(enteredNumberView.getText().toString() + "1");
			// Digits 1 to 9 go in as raw ints, which equal ToneGenerator.TONE_DTMF_1 to
			// TONE_DTMF_9, matching the named constants used for 0, * and #.
			dtmfSender.playTone(1);
			break;
		case R.id.cp_two:
			sendDialerBroadcast("send_dtmf", "2");
			enteredNumberView.setText(enteredNumberView.getText().toString() + "2");
			dtmfSender.playTone(2);
			break;
		case R.id.cp_three:
			sendDialerBroadcast("send_dtmf", "3");
			enteredNumberView.setText(enteredNumberView.getText().toString() + "3");
			dtmfSender.playTone(3);
			break;
		case R.id.cp_four:
			sendDialerBroadcast("send_dtmf", "4");
			enteredNumberView.setText(enteredNumberView.getText().toString() + "4");
			dtmfSender.playTone(4);
			break;
		case R.id.cp_five:
			sendDialerBroadcast("send_dtmf", "5");
			enteredNumberView.setText(enteredNumberView.getText().toString() + "5");
			dtmfSender.playTone(5);
			break;
		case R.id.cp_six:
			sendDialerBroadcast("send_dtmf", "6");
			enteredNumberView.setText(enteredNumberView.getText().toString() + "6");
			dtmfSender.playTone(6);
			break;
		case R.id.cp_seven:
			sendDialerBroadcast("send_dtmf", "7");
			enteredNumberView.setText(enteredNumberView.getText().toString() + "7");
			dtmfSender.playTone(7);
			break;
		case R.id.cp_eight:
			sendDialerBroadcast("send_dtmf", "8");
			enteredNumberView.setText(enteredNumberView.getText().toString() + "8");
			dtmfSender.playTone(8);
			break;
		case R.id.cp_nine:
			sendDialerBroadcast("send_dtmf", "9");
			enteredNumberView.setText(enteredNumberView.getText().toString() + "9");
			dtmfSender.playTone(9);
			break;
		case R.id.cp_zero:
			sendDialerBroadcast("send_dtmf", "0");
			enteredNumberView.setText(enteredNumberView.getText().toString() + "0");
			dtmfSender.playTone(ToneGenerator.TONE_DTMF_0);
			break;
		case R.id.accept_button:
			acceptCall();
			break;
			
		// Decline and end call both reject, so an unanswered call and a running one close the same
		// way.
		case R.id.decline_button:
			rejectCall();
			break;
			
		case R.id.endcall_button:
			rejectCall();
			break;
			
		case R.id.sound_control_button:
		// The gain button and the panel's close button share one toggle. soundPanelShown flips on
		// every press, so the icon and the panel always change together.
		case R.id.close_button:
			if (!soundPanelShown)
			{
				soundControlIcon.setImageResource(R.drawable.gain_on);
				soundControlPanel.setVisibility(View.VISIBLE);
			}
			else
			{
				soundControlIcon.setImageResource(R.drawable.gain_off);
				soundControlPanel.setVisibility(View.GONE);
			}
			soundPanelShown = !soundPanelShown;
			break;
			
		case R.id.ivRejectWithSticker:
			// Request code 512 comes back in onActivityResult, which sends the chosen sticker
			// before rejecting.
			Intent intent=new Intent(this,CallRejectWithStickerActivity.class);
			startActivityForResult(intent, 512);
			break;
		}
	}
	
	final void acceptCall() {
		// Only broadcasts callId under "acceptcall"; the layout does not change here.
		sendDialerBroadcast("acceptcall", this.callId);
	}
	
	private void rejectCall() {
		// Cancels both call notifications and tells the service to reject. It then closes through
		// scheduleFinish, which also works before handler exists.
		NotificationHelper.getInstance(this).cancelCallNotificationAgain();
		NotificationHelper.getInstance(this).cancelCallNotification();
		sendDialerBroadcast("from_call", "reject");
		scheduleFinish();
	}

	@Override
	protected void onResume()
    {
		super.onResume();
		ActivityTracker.markResumed();
		// The first resume only starts the permission chain, which ends in initializeCallScreen
		// and its own connectBluetoothProfile call. Later resumes retry a headset connection that
		// bluetoothRequested asked for.
		if (firstResume) {
			firstResume = false;
			requestPermissions();
			return;
		}
		connectBluetoothProfile();
    }

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {}

	@Override
	protected void onPause()
	{	
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{	
		// One try covers every teardown step. The first exception skips all the steps after it,
		// for example unregistering a receiver that initializeCallScreen never registered, which
		// throws IllegalArgumentException. super.onDestroy still runs.
		try
		{
			if (hideTimer != null) {
				hideTimer.cancel();
			}
			this.getContentResolver().unregisterContentObserver(volumeObserver);

			// Broadcast locally, so a page listening for CALL_PROGRESSING_PAGE_FINISH_INTENT can
			// close together with this screen.
			Intent intent = new Intent("CALL_PROGRESSING_PAGE_FINISH_INTENT");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			
			unregisterReceiver(headsetReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(callSwitchReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(ffmpegReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(resizeReceiver);
			
			// Gives the volume keys back the stream that was active before initializeCallScreen
			// changed it.
			this.setVolumeControlStream(savedVolumeStream);
			
			// Any toggle still checked is turned off on the service side, so no speaker, mute or
			// Bluetooth state outlives the screen.
			if (speakerToggle.isChecked()) {
				sendDialerBroadcast("from_call", "stop_speaker");
			}
			if (muteToggle.isChecked()) {
				sendDialerBroadcast("from_call", "stop_mute");
			}
			if (bluetoothToggle.isChecked()) {
				sendDialerBroadcast("from_call", "stop_bluetooth");
			}
			
			sensorManager.unregisterListener(CallFrameGUIActivity.this);
			
			// The locks are released only when held, because releasing an unheld wake lock throws.
			if ((wakeLock != null) && wakeLock.isHeld())
			{
				wakeLock.release();
			}
			if ((wifiLock != null) && wifiLock.isHeld())
			{
				wifiLock.release();
			}
			
			// Pairs with the pause sent in initializeCallScreen. The stored flag means this screen
			// paused music, so a play key is sent and the flag cleared.
			if (prefs.getBoolean("music_pause_request_flag", false))
			{
				Log.d("Mirel", "Sending Pause Music Request");
				sendMediaButtonKey(getApplicationContext(), KeyEvent.KEYCODE_MEDIA_PLAY);
				setMusicPauseFlag(prefs, false);
			}
			
			unregisterReceiver(bluetoothReceiver);
			
			// While A2DP is still on, the mode goes back to normal whatever audioRouteStatus says.
			if (audioManager.isBluetoothA2dpOn()) {
				Log.d("BluetoothTest", "CallFrameGUIActivity On Destroy: Audio Mode set to: MODE_NORMAL");
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
			
			callInfoViews.clear();
			
			// audioRouteStatus holds the route picked in initializeCallScreen: 1 for A2DP, 2 for
			// SCO started by this screen. Every branch leaves it at 0.
			if (audioRouteStatus == 1)
			{
				Log.d("BluetoothTest", "CallFrameGUIActivity:Ondestroy(): : LAST STATUS: A2DP: AUDIO set mode: MODE_NORMAL");
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioRouteStatus = 0;
			}
			else if (audioRouteStatus == 2)
			{
				// Clearing DialerService.bluetoothScoStarted lets the next outgoing call start SCO
				// again, since initializeCallScreen checks it.
				if (audioManager.isBluetoothScoOn()) {
					audioManager.setBluetoothScoOn(false);
					audioManager.stopBluetoothSco();
					DialerService.bluetoothScoStarted = false;
					audioManager.setMode(AudioManager.MODE_NORMAL);
					audioRouteStatus = 0;
					Log.e("BluetoothTest", "CallFrameGUIActivity Stopping BlueToothSCO:Ondestroy(): : LAST STATUS: SCO : AUDIO set mode: MODE_NORMAL");
				} else {
					audioManager.setMode(AudioManager.MODE_NORMAL);
					audioRouteStatus = 0;
				}
			}
			else
			{
				audioRouteStatus = 0;
				Log.d("BluetoothTest", "CallFrameGUIActivity:Ondestroy(): : LAST STATUS: None");
			}
			
			callConnected = false;
			
			NotificationHelper.getInstance(this).cancelCallNotificationAgain();
			NotificationHelper.getInstance(this).cancelCallNotification();
		}
		catch (Exception e)
		{
			Log.d("CallFrameGUIActivity", "Exception : " + e);
		}
		super.onDestroy();
	}
	
	/**
	 * Registered on Settings.System with descendants, so any system setting change, volume or not,
	 * re-checks whether the voice-call stream is at its maximum.
	 */
	public final class VolumeObserver extends ContentObserver
	{
		public VolumeObserver(Handler handler)
		{
			super(handler);
		}

		@Override
		public final boolean deliverSelfNotifications()
		{
			return false;
		}

		@Override
		public final void onChange(boolean selfChange)
		{
			if (volumeManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) == volumeManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)) {
				volumeAtMax = true;
				return;
			}
			volumeAtMax = false;
		}
	}
	
	@Override
	public void onSensorChanged(SensorEvent event)
    {
    	// Only the proximity sensor registered in initializeCallScreen feeds this method.
    	// values[0] is the distance, and 0 means the sensor is covered.
    	Window mywindow = this.getWindow();
        WindowManager.LayoutParams lp =  this.getWindow().getAttributes();

        // first child of the content container
        ViewGroup container = (ViewGroup) mywindow.getDecorView().findViewById(android.R.id.content);
        // The layout's root view inside android.R.id.content. Hiding it blanks the screen without
        // leaving the activity.
        View mView = (View) container.getChildAt(0);

        // Any reading above 0 counts as uncovered: the content view comes back and the fullscreen
        // flag is dropped.
        if (event.values[0] > 0)
        {
        	lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mView.setVisibility(View.VISIBLE);
        }
        else
        {
            // hide the content while the proximity sensor is covered
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            mView.setVisibility(View.INVISIBLE);
        }

        // Changed window flags only take effect once the attributes are written back.
        mywindow.setAttributes(lp);
    }
	
	/**
	 * With the adapter off, it asks the user to enable Bluetooth under request code 100 and stops,
	 * and onActivityResult calls back here on success. From API 11, the headset profile proxy is
	 * requested and BluetoothHeadsetListener takes over. Older versions start Bluetooth audio
	 * directly. Turning off always broadcasts stop_bluetooth.
	 */
	final void setBluetoothState(boolean newState) {
		if (newState)
        {
        	if (!bluetoothAdapter.isEnabled()) {
        		startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 100);
				return;
        	} else {
        		if (Build.VERSION.SDK_INT >= 11) {
		        	bluetoothProfileListener = new BluetoothHeadsetListener(this);
		        	bluetoothAdapter.getProfileProxy(this, bluetoothProfileListener, BluetoothProfile.HEADSET);
	        	} else {
	        		Toast.makeText(this, getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
	        		sendDialerBroadcast("from_call", "start_bluetooth");
	        	}
        	}
        }
        else
        {
        	Toast.makeText(this, getString(R.string.bluetooth_off), Toast.LENGTH_SHORT).show();
        	sendDialerBroadcast("from_call", "stop_bluetooth");
        }
	}

	/**
	 * Zero, or two or more, connected headsets: Bluetooth audio is not started. Unticking the
	 * toggle makes its listener send stop_bluetooth; the user picks a headset in the settings.
	 */
	final void handleMultipleHeadsets() {
		bluetoothToggle.setChecked(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 is the enable dialog from setBluetoothState. A refusal unticks the
		// toggle.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				setBluetoothState(true);
			} else {
				bluetoothToggle.setChecked(false);
			}
		}else if(requestCode == 512) {
			if (resultCode == RESULT_OK) {
				// The sticker activity returns a drawable id, and its resource entry name goes
				// between double braces. The default entry call_reject_sticker_1, for example,
				// gives sticker_file{{call_reject_sticker_1}}.
				int resourceId = data.getIntExtra(
						"KEY_REJECTION_STICKER_ID",
						R.drawable.call_reject_sticker_1);
				String msg = "sticker_file"
						+ "{{"
						+ getResources().getResourceEntryName(resourceId)
						+ "}}";

				// Sent as an outgoingmessage addressed to number, and only then is the call
				// rejected.
				sendDialerArrayBroadcast("outgoingmessage", msg);
				rejectCall();
			}
		}
	}
	
	void sendDialerBroadcast(String option, String value)
	{
		// Every command shares this action and differs only by the extra's key (from_call,
		// send_dtmf, acceptcall, ...) and its string value.
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(option, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	private void sendDialerArrayBroadcast(String option, String message)
	{
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		
		// The array is always {number, message, "0", "0"}. number comes from the intent in
		// initializeCallScreen and is null before that runs.
		String data[] = {number, message, "0", "0"};
		intent.putExtra(option, data);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	private static void setMusicPauseFlag(SharedPreferences prefs, boolean value)
	{
		// commit writes synchronously, so the flag is stored even if the process dies before
		// onDestroy reads it.
		prefs.edit().putBoolean("music_pause_request_flag", value).commit();
	}
	
	private static void sendMediaButtonKey(Context context, int keyCode)
	{
		// A full press is a down event followed by an up event, each in its own system-wide
		// ACTION_MEDIA_BUTTON broadcast.
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		Intent intnt = new Intent(Intent.ACTION_MEDIA_BUTTON);
		intnt.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
		context.sendBroadcast(intnt);
		
		keyEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
		intnt = new Intent(Intent.ACTION_MEDIA_BUTTON);
		intnt.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
		context.sendBroadcast(intnt);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.d("Mirel", "OnkeydownCalled " + keyCode);
		// The key's phone-pad character, or 0 when it has none.
		char ch = KeyCharacterMap.load(event.getDeviceId()).getNumber(keyCode);
		
		// Dialpad keys and delete are swallowed without sending DTMF, so hardware keys never reach
		// the keypad or default handling.
		if((ch >= '0' && ch <= '9') || ch == '#' || ch == '*' || keyCode  == KeyEvent.KEYCODE_DEL)
			return true;
		else if(keyCode == KeyEvent.KEYCODE_CALL)
		{
			acceptCall();
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)
		{
			// Headset play/pause hangs up a connected call. It answers an incoming call that is
			// not yet connected and cancels an outgoing one.
			if (callConnected)
			{
				rejectCall();
			}
			else if (isIncoming)
			{
				acceptCall();
			}
			else
			{
				rejectCall();
			}
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_ENDCALL)
		{
			rejectCall();
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			// Before answering, a volume key only silences the ringer. The command goes as an
			// array, so number travels with it.
			if (isIncoming && !answered)
			{
				sendDialerArrayBroadcast("stop_ringing", "1");				
				return true;
			}
			else
			{				
				// Example with initialVolume 3 and maximum 5. The first press sees 3, so
				// volumeAtMax turns false and the key falls through to the system, which raises
				// the volume to 4. The second press sees 4, sets volumeAtMax and raises it to 5.
				// The third press sees the maximum and moves the gain bar up one instead.
				int vol = volumeManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
				volumeKeyCount += 1;

				// From the second press on, a volume still at its starting value and below maximum
				// means the system is not changing it. The gain bar then takes over for good.
				if (volumeKeyCount >= 2 && vol == initialVolume && vol != volumeManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)) {
					volumeOverride = true;
				}
				if (volumeOverride) {
					volumeControlBar.incrementProgressBy(1);
					volumeAtMax = true;
					return true;
				}
				
				// At maximum, the gain bar goes up; incrementProgressBy keeps it within 0 to 5.
				if(vol == volumeManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL))
				{
					volumeControlBar.incrementProgressBy(1);
					return true;
				}
				else if(vol >= volumeManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) - 1)
				{
					volumeAtMax = true;
				}
				else
				{
					volumeAtMax = false;
				}
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			if (isIncoming && !answered)
			{
				sendDialerArrayBroadcast("stop_ringing", "1");				
				return true;
			}
			else
			{
				// Volume down drains the gain bar first. With the bar at 2 and volume 5, two
				// presses bring the bar to 0, and only the third reaches the system volume.
				if (volumeOverride)
				{
					volumeAtMax = true;
					volumeControlBar.incrementProgressBy(-1);
					return true;
				}
				
				if(volumeControlBar.getProgress() > 0)
				{
					volumeAtMax = true;
					volumeControlBar.incrementProgressBy(-1);
					return true;
				}
				else if(volumeControlBar.getProgress() <= 1)
				{
					volumeAtMax = false;
				}
				else
				{
					volumeAtMax = true;
				}
			}
		}
		// Unhandled keys, and volume presses that fall through, go on to default handling.
		return false;
	}
	
	final void showOutgoingLayout() {
		// The volume keys now control the call stream, not the ring stream set for incoming calls.
		this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		
		findViewById(R.id.accept_decline_button_space).setVisibility(View.INVISIBLE);
		findViewById(R.id.endcall_button_space).setVisibility(View.VISIBLE);
		
		buttonContainer1.setVisibility(View.VISIBLE);
		buttonContainer2.setVisibility(View.VISIBLE);
	}
	
	LinearLayout callInfoContainer;
	LinearLayout buttonContainer1;
	LinearLayout buttonContainer2;
	LinearLayout muteButtonBack;
	LinearLayout bluetoothButtonBack;
	LinearLayout speakerButtonBack;
	LinearLayout soundButtonBack;
	LinearLayout dialpadButtonBack;
	RelativeLayout endCallButtonSpace;
	RelativeLayout acceptDeclineButtonSpace;
	RelativeLayout rootLayout;
	public SurfaceView cameraPreview;
	SurfaceHolder.Callback videoPlayerCallback;
	SurfaceHolder.Callback cameraPreviewCallback;
	LinearLayout qualityBar;
	SensorManager sensorManager;
	Sensor proximitySensor;
	
	/**
	 * The volume stream that was active before initializeCallScreen, restored in onDestroy.
	 */
	int savedVolumeStream;
	int unusedCounterA;
	int unusedCounterB;
	
	CameraController previewController;
	ImageView cameraSwitchButton;
	
	/**
	 * These are static, so all instances share them and other classes can read them.
	 * updateScreenSize and layoutPreview overwrite them before the video is laid out.
	 */
	public static int orientationMode = 1;
	public static double screenWidth = 1;
	public static double screenHeight = 1;
	public static double previewWidth = 240;
	public static double previewHeight = 320;

	WifiManager.WifiLock wifiLock;
	PowerManager.WakeLock wakeLock;
	SharedPreferences prefs;
	
	boolean isVideoCall;
	
	AudioManager audioManager;
	/**
	 * Call-stream volume at setup. onKeyDown compares against it to spot a volume the system is
	 * not changing.
	 */
	int initialVolume;
	
	public static volatile boolean speakerOn;
	
	Button callTransferButton;
	Button callAddButton;
	Button callSwitchButton;
	Button callMergeButton;
	
	LinearLayout callTransferContainer;
	LinearLayout callMergeContainer;
	
	TextView linkQualityView;
	ImageView linkQualityImage;
	TextView locationView;
	TextView designationView;
	TextView officeNameView;
		
	ViewGroup soundControlPanel;
	ImageView soundControlIcon;
	TextView enteredNumberView;
	String number;
	String callId;
	
	ToggleButton muteToggle;
	ToggleButton bluetoothToggle;
	ToggleButton speakerToggle;
	ToggleButton soundToggle;
	ToggleButton recordToggle;
	ToggleButton videoToggle;
	ToggleButton pauseToggle;
	
	SeekBar volumeControlBar;	
	SeekBar inControlBar;
	SeekBar outControlBar;
	
	GestureDetectorCompat gestureDetector;
	CallFrameTouchListener previewTouchListener;
	RelativeLayout volumeContainer;
	AudioManager volumeManager;
	VolumeObserver volumeObserver;
	ToneHelper dtmfSender;
	
	
	/**
	 * Gets every touch of a video call through dispatchTouchEvent. A press shows the controls
	 * again or restarts their hide timer. Setting the preview's own layout params back first
	 * requests a new layout pass.
	 */
	private final class GestureHandler extends GestureDetector.SimpleOnGestureListener
	{		
		@Override
		public final boolean onDown(MotionEvent e) {
			Log.w("VideoCallFrameActivity", "onDown");
			
			ViewGroup.LayoutParams params = CallFrameGUIActivity.this.cameraPreview.getLayoutParams();
			CallFrameGUIActivity.this.cameraPreview.setLayoutParams(params);
			
			toggleControls();
			return true;
		}
		
		@Override
		public final boolean onDoubleTap(MotionEvent e) {
			CallFrameGUIActivity.this.fullScreen = true;
			Log.e("Corvan", "FullScreen is now " + CallFrameGUIActivity.this.fullScreen);
			return true;
		}
	}
	
	/**
	 * headsetReceiver and bluetoothReceiver listen to system broadcasts, and the other four use
	 * LocalBroadcastManager. All six are registered in initializeCallScreen and unregistered in
	 * onDestroy.
	 */
	BroadcastReceiver headsetReceiver = new HeadsetPlugReceiver(this);
	
	BroadcastReceiver dialerReceiver = new CallStatusReceiver(this);

	final BroadcastReceiver bluetoothReceiver = new BluetoothAudioReceiver(this);
	
	BroadcastReceiver callSwitchReceiver = new CallEndedReceiver(this);
	
	BroadcastReceiver ffmpegReceiver = new VideoCodecReceiver(this);

	BroadcastReceiver resizeReceiver = new VideoSizeChangeReceiver(this);

	/**
	 * Lets only the first onResume start the permission chain.
	 */
	private boolean firstResume = true;
	int sensorCount = 0;
	
	boolean fullScreen = true;
	private boolean previewInitialized = false;
	
	/**
	 * Runs last in every video switch. Whatever the switch did to callPersonImage, it ends hidden
	 * whenever either video surface is visible.
	 */
	final void updatePreviewVisibility()
	{
		if ((cameraPreview.getVisibility() == View.VISIBLE) || videoPlayerView.getVisibility() == View.VISIBLE) {
	    	callPersonImage.setVisibility(View.INVISIBLE);
	    } else {
	    	callPersonImage.setVisibility(View.VISIBLE);
	    }
	}

	/**
	 * Local-camera start. previewInitialized is shared with initializePlayer and
	 * switchVideoAudio, so only the first of them builds the surfaces. The preview is drawn above
	 * the remote player. updatePreviewVisibility at the end decides the contact image's final
	 * state.
	 */
	public final void initializePreview() {
	    Log.w("CallFrameGUIActivity", "initializePreview()");
	    videoToggle.setChecked(true);
	    
	    if (!previewInitialized) {
		    initVideoViews();

		    previewInitialized = true;
		    
		    if (!hasNoContactImage) {
		    	callPersonImage.setVisibility(View.VISIBLE);
		    }
		    
		    cameraPreview.setVisibility(View.VISIBLE);
		    cameraSwitchButton.setVisibility(View.VISIBLE);
		    
		    videoPlayerView.setVisibility(View.GONE);
			videoPlayerContainer.setVisibility(View.GONE);
		    setSpeakerState(true);
		    cameraPreview.setZOrderMediaOverlay(true);
		    videoPlayerView.setZOrderMediaOverlay(false);
		    
		    initAnimations();
	    }
	    
	    updatePreviewVisibility();
	}

	/**
	 * Counterpart of initializePreview that shows only the remote player, keeps the camera preview
	 * hidden and turns the speaker off. Once previewInitialized is set, it only refreshes the
	 * contact image.
	 */
	public final void initializePlayer() {
	    Log.w("CallFrameGUIActivity", "initializePlayer()");
	    
	    if (!previewInitialized) {
	    	initVideoViews();

		    previewInitialized = true;
		    
		    cameraPreview.setVisibility(View.GONE);
		    cameraSwitchButton.setVisibility(View.GONE);
		    
		    videoPlayerView.setVisibility(View.VISIBLE);
			videoPlayerContainer.setVisibility(View.VISIBLE);	
			setSpeakerState(false);
			cameraPreview.setZOrderMediaOverlay(true);
			videoPlayerView.setZOrderMediaOverlay(false);
			
			initAnimations();
	    }
	    
	    updatePreviewVisibility();
	  }
	
	/**
	 * Showing the remote video restarts the hide countdown and turns the speaker on. Hiding it
	 * brings back the controls and the contact picture, when one exists, and turns the speaker
	 * off.
	 */
	final public void switchVideoPlayerStatus(boolean visible)
	{
		Log.w("CallFrameGUIActivity", "switchVideoPlayerStatus(): " + visible);
		
		if (visible)
		{			
			videoPlayerContainer.setVisibility(View.VISIBLE);
			videoPlayerView.setVisibility(View.VISIBLE);
			
			initAnimations();
			setSpeakerState(true);
			videoPlayerView.setZOrderMediaOverlay(false);
		}
		else
		{
			if (!hasNoContactImage) {
				callPersonImage.setVisibility(View.VISIBLE);
			}
			videoPlayerContainer.setVisibility(View.GONE);
			videoPlayerView.setVisibility(View.GONE);
			
			callFrameContainer.setVisibility(View.VISIBLE);
			setSpeakerState(false);
		}
		
		updatePreviewVisibility();
	}
	
	/**
	 * Does the same for the local preview and its camera-switch button, and keeps the video toggle
	 * in step with visible.
	 */
	final public void switchVideoPreviewStatus(boolean visible)
	{
		Log.w("CallFrameGUIActivity", "switchVideoPreviewStatus(): " + visible);
		
		videoToggle.setChecked(visible);
		
		if (visible)
		{		
			cameraPreview.setVisibility(View.VISIBLE);
			cameraSwitchButton.setVisibility(View.VISIBLE);
			
			initAnimations();
			setSpeakerState(true);
			cameraPreview.setZOrderMediaOverlay(true);
		}
		else
		{
			cameraPreview.setVisibility(View.GONE);
			cameraSwitchButton.setVisibility(View.GONE);
			
			callFrameContainer.setVisibility(View.VISIBLE);
			
			setSpeakerState(false);
		}
		
		updatePreviewVisibility();
	}
	
	/**
	 * The first visible call builds the surfaces through initVideoViews. Each later visible call
	 * creates and starts a fresh encoder for previewController. Hiding stops and releases the
	 * current encoder, which keeps its field until replaced.
	 */
	final public void switchVideoAudio(boolean visible)
	{
		Log.w("CallFrameGUIActivity", "switchVideoAudio(): " + visible);
		
		if (visible)
		{
			videoPlayerContainer.setVisibility(View.VISIBLE);		
		}
		else
		{
			videoPlayerContainer.setVisibility(View.GONE);
		}
		
		videoToggle.setChecked(visible);
		
		if (!previewInitialized && visible) {
			initVideoViews();

		    previewInitialized = true;
			
			cameraPreview.setVisibility(View.VISIBLE);
			videoPlayerView.setVisibility(View.VISIBLE);
			
			cameraSwitchButton.setVisibility(View.VISIBLE);
			
			initAnimations();
			setSpeakerState(true);
			
			cameraPreview.setZOrderMediaOverlay(true);
			videoPlayerView.setZOrderMediaOverlay(false);
		} else {
			if (visible)
			{
				cameraPreview.setVisibility(View.VISIBLE);
				videoPlayerView.setVisibility(View.VISIBLE);
				
				// createEncoder has already started streaming. It returns null for codec 263, or
				// after a failure that also finishes the activity.
				encoder = createEncoder();
				previewController.setEncoder(encoder);
				
				cameraSwitchButton.setVisibility(View.VISIBLE);
				
				initAnimations();
				setSpeakerState(true);
				
				cameraPreview.setZOrderMediaOverlay(true);
				videoPlayerView.setZOrderMediaOverlay(false);
			}
			else
			{
				if (!hasNoContactImage) {
					callPersonImage.setVisibility(View.VISIBLE);
				}
				
				cameraPreview.setVisibility(View.GONE);
				videoPlayerView.setVisibility(View.GONE);
				
				if (encoder != null) {
					try {
						encoder.stopStreaming();
						encoder.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				cameraSwitchButton.setVisibility(View.GONE);
				
				callFrameContainer.setVisibility(View.VISIBLE);
				
				setSpeakerState(false);
			}
		}
		
		updatePreviewVisibility();
	}
	
	/**
	 * Picks the video size from the stored H.264 library. FFmpeg gets 320x240; anything else gets
	 * 640x480 and the bitrate label at index video_bitrate (default 2). It then measures the
	 * screen, lays out both surfaces and attaches the encoding callback to the camera preview and
	 * the decoding callback to the player.
	 */
	private void initVideoViews() {
		
		VideoCrashNotifier.lastCrashTime = System.currentTimeMillis();
		
		String selectedLibraryName = prefs.getString("video_selected_codec_for_next_run_for_h264",
				"video_codec_library_undefined");

		if (selectedLibraryName.equals("video_codec_library_ffmpeg")) {
			videoWidth = 320;
			videoHeight = 240;
		} else {
			videoBitrate = QualityConstants.qualityLabels[prefs.getInt("video_bitrate", 2)];
			
			if (!videoBitrate.equalsIgnoreCase(QualityConstants.qualityLabels[0])) {
				videoBitrate.equalsIgnoreCase(QualityConstants.qualityLabels[1]);
			}
			videoWidth = 640;
			videoHeight = 480;
		}

		updateScreenSize();

		// Loaded with the Configuration orientation, which layoutPreview then compares with
		// ORIENTATION_PORTRAIT.
		VideoCrashNotifier.defaultCameraId = getResources().getConfiguration().orientation;

		density = getResources().getDisplayMetrics().density;
		layoutPreview();

		cameraPreviewCallback = new EncodingSurfaceCallback(this);
		videoPlayerCallback = new DecodingSurfaceCallback(this);
		cameraPreview.getHolder().addCallback(cameraPreviewCallback);
		videoPlayerView.getHolder().addCallback(videoPlayerCallback);		
	}
	
	/**
	 * Stores the display rotation in VideoCrashNotifier.frameCounter and the screen size in the
	 * static fields. API 13 and up use getSize; older versions use the width and height getters.
	 */
	public final void updateScreenSize() {
		WindowManager windowManager = getWindowManager();
		VideoCrashNotifier.frameCounter = windowManager.getDefaultDisplay().getRotation();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			windowManager.getDefaultDisplay().getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			Display display = windowManager.getDefaultDisplay();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
	}
	
	/**
	 * Sizes the remote player to the video's aspect ratio. With 640x480 (ratio 1.333), a portrait
	 * screen 1080 wide gives 1080x1440, with the longer side vertical. Landscape fits the height
	 * instead, so 1080 high gives 810 wide.
	 */
	void layoutPreview() {

		updateScreenSize();

		ViewGroup.LayoutParams params = videoPlayerView
				.getLayoutParams();
		double aspectRatio = (double) videoWidth / videoHeight;
		if (VideoCrashNotifier.defaultCameraId == Configuration.ORIENTATION_PORTRAIT) {

			previewWidth = screenWidth;
			previewHeight = previewWidth * aspectRatio;

		} else {
			previewHeight = screenHeight;
			previewWidth = previewHeight / aspectRatio;

		}
		params.width = (int) previewWidth;
		params.height = (int) previewHeight;
		videoPlayerView.setLayoutParams(params);

		try {
			ViewGroup.LayoutParams params2 = cameraPreview.getLayoutParams();
			VideoCrashNotifier.defaultCameraId = getResources().getConfiguration().orientation;
			if (VideoCrashNotifier.defaultCameraId == Configuration.ORIENTATION_LANDSCAPE) {
				// The thumbnail is 100x75 dp, rounded to pixels. At density 3 that is 300x225 in
				// landscape and 225x300 in portrait.
				params2.width = (int) ((100 * density) + 0.5f);
				params2.height = (int) ((75 * density) + 0.5f);
				cameraPreview.setPadding(0, 0, 0, 0);
			} else {
				params2.width = (int) ((75 * density) + 0.5f);
				params2.height = (int) ((100 * density) + 0.5f);
				cameraPreview.setPadding(0, 0, 0, 0);
			}

			cameraPreview.setLayoutParams(params2);

			int dx = params2.width;

			try {
				// Pinned 10 dp from the right edge at half the screen height. On a 1080x1920
				// portrait screen at density 3, X is 1080 - 225 - 30 = 825 and Y is 960.
				cameraPreview.setX((int) ((screenWidth - dx) - (10 * density)));
				cameraPreview.setY((int) (screenHeight / 2));
				cameraPreview.invalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Grows the thumbnail to 160x120 dp (120x160 in portrait). It then pulls it back inside its
	 * parent if it crosses the right or bottom edge. Example: parent 1080 wide, density 3,
	 * portrait width 360, preview at X 825. Since 825 + 360 exceeds 1080, X becomes 720.
	 */
	final public void setMediumPreviewSize() {
		View iView = (View) cameraPreview.getParent();
		ViewGroup.LayoutParams params = cameraPreview.getLayoutParams();

		VideoCrashNotifier.defaultCameraId = getResources().getConfiguration().orientation;

		if (VideoCrashNotifier.defaultCameraId == Configuration.ORIENTATION_LANDSCAPE) {
			params.width = (int) ((160 * density) + 0.5f);
			params.height = (int) ((120 * density) + 0.5f);
		} else {
			params.width = (int) ((120 * density) + 0.5f);
			params.height = (int) ((160 * density) + 0.5f);
		}

		cameraPreview.setLayoutParams(params);

		try {
			float wPref = iView.getWidth();
			float hPref = iView.getHeight();

			float omgx = cameraPreview.getX();
			float omgy = cameraPreview.getY();

			if ((omgx + params.width) >= wPref) {
				cameraPreview.setX(wPref - params.width);
			}

			if ((omgy + params.height) >= hPref) {
				cameraPreview.setY(hPref - params.height);
			}

			cameraPreview.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		viewSize = "MEDIUM";
	}

	/**
	 * Back to 100x75 dp. Unlike the medium size, the position stays where it was.
	 */
	public final void setSmallPreviewSize() {
		ViewGroup.LayoutParams params = cameraPreview.getLayoutParams();

		VideoCrashNotifier.defaultCameraId = getResources().getConfiguration().orientation;

		if (VideoCrashNotifier.defaultCameraId == Configuration.ORIENTATION_LANDSCAPE) {
			params.width = (int) ((100 * density) + 0.5f);
			params.height = (int) ((75 * density) + 0.5f);
		} else {
			params.width = (int) ((75 * density) + 0.5f);
			params.height = (int) ((100 * density) + 0.5f);
		}

		cameraPreview.setLayoutParams(params);

		viewSize = "SMALL";
	}

	// 264: H.264, 263: H.263, 2631998: H.263-1998
	private int codecType = 264;
	/**
	 * SMALL or MEDIUM, written by the two size setters.
	 */
	public String viewSize = "SMALL";
	String videoBitrate = QualityConstants.qualityLabels[2];
	int videoWidth;
	int videoHeight;
	VideoPlayer videoPlayer = null;
	private H264ParameterSets h264Params = null;
	Encoder encoder = null;
	CallSessionController videoController;
	RelativeLayout callFrameContainer = null;

	/**
	 * H.264 uses FFmpeg when the stored library names it and MediaCodec otherwise. 2631998 uses
	 * the H.263 encoder; for 263 nothing is built and null comes back. Timestamps are microseconds
	 * (nanoTime / 1000). On any exception the activity finishes and whatever was built, possibly
	 * null, is returned.
	 */
	protected final Encoder createEncoder() {
		Encoder encoder = null;
		try {
			if (codecType == 264)
			{
				String selectedCodecForH264 = prefs.getString("video_selected_codec_for_next_run_for_h264", "video_codec_library_undefined");
				Log.i("VideoCallActivity", "VIDEO_SELECTED_CODEC_LIBRARY_FOR_NEXT_RUN_FOR_H264 : " + selectedCodecForH264);
				if(selectedCodecForH264.equals("video_codec_library_ffmpeg"))
				{
					encoder = new FFmpegH264Encoder(videoWidth, videoHeight, CallFrameGUIActivity.this);
				}
				else
				{
					encoder = new MediaCodecH264Encoder(videoWidth, videoHeight, CallFrameGUIActivity.this);
				}
				
				// The encode size is passed height first.
				ColorFormatAndRotationHandler.setEncodeSize(videoHeight,videoWidth);

				encoder.setTimestamp(System.nanoTime() / 1000);
				encoder.startStreaming();
			} else if (codecType == 2631998) {
				encoder = new H263Encoder(videoWidth, videoHeight,CallFrameGUIActivity.this);

				ColorFormatAndRotationHandler.setEncodeSize(videoHeight, videoWidth);

				encoder.setTimestamp(System.nanoTime() / 1000);
				encoder.startStreaming();
			}

			VideoCrashNotifier.isCrashed = true;
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

		return encoder;
	}

	/**
	 * Synchronized on the activity, so calls run one at a time. Any earlier player is stopped and
	 * reset first, with failures ignored. ffmpeg then picks SurfaceRenderPlayer over
	 * PlainVideoPlayer, sized to the video and drawing on renderingSurface. A controller matching
	 * codecType is started.
	 */
	synchronized void startPlayer(RenderingSurface renderingSurface, boolean ffmpeg)  {
		Log.d("VideoCallActivity", "startPlaying() function called: ffmpeg: " + ffmpeg);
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
				Log.d("VideoCallActivity", "H.264");
				
				if (ffmpeg)
				{
					videoPlayer = new SurfaceRenderPlayer(264, this);
				}
				else
				{
					videoPlayer = new PlainVideoPlayer(264, this);
				}
				
				videoPlayer.setSize(videoWidth, videoHeight);
				
				videoPlayer.setRenderingSurface(renderingSurface);

				videoController = new H264SessionController(videoPlayer);
			} else {
				Log.d("VideoCallActivity", "H.263");
				if (ffmpeg)
				{
					videoPlayer = new SurfaceRenderPlayer(263, this);
				}
				else
				{
					videoPlayer = new PlainVideoPlayer(263, this);
				}
				
				videoPlayer.setSize(videoWidth, videoHeight);
				videoPlayer.setRenderingSurface(renderingSurface);
				
				if (codecType == 263) {
					videoController = new H263Handler(videoPlayer);
				} else if (codecType == 2631998) {
					videoController = new H263PlusHandler(videoPlayer);
				}
			}
			// Only NumberFormatException and SocketException are caught; other exceptions reach
			// the caller.
			videoController.start();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Rebuilds the slide animations and restarts the 5 s hide countdown from scratch. Every video
	 * switch calls it, so each switch brings a fresh countdown.
	 */
	private void initAnimations()
	{
		slideDownListener = new HideViewAnimationListener(this);
		slideUpListener = new ReshowAnimationListener(this);
		
		slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttons_slide_down);
		slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttons_slide_up);
		
		slideDownAnimation.setAnimationListener(slideDownListener);
		slideUpAnimation.setAnimationListener(slideUpListener);

		lastTouchTime = 0;
		
		if (hideTimer != null) {
			hideTimer.cancel();
		}
		// true runs the timer on a daemon thread.
		hideTimer = new Timer(true);
		hideTask = new FadeOutTimerTask(this);
		hideTimer.schedule(hideTask, 5000);
	}
	
	/**
	 * Cancels the given timer and task and stores new ones in the fields. The countdown is
	 * scheduled only while the video toggle is checked, so without video the controls stay shown.
	 */
	public final void resetHideTimer(Timer timerObj, TimerTask task)
	{
		if (timerObj != null)
		{
			timerObj.cancel();
		}
		
		if (task != null)
		{
			task.cancel();
		}
		
		timerObj = new Timer(true);
		task = new InactivityTimerTask(this);
		hideTimer = timerObj;
		hideTask = task;
		
		if (videoToggle.isChecked())
		{
			timerObj.schedule(task, 5000);
		}
	}
	
	/**
	 * A touch on hidden controls slides them back up; a touch on visible ones restarts the hide
	 * countdown. Controls that are GONE are left alone.
	 */
	final public void toggleControls()
	{
		lastTouchTime = System.currentTimeMillis();
		Log.w("SingleTap", "callFrameContainer visibility : " + callFrameContainer.getVisibility());
		
		if (callFrameContainer.getVisibility() == View.INVISIBLE)
		{	
			callFrameContainer.setVisibility(View.VISIBLE);	
			callFrameContainer.startAnimation(slideUpAnimation);
		}
		else if(callFrameContainer.getVisibility() == View.VISIBLE)
		{	
			resetHideTimer(hideTimer, hideTask);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// 1: video call
		if (SessionRegistry.getCallType(callId) == 1)
			gestureDetector.onTouchEvent(ev);
		
		// The event always continues to normal dispatch, so gestures never consume taps.
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Adds a row for a call id at most once, and does nothing when the session registry or the
	 * session is missing. The name comes from AppDataCache.displayNames keyed by the session's
	 * reasonPhrase text. If that is empty, DialerUtils.underscoreToAtSign of the same text is
	 * used.
	 */
	void addCallInfo(String activeCallId) {
		if (callInfoViews.containsKey(activeCallId)) {
			return;
		}
		
		SessionRegistry registry = SessionRegistry.getInstance();
		if (registry == null) {
			return;
		}
		
		Session sess = registry.findSession(activeCallId);
		if (sess == null) {
			return;
		}
		
		CallInfoHolder holder = new CallInfoHolder();
		holder.view = View.inflate(this, R.layout.call_info_layout, null);
		holder.nameView = (TextView) holder.view.findViewById(R.id.nametview);
		holder.statusView = (TextView) holder.view.findViewById(R.id.statustview);
		holder.locationView = (TextView) holder.view.findViewById(R.id.location);
		holder.number = activeCallId;
		holder.rawNumber = sess.reasonPhrase.toString();
		
		holder.displayName = AppDataCache.displayNames.get(holder.rawNumber);
		if (TextUtils.isEmpty(holder.displayName)) {
			holder.displayName = DialerUtils.underscoreToAtSign(sess.reasonPhrase.toString());
		}
		holder.nameView.setText(holder.displayName);
		
		// An incoming row says audio or video from SipProvider; every outgoing row says
		// "Calling..".
		if (isIncoming) {
			if (SipProvider.isVideoCall(activeCallId)) {
				holder.statusView.setText("Incoming Video Call");
			} else {
				holder.statusView.setText("Incoming audio call");
			}
		} else {
			holder.statusView.setText("Calling..");
		}
		
		callInfoContainer.addView(holder.view);
		callInfoViews.put(activeCallId, holder);
		
		updateCallButtons();
	}
	
	/**
	 * With two or more rows, switch and merge are enabled, add and transfer disabled, and the
	 * single-caller details hidden. With one row or none, switch and merge are disabled, add
	 * enabled and the details shown. Transfer is enabled only for an incoming call; otherwise it
	 * keeps its current state.
	 */
	final void updateCallButtons() {
		if (callInfoViews.size() > 1) {
			callMergeContainer.setVisibility(View.VISIBLE);
			
			callTransferContainer.setEnabled(false);
			callSwitchButton.setEnabled(true);
			callMergeButton.setEnabled(true);
			
			callAddButton.setEnabled(false);
			callTransferButton.setEnabled(false);
			
			locationView.setVisibility(View.GONE);
			designationView.setVisibility(View.GONE);
			officeNameView.setVisibility(View.GONE);
		} else {
			callMergeContainer.setEnabled(false);
			callSwitchButton.setEnabled(false);
			callMergeButton.setEnabled(false);
			
			callAddButton.setEnabled(true);
			if (isIncoming) {
				callTransferButton.setEnabled(true);
			}
			
			locationView.setVisibility(View.VISIBLE);
			designationView.setVisibility(View.VISIBLE);
			officeNameView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Asks for recording permission first. On grant it asks for the call-screen permissions, whose
	 * grant runs initializeCallScreen, and starts media recording. A refusal at either step
	 * rejects the call and closes the screen.
	 */
	final void requestPermissions() {
		PermissionActivityHelper.recordingPermissions.with(this).request(this, new AppPermissionListener() {
			@Override
			public void onPermissionGranted() {
				requestCallScreenPermissions();
				CallFrameGUIActivity.this.startMediaRecording();
			}

			@Override
			public void onPermissionRejected() {
				rejectWithoutPermission();
			}
		});
	}

	public final void startMediaRecording(){
		sendDialerArrayBroadcast("initializeMediaRecording","");
	}
	
	/**
	 * Consumes bluetoothRequested. A pending request either opens the headset profile proxy
	 * through RequestedHeadsetListener or, with the adapter off, unticks the toggle.
	 * bluetoothAdapter is only read while the flag is set.
	 */
	final void connectBluetoothProfile() {
		if (bluetoothRequested && Build.VERSION.SDK_INT >= 11 && bluetoothAdapter.isEnabled()) {
        	bluetoothProfileListener = new RequestedHeadsetListener(this);
        	bluetoothAdapter.getProfileProxy(CallFrameGUIActivity.this, bluetoothProfileListener, BluetoothProfile.HEADSET);
        } else if (bluetoothRequested && !bluetoothAdapter.isEnabled()) {
        	bluetoothToggle.setChecked(false);
        }
		
		bluetoothRequested = false;
	}
	
	void sendMuteState(boolean muted) {
		if (muted) {
			sendDialerBroadcast("from_call", "start_mute");
			return;
		}
		sendDialerBroadcast("from_call", "stop_mute");
	}
	
	void sendPauseState(boolean paused) {
		if (paused) {
			sendDialerBroadcast("from_call", "start_pause");
			return;
		}
		sendDialerBroadcast("from_call", "stop_pause");
	}
	
	/**
	 * Inverted against the other senders: true means sound off and sends stop_sound.
	 */
	void sendSoundState(boolean soundOff) {
		if (soundOff) {
			sendDialerBroadcast("from_call", "stop_sound");
			return;
		}
		sendDialerBroadcast("from_call", "start_sound");
	}
	
	/**
	 * Unlike the string commands, this one carries an int videostatus and the call id under
	 * callID.
	 */
	void sendCallSwitchUpdate(String update, int videoStatus, String switchedCallId) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("callswitchupdate", update);
		intent.putExtra("videostatus", videoStatus);
		intent.putExtra("callID", switchedCallId);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	void sendAudioVideoSwitch(String switchValue, String switchedCallId) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("audiovideoswitch", switchValue);
		intent.putExtra("callID", switchedCallId);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/**
	 * Recording commands use the action name itself as the key, with an empty value.
	 */
	void sendRecordingAction(boolean start) {
		if (start) {
			sendDialerBroadcast("CALL_RECORDING_IMMEDIATE_START_ACTION", "");
			return;
		}
		sendDialerBroadcast("CALL_RECORDING_IMMEDIATE_STOP_ACTION", "");
	}
	
	/**
	 * Gain label ids are built at runtime (in_control_N, out_control_N) and resolved with
	 * getIdentifier. The last one stored is turned back to white.
	 */
	void resetGainLabel(SeekBar bar) {
		String labelId;
		if (bar.getId() == R.id.in_control) {
			labelId = inControlId;
		} else {
			labelId = outControlId;
		}
		if (labelId != null) {
			((TextView) findViewById(getResources().getIdentifier(labelId, "id", getPackageName())))
					.setTextColor(Color.WHITE);
		}
	}
	
	/**
	 * Level 3 on the in bar, for example, resolves in_control_3, colours it green and remembers it
	 * for the next reset. level must match a label that exists in the layout.
	 */
	void highlightGainLabel(SeekBar bar, int level) {
		String labelId;
		if (bar.getId() == R.id.in_control) {
			labelId = "in_control_" + level;
			inControlId = labelId;
		} else {
			labelId = "out_control_" + level;
			outControlId = labelId;
		}
		((TextView) findViewById(getResources().getIdentifier(labelId, "id", getPackageName())))
				.setTextColor(Color.GREEN);
	}
	
	void sendCallSwitch() {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("callswitch", "");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	void sendCallMerge() {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("callmerge", "");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/**
	 * Replaces every row with one merged row. numbers needs at least one entry, since the last
	 * three characters are cut off. For {"101", "102"} with no contact names, rawNumber becomes
	 * "101,102," and the name "101 & 102 & " is trimmed to "101 & 102".
	 */
	void showMergedCallInfo(String mergedCallId, String[] numbers) {
		callInfoContainer.removeAllViews();
		callInfoViews.clear();
		
		CallInfoHolder holder = new CallInfoHolder();
		holder.view = View.inflate(this, R.layout.call_info_layout, null);
		holder.nameView = (TextView) holder.view.findViewById(R.id.nametview);
		holder.statusView = (TextView) holder.view.findViewById(R.id.statustview);
		holder.locationView = (TextView) holder.view.findViewById(R.id.location);
		holder.number = mergedCallId;
		holder.displayName = "";
		holder.rawNumber = "";
		for (String participant : numbers) {
			holder.rawNumber = holder.rawNumber + participant + ",";
			String name = ContactHelper.getContactName(this, participant);
			if (!TextUtils.isEmpty(name)) {
				participant = name;
			}
			holder.displayName = holder.displayName + participant + " & ";
		}
		holder.displayName = holder.displayName.substring(0, holder.displayName.length() - 3);
		holder.nameView.setText(holder.displayName);
		
		callInfoContainer.addView(holder.view);
		callInfoViews.put(mergedCallId, holder);
		updateCallButtons();
	}
	
	void showCallNotification(String message) {
		NotificationHelper.getInstance(this).showOngoingCallNotification(message, "", 101);
	}
	
	/**
	 * cameraReleased lets this run only once. The preview callback, preview and display are
	 * cleared before the camera is locked and released.
	 */
	void releaseInitialCamera() {
		if (!cameraReleased && camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			try {
				camera.setPreviewDisplay(null);
			} catch (IOException e) {
				Log.e("cameraLog", "error while setting null in setPreviewDisplay of camera");
				e.printStackTrace();
			}
			cameraHolder.removeCallback(cameraSurfaceCallback);
			cameraHolder = null;
			camera.lock();
			camera.release();
			camera = null;
			cameraReleased = true;
		}
	}
	
	/**
	 * Removing an unknown id changes nothing. A known id loses its row and refreshes the buttons.
	 */
	void removeCallInfo(String removedCallId) {
		if (callInfoViews.containsKey(removedCallId)) {
			CallInfoHolder holder = callInfoViews.remove(removedCallId);
			if (holder != null) {
				callInfoContainer.removeView(holder.view);
			}
			updateCallButtons();
			// a screen whose calls have all ended (an add-call refused busy) closes; the running call's stays
			if (callInfoViews.isEmpty()) {
				scheduleFinish();
			}
		}
	}
	
	/**
	 * Refreshes the designation and office lines from the contact entry of callerNumber, which an
	 * "update_number" broadcast may have changed since initializeCallScreen.
	 */
	void updateCallerInfo(String callerNumber) {
		ContactEntry entry = DataHelper.getInstance(this).getContactEntry(callerNumber);
		// A missing entry or field leaves the existing text. Unlike initializeCallScreen, this
		// does not change visibility.
		if (entry != null && entry.designation != null) {
			designationView.setText(entry.designation);
		}
		if (entry != null && entry.officeName != null) {
			officeNameView.setText(entry.officeName);
		}
	}
	
	void requestCallScreenPermissions() {
		PermissionActivityHelper.callScreenPermissions.with(this).request(this, new AppPermissionListener() {
			@Override
			public void onPermissionGranted() {
				// initializeCallScreen must run first, because connectBluetoothProfile reads
				// bluetoothAdapter, which it sets.
				initializeCallScreen();
				connectBluetoothProfile();
			}

			@Override
			public void onPermissionRejected() {
				rejectWithoutPermission();
			}
		});
	}
	
	/**
	 * Like rejectCall, but it finishes at once instead of through scheduleFinish, so
	 * callFrameVisible and isIncoming keep their values.
	 */
	void rejectWithoutPermission() {
		NotificationHelper.getInstance(this).cancelCallNotification();
		NotificationHelper.getInstance(this).cancelCallNotificationAgain();
		sendDialerBroadcast("from_call", "reject");
		finish();
	}
	
	/**
	 * Runs once, after both permission steps. It binds views and listeners, sets up the incoming
	 * or outgoing layout and registers receivers. It also takes the wake and Wi-Fi locks, pauses
	 * music, picks the audio route and prepares the video surfaces. Much of the class relies on
	 * fields set here, such as prefs, handler and audioManager.
	 */
	void initializeCallScreen() {
		// a call the switch refused at once (404, 486) ended before this screen could hear of it
		String openedFor = getIntent().getStringExtra("callid");
		if (openedFor != null && (SessionRegistry.getInstance() == null || SessionRegistry.getInstance().findSession(openedFor) == null)) {
			finish();
			return;
		}
		rootLayout.setVisibility(View.VISIBLE);
		VideoCrashNotifier.lastCrashTime = 0;
		prefs = getSharedPreferences("PBXDialer", MODE_PRIVATE);
		// Resets the static speakerOn and the static counters shared with MediaDataPlayer and
		// RtpSession for the new call.
		speakerOn = false;
		sensorCount = 0;
		MediaDataPlayer.clipCount = 0;
		RtpSession.sentCount = 0;
		// Saved before any setVolumeControlStream below, so onDestroy restores the stream that was
		// active before.
		savedVolumeStream = getVolumeControlStream();
		handler = new Handler();
		
		qualityBar = (LinearLayout) findViewById(R.id.quality_bar);
		qualityBar.setVisibility(View.INVISIBLE);
		linkQualityView = (TextView) findViewById(R.id.link_quality);
		linkQualityImage = (ImageView) findViewById(R.id.link_quality_image);
		soundControlIcon = (ImageView) findViewById(R.id.sound_control_button);
		soundControlPanel = (LinearLayout) findViewById(R.id.sound_control_panel);
		officeNameView = (TextView) findViewById(R.id.office_name);
		designationView = (TextView) findViewById(R.id.designation);
		locationView = (TextView) findViewById(R.id.location);
		locationView.setVisibility(View.GONE);
		endCallButtonSpace = (RelativeLayout) findViewById(R.id.endcall_button_space);
		acceptDeclineButtonSpace = (RelativeLayout) findViewById(R.id.accept_decline_button_space);
		callInfoContainer = (LinearLayout) findViewById(R.id.call_info_container);
		buttonContainer1 = (LinearLayout) findViewById(R.id.btn_container1);
		buttonContainer2 = (LinearLayout) findViewById(R.id.btn_container2);
		buttonContainer1.setBackgroundColor(Color.TRANSPARENT);
		buttonContainer2.setBackgroundColor(Color.TRANSPARENT);
		enteredNumberView = (TextView) findViewById(R.id.enternumber);
		callPersonImage = (ImageView) findViewById(R.id.call_person_image);
		callPersonImage.setAlpha(0.6f);
		
		muteToggle = (ToggleButton) findViewById(R.id.mute_button);
		muteToggle.setOnCheckedChangeListener(new MuteCheckedListener(this));
		pauseToggle = (ToggleButton) findViewById(R.id.call_pause_button);
		pauseToggle.setOnCheckedChangeListener(new PauseCheckedListener(this));
		bluetoothToggle = (ToggleButton) findViewById(R.id.bluetooth_button);
		bluetoothToggle.setOnCheckedChangeListener(new BluetoothCheckedListener(this));
		speakerToggle = (ToggleButton) findViewById(R.id.speaker_button);
		speakerToggle.setOnCheckedChangeListener(new SpeakerCheckedListener(this));
		soundToggle = (ToggleButton) findViewById(R.id.sound_button);
		soundToggle.setOnCheckedChangeListener(new SoundCheckedListener(this));
		videoToggle = (ToggleButton) findViewById(R.id.video_button);
		videoToggle.setOnClickListener(new VideoSwitchClickListener(this));
		recordToggle = (ToggleButton) findViewById(R.id.record_button);
		// Set from recording_of_all_calls before the listener is attached, so the initial state
		// sends no command.
		recordToggle.setChecked(prefs.getBoolean("recording_of_all_calls", false));
		recordToggle.setOnCheckedChangeListener(new RecordCheckedListener(this));
		
		muteButtonBack = (LinearLayout) findViewById(R.id.mute_button_back);
		bluetoothButtonBack = (LinearLayout) findViewById(R.id.bluetooth_button_back);
		speakerButtonBack = (LinearLayout) findViewById(R.id.speaker_button_back);
		soundButtonBack = (LinearLayout) findViewById(R.id.sound_button_back);
		
		inControlBar = (SeekBar) findViewById(R.id.in_control);
		inControlBar.setOnSeekBarChangeListener(new OrgVoiceGainListener(this));
		outControlBar = (SeekBar) findViewById(R.id.out_control);
		outControlBar.setOnSeekBarChangeListener(new TerVoiceGainListener(this));
		
		dialpadContainer = (RelativeLayout) findViewById(R.id.rl_dialpad);
		dialpadButtonBack = (LinearLayout) findViewById(R.id.dialpad_button_back);
		dialpadButtonBack.setOnClickListener(new DialpadBackClickListener(this));
		rootLayout.setOnClickListener(new CallFrameButtonListener(this));
		
		callTransferContainer = (LinearLayout) findViewById(R.id.call_transfer_container);
		callTransferButton = (Button) findViewById(R.id.call_transfer_button);
		callTransferButton.setOnClickListener(new CallTransferClickListener(this));
		callAddButton = (Button) findViewById(R.id.call_add_button);
		callAddButton.setOnClickListener(new CallAddClickListener(this));
		callSwitchButton = (Button) findViewById(R.id.call_switch_button);
		callSwitchButton.setOnClickListener(new SwitchCallClickListener(this));
		callMergeContainer = (LinearLayout) findViewById(R.id.call_merge_container);
		callMergeButton = (Button) findViewById(R.id.call_merge_button);
		callMergeButton.setOnClickListener(new MergeCallClickListener(this));
		
		findViewById(R.id.call_record_container).setVisibility(View.VISIBLE);
		findViewById(R.id.call_switch_container).setVisibility(View.VISIBLE);
		findViewById(R.id.call_pause_container).setVisibility(View.VISIBLE);
		findViewById(R.id.call_transfer_container).setVisibility(View.VISIBLE);
		findViewById(R.id.call_add_container).setVisibility(View.VISIBLE);
		findViewById(R.id.call_switch_container).setVisibility(View.VISIBLE);
		findViewById(R.id.call_merge_container).setVisibility(View.VISIBLE);
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// Below API 9 and from 9 to 10 the speaker toggle is disabled; from 11 it is shown. The
		// Bluetooth toggle is hidden in all three branches.
		if (Build.VERSION.SDK_INT < 9) {
			muteButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.GONE);
			bluetoothButtonBack.setVisibility(View.GONE);
			muteToggle.setVisibility(View.VISIBLE);
			soundToggle.setVisibility(View.VISIBLE);
			speakerToggle.setEnabled(false);
			bluetoothToggle.setVisibility(View.GONE);
		} else if (Build.VERSION.SDK_INT >= 9 && Build.VERSION.SDK_INT < 11) {
			muteToggle.setVisibility(View.VISIBLE);
			speakerToggle.setEnabled(false);
			bluetoothToggle.setVisibility(View.GONE);
			soundToggle.setEnabled(false);
			muteButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.GONE);
			bluetoothButtonBack.setVisibility(View.GONE);
			soundButtonBack.setVisibility(View.GONE);
		} else {
			muteToggle.setVisibility(View.VISIBLE);
			speakerToggle.setVisibility(View.VISIBLE);
			bluetoothToggle.setVisibility(View.GONE);
			soundToggle.setEnabled(false);
			muteButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.VISIBLE);
			bluetoothButtonBack.setVisibility(View.GONE);
			soundButtonBack.setVisibility(View.GONE);
		}
		
		dtmfSender = new ToneHelper();
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Accept and decline are the default. "outgoing" switches to the end button, and a missing
		// or unknown from_dialer keeps the default.
		acceptDeclineButtonSpace.setVisibility(View.VISIBLE);
		endCallButtonSpace.setVisibility(View.GONE);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetReceiver, filter);
		LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
		LocalBroadcastManager.getInstance(this).registerReceiver(callSwitchReceiver, new IntentFilter("call_switch_action"));
		
		String fromDialer = getIntent().getStringExtra("from_dialer");
		callId = getIntent().getStringExtra("callid");
		if (fromDialer != null) {
			if (fromDialer.compareTo("incoming") == 0) {
				isIncoming = true;
				setVolumeControlStream(AudioManager.STREAM_RING);
				findViewById(R.id.endcall_button_space).setVisibility(View.INVISIBLE);
				findViewById(R.id.accept_decline_button_space).setVisibility(View.VISIBLE);
				buttonContainer1.setVisibility(View.INVISIBLE);
				buttonContainer2.setVisibility(View.INVISIBLE);
			} else if (fromDialer.compareTo("outgoing") == 0) {
				isIncoming = false;
				showOutgoingLayout();
			}
		}
		addCallInfo(callId);
		
		number = getIntent().getStringExtra("number");
		// The designation and office lines show only when the contact entry has them.
		ContactEntry entry = DataHelper.getInstance(this).getContactEntry(number);
		if (entry != null && entry.designation != null) {
			designationView.setVisibility(View.VISIBLE);
			designationView.setText(entry.designation);
		} else {
			designationView.setVisibility(View.GONE);
		}
		if (entry != null && entry.officeName != null) {
			officeNameView.setVisibility(View.VISIBLE);
			officeNameView.setText(entry.officeName);
		} else {
			officeNameView.setVisibility(View.GONE);
		}
		
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		try {
			// ACQUIRE_CAUSES_WAKEUP | SCREEN_DIM_WAKE_LOCK
			wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "PBXDialer:audio_call");
		} catch (Exception e) {}
		
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// Opened with the answer already chosen, so the call is accepted before the sensor, locks
		// and audio below are set up.
		if (getIntent().getBooleanExtra("fromDialogue", false)) {
			acceptCall();
		}
		// Proximity events are delivered on handler.
		sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
		if (wakeLock != null) {
			wakeLock.acquire();
		}
		
		// Lets the call screen show over the lock screen, turn the display on and keep it on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		try {
			// Lock mode 1 is WifiManager.WIFI_MODE_FULL. A failure is logged and the call goes on
			// without the lock.
			wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
					.createWifiLock(1, "PBXDialer");
			wifiLock.acquire();
		} catch (Exception e) {
			Log.e("PBXDialer", "WifiLock: ", e);
		}
		
		// A system-wide broadcast with the bare action "popup", not limited to this package.
		Intent popupIntent = new Intent();
		popupIntent.setAction("popup");
		sendBroadcast(popupIntent);
		
		// Only music already playing is paused, and the stored flag tells onDestroy to resume it.
		if (((AudioManager) getSystemService(Context.AUDIO_SERVICE)).isMusicActive()) {
			Log.d("Mirel", "Sending Pause Music Request");
			sendMediaButtonKey(getApplicationContext(), KeyEvent.KEYCODE_MEDIA_PAUSE);
			setMusicPauseFlag(prefs, true);
		}
		
		IntentFilter bluetoothFilter = new IntentFilter();
		bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		registerReceiver(bluetoothReceiver, bluetoothFilter);
		
		volumeManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		volumeContainer = (RelativeLayout) findViewById(R.id.volume_seekbar_container);
		volumeControlBar = (SeekBar) findViewById(R.id.seekBar_audio);
		initialVolume = volumeManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		// With initialVolume 5 of maximum 5 this starts true; any lower starting volume starts
		// false.
		volumeAtMax = initialVolume == volumeManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		// The gain bar runs 0 to 5. The stored "voice_gain_value" (default 0) is also pushed to
		// SipProvider.activeCount.
		volumeControlBar.setMax(5);
		int gain = prefs.getInt("voice_gain_value", 0);
		volumeControlBar.setProgress(gain);
		SipProvider.activeCount = gain;
		volumeControlBar.setOnSeekBarChangeListener(new VoiceGainPreferenceListener(this));
		volumeControlBar.setOnTouchListener(new TouchBlocker(this));
		volumeObserver = new VolumeObserver(handler);
		
		String contactNumber = number;
		// Disk caching is off and the file's modification time is the cache signature, so a
		// changed profile picture loads fresh. The placeholder branch sets hasNoContactImage.
		if (ProfileManager.profilePictureExists(this, contactNumber)) {
			File file = ProfileManager.getProfilePictureFile(this, contactNumber);
			String absolutePath = file.getAbsolutePath();
			Glide.with(this).load(absolutePath).centerCrop().thumbnail(0.25f).diskCacheStrategy(DiskCacheStrategy.NONE)
					.signature(new StringSignature(String.valueOf(file.lastModified()))).into(callPersonImage);
			callPersonImage.setVisibility(View.VISIBLE);
			hasNoContactImage = false;
		} else {
			Glide.with(this).load(Integer.valueOf(R.drawable.pic_phonebook_no_image)).centerCrop().into(callPersonImage);
			callPersonImage.setVisibility(View.VISIBLE);
			hasNoContactImage = true;
		}
		
		// Observes all system settings with descendants, and onDestroy unregisters it.
		getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
		
		if (audioManager.isBluetoothA2dpOn()) {
			Log.d("BluetoothTest", "CallFrameGuiActivity: checking Bluetooth A2DP: ON");
			// An incoming call keeps the current mode, and only audioRouteStatus records the A2DP
			// route.
			if (isIncoming) {
				audioRouteStatus = 1;
			} else {
				Log.d("BluetoothTest", "CallFrameGuiActivity: changing Audio Mode to STREAM_VOICE_CALL in Outgoing Call");
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioRouteStatus = 1;
			}
		} else {
			Log.d("BluetoothTest", "CallFrameGuiActivity: checking Bluetooth A2DP: OFF");
			if (!isIncoming) {
				BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
				// SCO starts only on API 14 and up, with the adapter on, a headset connected and
				// DialerService.bluetoothScoStarted still false. Setting that flag here makes any
				// later screen skip the start until onDestroy clears it.
				if (Build.VERSION.SDK_INT >= 14 && defaultAdapter != null && defaultAdapter.isEnabled()
						&& defaultAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
						&& !DialerService.bluetoothScoStarted) {
					audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
					audioManager.setBluetoothScoOn(true);
					audioManager.startBluetoothSco();
					DialerService.bluetoothScoStarted = true;
					audioRouteStatus = 2;
					Log.e("BluetoothTest", "CallFrameGuiActivity Outgoing Call Starting BluetoothSCO: changing Audio Mode to MODE_IN_COMMUNICATION");
				} else {
					audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
					Log.d("BluetoothTest", "CallFrameGuiActivity Outgoing Call changing Audio Mode to MODE_IN_COMMUNICATION");
				}
			}
		}
		
		callFrameContainer = (RelativeLayout) findViewById(R.id.call_frame_container);
		cameraSwitchButton = (ImageView) findViewById(R.id.cameraSwitchButton);
		videoPlayerView = (SurfaceView) findViewById(R.id.videoPlayer);
		cameraPreview = (SurfaceView) findViewById(R.id.cameraPreview);
		try {
			cameraPreview.setZOrderMediaOverlay(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The video views start INVISIBLE, and the video switch methods show them later.
		cameraSwitchButton.setVisibility(View.INVISIBLE);
		cameraSwitchButton.setOnClickListener(new CameraSwitchClickListener(this));
		cameraPreview.setVisibility(View.INVISIBLE);
		videoPlayerView.setVisibility(View.INVISIBLE);
		
		RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.rl_parent);
		previewTouchListener = new CallFrameTouchListener(this, this, cameraPreview, parentLayout);
		cameraPreview.setOnTouchListener(previewTouchListener);
		gestureDetector = new GestureDetectorCompat(this, new GestureHandler());
		
		videoPlayerContainer = (FrameLayout) findViewById(R.id.videoPlayerContainer);
		initialCameraPreviewContainer = (FrameLayout) findViewById(R.id.initialCameraPreviewContainer);
		initialCameraPreview = (SurfaceView) findViewById(R.id.initialCameraPreview);
		initialCameraPreview.getHolder().addCallback(cameraSurfaceCallback);
		
		// An outgoing video call shows the local camera container and keeps the player invisible.
		// An incoming one shows the player. Audio calls show neither.
		isVideoCall = getIntent().hasExtra("is_video_call")
				&& getIntent().getBooleanExtra("is_video_call", false);
		if (isVideoCall && fromDialer != null) {
			if (fromDialer.equals("outgoing")) {
				initialCameraPreviewContainer.setVisibility(View.VISIBLE);
				videoPlayerContainer.setVisibility(View.INVISIBLE);
				videoCallActive = true;
			} else {
				initialCameraPreviewContainer.setVisibility(View.GONE);
				videoPlayerContainer.setVisibility(View.VISIBLE);
				videoCallActive = true;
			}
		} else {
			initialCameraPreviewContainer.setVisibility(View.GONE);
			videoPlayerContainer.setVisibility(View.INVISIBLE);
		}
		updatePreviewVisibility();
		
		// Codec and resize commands arrive on these local actions and are unregistered in
		// onDestroy.
		IntentFilter codecFilter = new IntentFilter();
		codecFilter.addAction("open_ffmpeg_decoder");
		codecFilter.addAction("open_ffmpeg_encoder");
		codecFilter.addAction("open_media_codec_decoder");
		LocalBroadcastManager.getInstance(this).registerReceiver(ffmpegReceiver, codecFilter);
		LocalBroadcastManager.getInstance(this).registerReceiver(resizeReceiver, new IntentFilter("resize_video_player"));
	}
	
	/**
	 * Releases any camera already open before opening cameraId. It asks for a 640x480 preview and
	 * sets the picture rotation and the display orientation.
	 */
	public final boolean openCamera(int cameraId)
	{
        boolean result = true;
        try {
        	Log.w("CameraLOG", "releaseCamera Function called");
            if (camera != null) {
                camera.lock();
                camera.release();
                camera = null;
            }
            
            if (hasCamera(cameraId))
			{
                camera = Camera.open(cameraId);
			} else {
				Log.e("MySurfaceView", "no camera Present!!");
				return false;
			}
            
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(640, 480);
            parameters.set("orientation", "landscape");
            Display display = getWindowManager().getDefaultDisplay();
	        int rotation = display.getRotation();
	        Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);

	        int result2;

	        int degrees = (rotation + 45) / 90 * 90;

			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				result2 = (info.orientation - degrees + 360) % 360;
	        } else {
				result2 = (info.orientation + degrees) % 360;
	        }

			// setRotation sets the rotation recorded for captured pictures, separate from the
			// on-screen orientation set below.
			parameters.setRotation(result2);
            camera.setParameters(parameters);
	        
	        int rotation1 = CallFrameGUIActivity.this.getWindowManager().getDefaultDisplay().getRotation();
			int degrees1 = 0;
			Camera.CameraInfo info1 = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info1);
			switch (rotation1) {
			case Surface.ROTATION_0:
				degrees1 = 0;
				break;
			case Surface.ROTATION_90:
				degrees1 = 90;
				break;
			case Surface.ROTATION_180:
				degrees1 = 180;
				break;
			case Surface.ROTATION_270:
				degrees1 = 270;
				break;
			}

			int result1;
			// A front camera mounted at 270 with the display at ROTATION_0 gives (270 + 0) % 360 =
			// 270, mirrored to 90. A back camera at 90 with ROTATION_90 gives (90 - 90 + 360) %
			// 360 = 0.
			if (info1.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				result1 = (info1.orientation + degrees1) % 360;
				// dismiss compensation for mirror image on preview
				result1 = (360 - result1) % 360;
			} else { // back-facing
				result1 = (info1.orientation - degrees1 + 360) % 360;
			}
			camera.setDisplayOrientation(result1);
            
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        // True only when no step threw and a camera is open.
        return (result && camera != null);
    }

	/**
	 * Returns true when any camera's facing value equals cameraType, checking each camera in id
	 * order.
	 */
	public static boolean hasCamera(int cameraType) {

		Camera.CameraInfo info = new Camera.CameraInfo();

		for (int cameraId = 0; cameraId < Camera.getNumberOfCameras(); cameraId++) {
			Camera.getCameraInfo(cameraId, info);
			if (info.facing == cameraType) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Camera for the initial preview, opened by openCamera and released by releaseInitialCamera.
	 */
	Camera camera = null;        
    boolean unusedFlag = false;
    
    boolean cameraReleased = false;
    
    /**
     * Attached to initialCameraPreview in initializeCallScreen and removed from cameraHolder in
     * releaseInitialCamera.
     */
    SurfaceHolder.Callback cameraSurfaceCallback = new CameraPreviewCallback(this);
	
	SurfaceView videoPlayerView;
}
