/*
 * Draws a live level meter as a symmetric damped wave centred in the view. A fixed table of
 * damped-cosine samples is built once at construction. setAmplitude scales the table and triggers
 * a redraw, and onDraw mirrors it around the horizontal centre and joins the points with quadratic
 * curves along the vertical middle. An amplitude of zero draws a flat line instead.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.elvalio.pbxdialer.R;

import java.util.ArrayList;

public class AudioRecordVisualizerView extends View {
    int amplitude = 0;
    Paint paint;

    ArrayList<Double> samples = new ArrayList<>();

    public AudioRecordVisualizerView(Context context) {
        super(context);
        initPaint();
    }

    public AudioRecordVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public AudioRecordVisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        fillSamples();
        paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.bubbleton_magenta));
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
    }

    private void fillSamples() {
        // Steps of 0.025 over [0, 6) give about 240 samples; each becomes one pixel of x, so the
        // wave spans about twice that width.
        for (double i = 0; i < 6; i += 0.025)
            samples.add(waveValue(i));
    }

    // Damped cosine wave
    private static double waveValue(double i) {
        return Math.exp(-i) * Math.cos(i * (4 * Math.PI));
    }

    public final void setAmplitude(int amp) {
        // The sign is flipped because canvas y grows downward, so a positive level peaks upward:
        // amp 50 puts the centre sample (value 1) 50 pixels above the middle line.
        this.amplitude = -amp;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int periodOffset = 1;

        if (amplitude == 0) {
            Path path = new Path();
            path.lineTo(getMeasuredWidth() - 1, 0);

            canvas.translate(0, getMeasuredHeight() / 2f);
            canvas.drawPath(path, paint);

            return;
        }

        ArrayList<WavePoint> points = new ArrayList<>();
        // Starting the sample count left of centre, the reversed pass ends at the centre and the
        // forward pass continues right, so the largest sample sits mid-view.
        double x = getMeasuredWidth() / 2 - samples.size() * periodOffset;
        for (int i = samples.size() - 1; i >= 0; i--) {
            points.add(new WavePoint(x, amplitude * samples.get(i)));
            x += periodOffset;
        }

        for (int i = 0; i < samples.size(); i++) {
            points.add(new WavePoint(x, amplitude * samples.get(i)));
            x += periodOffset;
        }

        Path path = new Path();
        // A fresh path starts at the origin, so the curve begins at the left edge, and the final
        // quadTo carries it to the right edge at the last point's height.
        path.quadTo(0, 0, (int) points.get(0).pointX, (int) points.get(0).pointY);

        for (int i = 0; i < points.size() - 1; i++)
            path.quadTo((int) points.get(i).pointX, (int) points.get(i).pointY, (int) points.get(i + 1).pointX, (int) points.get(i + 1).pointY);

        path.quadTo((int) points.get(points.size() - 1).pointX, (int) points.get(points.size() - 1).pointY, getMeasuredWidth() - 1, (int) points.get(points.size() - 1).pointY);

        canvas.translate(0, getMeasuredHeight() / 2f);
        canvas.drawPath(path, paint);
    }

    final class WavePoint {
        double pointX, pointY;

        WavePoint(double x, double y) {
            this.pointX = x;
            this.pointY = y;
        }
    }
}
