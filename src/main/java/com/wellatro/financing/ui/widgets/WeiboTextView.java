/*
 * A TextView that lays out and paints its text itself, one character at a time, leaving room for a
 * bitmap in its top-right corner. While a bitmap is set, lines are narrowed by the bitmap's width
 * until the text has moved below it, and onMeasure repeats the same wrapping to find the height
 * the text needs. setImageUrl shows a bundled placeholder and stores the url, setImage puts in a
 * given bitmap, and a tap inside the bitmap's box passes the stored url to an
 * OnImageClickListener. Padding values are scaled by the display density read at construction.
 */
package com.wellatro.financing.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.wellatro.financing.R;

import unnamed.OnImageClickListener;

public class WeiboTextView extends TextView {

    private static final String TAG = WeiboTextView.class.getName();

    private boolean hasImage = false;
    private String imageUrl = null;
    private float density = 1;
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    private OnImageClickListener imageClickListener = null;

    public WeiboTextView(Context context) {
        super(context);
        initDensity();
    }

    public WeiboTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDensity();
    }

    public WeiboTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDensity();
    }

    /**
     * Reads the default display's density, which scales the padding and gaps in drawing, measuring
     * and hit-testing.
     */
    private void initDensity() {
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        density = displayMetrics.density;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Builds a fresh Paint on each draw from the default text color and the text size, with a
        // sans-serif face.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setColor(getTextColors().getDefaultColor());
        float fontSize = getTextSize();
        paint.setTextSize(fontSize);
        int width = getWidth();
        Paint.FontMetrics fm = paint.getFontMetrics();

        int charIndex = 0;
        char chars[] = getText().toString().toCharArray();
        String text = getText().toString();
        float widths[] = new float[chars.length];
        paint.getTextWidths(text, widths);

        // Ascent is negative, so subtracting it puts the first baseline one ascent below the
        // scaled top padding.
        float currentHeight = getPaddingTop() * density - fm.ascent;
        float currentWidth = 0;

        int from = 0;

        float lineWidth = width - (getPaddingLeft() + getPaddingRight())
                * density;
        // Beside the bitmap a line also loses the bitmap width plus 3 density units; width 480,
        // padding 10 and 10, density 2 and a 136-pixel bitmap give 480 - (23 * 2 + 136) = 298
        // instead of 440.
        if (hasImage) {
            lineWidth = width
                    - ((getPaddingLeft() + getPaddingRight() + 3) * density + imageWidth);
        }
        while (charIndex < chars.length) {
            currentWidth += widths[charIndex];
            // A character that overflows an empty line stays on it, so the loop always advances.
            if (currentWidth > lineWidth && charIndex > from) {
                canvas.drawText(text.substring(from, charIndex),
                        getPaddingLeft() * density, currentHeight, paint);
                currentWidth = 0;
                // Each line advances by 1.5 times the ascent; an ascent of -20 gives 30 pixels
                // between baselines.
                currentHeight -= fm.ascent * 1.5;
                from = charIndex;
                // Once the baseline passes the bitmap's bottom plus one text size, the top padding
                // and 3 units, later lines get the full width again.
                if (hasImage) {
                    if (currentHeight > (getTextSize() + getPaddingTop() + 3)
                            * density + imageHeight) {
                        lineWidth = getWidth()
                                - (getPaddingLeft() + getPaddingRight())
                                * density;
                    }
                }
                // the character that overflowed starts the next line
                charIndex--;
            }
            charIndex++;
        }
        // Draws the last partial line; empty text draws nothing.
        if (currentWidth > 0) {
            canvas.drawText(text.substring(from),
                    getPaddingLeft() * density, currentHeight, paint);
        }
        // The bitmap sits 2 pixels inside the right padding and 6 pixels below the top padding;
        // with no bitmap nothing is drawn there.
        float offx = getWidth() - getPaddingRight()* density - imageWidth - 2;
        float offy = getPaddingTop() * density + 6;
        if (image != null) {
            canvas.drawBitmap(image, offx, offy, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        // ACTION_UP has no break, so an up that the image does not consume falls through to
        // default and, like every other action, goes to TextView's handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();
                // The hit box runs from 3 pixels left of the bitmap to the right padding, and from
                // 3 density units below the top padding down by the bitmap's height. A tap inside
                // it counts only when a listener is set.
                if (x > getWidth() - imageWidth
                        - (3 + getPaddingRight() * density)
                        && x < getWidth() - getPaddingRight() * density
                        && y > (getPaddingTop() + 3) * density
                        && y < imageHeight + (getPaddingTop() + 3) * density) {
                    Log.v(TAG, "image touch find!");
                    if (imageClickListener != null) {
                        imageClickListener.onImageClicked(imageUrl);
                        Log.v("*****", "mImageUrl = " + imageUrl);
                        consumed = true;
                    }
                }
            default:
                if (!consumed) {
                    consumed = super.onTouchEvent(event);
                }
                break;
        }

        return consumed;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        int desiredWidth = 20;
        int desiredHeight = 20;

        int charIndex = 0;
        // Uses the TextView's own Paint with its text size reset, so the width measured is that of
        // all the text on one line.
        Paint paint = getPaint();
        paint.setTextSize(getTextSize());
        float textWidth = paint.measureText(getText(), 0, getText().length());
        // AT_MOST takes the one-line width plus padding plus 71 density units, capped at the
        // offered size; text 200 wide with no padding at density 2 gives 342, which is kept when
        // 480 is offered. UNSPECIFIED keeps the 20-pixel default.
        if (widthMode == View.MeasureSpec.AT_MOST) {
            textWidth = getPaddingLeft() + textWidth + getPaddingRight() + 71 * density;
            if (textWidth > widthSize) {
                desiredWidth = widthSize;
            } else {
                desiredWidth = (int) Math.ceil(textWidth);
            }
        } else if (widthMode == View.MeasureSpec.EXACTLY) {
            desiredWidth = widthSize;
        }

        Paint.FontMetrics fm = paint.getFontMetrics();

        // A zero height size is handled like AT_MOST, so it still gets a computed height.
        if (heightMode == View.MeasureSpec.AT_MOST || heightSize == 0) {
            // When the text fits on one line within the offered width, a fixed height of 68
            // density units plus padding is used, capped at an AT_MOST height.
            if (desiredWidth < widthSize) {
                desiredHeight = (int) ((getPaddingTop() + 48 + 20 + getPaddingBottom()) * density);
                if (heightMode == View.MeasureSpec.AT_MOST && desiredHeight > heightSize) {
                    desiredHeight = heightSize;
                }
            } else {
                float currentHeight = getPaddingTop() * density;
                float currentWidth = 0;
                char chars[] = getText().toString().toCharArray();
                float widths[] = new float[chars.length];
                paint.getTextWidths(getText().toString(), widths);

                // Repeats onDraw's wrapping. Beside the bitmap, a line loses the padding, the
                // bitmap width and 3 density units; without a bitmap, it loses only the padding.
                float lineWidth = (desiredWidth - (getPaddingLeft() + getPaddingRight())
                        * density)
                        - imageWidth - 3 * density;
                if (!hasImage) {
                    lineWidth = desiredWidth - (getPaddingLeft() + getPaddingRight())
                            * density;
                }
                // Lines below this height, the bitmap's height plus the top padding and 3 units,
                // get the full width again.
                float maxLineHeight = imageHeight + (getPaddingTop() + 3)
                        * density;
                while (charIndex < chars.length) {
                    currentWidth += widths[charIndex];
                    // As in onDraw, a character that overflows an empty line stays on it.
                    if (currentWidth > lineWidth && currentWidth > widths[charIndex]) {
                        currentWidth = 0;
                        currentHeight += -fm.ascent * 1.5;
                        if (currentHeight > maxLineHeight) {
                            lineWidth = desiredWidth
                                    - (getPaddingLeft() + getPaddingRight())
                                    * density;
                        }
                        // The overflowing character is measured again on the new line only when
                        // widthSize exceeds textSize times density; otherwise it is left out of
                        // the next line's width.
                        if (widthSize > getTextSize() * density) {
                            charIndex--;
                        }
                    }
                    charIndex++;
                }
                // The last line and the bottom padding come below the last line break.
                desiredHeight = (int) (currentHeight - fm.ascent * 1.5 + getPaddingBottom() * density);
                float minHeight = imageHeight
                        + (getPaddingTop() + getPaddingBottom()) * density;
                // The height never drops below the bitmap's height plus top and bottom padding.
                if (desiredHeight < minHeight) {
                    desiredHeight = (int) minHeight;
                }
            }
        } else if (heightMode == View.MeasureSpec.EXACTLY) {
            desiredHeight = heightSize;
        }

        // An UNSPECIFIED height with a non-zero size keeps the 20-pixel default.
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    /**
     * The corner bitmap; imageWidth and imageHeight follow its size and drive the narrowed lines
     * and the hit box.
     */
    Bitmap image = null;
    int imageHeight = 0;
    int imageWidth = 0;
    /**
     * setImageUrl sets this when it shows the placeholder; setImage recycles the current bitmap
     * only while it is false.
     */
    boolean placeholderShown = true;

    private void recycleImage() {
        if (image != null) {
            image.recycle();
            image = null;
        }
    }

    /**
     * A bitmap gives its size to the layout. Null clears hasImage and zeroes the size, so lines
     * use the full width and no bitmap is drawn. The view then redraws.
     */
    public void setImage(Bitmap image) {
        if (image != null) {
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
            hasImage = true;
        } else {
            hasImage = false;
            imageWidth = 0;
            imageHeight = 0;
        }

        if (!placeholderShown) {
            recycleImage();
            placeholderShown = false;
        }
        this.image = image;
        this.invalidate();
    }

    /**
     * Shows the bundled placeholder bitmap and sets placeholderShown, so setImage does not recycle
     * it; a null url leaves hasImage unchanged.
     */
    public void setImageUrl(String url) {
        if (url != null) {
            hasImage = true;
        }
        imageUrl = url;

        // Load placeholder
        Drawable drawable = getContext().getResources().getDrawable(
                R.drawable.placeholder_68x68);
        // Only a BitmapDrawable yields a bitmap; any other drawable leaves the current image and
        // its size in place.
        if (drawable instanceof BitmapDrawable) {
            placeholderShown = true;
            image = ((BitmapDrawable) drawable).getBitmap();
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
        }
        invalidate();
    }

    public void setOnImageClickedListener(OnImageClickListener listener) {
        imageClickListener = listener;
    }
}
