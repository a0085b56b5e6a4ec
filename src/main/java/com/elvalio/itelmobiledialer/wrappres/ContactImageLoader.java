/*
 * Puts contact pictures into ImageViews. A null or blank path is answered at once with a letter
 * avatar or the no-image drawable. Otherwise Glide loads a bitmap asynchronously, keyed on the
 * file's modification time, into a BitmapImageTarget or PlaceholderImageTarget, which falls back
 * to the same avatar or drawable on failure. LetterAvatar draws initials on a colour chosen from
 * the name's hash.
 */
package com.elvalio.itelmobiledialer.wrappres;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Responsible for all your Image related needs.
 * */
public final class ContactImageLoader {

    /**
     * Blank means null or whitespace only; impName is then drawn as initials, and a null impName
     * leaves the view as it was.
     */
    public static void loadAvatarOrImage (Activity context, String imagePath, ImageView profileImage, String impName){

        if (imagePath == null || imagePath.trim().equals("")) {
            LetterAvatar.setLetterAvatar(impName,profileImage);
        } else {
            // PROVIDE CONTACT PHOTO IF AVAILABLE
            // the file's modification time is used as cache signature

            File profileImageFile = new File(imagePath);
            WeakReference<ImageView> imageRef = new WeakReference<>(profileImage);
            // With the file's lastModified in the cache key, rewriting the file at the same path
            // gives a new key instead of the old cached bitmap, and a missing file yields 0. The
            // weak reference still resolves here because profileImage is held by this method.
            Glide.with(context).load(imagePath).asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT).signature(new com.bumptech.glide.signature.StringSignature
                    (String.valueOf(profileImageFile.lastModified()))).into(new BitmapImageTarget(imageRef.get(),imageRef,impName));

        }
    }


    public static void loadPhoto(Activity context, String imagePath, ImageView phoneIconImage){

        if (imagePath == null || imagePath.trim().equals("")) {
            phoneIconImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            WeakReference<ImageView> imageRef = new WeakReference<>(phoneIconImage);
            File imagePathFile = new File(imagePath);
            // NONE skips Glide's disk cache, while the signature still ties results to the file's
            // modification time.
            Glide.with(context).load(imagePath).asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).signature(new com.bumptech.glide.signature.StringSignature
                    (String.valueOf(imagePathFile.lastModified()))).into(new PlaceholderImageTarget(imageRef.get(),imageRef));


        }

    }

    /**
     * Returns a new bitmap of the same size, transparent outside a circle centred in the source
     * with radius width / 2. For a 100x60 source the circle sits at (50, 30) with radius 50, so
     * its top and bottom are cut off.
     */
    public static Bitmap toCircle(Bitmap source) {
        final Bitmap output = Bitmap.createBitmap(source.getWidth(),
                source.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        paint.setAntiAlias(true);
        paint.setColor(0xFF424242);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(source.getWidth() / 2, source.getHeight() / 2,
                source.getWidth() / 2, paint);
        // SRC_IN keeps source pixels only where the circle was drawn, so the paint colour itself
        // never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);
        return output;
    }

    public final static class LetterAvatar {

        /**
         * Returns "?" for null or empty input and the character itself for one-character input.
         * Otherwise it takes the first character of the first one or two space-separated words,
         * e.g. "John  Smith" collapses to "John Smith" and gives "JS".
         */
        private static String initials(String name) {
            String initials = "?";
            String split = name;
            try {
                // Handle non-name call
                if (name == null || name.equals("")) {
                    return initials;
                } else if (name.length() == 1) {
                    initials = name;
                } else if (name.startsWith("+") && name.length() > 1) {
                    // Drops one leading plus and recurses, so "+4412" is handled as "4412" and
                    // yields "4"; the earlier length check makes "+" alone return "+".
                    return initials(name.substring(1)); //with country code!!
                } else {

                    // Clean up multiple spaces into 1 space character for splitting
                    name = name.trim().replaceAll(" +", " ");

                    split = name;
                    String[] names = name.split(" ");
                    if (names.length > 1) {
                        initials = names[0].charAt(0)+"" + names[1].charAt(0);
                    } else {
                        initials =  "" + name.charAt(0);
                    }
                }

            }catch (Exception e){
                ToastUtil.logException(e);
                ToastUtil.logMessage(split);
                initials = "ER";
            }
            return initials;
        }

        /**
         * The colour comes from the full input string, not the initials, so the same name always
         * gets the same colour while "+4412" and "4412" may differ. The drawable is a 96 by 96
         * rectangle with upper-case text at size 36.
         */
        public static void setLetterAvatar(final String string, ImageView profileImage){
            if(string==null) return;
            final ColorPalette color = ColorPalette.extendedPalette;
            final String initialString = initials(string);
            // drawable showing the initials in the colour picked for this name
            profileImage.setImageDrawable(com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig().width(96).height(96).fontSize(36).toUpperCase().endConfig()
                    .buildRect(initialString, color.colorFor(string)));
        }

        public static final class ColorPalette {
            public static ColorPalette defaultPalette = create(Arrays.asList(0xfff16364, 0xfff58559, 0xfff9a43e, 0xffe4c62e, 0xff67bf74, 0xff59a2be, 0xff2093cd, 0xffad62a7, 0xff805781));

            public static ColorPalette extendedPalette = create(Arrays.asList(0xfff44336, 0xffe91e63, 0xff9c27b0, 0xff673ab7, 0xff3f51b5, 0xff2196F3, 0xff03A9F4, 0xff00BCD4,
                    0xff009688, 0xff4CAF50, 0xffCDDC39, 0xff8BC34A, 0xffffeb3b, 0xffffc107, 0xffff9800, 0xffff5722, 0xff9e9e9e, 0xff607d8b,
                    0xffb71c1c, 0xff880e4f, 0xff4a148c, 0xffd50000, 0xffc51162, 0xffaa00ff, 0xff311b92, 0xff1a237e, 0xff0d47a1, 0xff01579b, 0xff006064,
                    0xff004d40, 0xff1b5e20, 0xff33691e, 0xff827717, 0xfff57f17, 0xffff6f00, 0xffe65100, 0xffbf360c));


            private final List<Integer> colors;
            private final Random random;

            private static ColorPalette create(List<Integer> colors) {
                return new ColorPalette(colors);
            }

            private ColorPalette(List<Integer> colors) {
                this.colors = colors;
                this.random = new Random(System.currentTimeMillis());
            }

            /**
             * The index is the absolute hashCode modulo the palette size. For the string "A",
             * hashCode 65 gives 65 % 37 = 28 in the extended palette. o must not be null.
             */
            public int colorFor(Object o) {
                return colors.get(Math.abs(o.hashCode()) % colors.size());
            }
        }
    }

}
