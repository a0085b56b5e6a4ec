package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.elvalio.itelmobiledialer.ims.FullscreenCameraCaptureActivity;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowActivity;
import com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments.BottomFragmentTest;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.pbxdialer.R;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;

/** A gallery picture and an in-app camera photo go out with their captions. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenImageGalleryActivityTest {

    /** The device's media store: one picture. */
    public static final class MediaStoreProvider extends ContentProvider {
        public static String picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            rows.newRow().add("_id", 1).add("_data", picture).add("date_added", 1000).add("media_type", 1)
                    .add("mime_type", "image/jpeg").add("title", "beach").add("_size", new File(picture).length());
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Opens the gallery from the chat's camera button and lays its grid out. */
    static FullScreenImageGalleryActivity openGallery(ChatWindowActivity window) throws Exception {
        window.findViewById(R.id.ivCamera).performClick();
        Intent started = shadowOf(window).getNextStartedActivity();
        FullScreenImageGalleryActivity gallery = Robolectric.buildActivity(FullScreenImageGalleryActivity.class, started).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recyclerView);
        Engine.await(() -> grid.getAdapter().getItemCount() == 2);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return gallery;
    }

    /** Next on the gallery opens the caption screen; the caption is typed and all is sent. */
    static void caption(FullScreenImageGalleryActivity gallery, String caption) {
        gallery.findViewById(R.id.fabNext).performClick();
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CaptionSetterActivity.class.getName(), started.getComponent().getClassName());
        CaptionSetterActivity setter = Robolectric.buildActivity(CaptionSetterActivity.class, started).setup().get();
        ((EditText) setter.findViewById(R.id.etCaption)).setText(caption);
        setter.findViewById(R.id.fabSend).performClick();
    }

    @Test
    public void galleryPictureAndCameraPhotoGoOutWithCaptions() throws Exception {
        try (Engine engine = new Engine().start()) {
            engine.bob.register();
            shadowOf(engine.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            File picture = new File(engine.app.getCacheDir(), "beach.jpg");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                out.write(jpeg());
            }
            MediaStoreProvider.picture = picture.getPath();
            ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(MediaStoreProvider.class));
            ChatWindowActivity window = BottomFragmentTest.openChat(engine);

            FullScreenImageGalleryActivity gallery = openGallery(window);
            ((RecyclerView) gallery.findViewById(R.id.recyclerView)).getChildAt(1).findViewById(R.id.ivPreview).performClick();
            caption(gallery, "at the beach");
            assertNotNull(BottomFragmentTest.awaitMessage(engine, "at the beach"));

            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            ShadowCamera.addCameraInfo(0, back);
            gallery = openGallery(window);
            ((RecyclerView) gallery.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.ivPreview).performClick();
            Intent started = shadowOf(gallery).getNextStartedActivityForResult().intent;
            FullscreenCameraCaptureActivity camera = Robolectric.buildActivity(FullscreenCameraCaptureActivity.class, started).setup().get();
            camera.findViewById(R.id.ivCapture).performClick();
            // the camera hardware hands over the shot
            ((Camera.PictureCallback) org.robolectric.util.ReflectionHelpers.getField(camera, "pictureCallback")).onPictureTaken(jpeg(), null);
            assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
            shadowOf(gallery).receiveResult(started, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
            caption(gallery, "my photo");
            assertNotNull(BottomFragmentTest.awaitMessage(engine, "my photo"));
        }
    }
}
