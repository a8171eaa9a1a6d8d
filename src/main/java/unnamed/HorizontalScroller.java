/*
 * Replaces Scroller's time-based motion with a pixel budget that is spent one step at a time. The
 * start methods store the distance in mTotalX, with its sign fixing the direction. getScrollByX
 * returns the next step and subtracts it, and computeScrollOffset reports whether budget remains;
 * the list's frame runnables call these two in that order each frame.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.wellatro.financing.ui.widgets.HorizontalListView;

public class HorizontalScroller extends Scroller {

    public HorizontalScroller(HorizontalListView listView, Context context, Interpolator interpolator) {
        super(context, interpolator);
        this.listView = listView;
        if (Build.VERSION.SDK_INT >= 14) {
        }
    }

    public int getScrollByX() {
        int value = 0;

        if (mForward) {
            // A normal step is a tenth of what remains, at least 1 px. For example, 250 left gives
            // 25, leaving 225, then 22, so the motion slows down and ends with 1 px steps.
            value = Math.max(1, mTotalX / 10);
            if (postFlinging) {
                // After postFling the step starts from mStep and shrinks by a fifth on each call:
                // a stored 50 yields 40, then 32. It reverts to the one-tenth rule once it is no
                // larger than that step or no longer smaller than the remaining budget.
                if (mStep > value) {
                    mStep = mStep - mStep / 5;
                    if (mStep < mTotalX) {
                        value = mStep;
                    } else {
                        postFlinging = false;
                    }
                } else {
                    postFlinging = false;
                }
            } else {
                mStep = value;
            }

            // The step never goes past the remaining budget, so a forward budget ends at exactly
            // 0; the backward branch below mirrors this with negative values.
            if (value > mTotalX) {
                value = mTotalX;
            }
            mTotalX = mTotalX - value;
        } else {
            value = Math.min(-1, mTotalX / 10);

            if (postFlinging) {

                if (mStep < value) {

                    mStep = mStep - mStep / 5;
                    if (mStep > mTotalX) {
                        value = mStep;
                    } else {
                        postFlinging = false;
                    }
                } else {
                    postFlinging = false;
                }
            } else {
                mStep = value;
            }

            if (value < mTotalX) {
                value = mTotalX;
            }
            mTotalX = mTotalX - value;
        }

        // If a step of 0 comes out while budget is still reported, abortAnimation ends the motion
        // and resets mStep and both flags.
        if (computeScrollOffset() && value == 0) {
            abortAnimation();
        }

        HorizontalListView.log(listView, HorizontalListView.TAG, "scroller.getScrollByX()=" + value + ",mTotalX="
                        + mTotalX + ", mStep=" + mStep);

        return value;
    }

    public void postFling(int startX, int startY, int velocityX, int velocityY,
                          int minX) {
        // velocityX is stored as the distance to cover. mStep is kept from the preceding motion
        // and is only seeded with a tenth of the distance when it is 0.
        mTotalX = velocityX;
        mForward = mTotalX >= 0;
        flinging = false;
        postFlinging = true;
        if (mStep == 0)
            mStep = mTotalX / 10;
        HorizontalListView.log(listView, HorizontalListView.TAG, "scroller.postFling(), mStep="
                        + mStep + ",mTotalX=" + mTotalX
        );
    }

    @Override
    public void abortAnimation() {
        mTotalX = 0;
        mStep = 0;
        flinging = false;
        postFlinging = false;

        HorizontalListView.log(listView, HorizontalListView.TAG, "scroller.abortAnimation(), mStep="
                        + mStep + ",mTotalX=" + mTotalX
        );
    }

    public void scroll(int startX, int startY, int velocityX, int velocityY,
                       int minX) {
        mTotalX = velocityX;
        mForward = mTotalX >= 0;
        // The stored step grows with the distance, so 2000 gives 30. getScrollByX only reads it in
        // the post-fling mode that a later postFling switches on.
        mStep = Math.abs(velocityX) / 100 + 10;
        if (!mForward) {
            mStep = -mStep;
        }
        flinging = false;
        postFlinging = false;

        HorizontalListView.log(listView, HorizontalListView.TAG, "scroller.scroll(), mStep=" + mStep
                        + ",mTotalX=" + mTotalX
        );
    }

    @Override
    public boolean computeScrollOffset() {
        // While flinging, the last 250 px count as done. A forward fling therefore reports false
        // at 250 or less even though mTotalX is not yet 0.
        boolean value = true;
        if (mForward) {
            if (flinging) {
                if (mTotalX <= 250)
                    value = false;
            } else {
                if (mTotalX <= 0)
                    value = false;
            }
        } else {
            if (flinging) {
                if (mTotalX >= -250)
                    value = false;
            } else {
                if (mTotalX >= 0)
                    value = false;
            }
        }
        return value;
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY,
                      int minX, int maxX, int minY, int maxY) {
        // maxX, not velocityX, becomes the distance. The velocity only sizes mStep, with a minimum
        // of 20; for example, 3000 px/s gives 40.
        mTotalX = maxX;

        mStep = Math.max(20, Math.abs(velocityX) / 100 + 10);

        flinging = true;
        postFlinging = false;

        mForward = mTotalX >= 0;
        if (!mForward) {
            mStep = -mStep;
        }
        HorizontalListView.log(listView, HorizontalListView.TAG, "scroller.fling(), mStep=" + mStep + ",mTotalX="
                        + mTotalX
        );
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        mTotalX = dx;
        mForward = mTotalX >= 0;
        mStep = Math.abs(dx) / 100 + 10;
        if (!mForward) {
            mStep = -mStep;
        }
        flinging = false;
        postFlinging = false;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mTotalX = dx;
        mForward = mTotalX >= 0;
        mStep = Math.abs(dx) / 100 + 10;
        if (!mForward) {
            mStep = -mStep;
        }
        flinging = false;
        postFlinging = false;
    }

    private boolean mForward;
    /**
     * The initial 25 is what a first postFling starts from, since only a 0 step is reseeded there.
     */
    private int mStep = 25;
    private int mTotalX = 0;
    /**
     * flinging relaxes the end test in computeScrollOffset, and postFlinging switches getScrollByX
     * to shrinking steps.
     */
    boolean flinging = false;
    boolean postFlinging = false;
    final HorizontalListView listView;
}
