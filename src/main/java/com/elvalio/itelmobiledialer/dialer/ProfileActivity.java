/*
 * Shows and edits the signed-in user's profile: name, email, extra phone numbers, designation and
 * office text, DID number, an all-calls toggle and the profile picture. onCreate reads stored
 * credentials and preferences, wires the click handlers, registers two local broadcast receivers
 * that onDestroy unregisters, fills the fields from preferences and UserSession, and asks
 * ProfileManager for fresh profile info. The edit label toggles editMode; leaving edit mode
 * validates input, rebuilds the numbers string and sends changes only when they differ from
 * UserSession. A picture change goes from a source dialog through permission requests to a camera
 * or gallery activity, and onActivityResult crops the image to a square and uploads it.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.afilechooser.FileUtils;
import com.elvalio.itelmobiledialer.bubbletone.BubbleToneToggler;
import com.elvalio.itelmobiledialer.d.RetryDefaults;
import com.elvalio.itelmobiledialer.d.ServerConfig;
import com.elvalio.itelmobiledialer.customview.RoundedImageView;
import com.elvalio.itelmobiledialer.data.DialerPrefs;
import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.ims.FullscreenCameraCaptureActivity;
import com.elvalio.itelmobiledialer.permissions.AppPermissionListener;
import com.elvalio.itelmobiledialer.permissions.PermissionActivityHelper;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.DialogHelper;
import com.elvalio.itelmobiledialer.util.FileLogger;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Serves as its own click listener for the back, edit, picture, invite, about and settings views,
 * and gets toggle state back through onResult.
 */
@SuppressLint("StringFormatInvalid")
public class ProfileActivity extends BaseActivity implements View.OnClickListener, BubbleToneToggler.ToggleListener {

    private static final String TAG = "MyProfileActivity";

    public static final String clientRateUrl = DialerService.apiBaseUrl + "api/checkClientRate.jsp";

    /**
     * True while name, email and gender can be edited. The edit label click flips it, and a
     * picture click only opens the source dialog while it is true.
     */
    boolean editMode = false;
    /**
     * File URI reserved before a camera capture, set here and by CameraPermissionListener. It is
     * used to delete that file when a capture or crop is cancelled.
     */
    Uri capturedImageUri;
    private RoundedImageView profilePicture;
    /**
     * Local path of the latest picked or cropped image; the request-1 handler uploads whatever
     * path this holds when it is non-empty.
     */
    private String picturePath;
    EditText emailField;
    EditText designationField;
    EditText homeNumberField;
    EditText workNumberField;
    EditText mobileNumberField;
    private boolean pictureChanged;
    /**
     * Source of the image being cropped. When selectedImageIsCapture is true, the crop result
     * handler deletes this file afterwards.
     */
    private Uri selectedImageUri;
    private boolean selectedImageIsCapture;
    private LinearLayout designationUpdateContainer;
    private RelativeLayout editContainer;
    private TextView numberView;
    private ImageView statusImage;
    private float density;
    private RelativeLayout callForwardingLayout;
    RadioGroup genderGroup;
    private TextView didNumberView;

    ToggleButton allCallsBubbleToggle;
    private RelativeLayout bubbleToneContainer;
    String username;
    String contactInfo;
    String password;
    SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    EditText nameField;

    String lastValue = "";
    TextView designationOfficeView;
    Button updateDesignationButton;
    RelativeLayout profileContainer;
    ScrollView scrollView;
    DialogHelper alertHelper;
    Context context;


    private TextView editLabel;
    public static String logTag = "MyProfileActivity";

    private boolean isDirty = false;
    private TextView balanceView;

    boolean isProfileUpdate = false;
    /**
     * Both receivers hold this activity so their handlers can update its views. They are
     * registered in onCreate and must be unregistered in onDestroy to release the activity.
     */
    BroadcastReceiver dialpadReceiver = new ProfileBalanceReceiver(this);
    private BroadcastReceiver profileUpdateReceiver = new ProfileUpdateReceiver(this);

