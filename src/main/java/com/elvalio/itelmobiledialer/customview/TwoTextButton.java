/*
 * Button that draws two strings on top of its normal drawing: a large primary text and a half-size
 * secondary one, both read from styled attributes. onDraw places them using fixed sample strings
 * rather than the actual texts, so their positions don't depend on content. The paints and
 * positions are static, so all instances share them, sized from whichever button computed them
 * last.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.Button;

import com.app.styles.StyleableIds.Styleable;

public class TwoTextButton extends Button {
    private static TextPaint primaryPaint;
    private static TextPaint secondaryPaint;
    private static int primaryX;
    private static int secondaryX;
    private static int textY;
    private static boolean initialized;
    private String primaryText;
    private String secondaryText;

    public TwoTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(
                attrs, Styleable.TwoTextButton, 0, 0);

        primaryText = a.getString(0);
        secondaryText = a.getString(1);
        a.recycle();
        // Missing attributes become empty strings, so drawText never receives null.
        if (primaryText == null) primaryText = "";
        if (secondaryText == null) secondaryText = "";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!initialized) {
            int width = getWidth();
            int height = getHeight();

            primaryPaint = new TextPaint();
            primaryPaint.setAntiAlias(true);
            primaryPaint.setTextSize(height * 0.6f);
            primaryPaint.setColor(Color.BLACK);
            primaryPaint.setTextAlign(Paint.Align.LEFT);

            secondaryPaint = new TextPaint(primaryPaint);
            secondaryPaint.setTextSize(height * 0.6f / 2);

            // Layout is based on fixed sample texts
            primaryX = (int) (width - primaryPaint.measureText("2 ") - secondaryPaint.measureText("ABC")) / 3;
            secondaryX = (int) (primaryX + primaryPaint.measureText("2 "));

            final Rect bounds = new Rect();
            primaryPaint.getTextBounds("2", 0, 1, bounds);
            textY = (height + bounds.height()) / 2;
        }

        canvas.drawText(primaryText, primaryX, textY, primaryPaint);
        canvas.drawText(secondaryText, secondaryX, textY, secondaryPaint);
    }
}
