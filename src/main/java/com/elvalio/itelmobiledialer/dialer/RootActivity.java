/*
 * Hosts the dialer's main screen: four tabs (chats, calls, contacts, settings), each backed by its
 * own activity, with a registration status label, unread and missed-call badges and a top
 * placeholder sized to the status bar. onCreate starts and binds DialerService, registers three
 * local broadcast receivers, applies the saved locale, builds the layout and tabs, and then routes
 * the launch intent to a chat window or the calls tab. Later commands reach the service in two
 * ways: as handler messages through the bound service's handler, or as extras on the
 * "dialerguiintent" local broadcast. Receivers and listener classes get this activity as a
 * constructor argument and call back into its public and static helpers. onDestroy unregisters the
 * receivers, tells the service to stop, unbinds it and stops it.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.d.RetryDefaults;
import com.elvalio.itelmobiledialer.data.DialerPrefs;
import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.ims.ChatHeadService;
import com.elvalio.itelmobiledialer.ims.chatHistory.MessageHistoriesHolderActivity;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowActivity;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowLauncher;
import com.elvalio.itelmobiledialer.permissions.AppPermissionListener;
import com.elvalio.itelmobiledialer.permissions.PermissionActivityHelper;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookActivity;
import com.elvalio.itelmobiledialer.pushhelper.PushStickyService;
import com.elvalio.itelmobiledialer.pushhelper.VendorPermissionDialog;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.service.DialerServiceBinder;
import com.elvalio.itelmobiledialer.service.SignupManager;
import com.elvalio.itelmobiledialer.service.data.CommonDataLoaderService;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.BadgeHelper;
import com.elvalio.itelmobiledialer.util.AppContextHolder;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.DebugLogger;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.GenericFileProvider;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.itelmobiledialer.xdatabase.MessageSync;
import com.elvalio.pbxdialer.R;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class RootActivity extends TabActivity 
{
	/**
	 * Static so other classes can check without holding a reference. It is set true at the start
	 * of onCreate and false at the start of onDestroy.
	 */
	public static boolean isRunning = false;

	/**
	 * Logger used only by sendAudioFile to trace recorded-call handling.
	 */
	DebugLogger callRecordLogger = new DebugLogger("callRecordUpload");
	private TabHost tabHost;
	TextView chatBadge;
	TextView callBadge;
	SharedPreferences preferences;
	private TextView registrationStatus;

	Handler handler = new Handler();
	private DialerServiceBinder serviceBinder = null;
	private Intent dialerServiceIntent = null;
	private String savedText;
	private TextView infoText;
	private OperatorCodeDialogTask operatorCodeDialogTask;
	Dialog operatorCodeDialog;
	NetworkDialogTask networkDialogTask = new NetworkDialogTask();
	/**
	 * updateBadges compares this with "tid2": while it equals "tid2", the missed-call count is
	 * reset before the calls badge is drawn.
	 */
	String currentTabId = "tid1";
	/**
	 * A reused buffer that applyStatus clears and refills, so the status label's text comes from
	 * this single builder.
	 */
	private StringBuilder statusText = new StringBuilder();
	/**
	 * Each new activity instance starts with this false, so the layout block in onCreate runs once
	 * per instance.
	 */
	boolean initialized = false;
	private int counter = 0;

	/**
	 * Static, filled from SipProvider in onCreate; its flags control the registration label and
	 * the credential checks that follow.
	 */
	static StunInfo stunInfo = null;



	/**
	 * Field initializers run at construction, before onCreate, so this receiver exists when it is
	 * registered for CALL_RECORDING_SEND_ACTION.
	 */
	BroadcastReceiver callRecordingReceiver = new RecordedFileReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		UserSession.setReadyToSendSubscribe(true);
		isRunning = true;

		// All preference reads and writes in this class use this same "PBXDialer" private store,
		// including the separate getSharedPreferences calls further down.
		preferences = getSharedPreferences("PBXDialer", MODE_PRIVATE);

		if (DialerPrefs.getBoolean("NEED_MIME_TYPE_UPDATE", false)) {
			ToastUtil.debug("NEED_MIME_TYPE_UPDATE");
			MessageSync.startSync();
	    }
		// The stored flag must be read before it is overwritten with false on the next line, so
		// firstLaunch is true only on the first creation after the preference is absent.
		ITelMobileDialerGUI.firstLaunch = preferences.getBoolean("first_launch", true);
		preferences.edit().putBoolean("first_launch", false).apply();

		// Permissions are requested only on the first launch. Both listener callbacks are empty,
		// so startup continues the same way whether the user grants or rejects them.
		if(ITelMobileDialerGUI.firstLaunch){
			PermissionActivityHelper.from(this).requestPermissions(this, new AppPermissionListener() {
				@Override
				public void onPermissionGranted() {
				}

				@Override
				public void onPermissionRejected() {
				}
			});

		}


		// Kept in a field so onDestroy can stop the same service it started here.
		dialerServiceIntent = new Intent(this, DialerService.class);
		
		startService(new Intent(this, CommonDataLoaderService.class));
		

		// The service is started before it is bound, so it keeps running after unbind until
		// stopService is called in onDestroy.
		this.startService(dialerServiceIntent);
		serviceBinder = new DialerServiceBinder(this).bind();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("splash_intent");
		intentFilter.addAction("com.elvalio.dialer.dialpad_intent_filter");
		// Each receiver registered here has a matching unregisterReceiver in onDestroy; a receiver
		// added here without one would stay registered after the activity is destroyed.
		LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver, intentFilter);

		IntentFilter i1 =new IntentFilter();
		i1.addAction("GENERIC_HISTORY_RECEIVED_ACTION");
		i1.addAction("INITIATE_IM_MAIN_HISTORY_REQUEST_ACTION");
		i1.addAction("FAILED_SMS_RESEND_ACTION");
		LocalBroadcastManager.getInstance(this).registerReceiver(historyReceiver, i1);

		IntentFilter i2 =new IntentFilter();
		i2.addAction("CALL_RECORDING_SEND_ACTION");
		LocalBroadcastManager.getInstance(this).registerReceiver(callRecordingReceiver, i2);

		// Overwritten on every creation with the built-in resource value, so any stored operator
		// code is replaced at startup.
		preferences.edit().putString("op_code", getString(R.string.opcode)).apply();

		operatorCodeDialogTask = new OperatorCodeDialogTask();

		try {

			// The position indexes two parallel resource arrays. For example, position 3 builds a
			// Locale from LanguageISO[3] and CountryISO[3]. Position 0 means follow the system
			// locale.
			int positon = getSharedPreferences(
					"PBXDialer", MODE_PRIVATE).getInt("LANGUAGE_ISO_POSITION", 0);

			if (positon!=0){
				//using custom locale
				Resources res = getBaseContext().getResources();

				DisplayMetrics dm = res.getDisplayMetrics();

				Configuration conf = res.getConfiguration();

				// Both arrays must have an entry at this position. An index past either end
				// throws, and the catch below swallows it, leaving the current locale in place.
				conf.locale = new Locale(getResources().getStringArray(R.array.LanguageISO)[positon],
						getResources().getStringArray(R.array.CountryISO)[positon]);

				res.updateConfiguration(conf, dm);
			}else {
				//using os locale
				if (preferences.getBoolean("is_first_time_language_set", true)) {
					Resources res = getBaseContext().getResources();

					DisplayMetrics dm = res.getDisplayMetrics();

					Configuration conf = res.getConfiguration();

					conf.locale = Locale.getDefault();

					res.updateConfiguration(conf, dm);
					preferences.edit().putBoolean( "is_first_time_language_set", false).apply();
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		}


		if (initialized == false)
		{
			initialized = true;

			setContentView(R.layout.root);
			View statusBar = findViewById(R.id.status_bar);

			// From API 19 on, the window lays out behind the status bar. The status_bar view then
			// acts as a spacer of the bar's height so tab content starts below it. On older
			// versions the spacer is hidden.
			if (Build.VERSION.SDK_INT >= 19 ) {
				getWindow()
				.getDecorView()
				.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				if (Build.VERSION.SDK_INT >= 21) {
					getWindow().setStatusBarColor(Color.TRANSPARENT);
				}

				DisplayMetrics metrics = getResources().getDisplayMetrics();
				// getIdentifier returns 0 when the platform has no such dimension, which leaves
				// the height at 0 and sends the code to the fallback table.
				int id = getResources().getIdentifier("status_bar_height", "dimen", "android");

				int statusBarHeight = 0;
				if (id > 0)
				{
					statusBarHeight = getResources().getDimensionPixelSize(id);
				}

				// Fallback by screen height in pixels. For example, 800 gives 38, 1080 and 1600
				// both give 50, and 1920 gives 75. Taller screens keep 0, so the spacer is hidden
				// below.
				if (statusBarHeight == 0)
				{
					int displayHeight = metrics.heightPixels;

					Log.d("Robin", "Display height: " + displayHeight);

					if (displayHeight <= 320)
					{
						statusBarHeight = 20;
					}
					else if (displayHeight <= 480)
					{
						statusBarHeight = 25;
					}
					else if (displayHeight <= 800)
					{
						statusBarHeight = 38;
					}
					else if (displayHeight <= 1280)
					{
						statusBarHeight = 50;
					}
					else if (displayHeight <= 1700)
					{
						statusBarHeight = 50;
					}
					else if (displayHeight <= 1920)
					{
						statusBarHeight = 75;
					}
				}

				if (statusBarHeight != 0)
				{
					// The LayoutParams must be cast to the parent layout's own type. Any other
					// parent type hides the spacer instead of risking a ClassCastException.
					if (statusBar.getParent() instanceof LinearLayout)
					{
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
						layoutParams.height = statusBarHeight;
						layoutParams.width = metrics.widthPixels;
						statusBar.setLayoutParams(layoutParams);
					}
					else if (statusBar.getParent() instanceof RelativeLayout)
					{
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusBar.getLayoutParams();
						layoutParams.height = statusBarHeight;
						layoutParams.width = metrics.widthPixels;
						statusBar.setLayoutParams(layoutParams);
					}
					else if (statusBar.getParent() instanceof FrameLayout)
					{
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) statusBar.getLayoutParams();
						layoutParams.height = statusBarHeight;
						layoutParams.width = metrics.widthPixels;
						statusBar.setLayoutParams(layoutParams);
					}
					else
						statusBar.setVisibility(View.GONE);
				}
				else
				{
					statusBar.setVisibility(View.GONE);
				}
			}
			else
			{
				statusBar.setVisibility(View.GONE);
			}

			// Shown on every creation while key_is_first_run_protected is absent or true; this
			// class never clears that key.
			if (getSharedPreferences("PBXDialer", MODE_PRIVATE).getBoolean("key_is_first_run_protected", true)) {
				new VendorPermissionDialog().showVendorDialog(this);
			}
			startService(new Intent(this, PushStickyService.class));
			preferences.edit().putInt("key_protected_is_destroyed", 200).apply();



			registrationStatus = (TextView) findViewById(R.id.registration_status);
			if (SipProvider.registered)
			{
				applyStatus(getString(R.string.registered));
			}
			else
			{
				applyStatus(getString(R.string.registering));
			}
			// Without the VOIP flag the label stays in the layout but is invisible, so it keeps
			// its space.
			if (!SipProvider.getStunInfo().VOIP)
			{
				registrationStatus.setVisibility(View.INVISIBLE);
			}

			infoText = (TextView) findViewById(com.karumi.dexter.R.id.info);
			stunInfo = SipProvider.getStunInfo();
			tabHost = (TabHost) findViewById(android.R.id.tabhost);
			tabHost.setup();

			// The tags tid1 to tid4 map to indices 0 to 3 because addTab is called in that order.
			// The restore switch below, selectChatsTab (index 0) and selectCallsTab (index 1) all
			// rely on that order.
			TabHost.TabSpec TabSpec1 = tabHost.newTabSpec("tid1");
			TabHost.TabSpec TabSpec2 = tabHost.newTabSpec("tid2");
			TabHost.TabSpec TabSpec3 = tabHost.newTabSpec("tid3");
			TabHost.TabSpec TabSpec4 = tabHost.newTabSpec("tid4");

			// addTab also captures chatBadge and callBadge, so these calls must finish before
			// updateBadges runs.
			addTab(TabSpec1, getString(R.string.chats), R.drawable.ic_tab_chat, new Intent(this, MessageHistoriesHolderActivity.class));
			addTab(TabSpec2, getString(R.string.calls), R.drawable.ic_tab_history, new Intent(this, CallLogActivity.class));
			addTab(TabSpec3, getString(R.string.contacts), R.drawable.ic_tab_contact, new Intent(this, PhoneBookActivity.class));
			addTab(TabSpec4, getString(R.string.configuration), R.drawable.ic_tab_settings, new Intent(this, ProfileActivity.class));

			if (tabHost != null)
		{
			// onStop and onDestroy both store "tid1", so a fresh creation normally opens the chats
			// tab. An unknown stored value leaves whatever tab addTab made current.
			switch (preferences.getString("current_tab_id", "tid1"))
			{
			case "tid1": tabHost.setCurrentTab(0);
			break;
			case "tid2": tabHost.setCurrentTab(1);
			break;
			case "tid3": tabHost.setCurrentTab(2);
			break;
			case "tid4": tabHost.setCurrentTab(3);
			break;
			default: break;
			}
		}

			String display_name = preferences.getString("username", "");
			String roaming = preferences.getString("password", "");

			String did_number = preferences.getString("PIN", "");
			String dialer_number = preferences.getString("pass", "");

			if (!stunInfo.AUTO_PROVISION && display_name.length() != 0)
			{
				roaming.length();
			}
			if (stunInfo.CALLTHROUGH && (stunInfo.DID_AUTHENTICATION_TYPE != 1 || did_number.length() != 0)
					&& stunInfo.DID_AUTHENTICATION_TYPE == 2 && did_number.length() != 0)
			{
				dialer_number.length();
			}
			updateBadges();

			// The listener is attached after the initial tab has been selected, so restoring the
			// saved tab does not raise a tab-change callback from here.
			tabHost.setOnTabChangedListener(new TabChangeListener(this));

			// Key 0 keeps the "don't ask again" checkbox. The automatic check can be turned off
			// through check_update_automatically.
			if((DialerUtils.isUpdateAvailable())&&(preferences.getBoolean("check_update_automatically", true)))
		    {
		    	 showUpdateDialog(0);
		    }
		}

		// Sends a GET_REGISTRATION_STATUS extra on the same broadcast action that
		// broadcastDialerExtra uses, so the service side can report the current state.
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("GET_REGISTRATION_STATUS", "");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		String display_name = preferences.getString("username", "");
		String roaming = preferences.getString("password", "");

		// The launch intent is handled only when both username and password are stored. A "missed"
		// extra selects the calls tab instead of opening a chat.
		if ( (display_name.length() != 0) && (roaming.length() != 0) )
		{
			if (getIntent() != null && getIntent().getStringExtra("missed") != null)
			{
				selectCallsTab();
			}
			else
			{
				handleLaunchIntent(getIntent());
			}
		}
		
         updateBalance();
		
		// The contact request runs on a new thread only when logged in and RetryDefaults reports
		// no failures.
		if ( (UserSession.isLoggedIn() == true) && (RetryDefaults.failureCount == 0) )
		{
			SignupManager.isSignupCompleteFlag = false;
			new Thread(new ContactRequestRunnable(this)).start();
		}

		// The first request is scheduled 5 seconds out only if FIRST_REQUEST_MADE is unset and SIP
		// is already registered at this moment. Otherwise nothing is scheduled from onCreate.
		if (!getSharedPreferences("PBXDialer", MODE_PRIVATE).getBoolean("FIRST_REQUEST_MADE", false))
		{
			if (SipProvider.registered) handler.postDelayed(new FirstRequestRunnable(this), 5000);
		}
		broadcastDialerExtra("start_retry_handler", "");

	}

	/**
	 * Opens the chat named by the intent, but only while no call is in progress (state READY or
	 * INITIATING) and credentials are stored. Intents carrying "isHidden" are ignored, and
	 * "number" takes precedence over "groupid". For either kind, messages are marked seen, the
	 * badges are refreshed, every chat head is closed through ChatHeadService, and
	 * ChatWindowLauncher opens the window.
	 */
	private void handleLaunchIntent(Intent intent)
	{
		if ((SipProvider.callState == CallState.READY) || (SipProvider.callState == CallState.INITIATING))
		{
			Log.e("here log", " switchto");

			String display_name = preferences.getString("username", "");
			String roaming = preferences.getString("password", "");

			if ( (display_name.length() != 0) && (roaming.length() != 0) )
			{
				if (intent != null && !intent.hasExtra("isHidden"))
				{
					if(intent.hasExtra("number")){
						Log.e("here log number", " number");
						String number = intent.getStringExtra("number");
						// e2e is 1 for an end-to-end conversation. It selects which message set is
						// marked seen and is passed to the launcher as a boolean.
						int e2e = intent.getIntExtra("e2e", 0);

						DataHelper.getInstance(this).markMessagesSeen(number, e2e);
						updateBadges();

						Intent chat_head_service = new Intent(this, ChatHeadService.class);
						chat_head_service.putExtra("number", number);
						chat_head_service.putExtra("group_id", "");
						chat_head_service.putExtra("isCloseCommand", true);
						chat_head_service.putExtra("isCloseAllCommand", true);
						startService(chat_head_service);

						ChatWindowLauncher.launch(this, number, false, false, e2e == 1);

					} else if (intent.hasExtra("groupid")) {
						String group_id = intent.getStringExtra("groupid");

						Intent chat_window = new Intent(this, ChatWindowActivity.class);
						chat_window.putExtra("groupid", group_id);
						chat_window.putExtra("is_sms_chat", false);
						chat_window.putExtra("selectednumbers", DataHelper.getInstance(this).getGroupNumbers(group_id));

						DataHelper.getInstance(this).markGroupMessagesSeen(group_id);
						updateBadges();

						Intent chat_head_service = new Intent(this, ChatHeadService.class);
						chat_head_service.putExtra("number", "");
						chat_head_service.putExtra("group_id", group_id);
						chat_head_service.putExtra("isCloseCommand", true);
						chat_head_service.putExtra("isCloseAllCommand", true);
						startService(chat_head_service);

						// The second argument, true, tells the launcher that group_id is a group
						// rather than a phone number.
						ChatWindowLauncher.launch(this, group_id, true, false, false);
					}
				}
			}
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Resetting the saved tab here means the next creation starts on the chats tab instead of
		// the last tab shown.
		preferences.edit().putString("current_tab_id", "tid1").apply();
	}

	@Override
	protected void onDestroy()
	{
		// Shutdown order: stop receiving broadcasts, ask the service to stop, unbind, then stop
		// it. PushStickyService is started again so it keeps running after this activity is gone.
		isRunning = false;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(callRecordingReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(historyReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
		broadcastDialerExtra("STOP_SERVICE", "");
		serviceBinder.unbind();
		
			 this.stopService(dialerServiceIntent);
			 startService(new Intent(this, PushStickyService.class));
			 Log.e("push", "root destroying");
		
	     preferences.edit().putString("current_tab_id", "tid1").apply();
		super.onDestroy();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is set by scheduleSipRestart and consumed on the next resume, so the restart
		// broadcast is sent once per request.
		if(needsSipRestart){
		 restartSipProvider();	
		 needsSipRestart = false;
		}
		// While the operator code is marked changed, every resume shows dialog 100012, whose only
		// button runs ResetAppListener.
		if(Options.opCodeChanged)
			showDialog(100012);

		System.out.println("AcmeVoice-RootActivity: onResume");
	
	}
	
	/**
	 * Key 1 hides the "don't ask again" checkbox; key 0 shows it. The dialog cannot be dismissed
	 * by touching outside it, so the user must press one of its buttons.
	 */
	private void showUpdateDialog(int key)
	{
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialogue_update_dialer, null);
		 builder.setView(dialogView);
			
			Button update = (Button) dialogView.findViewById(R.id.update_button);
			Button dontUpdate = (Button) dialogView.findViewById(R.id.dont_update_button);
			CheckBox dontShowAgain = (CheckBox) dialogView.findViewById(R.id.dont_ask_again_button);
			
			if(key == 1)
				dontShowAgain.setVisibility(View.GONE);
			
			final AlertDialog alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			
			update.setOnClickListener(new UpdateClickListener(this, alertDialog));
			dontUpdate.setOnClickListener(new DontUpdateClickListener(this, alertDialog));
			dontShowAgain.setOnCheckedChangeListener(new UpdateCheckListener(this));
			alertDialog.show();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request code 100010 is handled. OK either shows the operator-code-changed dialog or
		// sends message 11 to the service handler. Cancel shows the empty-credential dialog
		// 100011.
		if (requestCode != 100010)
		{
			return;
		}
		else if (resultCode == RESULT_OK)
		{
			if (Options.opCodeChanged)
			{
				showDialog(100012);
			}
			else
			{
				// Dereferences the bound service directly, so this assumes the binding from
				// onCreate has connected.
				Message message = serviceBinder.getService().getServiceHandler().obtainMessage();
				message.what = 11;
				serviceBinder.getService().getServiceHandler().sendMessage(message);
			}
		}
		else if (resultCode == RESULT_CANCELED)
		{
			showDialog(100011);
		}
	}
	
	@Override
	protected void onUserLeaveHint() 
	{
		super.onUserLeaveHint();
		
		// Called when the user leaves through the home key or a similar action, so the tracker
		// learns the app went to the background.
		ActivityTracker.onAppLeft();
	}

	/**
	 * Index 1 is the calls tab, given the order of the addTab calls in onCreate.
	 */
	private void selectCallsTab()
	{
		if (tabHost != null)
		{
			tabHost.setCurrentTab(1);
		}
	}
	
	public final void selectChatsTab()
	{
		if (tabHost != null)
		{
			tabHost.setCurrentTab(0);
		}
	}

	/**
	 * Handled only while no call is active. A VIEW intent from a contact entry whose data row has
	 * one of this app's custom mime types starts a call or an IM to that entry's value. The rest
	 * of the intent then goes through the same missed-call and chat routing as a launch intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if ((SipProvider.callState == CallState.READY) || (SipProvider.callState == CallState.INITIATING))
		{
			String action = intent.getAction();
			if (action != null && action.equals(Intent.ACTION_VIEW))
			{
				Log.d("DATA", intent.getDataString());
				ContactHelper.ContactData data = ContactHelper.loadContactData(this, intent.getData());
				if(data!=null) {
					Log.d("DATA", "name: " + data.displayName +
							"number: " + data.value +
							"mimetype: " + data.mimeType +
							"summery: " + data.subType +
							"details: " + data.label);
					if(data.mimeType!=null) {
						// Compared case-insensitively. A row with any other mime type, or with
						// none, is ignored.
						if (data.mimeType.equalsIgnoreCase("vnd.android.cursor.item/com.elvalio.itelmobiledialer.mimetype_call")) {
							broadcastDialerExtra("startcall", data.value);
						} else if (data.mimeType.equalsIgnoreCase("vnd.android.cursor.item/com.elvalio.itelmobiledialer.mimetype_im")) {
							broadcastDialerExtra("startims", data.value);
						}
					}
				}
			}
	        
	        Bundle bundle = intent.getExtras();
	        if( intent.getStringExtra( "missed" ) != null )
	        {
	        	selectCallsTab();
	        }

	        handleLaunchIntent(intent);

	        dumpIntentExtras("CustomNotification", intent);
		}
	}

	/**
	 * Prints every extra as [key=value] to standard output, bracketed by start and end lines, or
	 * only the header line when the intent has no extras.
	 */
	private static void dumpIntentExtras(String prefix, Intent intent)
	{
		System.out.println(prefix + ": RootActivity code: " + intent.hashCode());

		Bundle bundle = intent.getExtras();
		if (bundle != null)
		{
			Set<String> keys = bundle.keySet();
			Iterator<String> it = keys.iterator();

			System.out.println(prefix + ": RootActivity" + " Dumping Intent start");
			while (it.hasNext())
			{
				String key = it.next();
				System.out.println(prefix + ": [" + key + "=" + bundle.get(key) + "]");
			}
			System.out.println(prefix + ": RootActivity" + " Dumping Intent end");
		}
	}

	/**
	 * Message 12 goes to the service handler; like the other senders, this needs an already
	 * connected binder.
	 */
	public final void requestRefresh()
	{
		Message message = serviceBinder.getService().getServiceHandler().obtainMessage();
		message.what = 12;
		serviceBinder.getService().getServiceHandler().sendMessage(message);
	}
	
	/**
	 * Declared after methods, but still created at construction, so it exists before onCreate
	 * registers it.
	 */
	BroadcastReceiver dialpadReceiver = new RootActivityReceiver(this);
	boolean needsSipRestart = false;
	
	/**
	 * Each tab gets an inflated indicator view with its title, a tinted icon and a notification
	 * badge. The chats and calls badge views are recognized by comparing the title with the
	 * localized strings, so those two titles must come from exactly those resources.
	 */
	private void addTab( final TabHost.TabSpec tabSpec, String title, int icon_resource, Intent intent )
	{
		View view = LayoutInflater.from( this ).inflate( R.layout.tab_indicator, getTabWidget(), false );
		
		TextView tv = (TextView) view.findViewById(com.karumi.dexter.R.id.title);
		tv.setText(title);

		ImageView icon = (ImageView) view.findViewById( com.karumi.dexter.R.id.icon );
		icon.setImageResource(icon_resource); // set tab icon

		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageViewCompat.setImageTintList(icon,
				ContextCompat.getColorStateList(this, R.color.chat_window_bottom_bar_icon_tint));

		if (title.equals(getString(R.string.chats)))
		{
			chatBadge = (TextView) view.findViewById(R.id.notification);
			Log.e("chats", "here");
		}
		else if (title.equals(getString(R.string.calls)))
		{
			callBadge = (TextView) view.findViewById(R.id.notification);
		}

		tabSpec.setIndicator(view);
		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec); // adding the TabSpec to the TabHost
	}
	
	/**
	 * Does nothing until a username and password are stored. The chat badge shows the database's
	 * total unread count and is hidden at 0. While the calls tab is current, the stored
	 * missed-call count is cleared before it is read, so that badge hides.
	 */
	public final void updateBadges()
	{
		String display_name = preferences.getString("username", "");
		String roaming = preferences.getString("password", "");

		if ( (display_name.length() != 0) && (roaming.length() != 0) )
		{
			int all_notification = DataHelper.getInstance(this).countTotalNotifications();

			Log.e("count", " "+all_notification+" "+(chatBadge == null));

			if ( (chatBadge != null) && (all_notification != 0) )
			{
				chatBadge.setVisibility(View.VISIBLE);
				chatBadge.setText(String.valueOf(all_notification));

				Log.e("count  hello", " "+String.valueOf(all_notification));
			}
			else
			{
				hideChatBadge();
			}

			if (currentTabId.equals("tid2"))
			{
				preferences.edit().putInt("missedcall", 0).apply();
			}

			int missedCalls = preferences.getInt("missedcall", 0);

			if (callBadge != null)
			{
				if (missedCalls > 0)
				{
					callBadge.setVisibility(View.VISIBLE);
					callBadge.setText(String.valueOf(missedCalls));
				}
				else
				{
					callBadge.setVisibility(View.GONE);
				}
			}
			// the launcher's badge follows the same counts
			BadgeHelper.updateBadge(this);
		}
	}

	private void hideChatBadge()
	{
		if (chatBadge != null)
		{
			chatBadge.setVisibility(View.GONE);
		}
	}

	/**
	 * A call before the layout is built only computes the drawable and changes nothing.
	 */
	public final void setRegistrationIndicator(boolean status)
	{
		int drawable = R.drawable.inactive;
		if (status)
		{
			drawable = R.drawable.active;
		}
		if(registrationStatus!=null){
			registrationStatus.setBackgroundResource(drawable);
		}
	}
	
	/**
	 * Shows the session phone number in the info line. A call before that view exists only logs.
	 */
	public final void updateBalance()
	{

          Log.d("RootActivity",
			         "called setBalance: " + UserSession.getPhoneNumber()+" Registartion status: "+SipProvider.registered);
		                   if(infoText!=null){
		                	   infoText.setText(UserSession.getPhoneNumber());
		                   }

	}
	
	/**
	 * The status becomes the message code and the string travels as the message object.
	 */
	public final void sendServiceMessage(String message, int status)
	{
		Message message2 = serviceBinder.getService().getServiceHandler().obtainMessage();
		message2.what = status;
		message2.obj = message;
		serviceBinder.getService().getServiceHandler().sendMessage(message2);
	}

	public final void requestStatusUpdate()
	{
		Message message = serviceBinder.getService().getServiceHandler().obtainMessage();
		message.what = 10;
		serviceBinder.getService().getServiceHandler().sendMessage(message);
	}
	
	/**
	 * Empty number and group id are passed to close the chat heads before the activity finishes.
	 */
	public final void logoutAndFinish()
	{
		DialerUtils.closeChatHeads(this, "", "");
		finish();
	}
	
	BroadcastReceiver historyReceiver = new FirstRequestReceiver(this);

	public final String getSavedText()
	{
		return savedText;
	}
	
	/**
	 * The first argument becomes the extra's key and the second its value. For example,
	 * ("startcall", "123") sends dialerguiintent with startcall=123.
	 */
	private void broadcastDialerExtra(String action, String key)
	{
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(action, key);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Posted through the handler, which was created on the main thread with the activity, so the
	 * dialog is built on that thread even when this is called from elsewhere.
	 */
	public final void showOperatorCodeDialog()
	{
		handler.post(operatorCodeDialogTask);
	}

	final synchronized void restartSipProvider()
	{
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("restart_sip_provider", "");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * The command is the service handler's message code (e.g. "11" refreshes the balance). It is
	 * dropped without notice while not registered.
	 */
	public final void sendCommand(String command)
	{
		// Integer.parseInt throws NumberFormatException for a non-numeric command, so callers must
		// pass digits only.
		if (SipProvider.registered)
		{
			serviceBinder.getService().getServiceHandler().sendEmptyMessage(Integer.parseInt(command));
		}
	}

	public final void setStatus(String status)
	{
		applyStatus(status);
	}

	/**
	 * The text color follows SipProvider.registered at call time, not the passed string: the
	 * action bar color when registered, errorText otherwise.
	 */
	private void applyStatus(String statusString)
	{
		if (statusText != null)
		{
			statusText.setLength(0);
			statusText.append(statusString);
		}

		if (registrationStatus != null)
		{
			registrationStatus.setText(statusText);
		}

		registrationStatus.setTextColor(SipProvider.registered ? getResources().getColor(R.color.action_bar_icon_text_color) : getResources().getColor(R.color.errorText));

	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// The legacy showDialog mechanism calls this once per id and then reuses the dialog.
		// 100011 asks about empty credentials, 100012 reports an operator code change and cannot
		// be cancelled, and 12 offers Wi-Fi settings or offline work.
		switch (id)
		{
			case 100011:
				return new AlertDialog.Builder(this)
						.setTitle(R.string.empty_credential_title).setIcon(R.drawable.icon)
						.setMessage(R.string.empty_credential_alert).setPositiveButton(R.string.yes_button, new DialerEnableListener(this))
						.setNegativeButton(R.string.no_button, new RootExitListener(this)).setOnCancelListener(new DismissCancelListener(this)).create();
			case 100012:
				return new AlertDialog.Builder(this).setTitle(R.string.opcode_changed_title)
						.setIcon(R.drawable.icon).setMessage(R.string.opcode_changed_alert)
						.setPositiveButton(R.string.ok_button, new ResetAppListener(this)).setCancelable(false).create();
			case 12:
				return new AlertDialog.Builder(this).setIcon(R.drawable.icon).setMessage(R.string.network_dialog_content)
						.setTitle(R.string.network_dialog_title).setPositiveButton(R.string.network_dialog_connect, new WifiSettingsListener(this))
						.setNegativeButton(R.string.network_dialog_work_offlie, new NoOpDialogListener(this)).setOnCancelListener(new CancelListener(this)).create();
			default:
				return null;
		}
	}

	// Shows the update dialog without the "don't ask again" option
	static void showManualUpdateDialog(RootActivity activity)
	{
		activity.showUpdateDialog(1);
	}

	/**
	 * Always returns true. The restart itself happens on the next onResume.
	 */
	static boolean scheduleSipRestart(RootActivity activity)
	{
		activity.needsSipRestart = true;
		return true;
	}

	static void sendMainHistoryRequest(RootActivity activity)
	{
		Intent intent = new Intent("SEND_IM_MAIN_HISTORY_REQUEST_ACTION");
		intent.putExtra("MAIN_HISTORY_END_TIME", "-1");
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}

	// Offers the recorded call file for sending by e-mail when automatic mailing is enabled
	static void sendAudioFile(RootActivity activity, File file, String fileName)
	{
		activity.callRecordLogger.log("sendAudioFile ".concat(String.valueOf(fileName)));
		// Nothing is sent unless the file name is non-empty, a notification e-mail is stored and
		// mailing for all calls is enabled.
		if (fileName != null && fileName.length() != 0)
		{
			String email = activity.preferences.getString("notification_email", "");
			boolean sendForAllCalls = activity.preferences.getBoolean("automatic_call_to_email_for_all_calls", false);
			if (email.length() > 0 && sendForAllCalls)
			{
				// getUriForFile fails unless this authority matches the one the file provider is
				// registered under.
				String authority = AppContextHolder.getInstance().getContext().getPackageName() + ".my.package.name.provider";
				Uri uri = GenericFileProvider.getUriForFile(AppContextHolder.getInstance().getContext(), authority, file);
				Intent intent = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type steers the chooser toward e-mail apps, and the recording
				// is attached as a content URI.
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.audio_recording_mail_subject));
				activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_email)));
			}
		}
	}

	/**
	 * Posted so the dialog shows on the main thread; the same task instance is reused for every
	 * post.
	 */
	static void postNetworkDialog(RootActivity activity)
	{
		activity.handler.post(activity.networkDialogTask);
	}

	/**
	 * Any earlier operator-code dialog is dismissed first, so only one is on screen. The new one
	 * ignores outside touches, submits through OpCodeSubmitListener and reports cancellation to
	 * RootCancelListener.
	 */
	static void createOperatorCodeDialog(RootActivity activity)
	{
		if (activity.operatorCodeDialog != null)
		{
			activity.operatorCodeDialog.dismiss();
		}
		activity.operatorCodeDialog = new Dialog(activity, R.style.Dialog);
		activity.operatorCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.operatorCodeDialog.setContentView(R.layout.dialog_operatorcode);
		activity.operatorCodeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		EditText operatorCodeText = (EditText) activity.operatorCodeDialog.findViewById(R.id.operator_code);
		activity.operatorCodeDialog.findViewById(R.id.button_ok).setOnClickListener(new OpCodeSubmitListener(activity, operatorCodeText));
		activity.operatorCodeDialog.setOnCancelListener(new RootCancelListener(activity));
		activity.operatorCodeDialog.setCanceledOnTouchOutside(false);
		activity.operatorCodeDialog.show();
	}

	/**
	 * A Runnable wrapper, so dialog 12 can be posted through the handler rather than shown
	 * directly from the caller's thread.
	 */
	private final class NetworkDialogTask implements Runnable
	{
		private NetworkDialogTask()
		{
		}

		@Override
		public final void run()
		{
			RootActivity.this.showDialog(12);
		}
	}

	/**
	 * Builds the operator-code dialog when the handler runs it, after showOperatorCodeDialog posts
	 * it.
	 */
	private final class OperatorCodeDialogTask implements Runnable
	{
		private OperatorCodeDialogTask()
		{
		}

		@Override
		public final void run()
		{
			createOperatorCodeDialog(RootActivity.this);
		}
	}

}
