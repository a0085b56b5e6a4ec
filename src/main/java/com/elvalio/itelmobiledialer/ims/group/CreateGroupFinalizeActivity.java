/*
 * Shows the final step of creating a chat group, or the settings of an existing one. It reads the
 * member list, name, mode, type and encryption flag from the starting intent, works out admin and
 * creator status from the database, and shows or enables controls to match. It lists the
 * participants, leaving out the admin. A new photo is chosen through a source dialog, returns in
 * onActivityResult, and can be cropped before showGroupImage displays it. Group changes go either
 * straight into the database (type 2 groups) or out as local broadcasts. Receivers and the dialer
 * service listener are registered in onCreate and removed in onDestroy.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.afilechooser.FileUtils;
import com.elvalio.itelmobiledialer.customview.RoundedImageView;
import com.elvalio.itelmobiledialer.data.ContactNames;
import com.elvalio.itelmobiledialer.data.ProfilePhotos;
import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.DialerServiceDispatcher;
import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.DialerServiceEvent;
import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.DialerServiceListener;
import com.elvalio.itelmobiledialer.ims.helper.GroupChatCreator;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.FileLogger;
import com.elvalio.itelmobiledialer.util.ImageUtil;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.itelmobiledialer.util.databaseUtil.DBTaskIdentifier;
import com.elvalio.itelmobiledialer.util.databaseUtil.DatabaseTaskRunner;
import com.elvalio.pbxdialer.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CreateGroupFinalizeActivity extends BaseActivity implements DialerServiceListener {

	/**
	 * Group id from the GROUP_ID extra; every database lookup and the async reload on
	 * GroupInfoUpdate use it.
	 */
	String groupId;
	View leaveGroupButton;
	EditText groupNameField;
	/**
	 * Ids shown as participants; onCreate appends the current user when they are admin, and
	 * refreshParticipants builds the rows from this list.
	 */
	ArrayList<String> selectedMembers;
	ArrayList<String> previousMembers;
	/**
	 * updateGroupInfo reads this list and membersToAdd when it applies remove or add actions to
	 * the stored member list of a type 2 group.
	 */
	ArrayList<String> membersToRemove = new ArrayList<>();
	ArrayList<String> membersToAdd = new ArrayList<>();

	private TextView nameView;
	private ImageView photoView;

	String groupName;
	/**
	 * Name as it was when the screen opened, copied in onCreate before the user can edit the
	 * field.
	 */
	String originalGroupName;
	RoundedImageView groupPhotoView;
	private View doneButton;
	private RecyclerView participantsView;
	View addMoreButton;

	/**
	 * createMode other than 0 means a new group is being created (the extra defaults to 1); 0
	 * means an existing group is being edited. updateControls uses groupType 2 to hide the leave
	 * button, and groupType 0 as part of the read-only rule.
	 */
	int createMode, groupType;
	public boolean isSmsChat, isSecretChat;
	/**
	 * Only the value 1 shows the secret-chat icon; the value is also sent as a string inside group
	 * broadcasts.
	 */
	int encryptionFlag = 0;
	private static final int PICKFILE_REQUEST_CODE = 100;
	static final int GALLERY_REQUEST_CODE = 101;
	/**
	 * 203 is the request code under which CropImage delivers results from activities started with
	 * CropImage.activity(...).start(this), so startImageCrop's results arrive here.
	 */
	private static final int CROP_REQUEST_CODE = 203;
	private static final int DEFAULT_CAMERA_REQUEST_CODE = 1;
	static final int CAPTURE_FULLSCREEN_REQUEST = 55;
	private static final String LOG_TAG = "groupcreatefinalize";
	private ImageView secretChatIcon;
	RelativeLayout progressLayout;
	TextView progressText;
	TextView adminLabel;
	View adminRow;
	String adminId;
	/**
	 * Starts as the intent extra, is replaced in onCreate by comparing the username with the
	 * stored creator number, and is forced true by updateControls in create mode; the adapter
	 * reads it to decide on remove buttons.
	 */
	boolean isCreator;
	GroupChatCreator groupModel;
	/**
	 * True when the database reports 1 for the current user's membership in this group.
	 */
	boolean isGroupAdmin = false;
	private String currentUserId;
	private Uri imageUri;
	/**
	 * Set to true only when showGroupImage decodes and shows a new bitmap.
	 */
	boolean imageChanged;
	String imagePath;
	/**
	 * File picker results read the image from this uri rather than from the result intent;
	 * cancelled picker, gallery and camera results delete its file.
	 */
	Uri cameraImageUri;
	MembersAdapter membersAdapter;
	/**
	 * Registered in onCreate for the progress and message actions, and unregistered in onDestroy.
	 */
	private BroadcastReceiver refreshReceiver = new GroupCreatedReceiver(this);
	ProgressDialog progressDialog;
	BroadcastReceiver signalReceiver = new ProfilePictureDownloadReceiver(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SELECTED_LIST must be present: the admin check and refreshParticipants walk and modify
		// this list without null checks.
		selectedMembers = (ArrayList<String>) getIntent().getSerializableExtra("SELECTED_LIST");
		groupName = getIntent().getStringExtra("GROUP_NAME");
		// With no CREATE extra the screen behaves as group creation.
		createMode = getIntent().getIntExtra("CREATE", 1);
		groupType = getIntent().getIntExtra("group_type", 1);
		isSmsChat = getIntent().getBooleanExtra("IS_SMS_CHAT", false);
		isSecretChat = getIntent().getBooleanExtra("SECRET_CHAT", false);
		encryptionFlag = getIntent().getIntExtra("is_encrypted", 0);
		groupId = getIntent().getStringExtra("GROUP_ID");
		previousMembers = (ArrayList<String>) getIntent().getSerializableExtra("PREVIOUS_LIST");
		isCreator = (Boolean) getIntent().getSerializableExtra("IS_GROUP_CHAT_CREATOR");
		currentUserId = UserSession.getUsername();

		setContentView(R.layout.group_finalize_activity);
		// Paired with removeListener in onDestroy so events stop once the activity is gone.
		DialerServiceDispatcher.addListener(this);

		addMoreButton = findViewById(R.id.group_add_more_field);
		leaveGroupButton = findViewById(R.id.leave_group_button);
		groupPhotoView = (RoundedImageView)findViewById(R.id.group_group_photo);
		progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
		progressText = (TextView)findViewById(R.id.tv_progress);
		secretChatIcon = (ImageView) findViewById(R.id.iv_secret_chat);
		groupNameField = (EditText)findViewById(R.id.group_group_name_field);
		doneButton = findViewById(R.id.group_done_field_2);
		photoView = (ImageView)findViewById(R.id.iv_photo);
		nameView = (TextView)findViewById(R.id.tv_name);
		adminLabel = (TextView)findViewById(R.id.tv_chat_admin);
		adminRow = findViewById(R.id.rl_chat_admin);
		participantsView = (RecyclerView)findViewById(R.id.rvParticipants);


		groupNameField.addTextChangedListener(new GroupNameWatcher(this));
		// Any flag value other than 1 hides the icon.
		if(encryptionFlag == 1) {
			secretChatIcon.setVisibility(View.VISIBLE);
		} else {
			secretChatIcon.setVisibility(View.GONE);
		}

		leaveGroupButton.setOnClickListener(new LeaveGroupClickListener(this));
		addMoreButton.setOnClickListener(new CreateGroupNextClickListener(this));
		doneButton.setOnClickListener(new SaveGroupClickListener(this));
		findViewById(R.id.group_cancel_field_2).setOnClickListener(new BackClickListener(this));
		groupPhotoView.setOnClickListener(new ImageSelectClickListener(this));

		originalGroupName = groupName;

		// Both flags must be computed before updateControls runs, because it branches on them.
		isGroupAdmin = DataHelper.getDefaultInstance().getGroupMember(groupId) == 1;
		adminId = DataHelper.getInstance(this).getGroupCreatorNumber(groupId);
		// Overwrites the creator flag taken from the intent with the value derived from stored
		// data.
		isCreator = UserSession.getUsername().equals(adminId);

		if(isGroupAdmin) {
			// The contains check keeps the current user from being added twice when the screen is
			// reopened with them already listed.
			if(!selectedMembers.contains(UserSession.getUsername())) {
				selectedMembers.add(UserSession.getUsername());
			}

		}
		// Runs before adminId is replaced in create mode; in that mode it also sets isCreator to
		// true, which the remove buttons in the list depend on.
		updateControls();
		if(groupName != null) {
			groupNameField.setText(groupName);
		}
		loadGroupPhoto(groupId);

		// When creating, the current user is shown as admin whatever creator number is stored.
		if(createMode == 1) {
			adminId = currentUserId;
		}
		// A null or empty admin id hides the whole admin row.
		if(adminId != null && !adminId.equals("")) {
			String displayName = ContactNames.getDisplayName(adminId);
			nameView.setText(displayName);
			ImageUtil.displayImage(ProfilePhotos.getPhotoPathByNumber(adminId), photoView,
					R.drawable.person_icon);

			adminRow.setOnClickListener(new OpenChatClickListener(this));
		} else {
			adminRow.setVisibility(View.GONE);
		}
		// Must run after adminId is final, since the admin is left out of the participant list.
		refreshParticipants();

		// Both progress and message actions go to the same receiver.
		IntentFilter progressfilter = new IntentFilter();
		progressfilter.addAction("com.elvalio.itelmobiledialer.progressintent");
		progressfilter.addAction("com.elvalio.itelmobiledialer.messageintent");
		LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, progressfilter);

		IntentFilter intentFilter = new IntentFilter("com.elvalio.itelmobiledialer.signal");

		LocalBroadcastManager.getInstance(this).registerReceiver(signalReceiver, intentFilter);
	}

	/**
	 * Builds one MemberInfo per selected id, skipping the admin, who has their own row. The skip
	 * compares raw ids before normalization. Example: selected [A, B, C] with admin B gives rows A
	 * and C. The first call creates the adapter and a vertical layout manager; later calls only
	 * swap the list.
	 */
	final void refreshParticipants() {
		List<MemberInfo> members = new ArrayList<>();
		for (String userId : selectedMembers) {
			if(adminId != null && adminId.equals(userId)) {
				continue;
			}
			MemberInfo member = new MemberInfo(
					userId,
					ContactNames.getDisplayName(userId),
					ProfilePhotos.getPhotoPathByNumber(userId)
			);
			members.add(member);
		}



		if(membersAdapter == null) {
			membersAdapter = new MembersAdapter(members);
			LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
			participantsView.setLayoutManager(layoutManager);
			participantsView.setAdapter(membersAdapter);

		} else {
			membersAdapter.setMembers(members);
		}
	}

	/**
	 * One view type: each row shows a name, a photo and an optional remove button, with click
	 * listeners bound anew on every bind.
	 */
	final class MembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private List<MemberInfo> members;
		final CreateGroupFinalizeActivity activity = CreateGroupFinalizeActivity.this;

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.group_member_list_single_item, parent, false);
			return new MemberViewHolder(itemView);
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final MemberInfo member = members.get(position);
			if(holder instanceof MemberViewHolder) {
				final MemberViewHolder memberViewHolder = (MemberViewHolder)holder;
				// An empty or null display name falls back to the normalized number.
				if(TextUtils.isEmpty(member.displayName)) {
					memberViewHolder.nameView.setText(member.userId);
				} else {
					memberViewHolder.nameView.setText(member.displayName);
				}


				ImageUtil.displayImage(member.photoPath, memberViewHolder.photoView,
						R.drawable.person_icon);

				memberViewHolder.itemView.setOnClickListener(new ContactOpenClickListener(memberViewHolder, member));

				// Compares the signed-in username with the normalized id, so the user's own row
				// never gets a remove button.
				if(!outerActivity().isCreator || UserSession.getUsername().equals(member.userId)) {
					memberViewHolder.removeButton.setVisibility(View.GONE);
				} else {

					// only the group creator may remove other members
					memberViewHolder.removeButton.setVisibility(View.VISIBLE);
					memberViewHolder.removeButton.setOnClickListener(new ContactRemoveClickListener(memberViewHolder, member));
				}
			}
		}

		@Override
		public final int getItemCount() {
			// A null list counts as empty, so the RecyclerView shows no rows.
			return members == null ? 0 : members.size();
		}

		public MembersAdapter(List<MemberInfo> members) {
			this.members = members;
		}

		/**
		 * Replaces the whole list and redraws every row; no per-item change events are sent.
		 */
		final void setMembers(final List<MemberInfo> members) {
			this.members = members;
			this.notifyDataSetChanged();
		}

		private CreateGroupFinalizeActivity outerActivity() {
			return CreateGroupFinalizeActivity.this;
		}

		final class MemberViewHolder extends RecyclerView.ViewHolder {
			ImageView photoView;
			TextView nameView;
			ImageView removeButton;
			final MembersAdapter adapter = MembersAdapter.this;

			MemberViewHolder(View convertView) {
				super(convertView);
				photoView = (ImageView)convertView.findViewById(R.id.ivPhoto);
				nameView = (TextView)convertView.findViewById(R.id.tvName);
				removeButton = (ImageView)convertView.findViewById(R.id.ivRemove);
			}
		}

	}

	public final class MemberInfo {
		String userId, displayName, photoPath;

		MemberInfo(String userId, String displayName, String photoPath) {
			// Only the id is normalized; refreshParticipants looks up the display name and photo
			// with the raw id.
			this.userId = DialerUtils.normalizeDialedNumber(userId);
			this.displayName = displayName;
			this.photoPath = photoPath;
		}

	}



	/**
	 * Create mode returns early: the leave button is hidden and the user counts as creator. In
	 * edit mode an admin gets the leave button except in type 2 groups. A type 0, unencrypted
	 * group whose admin is not the creator is read-only. Example: groupType 0, isCreator false,
	 * encryptionFlag 0 hides add and done and disables name and photo; groupType 0 with
	 * encryptionFlag 1 leaves them enabled.
	 */
	private void updateControls() {
		if(createMode != 0) {
			leaveGroupButton.setVisibility(View.GONE);
			isCreator = true;
			return;
		}


		if(isGroupAdmin) {
			if(groupType == 2) {
				leaveGroupButton.setVisibility(View.GONE);
			}else{
				leaveGroupButton.setVisibility(View.VISIBLE);
			}

			if(groupType == 0 && !isCreator && encryptionFlag == 0) {
				addMoreButton.setVisibility(View.GONE);
				groupNameField.setEnabled(false);
				groupPhotoView.setClickable(false);
				doneButton.setVisibility(View.GONE);
			}else{
				doneButton.setVisibility(View.VISIBLE);
				addMoreButton.setVisibility(View.VISIBLE);
				groupNameField.setEnabled(true);
				groupPhotoView.setClickable(true);
			}



		}else{
			// Users who are not admins get every editing control hidden or disabled; the done
			// button is set GONE and then INVISIBLE, so it ends up invisible but still takes
			// space.
			doneButton.setVisibility(View.GONE);
			leaveGroupButton.setVisibility(View.GONE);
			addMoreButton.setVisibility(View.GONE);
			groupPhotoView.setEnabled(false);
			groupPhotoView.setClickable(false);
			groupNameField.setEnabled(false);
			doneButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows the stored group photo path, with the default group image when it cannot be shown.
	 */
	void loadGroupPhoto(String groupId) {
		String path = DataHelper.getDefaultInstance().getGroupProfilePath(groupId);
		ImageUtil.displayImage(path, groupPhotoView,
				R.drawable.ic_default_group_image);
	}

	@Override
	public void finish() {
		super.finish();
		Log.v("dumpActivityStack", "Finishing CreateGroupFinalizeActivity");
	}

	@Override
	protected void onDestroy() {
		// Unregisters everything registered in onCreate so no broadcasts or service events reach a
		// destroyed activity.
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(signalReceiver);
		DialerServiceDispatcher.removeListener(this);
		Log.v("dumpActivityStack", "onDestroy CreateGroupFinalizeActivity");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Results arrive through two separate try blocks. A CROP_REQUEST_CODE result is handled only
	 * by the first block. An exception in the first block is only printed, and the second block
	 * still runs for other request codes.
	 */
	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {

		try {

			if(requestCode == CAPTURE_FULLSCREEN_REQUEST){
				FileLogger.debug("devlog", "CAPTURE_FULLSCREEN_REQUEST");
				if(resultCode == RESULT_OK){
					// The full-screen capture activity returns the saved file path in the
					// resultFilePath extra.
					String path = data.getStringExtra("resultFilePath");
					if(!TextUtils.isEmpty(path)){
						File file = new File(path);

						if(file.exists()){
							Uri uri = Uri.fromFile(file);

							// True means the crop screen was launched and the picture will come
							// back under CROP_REQUEST_CODE; the image is shown directly only when
							// cropping cannot start.
							if (startImageCrop(uri)){
								Log.d(LOG_TAG, "Crop supported");
								return;
							}

							imagePath = path;
							showGroupImage(imagePath);

						}else {
							showAlert(getString(R.string.error_file_path_not_resolved));
						}
					}
				}else{
					ToastUtil.show(getString(R.string.cancelled));
				}
			} else if (requestCode == CROP_REQUEST_CODE) {
				// Reads the crop result before checking resultCode; the result carries the uri of
				// the cropped output file.
				CropImage.ActivityResult result = CropImage.getActivityResult(data);
				if (resultCode == RESULT_OK) {
					Uri resultUri = result.getUri();
					if (resultUri!=null) {
						Log.d(LOG_TAG, "Cropped uri not null " + resultUri);
						imagePath = FileUtils.getPath(this, resultUri);

						Log.d(LOG_TAG, "profile picture path " + imagePath);
						showGroupImage(imagePath);
					}

					else {
						Toast.makeText(this, "Image Cropping failed", Toast.LENGTH_SHORT).show();
						showAlert(getString(R.string.error_image_cropping_failed));
						Log.d(LOG_TAG, "Cropped uri  null ");
					}

				} else if (resultCode == RESULT_CANCELED) {
					Log.d(LOG_TAG, "Cropping was canceled ");
					Toast.makeText(this, R.string.error_no_image_selected, Toast.LENGTH_SHORT).show();

					// A cancelled crop deletes the file behind cameraImageUri.
					deleteImageFile(cameraImageUri.getPath());
				}

				// Runs after every crop result, successful or cancelled, and deletes the file
				// behind imageUri.
				deleteImageFile(imageUri.getPath());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Crop results end here; the block below handles the file picker, gallery and camera
		// codes.
		if (requestCode == CROP_REQUEST_CODE) {
			return;
		}
		try {
			if (requestCode == PICKFILE_REQUEST_CODE) {
				if (resultCode == RESULT_OK) {
					// The picked image is read from cameraImageUri, not from the result intent.
					imageUri = cameraImageUri;
					Log.d(LOG_TAG, "Image uri " + imageUri);

					if (imageUri != null){
						// The uri is resolved to a file path so it can be checked on disk and
						// handed to the cropper as a file uri.
						imagePath = FileUtils.getPath(this, imageUri);
						File file = imagePath != null ? new File(imagePath) : null;
						if(file != null && file.exists()){
							Uri uri = Uri.fromFile(file);

							if (startImageCrop(uri)){
								Log.d(LOG_TAG, "Crop supported");
								return;
							}
							showGroupImage(imagePath);
							return;
						}else {
							showAlert(getString(R.string.error_file_path_not_resolved));
							return;
						}
					}else{
						ToastUtil.show(ResourceHelper.getString(R.string.error_no_image_selected));
					}
				} else if (resultCode == RESULT_CANCELED) {
					ToastUtil.show(ResourceHelper.getString(R.string.error_no_image_selected));
					deleteImageFile(FileUtils.getPath(this, cameraImageUri));
				}

			} else if (requestCode == GALLERY_REQUEST_CODE) {
				if (resultCode == RESULT_OK) {
					// Gallery results carry the chosen image as the intent's data uri.
					imageUri = data.getData();
					Log.e(LOG_TAG, "Image uri " + imageUri);

					if (imageUri!=null){
						imagePath = FileUtils.getPath(this, imageUri);
						Log.e(LOG_TAG, "Image path " + imagePath);
						File file = imagePath != null ? new File(imagePath) : null;
						if(file != null && file.exists()){
							Uri uri = Uri.fromFile(file);
							if (startImageCrop(uri)){
								Log.d(LOG_TAG, "Crop supported");
								return;
							}
							showGroupImage(imagePath);
							return;
						}
						else {
							showAlert(getString(R.string.error_file_path_not_resolved));
							return;
						}
					}else{
						ToastUtil.show(ResourceHelper.getString(R.string.error_no_image_selected));
					}

				} else if (resultCode == RESULT_CANCELED) {
					ToastUtil.show(ResourceHelper.getString(R.string.error_no_image_selected));
					deleteImageFile(FileUtils.getPath(this, cameraImageUri));
				}


			} else if (requestCode == CROP_REQUEST_CODE) {
				CropImage.ActivityResult result = CropImage.getActivityResult(data);

				if (resultCode == RESULT_OK) {
					Uri resultUri = result.getUri();
					if (resultUri!=null) {
						imagePath = FileUtils.getPath(this, resultUri);
						showGroupImage(imagePath);
						Log.d(LOG_TAG, "Cropped uri not null " + resultUri);
					}
				} else {
					showAlert(getString(R.string.error_image_cropping_failed));
					if (imageUri!=null) {
						imagePath = FileUtils.getPath(this, imageUri);
						showGroupImage(imagePath);
					}
					Log.d(LOG_TAG, "Cropped uri  null ");
				}

			} else if (requestCode == DEFAULT_CAMERA_REQUEST_CODE) {
				try {
					if (resultCode == RESULT_OK) {
						// The camera may return either a content uri or only a thumbnail bitmap in
						// the data extra.
						Bundle extras = data.getExtras();
						Uri resultUri = data.getData();
						if (resultUri!=null) {
							imagePath = FileUtils.getPath(this, resultUri);
							showGroupImage(imagePath);
							Log.d(LOG_TAG, "Cropped uri not null " + resultUri);
						}
						// no uri returned, fall back to the bitmap in the extras
						else if (extras!=null) {
							// With no uri, the thumbnail is inserted into MediaStore so a file
							// path exists for it; that path is then resolved and shown like any
							// other image.
							Bitmap imageBitmap = (Bitmap) extras.getParcelable("data");
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
							String path = MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), imageBitmap, "Title", null);
							resultUri = Uri.parse(path);
							imagePath = FileUtils.getPath(this, resultUri);
							showGroupImage(imagePath);
							Log.d(LOG_TAG, "Cropped uri testing " +resultUri);
						} else {
							// Neither a uri nor extras came back; an error is shown and any
							// earlier imageUri is shown again.
							showAlert(getString(R.string.error_image_cropping_failed));
							if (imageUri!=null) {
								imagePath = FileUtils.getPath(this, imageUri);
								showGroupImage(imagePath);
							}
							Log.d(LOG_TAG, "Cropped uri  null ");
						}
					} else if (resultCode == RESULT_CANCELED) {
						Log.d(LOG_TAG, "Cropping was canceled ");
						ToastUtil.show(ResourceHelper.getString(R.string.error_no_image_selected));
						deleteImageFile(FileUtils.getPath(this, cameraImageUri));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}


	/**
	 * Returns File.delete's result, so a missing file gives false rather than an exception.
	 */
	private static boolean deleteImageFile(String path) {
		File file = new File(path);
		return file.delete();
	}

	private void showGroupImage(String imagePath) {
		// Decodes a bitmap scaled down for the view's current height and width, so the view must
		// already be laid out for a useful size.
		Bitmap bitmap = ProfileManager.decodeSampledBitmap(imagePath, groupPhotoView.getHeight(), groupPhotoView.getWidth());

		if (bitmap != null) {
			RoundedBitmapDrawable roundBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
			// Corner radius is the larger side divided by 2.5; a 200 by 200 bitmap gets a radius
			// of 80.
			roundBitmapDrawable.setCornerRadius((float) Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.5f);
			groupPhotoView.setImageDrawable(roundBitmapDrawable);

			imageChanged = true;
		} else {
			// A failed decode shows the no-image placeholder and leaves imageChanged as it was.
			groupPhotoView.setImageResource(R.drawable.pic_phonebook_no_image);
		}

		Log.d(LOG_TAG, "Image file changed " + imageChanged);
	}


	/**
	 * Starts a square, fixed-ratio JPEG crop that writes to a new image file. Returns false only
	 * when no crop activity can be found, after showing an alert; a true result means the outcome
	 * arrives later in onActivityResult.
	 */
	private boolean startImageCrop(Uri picUri){
		boolean doSupportCrop = true;
		try {
				Uri outputUri = null;
				try {
					// If the output file cannot be created, the exception is logged and the crop
					// still starts with a null output uri.
					outputUri = Uri.fromFile(DialerUtils.createImageFile());
				} catch (IOException ex){
					Log.e(LOG_TAG, "Exception creating Image File in performCrop - "+ex );
					ex.printStackTrace();
				}

				CropImage.activity(picUri)
						.setGuidelines(CropImageView.Guidelines.ON)
						.setOutputUri(outputUri)
						.setAspectRatio(1, 1)
						.setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
						.setFixAspectRatio(true)
						.start(this);


		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
			doSupportCrop = false;
			Log.e(LOG_TAG, "performCrop: "+anfe );
			showAlert(getString(R.string.error_image_cropping_not_supported));
		}


		return doSupportCrop;
	}



	/**
	 * Shows a cancelable message dialog with no buttons, dismissed by tapping outside or pressing
	 * back.
	 */
	private void showAlert(String msg){
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
		builder.setMessage(msg);

		builder.setCancelable(true);
		Log.d(LOG_TAG, "Showing alert dialog: " +msg);
		androidx.appcompat.app.AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}


	@Override
	public final void onDialerServiceEvent(DialerServiceEvent event, String extra) {
		// Group info changes trigger an async reload by id; join or leave events re-read the admin
		// and creator flags and recompute which controls are shown.
		if(event == DialerServiceEvent.GroupInfoUpdate) {
			// The group is read off the main thread, and GroupLoadCallback gets the activity to
			// apply the loaded data.
			DatabaseTaskRunner.getInstance().readAsync(
					DBTaskIdentifier.ReadGroupById,
					groupId,
					new GroupLoadCallback(this)
			);
		} else if(event == DialerServiceEvent.GroupLeftOrJoined) {
			isGroupAdmin = DataHelper.getDefaultInstance().getGroupMember(groupId) == 1;
			isCreator = UserSession.getUsername().equals(DataHelper.getInstance(this).getGroupCreatorNumber(groupId));
			// Rechecking both flags lets controls appear or disappear while the screen is open,
			// for example after the user is made admin.
			updateControls();
		}
	}

	/**
	 * Type 2 groups apply the change to the local database themselves. Any other type sends a
	 * dialer GUI broadcast whose extra key is the action name and whose value is [group id, value,
	 * type, encryption flag]. Example: stored members [A, B] with membersToAdd [C] are saved as
	 * A;B;C, with no duplicate check.
	 */
	void updateGroupInfo(String action, String targetGroupId, String value) {
		Log.e("members", action + " " + targetGroupId + "  " + groupType);
		if (groupType == 2) {
			if (action.equals("addgroupmember")) {
				String[] currentMembers = DataHelper.getInstance(this).getGroupMembers(targetGroupId);
				Log.e("members", "placing");
				if (currentMembers != null) {
					Log.e("members", "not null");
					ArrayList<String> memberList = new ArrayList<>();
					for (int i = 0; i < currentMembers.length; i++) {
						memberList.add(currentMembers[i]);
					}
					for (int i = 0; i < membersToAdd.size(); i++) {
						memberList.add(membersToAdd.get(i));
					}
					String[] updatedMembers = memberList.toArray(new String[memberList.size()]);
					DataHelper.getInstance(this).updateGroupMembers(targetGroupId, DialerUtils.joinWithSeparator(";", updatedMembers));
				}
			} else if (action.equals("removegroupmember")) {
				String[] currentMembers = DataHelper.getInstance(this).getGroupMembers(targetGroupId);
				if (currentMembers != null) {
					ArrayList<String> memberList = new ArrayList<>();
					for (int i = 0; i < currentMembers.length; i++) {
						memberList.add(currentMembers[i]);
					}
					for (int i = 0; i < membersToRemove.size(); i++) {
						// List.remove(Object) drops the first matching entry per id; ids that are
						// not stored are ignored.
						memberList.remove(membersToRemove.get(i));
					}
					String[] updatedMembers = memberList.toArray(new String[memberList.size()]);
					DataHelper.getInstance(this).updateGroupMembers(targetGroupId, DialerUtils.joinWithSeparator(";", updatedMembers));
				}
			} else if (action.equals("changegroupname")) {
				DataHelper.getInstance(this).updateGroupName(targetGroupId, value);
			}
		} else {
			Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
			// The type and encryption flag are sent as strings so the extra can be one String
			// array.
			intent.putExtra(action, new String[]{targetGroupId, value, "" + groupType, "" + encryptionFlag});
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}

	void sendCreateGroupBroadcast(String[] members, String name, String type, String encrypted) {
		Log.e("creategroup", "send broadcast, is_encrypted:" + encrypted + " group name: " + name + " group type: " + type);
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// Members are joined with ";" into one string, followed by the name, type and encryption
		// flag as plain strings.
		intent.putExtra("creategroup", new String[]{DialerUtils.joinWithSeparator(";", members), name, type, encrypted});
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	void showCreatingProgressDialog() {
		// The dialog is kept in a field so dismissProgressAndFinish can close it; it can also be
		// cancelled by the user.
		progressDialog = new ProgressDialog(this, R.style.ProgressDialog);
		progressDialog.setTitle("New Group");
		progressDialog.setMessage("Please Wait... New Group Is Being Created");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	void uploadGroupPhoto(String targetGroupId, String path) {
		// A non-empty path is always saved as the group's profile path, but the upload broadcast
		// is sent only when that file exists on disk.
		if (path != null && path.length() > 0) {
			DataHelper.getInstance(this).updateGroupProfilePath(targetGroupId, path);
			if (new File(path).exists()) {
				Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
				intent.putExtra("group_profile_pic_upload", new String[]{targetGroupId, path});
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
		}
	}

	void showImageSourceDialog() {
		// Title-less dialog with a transparent background; both option listeners receive it so
		// they can close it after their choice.
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_show_image_source_options);
		dialog.findViewById(R.id.itemCamera).setOnClickListener(new CameraCaptureClickListener(this, dialog));
		dialog.findViewById(R.id.itemGallery).setOnClickListener(new GalleryOptionClickListener(this, dialog));
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Finishes the activity only when a progress dialog was shown; otherwise the call does
	 * nothing.
	 */
	void dismissProgressAndFinish() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			finish();
		}
	}
}
