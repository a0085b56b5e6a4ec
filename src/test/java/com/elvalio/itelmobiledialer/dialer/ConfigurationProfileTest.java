package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.itelmobiledialer.testing.Servers;
import com.elvalio.pbxdialer.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The Configuration tab's profile shows, saves and brings back the user's name and picture. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationProfileTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savesNameAndPicturesAndBringsThemBack() throws Exception {
        try (Servers servers = Servers.start(app)) {
            app.getSharedPreferences("PBXDialer", 0).edit().putString("username", "1001").putString("password", "pw")
                    .putString("FULL_NAME", "Ann").putString("emailaddress", "ann@example.com")
                    .putString("DESIGNATION", "Clerk").putString("OFFICE_NAME", "North")
                    .putString("other_phone_numbers", "H:111;M:333").commit();
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            assertEquals("Ann", text(profile, R.id.et_profile_name));
            assertEquals("1001", text(profile, R.id.tvNumber));
            assertEquals("Clerk,\nNorth", text(profile, R.id.designation_officename));
            assertEquals("111", text(profile, R.id.homeNumber));
            assertEquals("333", text(profile, R.id.mobileNumber));

            profile.findViewById(R.id.ll_edit).performClick();
            ((EditText) profile.findViewById(R.id.et_profile_name)).setText("Ann Lee");
            profile.findViewById(R.id.ll_edit).performClick();

            byte[] gallery = {1, 2, 3, 4};
            pickPicture(profile, R.id.itemGallery, gallery);
            byte[] camera = {5, 6, 7};
            pickPicture(profile, R.id.itemCamera, camera);

            ProfileActivity restarted = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            assertEquals("Ann Lee", text(restarted, R.id.et_profile_name));
            assertArrayEquals(camera, Files.readAllBytes(ProfileManager.getProfilePictureFile(app, null).toPath()));

            // A new install keeps nothing: the name comes from the profile server.
            app.getSharedPreferences("PBXDialer", 0).edit().remove("FULL_NAME").commit();
            ProfileActivity fresh = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            Engine.await(() -> text(fresh, R.id.et_profile_name).equals("Ann Lee"));
        }
    }

    /** Taps the picture in edit mode, picks the source and returns its file through the crop screen; waits for the upload. */
    private void pickPicture(ProfileActivity profile, int source, byte[] picture) throws Exception {
        File file = File.createTempFile("pick", ".jpg");
        Files.write(file.toPath(), picture);
        profile.findViewById(R.id.ll_edit).performClick();
        profile.findViewById(R.id.iv_profile_picture).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        ShadowActivity shadow = shadowOf(profile);
        Intent asked = shadow.peekNextStartedActivityForResult().intent;
        Intent data = source == R.id.itemGallery ? new Intent().setData(Uri.fromFile(file))
                : new Intent().putExtra("resultFilePath", file.getPath());
        shadow.receiveResult(asked, Activity.RESULT_OK, data);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        while (!crop.intent.getComponent().getClassName().equals(CropImageActivity.class.getName())) {
            crop = shadow.getNextStartedActivityForResult();
        }
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        File saved = ProfileManager.getProfilePictureFile(app, null);
        Engine.await(() -> saved.exists() && saved.length() == picture.length);
        assertEquals(source == R.id.itemGallery, file.exists()); // a captured file goes once the crop is handled; a picked one is the user's
        profile.findViewById(R.id.ll_edit).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
