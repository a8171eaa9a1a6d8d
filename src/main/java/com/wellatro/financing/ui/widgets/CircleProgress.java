/*
 * Draws a progress ring instead of a bar. A translucent black full circle is the track, and a blue
 * arc starts at startAngle (default -90, the top) and sweeps progress/max × 360 degrees. The
 * constructor reads android:progress and android:max from XML. setProgress recomputes the sweep
 * and posts a redraw to the main thread. The arc bounds are computed once, from the height, on the
 * first draw.
 */
package com.wellatro.financing.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.wellatro.financing.HipuApplication;

import unnamed.CircleProgressRedrawer;

public class CircleProgress extends ProgressBar {

    private float startAngle = -90;
    private float sweepAngle = 0;

    private final Paint paint = new Paint();
    private float diameter = 0;
    private RectF arcRect = null;
    int strokeWidth = 10;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            int progress = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "progress", 0);
            int max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 0);
            // Float division, e.g. progress 30 of max 120 gives 90 degrees. A max of 0 gives
            // Infinity or NaN rather than an exception.
            sweepAngle = ((float) progress) / max * 360;
        }
    }

    public void setStartAngle(float degree) {
        startAngle = degree;
    }

    protected synchronized void onDraw(Canvas canvas) {
        if (arcRect == null) {
            // Only the height sets the diameter, and the rectangle is cached, so later size
            // changes are not reflected. With a strokeWidth of 10, the integer halves are 5, so
            // the rect runs from 5 to diameter−5 minus the padding.
            diameter = getHeight();

            arcRect = new RectF(strokeWidth / 2, strokeWidth / 2, diameter - strokeWidth / 2 - getPaddingRight(), diameter
                    - strokeWidth / 2 - getPaddingBottom());
        }

        // Shifts the origin past the left and top padding so the ring is drawn inside it.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(0x60000000);
        // The radius is (diameter − strokeWidth)/2 so the stroke stays inside the height, e.g. a
        // height of 100 gives radius 45 and a stroke spanning 40–50 from the centre.
        canvas.drawCircle(diameter / 2f, diameter / 2f, (diameter - strokeWidth) / 2f, paint);

        paint.setColor(Color.rgb(49, 122, 212));

        canvas.drawArc(arcRect, startAngle, sweepAngle, false, paint);
    }

    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Example: progress 50 of 100 gives 180 degrees. The redraw is posted to the main thread
        // so callers on other threads can set progress; synchronized pairs this with onDraw.
        sweepAngle = ((float) progress) / getMax() * 360;
        HipuApplication.getInstance().runOnMainThread(new CircleProgressRedrawer(this));
    }

}
