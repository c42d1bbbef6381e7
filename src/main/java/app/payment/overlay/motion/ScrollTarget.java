/*
 * Supplies what a ScrollRunnable needs: a context, posting and cancelling tasks, and per-tick and
 * finish callbacks.
 */
package app.payment.overlay.motion;

import android.content.Context;

public interface ScrollTarget {

    Context getContext();

    boolean post(Runnable task);

    boolean removeCallbacks(Runnable task);

    void onScrollProgress(int lastX, int lastY, int currX, int currY);

    void onScrollFinished();
}
