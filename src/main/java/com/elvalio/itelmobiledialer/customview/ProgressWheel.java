/*
 * Draws a circular progress indicator: a filled circle, a rim ring with an outer contour ring, a
 * bar arc over the rim, and centred multi-line text. The constructor reads styled attributes into
 * size, color and timing fields. onMeasure makes the view square, and onSizeChanged centres a
 * square drawing area, builds the bounding rectangles and configures the paints that onDraw uses.
 * The bar either sweeps from the top by progress degrees or, while spinning is true, is a
 * fixed-length arc that onDraw advances and re-posts every frameDelay milliseconds. The rectangles
 * start empty, so shapes only get their size once onSizeChanged has run.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.app.styles.StyleableIds.Styleable;

public class ProgressWheel extends View {
    /**
     * When true, onDraw draws a barLength-degree arc starting progress degrees past the top and
     * keeps scheduling redraws; when false the bar sweeps clockwise from the top by progress
     * degrees.
     */
    boolean spinning = false;
    // Sizes (with defaults)
    private int viewHeight = 0;
    private int viewWidth = 0;
    private int radius = 100;
    private int barRadius = 80;
    private int barLength = 60;
    private int barWidth = 20;
    private int rimWidth = 20;
    private int textSize = 20;
    private float contourWidth = 0;
    // Padding (with defaults)
    private int topPadding = 5;
    private int bottomPadding = 5;
    private int leftPadding = 5;
    private int rightPadding = 5;
    // Colors (with defaults)
    private int barColor = -1442840576;
    private int contourColor = -1442840576;
    private int circleColor = 0x00000000;
    private int rimColor = -1428300323;
    private int textColor = 0xff000000;
    // Paints
    private Paint barPaint = new Paint();
    private Paint circlePaint = new Paint();
    private Paint rimPaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint contourPaint = new Paint();
    // Rectangles
    private RectF circleBounds = new RectF();
    private RectF rimBounds = new RectF();
    private RectF contourBounds = new RectF();
    private RectF innerBounds = new RectF();
    // Animation
    // The amount of pixels to move the bar by on each draw
    private float spinSpeed = 2;
    // The number of milliseconds to wait in between each draw
    private int frameDelay = 10;
    // Other
    private float progress = 0;
    private String text = "";
    /**
     * Lines drawn stacked and centred in onDraw; setText keeps them in step with text.
     */
    private String[] textLines = new String[0];

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The numeric indices below are positions in Styleable.ProgressWheel, so reordering that array
        // changes which attribute each read returns.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ProgressWheel);

        // Sizes (with defaults)
        barWidth = (int) a.getDimension(2, barWidth);
        rimWidth = (int) a.getDimension(9, rimWidth);
        // The speed is read as a dimension and cast to int, so fractional values are truncated.
        spinSpeed = (int) a.getDimension(10, spinSpeed);
        barLength = (int) a.getDimension(1, barLength);

        // Animation
        frameDelay = a.getInteger(6, frameDelay);
        // Only a negative delay falls back to 10 ms; a delay of 0 is kept.
        if (frameDelay < 0) frameDelay = 10;

        // Text
        if (a.hasValue(11)) {
            // setText runs only when the attribute is present, so otherwise text stays empty.
            setText(a.getString(11));
        }
        // Colors (with defaults)
        barColor = a.getColor(0, barColor);
        textColor = a.getColor(12, textColor);
        rimColor = a.getColor(8, rimColor);
        circleColor = a.getColor(3, circleColor);
        contourColor = a.getColor(4, contourColor);

        // Sizes
        textSize = (int) a.getDimension(13, textSize);
        contourWidth = a.getDimension(5, contourWidth);

        // Recycle only after the last read, because the TypedArray must not be used afterwards.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Starts from the size the superclass measured and shrinks it to a square; the padding
        // getters here return this class's fields, not the layout padding. With exact or at-most
        // specs the smaller usable side wins: 300x200 with 5 px padding gives usable 290x190, so
        // the result is 190 plus padding, 200x200. If either spec is unspecified, the larger side
        // is used instead.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();

        int usableWidth = viewWidth - (getPaddingLeft() + getPaddingRight());
        int usableHeight = viewHeight - (getPaddingTop() + getPaddingBottom());

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            usableWidth = Math.max(usableHeight, usableWidth);
        } else {
            if (usableWidth > usableHeight) {
                usableWidth = usableHeight;
            }
        }

        int fullWidth = usableWidth + (getPaddingLeft() + getPaddingRight());
        int fullHeight = usableWidth + (getPaddingTop() + getPaddingBottom());
        // Both dimensions are built from usableWidth, which is what makes the result square.
        setMeasuredDimension(fullWidth, fullHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        // For a 300x200 view, size is 200, dx is 100 and dy is 0, so 50 px is added to the left
        // and right padding and the square drawing area is centred horizontally.
        int size = Math.min(viewWidth, viewHeight);

        /* Ensure that the progress bar remains circular even if the view is not square */
        int dx = viewWidth - size;
        int dy = viewHeight - size;

        /* Centre the square drawing area within the view */
        topPadding = getPaddingTop() + dy / 2;
        bottomPadding = getPaddingBottom() + dy / 2;
        leftPadding = getPaddingLeft() + dx / 2;
        rightPadding = getPaddingRight() + dx / 2;

        int width = getWidth();
        int height = getHeight();

        // The circle fill is inset by 1.5 bar widths and the rim by one bar width. innerBounds and
        // contourBounds lie half a rim width plus half a contour width inside and outside the
        // rim's centre line, so the contour stroke meets the rim stroke's outer edge.
        circleBounds = new RectF(leftPadding + barWidth * 1.5f, topPadding + barWidth * 1.5f, width - rightPadding - barWidth * 1.5f, height - bottomPadding - barWidth * 1.5f);
        rimBounds = new RectF(leftPadding + barWidth, topPadding + barWidth, width - rightPadding - barWidth, height - bottomPadding - barWidth);
        innerBounds = new RectF(rimBounds.left + rimWidth / 2.0f + contourWidth / 2.0f, rimBounds.top + rimWidth / 2.0f + contourWidth / 2.0f, rimBounds.right - rimWidth / 2.0f - contourWidth / 2.0f, rimBounds.bottom - rimWidth / 2.0f - contourWidth / 2.0f);
        contourBounds = new RectF(rimBounds.left - rimWidth / 2.0f - contourWidth / 2.0f, rimBounds.top - rimWidth / 2.0f - contourWidth / 2.0f, rimBounds.right + rimWidth / 2.0f + contourWidth / 2.0f, rimBounds.bottom + rimWidth / 2.0f + contourWidth / 2.0f);

        radius = (width - rightPadding - barWidth) / 2;
        barRadius = radius - barWidth + 1;

        // Paints
        barPaint.setColor(barColor);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);

        rimPaint.setColor(rimColor);
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(rimWidth);

        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        contourPaint.setColor(contourColor);
        contourPaint.setAntiAlias(true);
        contourPaint.setStyle(Paint.Style.STROKE);
        contourPaint.setStrokeWidth(contourWidth);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw the inner circle
        canvas.drawArc(circleBounds, 360, 360, false, circlePaint);

        // Draw the rim
        canvas.drawArc(rimBounds, 360, 360, false, rimPaint);
        canvas.drawArc(contourBounds, 360, 360, false, contourPaint);

        // Draw the bar
        if (spinning) {
            // Angles run clockwise from three o'clock, so -90 is twelve o'clock.
            canvas.drawArc(rimBounds, progress - 90, barLength, false, barPaint);
        } else {
            canvas.drawArc(rimBounds, -90, progress, false, barPaint);
        }

        // Draw the text (attempts to center it horizontally and vertically)
        float textHeight = textPaint.descent() - textPaint.ascent();
        // This is the distance from the vertical centre to the first baseline, so the middle of
        // the block of lines lands on the view's centre.
        float verticalTextOffset = (textHeight / 2) - textPaint.descent() - (textLines.length - 1) * textHeight / 2;

        for (String line : textLines) {
            float horizontalTextOffset = textPaint.measureText(line) / 2;

            canvas.drawText(line, getWidth() / 2 - horizontalTextOffset, getHeight() / 2 + verticalTextOffset, textPaint);
            verticalTextOffset += textHeight;
        }

        if (spinning) {
            // Each frame moves the bar spinSpeed degrees and wraps to 0 past 360.
            // postInvalidateDelayed schedules the next frame, so the loop continues for as long as
            // spinning stays true.
            progress += spinSpeed;
            if (progress > 360) {
                progress = 0;
            }
            postInvalidateDelayed(frameDelay);
        }
    }

    // Resets the progress and shows the given text
    public final void resetWithText(String text) {
        progress = 0;
        setText(text);

        // invalidate must be called on the UI thread, whereas advanceProgress uses postInvalidate.
        invalidate();
    }

    // Advances the progress (kept within 360 degrees) and shows the given text
    public final void advanceProgress(final String text) {
        spinning = false;
        // Each call adds 0.3 degrees, so about 1200 calls fill the circle. Past 360 the value
        // wraps with modulo, so 360.2 becomes about 0.2.
        progress += .3f;
        if (progress > 360) {
            progress = progress % 360;
        }
        setText(text);
        postInvalidate();
    }

    private void setText(String text) {
        this.text = text;
        // text must not be null. An empty string yields one empty line, and trailing newlines add
        // no lines because split drops trailing empty strings.
        this.textLines = this.text.split("\n");
    }

    /**
     * Each padding getter returns the field that onSizeChanged computes (5 by default), so
     * onMeasure, onSizeChanged and the superclass all see these values instead of the layout
     * padding.
     */
    @Override
    public int getPaddingTop() {
        return topPadding;
    }

    @Override
    public int getPaddingBottom() {
        return bottomPadding;
    }

    @Override
    public int getPaddingLeft() {
        return leftPadding;
    }

    @Override
    public int getPaddingRight() {
        return rightPadding;
    }

}
