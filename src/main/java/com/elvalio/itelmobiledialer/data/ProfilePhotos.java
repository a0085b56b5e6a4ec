package com.elvalio.itelmobiledialer.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.itelmobiledialer.util.AppContextHolder;

import java.io.File;

/**
 * Centralized profile photo resolution.
 */
public final class ProfilePhotos {

    /**
     * Get the local file path for a number's profile photo.
     */
    public static String getPhotoPath(Context context, String number) {
        // The file is requested only after profilePictureExists confirms it exists; otherwise the
        // path stays null.
        File imgFile = ProfileManager.profilePictureExists(context, number)
                ? ProfileManager.getProfilePictureFile(context, number) : null;
        if (imgFile == null) {
            return null;
        }
        return imgFile.getAbsolutePath();
    }

    /**
     * Get the local file path for a number's profile photo, falling back to the cached photo path.
     * Uses the application context directly (for use outside Activity context).
     */
    public static String getPhotoPathByNumber(String number) {
        // The signed-in user's own number is looked up as null, so it also never reaches the
        // photoPathMap fallback.
        if (number != null && UserSession.getUsername().equals(number)) {
            number = null;
        }
        File imgFile = ProfileManager.profilePictureExists(AppContextHolder.getInstance().getContext(), number)
                ? ProfileManager.getProfilePictureFile(AppContextHolder.getInstance().getContext(), number) : null;
        if (imgFile == null) {
            // The cached path is used only when no local file was found and the number is
            // non-null.
            if (number != null && AppDataCache.photoPathMap.containsKey(number)) {
                return AppDataCache.photoPathMap.get(number);
            }
            return null;
        }
        return imgFile.getAbsolutePath();
    }

    /**
     * Load a Bitmap for a number's profile photo.
     */
    public static Bitmap loadPhoto(Context context, String number) {
        String path = getPhotoPath(context, number);
        if (path == null) {
            return null;
        }
        // decodeFile returns null for an unreadable image, so callers get null both here and for a
        // missing photo.
        return BitmapFactory.decodeFile(path);
    }
}
