/*
 * Draws a pair of gears turning over a background bitmap. The three bitmaps and a set of
 * coordinates sized for the screen density are loaded once, at construction. onDraw then rotates
 * the two gears in opposite directions by the shared rotation angle. Attaching to a window starts
 * a cycle that posts a GuideGearRunnable after 100 ms and redraws at once. The static accessors
 * make the private rotation and the scheduling step reachable from outside the class.
 */
package com.wellatro.financing.ui.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;

import unnamed.GuideGearRunnable;

public class GuideGearAnimation extends View {

    Bitmap bigGearBitmap = null;
    Bitmap smallGearBitmap = null;
    Bitmap backgroundBitmap = null;

    /**
     * Gear centres and radii in canvas pixels for screens with scaledDensity 2 or more;
     * loadResources replaces them with a smaller set below that.
     */
    int bigGearX = 52;
    int bigGearY = 59;
    int smallGearX = 79;
    int smallGearY = 69;
    int bigGearRadius = 21;
    int smallGearRadius = 12;

    Paint paint = new Paint();

    /**
     * Starts true and is set false on detach, so code outside the view can tell whether it is
     * still in a window.
     */
    public boolean attached = true;

    boolean lowDensity = false;

    private int rotation = 0;

    public GuideGearAnimation(Context context) {
        super(context);
        loadResources();
    }

    public GuideGearAnimation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadResources();
    }

    public GuideGearAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadResources();
    }

    public static int getGearRotation(GuideGearAnimation animation) {
        return animation.rotation;
    }

    public static int setGearRotation(GuideGearAnimation animation, int rotation) {
        animation.rotation = rotation;
        return rotation;
    }

    public static void scheduleRotation(GuideGearAnimation animation) {
        animation.scheduleRotation();
    }

    private void loadResources() {

        DisplayMetrics metrics = HipuApplication.getInstance().getDisplayMetrics();
        // A scaledDensity of 1.5, for example, takes the smaller layout, so the big gear centres
        // at (36, 38) instead of (52, 59).
        if (metrics.scaledDensity < 2.0f) {
            // smaller gear layout for low-density screens
            lowDensity = true;

            bigGearX = 36;
            bigGearY = 38;
            smallGearX = 50;
            smallGearY = 53;
            bigGearRadius = 14;
            smallGearRadius = 8;
        }

        this.bigGearBitmap = BitmapFactory.decodeStream(getResources().openRawResource(
                R.drawable.guide_gear_big));

        this.smallGearBitmap = BitmapFactory.decodeStream(getResources().openRawResource(
                R.drawable.guide_gear_small));

        this.backgroundBitmap = BitmapFactory.decodeStream(getResources().openRawResource(
                R.drawable.guide_gear_bg));
    }

    /**
     * Posts the next step 100 ms ahead and asks for a redraw now, so the current angle is painted
     * without waiting for the delay.
     */
    private void scheduleRotation() {
        postDelayed(new GuideGearRunnable(this), 100);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        // Set before the cycle restarts, so a re-attach after a detach marks the view live again.
        this.attached = true;
        super.onAttachedToWindow();
        scheduleRotation();
    }

    @Override
    protected void onDetachedFromWindow() {
        this.attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(this.backgroundBitmap, 0, 0, paint);

        canvas.save();
        // The gear turns about its own centre, and its bitmap's top-left is the centre minus the
        // radius; with the default set the big gear is drawn at (31, 38) around (52, 59). save and
        // restore keep each rotation from carrying over to the next drawing.
        canvas.rotate(rotation, bigGearX, bigGearY);
        canvas.drawBitmap(this.bigGearBitmap, bigGearX - bigGearRadius, bigGearY - bigGearRadius, paint);
        canvas.restore();

        canvas.save();
        // The negated angle turns the small gear the other way, as meshing gears do.
        canvas.rotate(-rotation, smallGearX, smallGearY);
        canvas.drawBitmap(this.smallGearBitmap, smallGearX - smallGearRadius, smallGearY - smallGearRadius, paint);
        canvas.restore();
    }

}
