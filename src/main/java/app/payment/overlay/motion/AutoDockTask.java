package app.payment.overlay.motion;

import com.bravivio.androidsdk.floatballwidget.floatball.FloatBall;

/**
 * Only FloatBall.AutoDockRunnable may extend this, since run casts itself to that type.
 */
public abstract class AutoDockTask implements Runnable {

    public boolean scheduled;

    @Override
    public final void run() {
        // dock the ball to the edge and fade it while it is attached and not moving
        FloatBall ball = ((FloatBall.AutoDockRunnable) this).ball;
        // Docking is skipped while dragging, when disabled, or when the ball is off screen.
        if (ball.autoDockEnabled && !ball.isMoving && ball.isAdded) {
            FloatBall.setDocked(ball, true);
            ball.moveToEdge(false, ball.isMoving);
            // Recorded after moveToEdge, so this is the edge position.
            ball.dockedX = ball.layoutParams.x;
            ball.ballView.setAlpha(0.6f);
        }
        // Cleared even when docking was skipped, so the task can be scheduled again.
        scheduled = false;
    }

}
