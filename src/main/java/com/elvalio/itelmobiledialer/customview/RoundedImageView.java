package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Draws the current drawable cropped to a circle, building new bitmaps on every draw call.
 */
public class RoundedImageView extends AppCompatImageView {
    Drawable drawable;
    int width, height;
    BitmapDrawable bitmapDrawable;
    Bitmap drawnBitmap = null;
    Canvas canvas;
    Bitmap sourceBitmap;
    Bitmap scaledBitmap;
    Bitmap roundedBitmap;

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public RoundedImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawable = getDrawable();
        width = getWidth();
        height = getHeight();

        // super.onDraw is never called, so when there is no drawable or no size yet, nothing is
        // drawn at all.
        if (drawable == null) {
            return;
        }

        if (width == 0 || height == 0) {
            return;                             // return if the view isn't ready yet
        }

        if (!(drawable instanceof BitmapDrawable)) { //check if the drawable is a bitmap

            // Drawables that are not bitmaps are rendered at their intrinsic size, and those
            // reporting no size, such as plain colours, are rendered into a single pixel.
            if ((drawable.getIntrinsicWidth() > 0) && (drawable.getIntrinsicHeight() > 0)) {  //draw a drawable (Shapes, colors, gradients, or something else)
                drawnBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            } else {                                                                    //make a 1 pixel bitmap if there is no intrinsic height or width
                drawnBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }

            this.canvas = new Canvas(drawnBitmap);          //draw the drawable into the bitmap
            drawable.setBounds(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
            drawable.draw(this.canvas);
            sourceBitmap = drawnBitmap.copy(Bitmap.Config.ARGB_8888, true);

        } else {
            bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                // Copying gives an ARGB_8888 bitmap whatever the source config is.
                sourceBitmap = bitmapDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, true);      //if it is a bitmap drawable copy its bitmap
            } else {
                if ((drawable.getIntrinsicWidth() > 0) && (drawable.getIntrinsicHeight() > 0)) {  //draw a drawable (Shapes, colors, gradients, or something else)
                    drawnBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                } else {                                                                    //make a 1 pixel bitmap if there is no intrinsic height or width
                    drawnBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                }

                this.canvas = new Canvas(drawnBitmap);          //draw the drawable into the bitmap
                drawable.setBounds(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
                drawable.draw(this.canvas);
                sourceBitmap = drawnBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        }

        // Together with the next steps, this makes the side the smaller of width and height.
        if (width > height) {              //if the width > height then set the width = to the height to keep it proportional.
            width = height;
        }

        // A 100x80 view gives a 79x79 image, drawn from the top-left corner rather than centred.
        width = width - 1;                  //shrink the image by one pixel

        if ((sourceBitmap.getWidth() != width) || (sourceBitmap.getHeight() != width)) { //check if the bitmap is the correct size for the view and resize it if needed.
            scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, width, false);
        } else {
            scaledBitmap = sourceBitmap;
        }

        {
            roundedBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(roundedBitmap);

            Paint mPaint;
            // Integer division happens first, so a 79-pixel bitmap gives a radius of 39.
            float circleRadius = scaledBitmap.getWidth() / 2;


            mPaint = new Paint();

            // Only the coverage of this circle matters: SRC_IN keeps the image's pixels wherever
            // the circle was drawn.
            int color = Color.parseColor("#BAB399"); //The color of the mask circle

            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            mPaint.setDither(true);     //smooth the bitmap after cutout and add antialiasing


            Rect rect2 = new Rect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
            // Clearing to transparent keeps everything outside the circle see-through.
            this.canvas.drawARGB(0, 0, 0, 0);
            mPaint.setColor(color);

            // The small centre and radius offsets nudge the mask to soften the antialiased edge.
            this.canvas.drawCircle((scaledBitmap.getWidth() / 2) + 0.7f, (scaledBitmap.getHeight() / 2) + 0.7f,
                    circleRadius + 0.1f, mPaint);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));    //cut the view to a circle
            this.canvas.drawBitmap(scaledBitmap, rect2, rect2, mPaint);
        }


        canvas.drawBitmap(roundedBitmap, 0, 0, null);

    }
}
