/*
 * When run, re-attaches the controller's float ball to the given WindowManager. It detaches the
 * ball first, points it at the manager and marks it as reattached. It then adds the ball only if
 * isAdded is false, and sets that flag afterwards.
 */
package app.payment.overlay.attach;

import android.view.WindowManager;

import com.bravivio.androidsdk.floatballwidget.floatball.FloatBall;
import com.bravivio.androidsdk.floatballwidget.menu.FloatMenu;

public class AttachRunnable implements Runnable{

    public final FloatMenu menu;
    public final WindowManager manager;

    public AttachRunnable(FloatMenu menu, WindowManager manager) {
        this.menu = menu;
        this.manager = manager;
    }

    @Override
    public void run() {
        menu.controller.floatBall.detach(manager);
        FloatBall ball = menu.controller.floatBall;
        ball.windowManager = manager;
        ball.reattached = true;
        if (!ball.isAdded) {
            manager.addView(ball, ball.layoutParams);
            ball.isAdded = true;
        }
    }
}
