package com.elvalio.itelmobiledialer.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.elvalio.itelmobiledialer.d.ServerConfig;
import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.ims.message.MessageRecord;
import com.elvalio.itelmobiledialer.util.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Files and pictures kept for the user: where received media and profile pictures live, the
 * attachment upload and download through the server's file endpoint (nonce, then an MD5 of
 * nonce, user and password), and the user's profile values and picture on the profile endpoint.
 */
public final class ProfileManager {

    /** File endpoint for attachment uploads and downloads. */
    public static String uploadDownloadUrl = ServerConfig.baseUrl + "api/fileUpDownload.jsp";
    /** Profile endpoint: profile values and pictures. */
    public static String profilePictureUrl = ServerConfig.baseUrl + "api/profile.jsp";

    private final Context context;

    public ProfileManager(Context context) {
        this.context = context;
    }

    /** Told when an attachment upload ends; fileName is the name the server gave the file. */
    public interface UploadCallback {
        void onUploadFinished(String destination, String groupID, String fileName, String filePath, String caption,
                              String callID, boolean uploadSucceeded, int sendType, String messageTag,
                              MessageRecord previousRecord);
    }

    public interface UploadListener extends UploadCallback {
    }

    /** Told when a download ends; callID carries "::longMessage" plus the code for long messages. */
    public interface DownloadCallback {
        void onDownloadFinished(String callID, Boolean isSuccessful, boolean isGroupChat);
    }

    public interface DownloadListener extends DownloadCallback {
    }

    /** Transfer progress, given as text under the message's call id. */
    public interface ProgressListener {
        void onComplete(String callID, String progress);
    }

    public interface TransferListener {
        void onError(String callID, String progress);
    }

    /** A progress listener that only takes the progress text. */
    public interface ResponseCallback extends ProgressListener {
        void onProgress(String url, String progress);

        @Override
        default void onComplete(String callID, String progress) {
            onProgress(callID, progress);
        }
    }

    /** Result of a picture download: 0 when the picture was saved. */
    public interface ImageResultCallback {
        void onResult(int status);
    }

    public interface ProfileInfoCallback {
        void onProfileInfo(ProfileInfo profileInfo);
    }

    /** The user's profile values as the server keeps them; a missing value is null. */
    public static final class ProfileInfo {
        public String name;
        public String email;
        public String gender;
        public String otherPhoneNumbers;
    }

    // ---- directories and files ----

    private static Context appContext() {
        return AppContextHolder.getInstance().getContext();
    }