    /**
     * Guarded because balanceView is only looked up partway through onCreate, after the receivers
     * that may trigger this are already registered.
     */
    public final void refreshBalance() {
        if (balanceView != null) {
            balanceView.setText(UserSession.getNumericPhoneNumber());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; requesting a window feature after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_profile2);
        Intent intent = getIntent();
        // When true, the screen runs as a profile-update step: the title changes, several rows
        // hide, a Done button saves, and back does nothing.
        isProfileUpdate = intent.getBooleanExtra("IS_PROFILE_UPDATE", false);
        alertHelper = new DialogHelper(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Integer division happens before the value is widened to float. For example, 480 dpi
        // gives 3, but 400 dpi gives 2, not 2.5.
        density = dm.densityDpi / 160;

        // Load stored credentials
        prefs = getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        contactInfo = UserSession.getOtherPhoneNumbers();
        // These actions are registered only with the local broadcast manager, so only broadcasts
        // sent inside this app reach the receivers.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvalio.dialer.dialpad_intent_filter");
        intentFilter.addAction("com.elvalio.itelmobiledialer.signupintent");
        intentFilter.addAction("com.elvalio.itelmobiledialer.messageintent");
        intentFilter.addAction("DESIGNATION_INFORMATION_UPDATED_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(profileUpdateReceiver, intentFilter);
        // The dialpad action is in both filters, so one such broadcast reaches both receivers.
        LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
        context = this;
        scrollView = (ScrollView) findViewById(R.id.sv_parent);

        profileContainer = (RelativeLayout) findViewById(R.id.profile_container);
        RelativeLayout inviteButton = (RelativeLayout) findViewById(R.id.rl_invite);
        RelativeLayout settingsButton = (RelativeLayout) findViewById(R.id.rl_settings);
        RelativeLayout aboutButton = (RelativeLayout) findViewById(R.id.rl_about);
        Button rlDone = (Button) findViewById(R.id.rl_done);
        RelativeLayout liveChatButton = (RelativeLayout) findViewById(R.id.rl_liveChat);
        RelativeLayout rlTm = (RelativeLayout) findViewById(R.id.rl_tm);


        // The three number rows are hidden, but their fields are still filled by
        // populateContactFields and read back when the profile is saved.
        findViewById(R.id.homeNumberContainer).setVisibility(View.GONE);
        findViewById(R.id.mobileNumberContainer).setVisibility(View.GONE);
        findViewById(R.id.workNumberContainer).setVisibility(View.GONE);

        inviteButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        liveChatButton.setOnClickListener(this);
        rlTm.setOnClickListener(new ProfileOpenTasksListener(this));
        // The listener is attached even though the row starts hidden; nothing in this class shows
        // it again.
        rlTm.setVisibility(View.GONE);

        callForwardingLayout = (RelativeLayout) findViewById(R.id.rl_call_forwarding);
        callForwardingLayout.setOnClickListener(new ProfileOpenCallForwardListener(this));
        callForwardingLayout.setVisibility(View.GONE);

        // In profile-update mode only the Done button saves, through ProfileSaveListener. The
        // settings row is hidden in both branches.
        if (isProfileUpdate) {

            ((TextView) findViewById(R.id.title)).setText(R.string.profile_update);
            callForwardingLayout.setVisibility(View.GONE);
            settingsButton.setVisibility(View.GONE);
            aboutButton.setVisibility(View.GONE);
            rlTm.setVisibility(View.GONE);
            rlDone.setVisibility(View.VISIBLE);
            rlDone.setOnClickListener(new ProfileSaveListener(this));
        } else {
            settingsButton.setVisibility(View.GONE);
        }

        ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        editLabel = (TextView) findViewById(R.id.tv_edit);
        numberView = (TextView) findViewById(R.id.tvNumber);
        emailField = (EditText) findViewById(R.id.tvEmail);
        designationField = (EditText) findViewById(R.id.tvDesignation);
        homeNumberField = (EditText) findViewById(R.id.homeNumber);
        workNumberField = (EditText) findViewById(R.id.workNumber);
        mobileNumberField = (EditText) findViewById(R.id.mobileNumber);

        designationUpdateContainer = (LinearLayout) findViewById(R.id.designationUpdateContainer);
        // The plain designation field stays hidden, and the designation/office summary container
        // is shown in its place; edit mode keeps this arrangement.
        designationField.setVisibility(View.GONE);
        designationUpdateContainer.setVisibility(View.VISIBLE);
        editContainer = (RelativeLayout) findViewById(R.id.ll_edit);
        editContainer.setOnClickListener(this);
        profilePicture = (RoundedImageView) findViewById(R.id.iv_profile_picture);
        profilePicture.setOnClickListener(this);
        nameField = (EditText) findViewById(R.id.et_profile_name);
        balanceView = (TextView) findViewById(R.id.tvBalance);

        designationOfficeView = (TextView) findViewById(R.id.designation_officename);
        updateDesignationButton = (Button) findViewById(R.id.update_designation);
        // The POLICE brand never offers the designation update button. The failure-count check
        // further down can hide it for any brand.
        if (ServerConfig.brand == DialerService.DialerBrand.POLICE) {
            updateDesignationButton.setVisibility(View.GONE);
        }
        updateDesignationButton.setOnClickListener(new AdvanceSearchListener(this));
        statusImage = (ImageView) findViewById(R.id.iv_status);

        didNumberView = (TextView) findViewById(R.id.did_number);
        String didNumber = prefs.getString("DID_NUMBER", "");
        // An empty stored DID number shows the "not activated" text instead.
        if (didNumber.length() > 0) {
            didNumberView.setText(didNumber);
        } else {
            didNumberView.setText(getString(R.string.not_activated));
        }

        allCallsBubbleToggle =
                (ToggleButton) findViewById(R.id.toggle_button_all_calls_in_bubbleTone);
        // Initial state comes from preferences. Later state reported by the toggler arrives
        // through onResult.
        allCallsBubbleToggle.setChecked(
                prefs.getBoolean("IS_ALL_CALLS_IN_BUBBLETONE_ENABLED", false)
        );

        allCallsBubbleToggle.setOnClickListener(new ServiceToggleListener(this, didNumber));
        bubbleToneContainer = (RelativeLayout) findViewById(R.id.bubbletone_balance_container);
        bubbleToneContainer.setOnClickListener(new PaymentListener(this));

        genderGroup = (RadioGroup) findViewById(R.id.radio_group_gender_initial);
        // Only the gender radio buttons are disabled here. Name and email are locked through their
        // focusable and clickable flags in the edit handler.
        setFieldsEnabled(false);
        // Local data is shown first so the screen is filled immediately; the server fetch then
        // reports back through ProfileLoadListener, and the cached picture is drawn last.
        loadProfile();
        ProfileManager profileManager = new ProfileManager(this);
        profileManager.fetchProfileInfo(ProfileManager.profilePictureUrl, username, password, new ProfileLoadListener(this));
        loadProfilePicture();

        // Any recorded failure hides both the designation button and its summary text.
        if (RetryDefaults.failureCount != 0) {
            updateDesignationButton.setVisibility(View.GONE);
            designationOfficeView.setVisibility(View.GONE);
        }
        // A local broadcast with no extras; the same action is sent again after a designation is
        // picked through request 32.
        Intent intent1 = new Intent("KEY_ALL_INFO_BY_PIN_ACTION");

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, so fields load twice on first launch. Reloading
        // here picks up preference changes made while the screen was hidden.
        loadProfile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(profileUpdateReceiver);
    }

    /**
     * Affects only the direct children of the gender group; other fields are unaffected.
     */
    private void setFieldsEnabled(boolean enabled) {
        for (int itemIndex = 0; itemIndex < genderGroup.getChildCount(); itemIndex++) {
            genderGroup.getChildAt(itemIndex).setEnabled(enabled);
        }
    }

    /**
     * USER_INFO wins when it is set and is not the literal "null". Otherwise DESIGNATION and
     * OFFICE_NAME are joined with ",\n", so "Inspector" and "Central" show as
     * "Inspector,\nCentral". KEY_UPDATE_PROFILE_ACTION is set true whenever some designation text
     * exists. The numbers are re-parsed from contactInfo, which was captured in onCreate.
     */
    final void loadProfile() {
        String presenceNote = prefs.getString("presence_note", "");
        String fullName = prefs.getString("FULL_NAME", "");

        nameField.setText(fullName);

        numberView.setText(DialerUtils.underscoreToAtSign(username));
        emailField.setText(UserSession.getEmailAddress());
        designationField.setText(UserSession.getDesignationApi());

        String designation = "";
        designation += prefs.getString("DESIGNATION", "") + ",\n";
        designation += prefs.getString("OFFICE_NAME", "");
        String userInfo = prefs.getString("USER_INFO", "");

        if (userInfo.equals("") || userInfo.equals("null")) {
            if (!prefs.getString("DESIGNATION", "").equals("")) {
                designationOfficeView.setText(designation);
                DialerPrefs.putBoolean("KEY_UPDATE_PROFILE_ACTION", true);
            } else {
                designationOfficeView.setText(R.string.please_update_designation);
            }
        } else {
            designationOfficeView.setText(userInfo);
            DialerPrefs.putBoolean("KEY_UPDATE_PROFILE_ACTION", true);
        }

        populateContactFields(contactInfo);
    }

    // Parses "type:number" entries separated by ';' into the home, work and mobile fields
    void populateContactFields(String contactInfo) {
        String[] contactList = contactInfo.split(";");
        for (String contact : contactList) {
            String[] contactSplit = contact.split(":");
            PhoneEntry phoneEntry = new PhoneEntry();

            if (contactSplit.length == 1) {
                phoneEntry.phoneType = "HOME";
                phoneEntry.phoneNumber = contactSplit[0].trim();
            } else {
                phoneEntry.phoneNumber = contactSplit[1].trim();
                switch (contactSplit[0].trim()) {
                    case "m":
                    case "M":
                        phoneEntry.phoneType = "MOBILE";
                        break;
                    case "o":
                    case "O":
                        phoneEntry.phoneType = "OFFICE";
                        break;
                    case "h":
                    case "H":
                        phoneEntry.phoneType = "HOME";
                        break;
                    case "w":
                    case "W":
                        phoneEntry.phoneType = "WORK";
                        break;
                    case "f":
                    case "F":
                        phoneEntry.phoneType = "FAX";
                        break;
                    default:
                        phoneEntry.phoneType = "MOBILE";
                        break;
                }
            }

            // An entry equal to the user's own number is skipped so it never appears as an extra
            // number.
            if (username.equals(phoneEntry.phoneNumber)) {
                continue;
            }

            // OFFICE and FAX entries are parsed but have no field, so they are dropped.
            switch (phoneEntry.phoneType) {
                case "HOME":
                    homeNumberField.setText(phoneEntry.phoneNumber);
                    break;
                case "WORK":
                    workNumberField.setText(phoneEntry.phoneNumber);
                    break;
                case "MOBILE":
                    mobileNumberField.setText(phoneEntry.phoneNumber);
                    break;
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                goBack();
                break;
            case R.id.iv_profile_picture:
                // The dialog offers camera and gallery sources. Each handler dismisses it after
                // starting its permission request.
                if (editMode) {
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Window window = dialog.getWindow();
                    if (window != null) {
                        // A transparent window background lets the layout's own shape show instead
                        // of the default dialog frame.
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    dialog.setContentView(R.layout.dialog_show_image_source_options);
                    dialog.findViewById(R.id.itemCamera)
                            .setOnClickListener(view1 -> captureFromCamera(dialog, view1)
                            );
                    dialog.findViewById(R.id.itemGallery)
                            .setOnClickListener(view1 -> chooseFromGallery(dialog, view1)
                            );
                    dialog.setCancelable(true);
                    dialog.show();
                }
                break;
            case R.id.ll_edit:
                // Save path. A blank name or an invalid email shows an alert and returns while
                // still in edit mode, so the user can correct it.
                if (editMode) {
                    if (nameField.getText().toString().trim().isEmpty()) {
                        alertHelper.showAlert(getString(R.string.pleaseEnterName));
                        return;
                    }
                    if (!DialerUtils.isEmailAddress(emailField.getText().toString().trim())) {
                        alertHelper.showAlert(getString(R.string.pleaseEnterAValidEmail));
                        return;
                    }
                    editMode = false;
                    editLabel.setText(getResources().getString(R.string.edit));
                    statusImage.setVisibility(View.GONE);
                    nameField.setBackgroundResource(0);
                    emailField.setBackgroundResource(0);
                    nameField.setFocusable(false);
                    nameField.setClickable(false);
                    emailField.setFocusable(false);
                    emailField.setClickable(false);
                    designationField.setVisibility(View.GONE);
                    designationUpdateContainer.setVisibility(View.VISIBLE);
                    setFieldsEnabled(false);

                    ProfileManager profileManager = new ProfileManager(this);
                    String fullName = nameField.getText().toString().trim();
                    String email = emailField.getText().toString().trim();
                    designationField.getText().toString().trim();

                    // Non-empty numbers are joined in home, work, mobile order. For example, home
                    // "111" and mobile "333" give "H:111;M:333". If all three are empty, the value
                    // becomes null.
                    String otherNumbers = "";
                    String homeNumber = homeNumberField.getText().toString().trim();
                    if (homeNumber.length() > 0) {
                        otherNumbers += "H:" + homeNumber;
                    }
                    String workNumber = workNumberField.getText().toString().trim();
                    if (workNumber.length() > 0) {
                        if (otherNumbers.length() > 0) {
                            otherNumbers += ";";
                        }
                        otherNumbers += "W:" + workNumber;
                    }
                    String mobileNumber = mobileNumberField.getText().toString().trim();
                    if (mobileNumber.length() > 0) {
                        if (otherNumbers.length() > 0) {
                            otherNumbers += ";";
                        }
                        otherNumbers += "M:" + mobileNumber;
                    }

                    if (otherNumbers.length() == 0) {
                        otherNumbers = null;
                    }

                    // A null otherNumbers counts as unchanged, so in that case only a name or
                    // email difference triggers an update.
                    if (fullName.equals(UserSession.getFullName())
                            && email.equals(UserSession.getEmailAddress())
                            && (otherNumbers == null || otherNumbers.equals(UserSession.getOtherPhoneNumbers()))
                    ) {
                        Toast.makeText(this, "No information was changed", Toast.LENGTH_LONG).show();
                    } else {
                        profileManager.updateOptionalInfo(
                                ProfileManager.profilePictureUrl, username, password,
                                fullName, email, otherNumbers
                        );
                        // The session copies are updated right after the request call, so later
                        // comparisons and loads use the new values.
                        UserSession.setFullName(fullName);
                        UserSession.setEmailAddress(email);
                        UserSession.setOtherPhoneNumbers(otherNumbers);
                    }
                    String status = prefs.getString("presence_status", "available");
                    String note = prefs.getString("presence_note", "");
                    // getParent() is the activity hosting this one. If it or its focused view is
                    // null, the exception is caught and logged, and saving still completes.
                    try {
                        InputMethodManager inputManager = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);

                        if (inputManager != null) {
                            inputManager.hideSoftInputFromWindow(getParent().getCurrentFocus().getWindowToken(), 0);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Entering edit mode adds dotted borders, makes name and email focusable by
                    // touch, enables gender, and relabels the control "update".
                    editMode = true;
                    editLabel.setText(getResources().getString(R.string.update));
                    statusImage.setVisibility(View.VISIBLE);
                    nameField.setBackgroundResource(R.drawable.rectangle_dotted_border);
                    emailField.setBackgroundResource(R.drawable.rectangle_dotted_border);
                    nameField.setFocusable(true);
                    nameField.setClickable(true);
                    nameField.setFocusableInTouchMode(true);
                    emailField.setFocusable(true);
                    emailField.setClickable(true);
                    emailField.setFocusableInTouchMode(true);
                    designationField.setVisibility(View.GONE);
                    designationUpdateContainer.setVisibility(View.VISIBLE);
                    setFieldsEnabled(true);
                }
                break;
            case R.id.rl_invite:
                startActivity(new Intent(this, InviteActivity.class));
                break;
            case R.id.rl_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.rl_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Camera permission is requested first, then storage, and only after both are granted is a
     * file reserved and the capture screen opened with code 657. The dialog is dismissed right
     * after the first request call returns.
     */
    private void captureFromCamera(Dialog dialog, View view) {
        PermissionActivityHelper.Camera.get(this).request(this, new AppPermissionListener() {
            @Override
            public void onPermissionGranted() {
                PermissionActivityHelper.Storage.get(ProfileActivity.this).request(ProfileActivity.this, new AppPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        try {
                            capturedImageUri = Uri.fromFile(DialerUtils.createImageFile());
                        } catch (IOException e) {
                            Log.e(TAG, "Exception creating Image File " + e);
                            e.printStackTrace();
                        }

                        Intent i = new Intent(ProfileActivity.this, FullscreenCameraCaptureActivity.class);
                        i.putExtra("KEY_SHOULD_CAPTURE_IMAGE_ONLY", true);
                        startActivityForResult(i, 657);
                    }

                    @Override
                    public void onPermissionRejected() {

                    }
                });
            }

            @Override
            public void onPermissionRejected() {

            }
        });
        dialog.dismiss();
    }

    private void chooseFromGallery(Dialog dialog, View view) {
        PermissionActivityHelper.Storage.get(this).request(this, new AppPermissionListener() {
            @Override
            public void onPermissionGranted() {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 101);
            }

            @Override
            public void onPermissionRejected() {

            }
        });
        dialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 657) {
                FileLogger.debug("jdoe", "CAPTURE_FULLSCREEN_REQUEST");
                if (resultCode == RESULT_OK) {
                    // The capture screen returns the saved file's path under "resultFilePath"; an
                    // empty path ends the handling with no message.
                    String path = data.getStringExtra("resultFilePath");
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        selectedImageUri = Uri.fromFile(file);
                        selectedImageIsCapture = true;
                        if (file.exists()) {
                            // cropImage returns true once the crop screen starts, and its result
                            // arrives under the library request code. When it returns false, the
                            // uncropped image is only previewed and not uploaded.
                            if (!cropImage(Uri.fromFile(file))) {
                                showPicture(path);
                            } else {
                                Log.d(TAG, "Crop supported");
                            }
                        } else {
                            showAlert(getString(R.string.error_file_path_not_resolved));
                        }
                    }
                } else {
                    ToastUtil.show(getString(R.string.cancelled));
                }


            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // Only a successful crop is uploaded. The upload uses the crop's URI, while the
                // preview uses the path resolved from it.
                CropImage.ActivityResult cropResult = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = cropResult.getUri();
                    if (resultUri != null) {
                        Log.d(TAG, "Cropped uri not null " + resultUri);
                        picturePath = FileUtils.getPath(this, resultUri);
                        Log.d(TAG, "profile picture path " + picturePath);
                        showPicture(picturePath);
                        ProfileManager profileManager = new ProfileManager(this);
                        profileManager.uploadProfilePictureFromUri(
                                ProfileManager.profilePictureUrl,
                                profilePicture,
                                username,
                                password,
                                this,
                                resultUri
                        );
                    } else {
                        Toast.makeText(
                                this,
                                "Image Cropping failed",
                                Toast.LENGTH_SHORT
                        ).show();
                        showAlert(getString(R.string.error_image_cropping_failed));
                        Log.d(TAG, "Cropped uri  null ");
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    Log.d(TAG, "Cropping was canceled ");
                    Toast.makeText(this, R.string.error_no_image_selected, Toast.LENGTH_SHORT).show();
                    // On cancel, the file reserved for a camera capture is removed.
                    if (capturedImageUri != null) {
                        deleteImageFile(capturedImageUri.getPath());
                    }
                }
                // Runs after any crop result. A camera-sourced original is deleted because only
                // the cropped copy is kept.
                if (selectedImageIsCapture) {
                    deleteImageFile(selectedImageUri.getPath());
                }
            } else if (requestCode == 100) {
                if (resultCode == RESULT_OK) {
                    // The camera wrote into the file reserved in capturedImageUri, so that URI
                    // becomes the image to crop.
                    selectedImageUri = capturedImageUri;
                    selectedImageIsCapture = true;
                    Log.d(TAG, "Image uri " + selectedImageUri);

                    if (selectedImageUri != null) {
                        picturePath = FileUtils.getPath(this, selectedImageUri);
                        File picFile = picturePath != null ? new File(picturePath) : null;
                        if (picFile != null && picFile.exists()) {
                            if (!cropImage(Uri.fromFile(picFile))) {
                                showPicture(picturePath);
                            } else {
                                Log.d(TAG, "Crop supported");
                            }
                        } else {
                            showAlert(getString(R.string.error_file_path_not_resolved));
                        }
                    } else {
                        ToastUtil.show(ResourceHelper.getString(R.string.error_no_image_selected));
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    ToastUtil.show(ResourceHelper.getString(R.string.error_no_image_selected));
                    deleteImageFile(FileUtils.getPath(this, capturedImageUri));
                }
            } else if (requestCode == 101) {
                if (resultCode == RESULT_OK) {
                    selectedImageUri = data.getData();
                    selectedImageIsCapture = false;
                    Log.d(TAG, "Image uri " + selectedImageUri);

                    if (selectedImageUri != null) {
                        picturePath = FileUtils.getPath(this, selectedImageUri);
                        File picFile = picturePath != null ? new File(picturePath) : null;
                        if (picFile != null && picFile.exists()) {
                            // For a gallery pick the image is previewed in both branches, so the
                            // uncropped picture shows while the crop screen is open.
                            if (!cropImage(Uri.fromFile(picFile))) {
                                showPicture(picturePath);
                            } else {
                                Log.d(TAG, "Crop supported");
                                showPicture(picturePath);
                            }
                        } else {
                            showAlert(getString(R.string.error_file_path_not_resolved));
                        }
                    } else {
                        ToastUtil.show(ResourceHelper.getString(R.string.error_no_image_selected));
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    ToastUtil.show(ResourceHelper.getString(R.string.error_no_image_selected));
                    deleteImageFile(FileUtils.getPath(this, capturedImageUri));
                }
            } else if (requestCode == 1) {
                try {
                    if (resultCode == RESULT_OK) {

                        Uri resultUri = data.getData();

                        Bundle extras = data.getExtras();
                        if (resultUri != null) {
                            picturePath = FileUtils.getPath(this, resultUri);
                            showPicture(picturePath);
                            Log.d(TAG, "Cropped uri not null " + resultUri);
                        } else if (extras != null) {

                            Bitmap imageBitmap = (Bitmap) extras.getParcelable("data");
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                            String path = MediaStore.Images.Media
                                    .insertImage(getApplicationContext()
                                            .getContentResolver(), imageBitmap, "Title", null);
                            Uri value = Uri.parse(path);
                            resultUri = value;
                            picturePath = FileUtils.getPath(this, resultUri);
                            showPicture(picturePath);
                            Log.d(TAG, "Cropped uri testing " + value);
                        } else {
                            showAlert(getString(R.string.error_image_cropping_failed));
                            if (selectedImageUri != null) {
                                picturePath = FileUtils.getPath(this, selectedImageUri);
                                showPicture(picturePath);
                            }
                            Log.d(TAG, "Cropped uri  null ");
                        }
                    } else if (resultCode == RESULT_CANCELED) {
                        Log.d(TAG, "Cropping was canceled ");
                        ToastUtil.show(ResourceHelper.getString(R.string.error_no_image_selected));
                        deleteImageFile(FileUtils.getPath(this, capturedImageUri));
                    }
                    // picturePath is a field, so this uploads whatever path it holds after the
                    // branches above.
                    if (!TextUtils.isEmpty(picturePath)) {
                        ProfileManager profileManager = new ProfileManager(this);
                        profileManager.uploadProfilePicture(ProfileManager.profilePictureUrl, profilePicture, username, password, picturePath);
                    }
                } catch (Exception er1) {
                    er1.printStackTrace();
                }
            } else if (requestCode == 32) {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        if (data.hasExtra("KEY_VALUE")) {
                            String result = data.getStringExtra("KEY_VALUE");
                            String[] list = result.split(Pattern.quote("|"), -1);
                            StringBuilder value = new StringBuilder();
                            for (int i = list.length - 2; i >= 0; i--) {
                                if (list[i].length() == 0) {
                                    continue;
                                }
                                value.append(list[i]);
                                if (i > 0) {
                                    value.append(",\n");
                                }
                            }
                            Log.d(TAG, "onActivityResult: " + value.toString());
                            if (value.length() > 0) {
                                designationOfficeView.setText(value.toString());
                            } else {
                                designationOfficeView.setText(
                                        prefs.getString("DESIGNATION", "") +
                                                ",\n" +
                                                prefs.getString("OFFICE_NAME", "")
                                );
                            }
                            // With more than four parts, index 4 is stored as DESIGNATION, index 0
                            // as Ministry, index 2 as OFFICE_NAME, and the joined text as
                            // USER_INFO, which loadProfile later prefers.
                            if (list.length > 4) {

                                prefsEditor.putString("DESIGNATION", list[4])
                                        .putString("Ministry", list[0])
                                        .putString("OFFICE_NAME", list[2])
                                        .putString("USER_INFO", value.toString())
                                        .apply();
                                prefsEditor.commit();
                            }
                            // Other screens are notified through a "changestatus" extra and a
                            // fresh all-info broadcast.
                            sendDialerGuiIntent("changestatus");
                            Intent intent1 = new Intent("KEY_ALL_INFO_BY_PIN_ACTION");
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the saved profile picture sampled to the view's current size, and falls back to the
     * placeholder when decoding yields null.
     */
    final void loadProfilePicture() {
        File file = ProfileManager.getProfilePictureFile(this, null);
        Bitmap bitmap = ProfileManager.decodeSampledBitmap(file.getAbsolutePath(), profilePicture.getHeight(), profilePicture.getWidth());
        if (bitmap != null) {
            profilePicture.setImageBitmap(bitmap);
        } else {
            profilePicture.setImageResource(R.drawable.pic_phonebook_no_image);
        }
    }

    /**
     * The corner radius is the larger bitmap side divided by 2.5, so a 200x200 image gets 80.
     * pictureChanged is only set when decoding succeeds.
     */
    private void showPicture(String picturePath) {
        Bitmap bitmap = ProfileManager.decodeSampledBitmap(picturePath, profilePicture.getHeight(), profilePicture.getWidth());
        if (bitmap != null) {
            RoundedBitmapDrawable roundedBitmapDrawable =
                    RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            roundedBitmapDrawable.setCornerRadius(
                    (float) (Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.5f)
            );
            profilePicture.setImageDrawable(roundedBitmapDrawable);
            pictureChanged = true;
        } else {
            profilePicture.setImageResource(R.drawable.pic_phonebook_no_image);
        }
        Log.d(TAG, "Image file changed " + pictureChanged);
    }

    /**
     * The crop is written to a newly reserved file; if reserving it fails, null is passed as the
     * output URI. The crop is fixed to a 1:1 square and saved as JPEG. Returns false, after an
     * alert, only when no activity can handle the crop.
     */
    private boolean cropImage(Uri picUri) {
        try {
            Uri capturedImageUriPath = null;
            try {
                capturedImageUriPath = Uri.fromFile(DialerUtils.createImageFile());
            } catch (Exception ioe) {
                Log.e(TAG, "Exception creating Image File in performCrop - " + ioe);
                ioe.printStackTrace();
            }

            CropImage.activity(picUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setOutputUri(capturedImageUriPath)
                    .setAspectRatio(1, 1)
                    .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setFixAspectRatio(true)
                    .start(this);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "performCrop: " + e);
            showAlert(getString(R.string.error_image_cropping_not_supported));
            return false;
        }
    }

    /**
     * The neutral button has no listener, so pressing it just dismisses the dialog.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNeutralButton(android.R.string.ok, null);
        Log.d(TAG, "Showing alert dialog: " + message);
        builder.create().show();
    }

    /**
     * Returns File.delete's result, which no caller checks.
     */
    private static boolean deleteImageFile(String fileName) {
        File fdelete = new File(fileName);
        return fdelete.delete();
    }

    /**
     * Turns "12.5" into "12.50", and null or empty into "". A non-numeric string throws
     * NumberFormatException. Formatting uses the default locale, so the decimal mark follows it.
     */
    static String formatBalance(String amount) {
        if (amount != null && amount.length() != 0) {
            return String.format("%.2f", Double.valueOf(amount));
        }
        return "";
    }

    /**
     * Holds one parsed entry inside populateContactFields; both fields start empty.
     */
    private final class PhoneEntry {
        String phoneType = "";
        String phoneNumber = "";
    }

    @Override
    public final void onResult(boolean isOn) {
        if (allCallsBubbleToggle != null) {
            allCallsBubbleToggle.setChecked(isOn);
        }
    }

    /**
     * Outside profile-update mode, this switches the hosting RootActivity to its chats tab. In
     * update mode it does nothing, and onBackPressed never calls super, so back does not close the
     * screen.
     */
    private void goBack() {
        if (!isProfileUpdate) {
            ((RootActivity) getParent()).selectChatsTab();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * The given action is carried as an extra key with an empty value, under one fixed broadcast
     * action.
     */
    final void sendDialerGuiIntent(String action) {
        Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        i.putExtra(action, "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }
}
