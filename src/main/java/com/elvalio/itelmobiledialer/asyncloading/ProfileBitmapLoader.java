package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.profile.ProfileManager;

public final class ProfileBitmapLoader extends AsyncImageLoader {
    private Context context;

    private ProfileBitmapLoader(Context context) {
        // Passes a fixed 96 by 96 size to the base loader.
        super(context, 96, 96);
        this.context = context;
    }

    // The byte argument is ignored; it only distinguishes this public constructor.
    public ProfileBitmapLoader(Context context, byte ignored) {
        this(context);
    }

    @Override
    protected final Bitmap loadBitmap(Object data) {
        Bitmap bitPic = null;
        try {
            // Null data becomes the string "null". Any failure is logged and yields a null
            // bitmap.
            bitPic = ProfileManager.loadProfilePicture(context, String.valueOf(data), width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitPic;
    }
}
