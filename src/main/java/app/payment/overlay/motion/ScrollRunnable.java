package app.payment.overlay.motion;

import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

/**
 * Drives a linear Scroller one posted tick at a time and reports each step to the target.
 */
public class ScrollRunnable implements Runnable {

    public ScrollTarget target;
    public Scroller scroller;
    public int lastX;
    public int lastY;

    public ScrollRunnable(ScrollTarget target) {
        this.target = target;
        this.scroller = new Scroller(target.getContext(), new LinearInterpolator());
    }

    /**
     * called when begin to scroll.
     *
     * @param startX   first x position.
     * @param startY   first y position.
     * @param dx       delta x from start position.
     * @param dy       delta y from start position.
     * @param duration the duration of the scroll.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        scroller.startScroll(startX, startY, dx, dy, duration);
        // Dropping any pending tick first means a restarted scroll never runs two loops at once.
        target.removeCallbacks(this);
        target.post(this);
        lastX = startX;
        lastY = startY;
    }

    @Override
    public void run() {
        if (scroller.computeScrollOffset()) {
            // scrolling is in progress.
            int cx = scroller.getCurrX();
            int cy = scroller.getCurrY();

            // Example: start at x=100 with dx=50; a tick at cx=120 reports 100→120, so the target
            // moves by 20.
            target.onScrollProgress(lastX, lastY, cx, cy);

            // schedule next tick of the animation.
            target.post(this);
            lastX = cx;
            lastY = cy;
        } else {
            // scrolling finished.
            target.removeCallbacks(this);
            target.onScrollFinished();
        }
    }
}
