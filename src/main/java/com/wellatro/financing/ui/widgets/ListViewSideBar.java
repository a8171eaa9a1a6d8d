/*
 * Turns a touch's height into one of 26 equal cells and keeps the touched cell in touchedIndex, so
 * that onDraw paints it blue; lifting the finger or cancelling the gesture clears it.
 */
package com.wellatro.financing.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.OnTouchingLetterChangedListener;

/**
 * Alphabet column beside a sorted list. Touching or dragging along it reports the letter under the
 * finger each time that letter changes.
 */
public class ListViewSideBar extends View {
    // Lowercase, as PinyinUtils spells the names the picker matches the letter against.
    private static final String[] LETTERS = { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j",
            "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z" };

    private OnTouchingLetterChangedListener listener = null;
    /**
     * -1 means no cell is touched. Every clamped index differs from -1, so each ACTION_DOWN counts
     * as a change and reports a letter.
     */
    private int touchedIndex = -1;
    private final Paint paint = new Paint();

    public ListViewSideBar(Context context) {
        super(context);
    }

    public ListViewSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewSideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Cells split the height equally. Text is 70% of a cell and its baseline sits 20% above
        // the cell's bottom. A 520 px bar gives 20 px cells, 14 px text, and a baseline at y=16
        // for "a".
        float cellHeight = (float) getHeight() / LETTERS.length;
        paint.setAntiAlias(true);
        paint.setTextSize(cellHeight * 0.7F);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touchedIndex ? Color.BLUE : Color.GRAY);
            float x = (width - paint.measureText(LETTERS[i])) / 2;
            canvas.drawText(LETTERS[i], x, cellHeight * (i + 1) - cellHeight * 0.2F, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scales y to a cell index and clamps it, since a drag may leave the view. With height
        // 520, y=130 gives 6.5, truncated to 6 ("g"); y=-10 clamps to 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Moving within one cell reports nothing more; only a new cell calls the listener.
                if (index != touchedIndex) {
                    touchedIndex = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the index removes the highlight, and the next touch reports its letter
                // even if it is the same one.
                touchedIndex = -1;
                invalidate();
                break;
        }
        // Returning true keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }
}