    private static File directory(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The app's own files folder on external storage, or internal storage when there is none. */
    public static File getAppFilesDirectory() {
        File dir = appContext().getExternalFilesDir(null);
        return dir != null ? dir : appContext().getFilesDir();
    }

    public static File getCapturedLogsDirectory() {
        return directory(getAppFilesDirectory(), "logs");
    }

    public static File getInternalReceivedMediaDirectory(Context context) {
        return directory(context.getFilesDir(), "ReceivedMedia");
    }

    public static File getReceivedMediaDirectory() {
        return getInternalReceivedMediaDirectory(appContext());
    }

    public static File createReceivedMediaFile(String name) {
        return new File(getReceivedMediaDirectory(), name);
    }

    public static File createCompressedImageFile(Context context) {
        return new File(directory(context.getCacheDir(), "compressed"), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Media received by earlier versions lay in the external files folder; it moves to the
     * internal folder that the message rows now name. Names already present there are kept.
     */
    public static void moveMediaToInternalStorage(Context context) {
        File external = context.getExternalFilesDir(null);
        File[] files = external == null ? null : new File(external, "ReceivedMedia").listFiles();
        if (files == null) {
            return;
        }
        File target = getInternalReceivedMediaDirectory(context);
        for (File file : files) {
            File moved = new File(target, file.getName());
            if (file.isFile() && !moved.exists() && !file.renameTo(moved)) {
                try {
                    if (write(readAll(new java.io.FileInputStream(file)), moved)) {
                        file.delete();
                    } else {
                        moved.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** A subscriber's picture file, or the user's own with a null number. */
    public static File getProfilePictureFile(Context context, String number) {
        return new File(directory(context.getFilesDir(), "ProfilePictures"),
                (number == null ? "my_profile_picture" : number) + ".jpg");
    }

    public static boolean profilePictureExists(Context context, String number) {
        File file = getProfilePictureFile(context, number);
        return file.exists() && file.length() > 0;
    }

    public static Bitmap loadProfilePicture(Context context, String number, int width, int height) {
        if (!profilePictureExists(context, number)) {
            return null;
        }
        return decodeSampledBitmap(getProfilePictureFile(context, number).getAbsolutePath(), height, width);
    }

    /** Decodes the picture at a power-of-two reduction that keeps it at least the asked size. */
    public static Bitmap decodeSampledBitmap(String path, int reqHeight, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (reqHeight > 0 && reqWidth > 0 && options.outHeight / (sampleSize * 2) >= reqHeight
                && options.outWidth / (sampleSize * 2) >= reqWidth) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    // ---- attachments ----

    /**
     * Uploads a file; the listener gets onUploadFinished with the server's name for the file. tag
     * comes back as messageTag and sendType as the send type.
     */
    public final void uploadFile(String url, String user, String password, String destination, String groupId,
                                 String filePath, String caption, String callId, String tag,
                                 UploadCallback listener, ProgressListener progressListener, String sendType) {
        upload(context, url, user, password, destination, groupId, filePath, caption, callId, tag, sendType,
                listener, null);
    }

    /**
     * Uploads a file again for a stored message record; a relative name is looked up in the
     * received media folder.
     */
    public static void uploadAttachment(Context context, String destination, String groupId, String filePath,
                                        String caption, String callId, String sendType, UploadCallback listener,
                                        MessageRecord record) {
        File file = new File(filePath);
        if (!file.isAbsolute()) {
            file = new File(getInternalReceivedMediaDirectory(context), filePath);
        }
        upload(context, uploadDownloadUrl, UserSession.getUsername(), UserSession.getPassword(), destination, groupId,
                file.getAbsolutePath(), caption, callId, "", sendType, listener, record);
    }

    private static void upload(Context context, String url, String user, String password, String destination,
                               String groupId, String filePath, String caption, String callId, String tag,
                               String sendType, UploadCallback listener, MessageRecord record) {
        com.elvalio.itelmobiledialer.profile.ProfileInfo params = new ProfileInfoBuilder()
                .withProfileId(tag).withFirstName(user).withLastName(password)
                .withMobile(destination).withPhone(groupId).withSettings(record).withDesignation(filePath)
                .withDepartment(caption).withSection(callId).withCode(sendType).withLabels(listener).build();
        FileUploader uploader = new FileUploader(params);
        VolleyQueueManager.getInstance(context.getApplicationContext()).addToQueue(new UploadNonceRequest(uploader, url,
                new UploadNonceResponseListener(uploader, context, url), new UploadNonceErrorListener(uploader)));
    }

    public final void downloadFile(String url, String user, String password, String fileName, File target,
                                   String callId, boolean isGroup, DownloadCallback callback,
                                   ProgressListener progressListener) {
        downloadFile(url, user, password, fileName, target, callId, isGroup, callback, progressListener, false, 0);
    }

    /**
     * Downloads fileName into target. With longMessage set the call id reaches the callback as
     * callId + "::longMessage" + messageCode.
     */
    public final void downloadFile(String url, String user, String password, String fileName, File target,
                                   String callId, boolean isGroup, DownloadCallback callback,
                                   ProgressListener progressListener, boolean longMessage, int messageCode) {
        TransferParams params = new TransferParamsBuilder().setUser(user).setPassword(password)
                .setFileName(fileName).setTargetFile(target).setMessage(callId).setShowResult(isGroup)
                .setCallback(callback).setLongMessage(longMessage).setMessageCode(messageCode).build();
        FileDownloader downloader = new FileDownloader(params);
        VolleyQueueManager.getInstance(context.getApplicationContext()).addToQueue(new NonceRequest(downloader, url,
                new NonceResponseListener(downloader, context, url), new NonceErrorListener(downloader)));
    }

    // ---- profile values and picture ----

    private void post(String url, final Map<String, String> params, com.android.volley.Response.Listener<String> listener) {
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error -> error.printStackTrace()) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        VolleyQueueManager.getInstance(context.getApplicationContext()).addToQueue(request);
    }

    private static Map<String, String> form(String requestType, String user, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("requestType", requestType);
        params.put("user", user);
        params.put("password", password);
        return params;
    }

    /** Asks for the profile values; the answer is "key=value" pairs separated by commas. */
    public final void fetchProfileInfo(String url, String user, String password, ProfileInfoCallback callback) {
        post(url, form("getProfile", user, password), response -> {
            ProfileInfo info = new ProfileInfo();
            for (String pair : response.trim().split(",")) {
                int index = pair.indexOf('=');
                if (index < 0) {
                    continue;
                }
                String key = pair.substring(0, index).trim();
                String value = pair.substring(index + 1).trim();
                if (key.equals("name")) {
                    info.name = value;
                } else if (key.equals("email")) {
                    info.email = value;
                } else if (key.equals("gender")) {
                    info.gender = value;
                } else if (key.equals("otherPhoneNumbers")) {
                    info.otherPhoneNumbers = value;
                }
            }
            callback.onProfileInfo(info);
        });
    }

    /** Stores name, email and the other numbers; a null value is sent as an empty one. */
    public final void updateOptionalInfo(String url, String user, String password, String fullName, String email,
                                         String otherNumbers) {
        Map<String, String> params = form("updateProfile", user, password);
        params.put("name", fullName == null ? "" : fullName);
        params.put("email", email == null ? "" : email);
        params.put("otherPhoneNumbers", otherNumbers == null ? "" : otherNumbers);
        post(url, params, response -> { });
    }

    public final void uploadProfilePicture(String url, ImageView view, String user, String password, String picturePath) {
        try {
            uploadPicture(url, view, user, password, readAll(new java.io.FileInputStream(picturePath)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void uploadProfilePictureFromUri(String url, ImageView view, String user, String password,
                                                  Context source, Uri uri) {
        try {
            uploadPicture(url, view, user, password, readAll(source.getContentResolver().openInputStream(uri)));
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the picture as part "newFile"; on the answer "status=0,..." it becomes the user's own
     * picture file and is shown in view.
     */
    private void uploadPicture(String url, final ImageView view, String user, String password, final byte[] picture) {
        final Map<String, String> params = form("uploadProfilePicture", user, password);
        MultipartRequest request = new MultipartRequest(url, response -> {
            String[] parts = FileUploader.parseServerResponse(new String(((com.android.volley.NetworkResponse) response).data).trim());
            if (parts != null && parts.length > 0 && parts[0].trim().equals("0")) {
                File file = getProfilePictureFile(context, null);
                if (write(picture, file) && view != null) {
                    view.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                }
            }
        }, error -> error.printStackTrace()) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected Map<String, FilePart> getByteData() {
                Map<String, FilePart> parts = new HashMap<>();
                parts.put("newFile", new FilePart("profile.jpg", picture, "image/jpeg"));
                return parts;
            }
        };
        VolleyQueueManager.getInstance(context.getApplicationContext()).addToQueue(request);
    }

    /** Downloads the picture named path into target; status 0 when saved, -1 otherwise. */
    public final void downloadImage(final File target, String url, String user, String password, String path,
                                    final ImageResultCallback callback) {
        final Map<String, String> params = form("downloadProfilePicture", user, password);
        params.put("filename", path);
        ByteArrayPostRequest request = new ByteArrayPostRequest(url, response -> {
            ProfileResponse result = (ProfileResponse) response;
            boolean saved = result.data != null && result.data.length > 0 && write(result.data, target);
            callback.onResult(saved ? 0 : -1);
        }, error -> callback.onResult(-1)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        VolleyQueueManager.getInstance(context.getApplicationContext()).addToQueue(request);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        in.close();
        return out.toByteArray();
    }

    private static boolean write(byte[] data, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
