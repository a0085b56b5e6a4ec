// Stand-in for CounterFab (com.andremion.counterfab, not served): a material FloatingActionButton
// that shows a count in its corner when the count is above zero.
package com.andremion.counterfab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Floating action button with a counter badge.
 */
public class CounterFab extends FloatingActionButton {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;

    public CounterFab(Context context) {
        this(context, null);
    }

    public CounterFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(28);
    }

    public void setCount(int count) {
        this.count = Math.max(0, count);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count > 0) {
            float r = textPaint.getTextSize() * 0.8f;
            float cx = getWidth() - r;
            canvas.drawCircle(cx, r, r, badgePaint);
            canvas.drawText(String.valueOf(count), cx, r - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
