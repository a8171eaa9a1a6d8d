/*
 * Runnable that makes the given progress view redraw by invalidating it each time it is run or
 * posted.
 */
package unnamed;

import com.wellatro.financing.ui.widgets.CircleProgress;

public class CircleProgressRedrawer implements Runnable {
    final CircleProgress progress;

    public CircleProgressRedrawer(CircleProgress circleProgress) {
        progress = circleProgress;
    }

    @Override
    public void run() {
        progress.invalidate();
    }
}
