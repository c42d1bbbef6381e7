/*
 * Runs the float ball in its own panel window over the game. onTouchEvent turns a drag into window
 * moves, and on release moveToEdge scrolls the ball to a side through ScrollRunnable, reporting
 * back via onScrollProgress and onScrollFinished. scheduleAutoDock posts AutoDockRunnable two
 * seconds ahead, and a new touch cancels it. A tap calls openMenu, which hides the ball and adds
 * the controller's FloatMenu window in the ball's row; when that window detaches, the ball shows
 * again. isAdded gates window updates and removal.
 */
package com.bravivio.androidsdk.floatballwidget.floatball;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.payment.overlay.FloatBallController;
import app.payment.overlay.motion.AutoDockTask;
import app.payment.overlay.motion.ScrollRunnable;
import app.payment.overlay.motion.ScrollTarget;
import app.payment.ui.overlay.config.MenuConfig;
import app.ui.touch.FlingVelocityHelper;
import sdk.common.data.prefs.PrefsUtil;

import com.bravivio.androidsdk.R;
import com.bravivio.androidsdk.floatballwidget.menu.FloatMenu;

/**
 * The float ball, in a window of its own: dragged by touch, carried to the nearest edge on release,
 * docked and faded after a rest; a tap opens the FloatMenu beside it.
 */
@SuppressLint("ViewConstructor")
public class FloatBall extends FrameLayout implements ScrollTarget {
    /**
     * Rest after the last scheduleAutoDock call before AutoDockRunnable runs.
     */
    public static final int DOCK_DELAY_MILLIS = 2000;
    /**
     * Duration of the smooth scroll to an edge.
     */
    public static final int EDGE_SCROLL_MILLIS = 250;

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    /**
     * True only while the ball is in a window; updateWindow and detach check it.
     */
    public boolean isAdded;
    public boolean reattached;
    public boolean showRedDot;
    public Context context;
    public boolean autoDockEnabled = true;
    public boolean isMoving;
    /**
     * Cleared on every ACTION_DOWN; while set, moveToEdge targets dockOffset past the edge.
     */
    public boolean docked;
    public int dockedX;
    public ImageView ballView;
    public FloatBallController controller;
    public MenuConfig config;
    /**
     * Drawn over the top-right quarter of the ball while showRedDot is set.
     */
    public Drawable redDot;
    public FlingVelocityHelper flingHelper;
    public ScrollRunnable scrollRunnable;
    /**
     * Posting and removing this runnable is always paired with setting its scheduled flag.
     */
    public AutoDockRunnable autoDockRunnable = new AutoDockRunnable(this);
    public int touchSlop;
    /**
     * downX/downY hold the gesture's start for the slop test; lastX/lastY hold the previous event
     * for incremental moves.
     */
    public float downX, downY, lastX, lastY;

    /** Brings the ball back whenever the menu window goes away. */
    public final OnAttachStateChangeListener menuWindowListener = new OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Covers Back, an outside touch or an item click, whichever made the menu window go.
            onMenuClosed();
        }
    };

    public FloatBall(Activity activity, FloatBallController controller, MenuConfig config) {
        super(activity);
        this.context = activity;
        this.controller = controller;
        this.config = config;
        windowManager = controller.windowManager;
        // A non-focusable panel window, so the ball never takes the Back key. FLAG_NOT_TOUCH_MODAL
        // lets touches outside it reach the game.
        layoutParams = PrefsUtil.getLayoutParams(activity, false);
        layoutParams.width = config.size;
        layoutParams.height = config.size;
        // MenuConfig.Position.LEFT_CENTER: at the left edge, half way down
        layoutParams.x = 0;
        // Centred vertically: for screen height 1920 and size 120, y = (1920 - 120) / 2 = 900.
        layoutParams.y = (controller.screenHeight - config.size) / 2;
        ballView = new ImageView(activity);
        ballView.setImageResource(R.drawable.widget_float_button_logo);
        addView(ballView, new LayoutParams(config.size, config.size));
        redDot = getResources().getDrawable(R.drawable.widget_float_button_reddot);
        flingHelper = new FlingVelocityHelper(activity);
        scrollRunnable = new ScrollRunnable(this);
        // Distance in pixels, density-scaled, a finger must travel before a touch counts as a
        // drag.
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    public int getSize() {
        return config.size;
    }

    public static void setDocked(FloatBall ball, boolean docked) {
        ball.docked = docked;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showRedDot) {
            // For size 120, dot = 30, so bounds run from (90, 0) to (120, 30).
            int dot = config.size / 4;
            redDot.setBounds(config.size - dot, 0, config.size, dot);
            redDot.draw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each time the ball enters a window, the dock timer starts afresh.
        scheduleAutoDock();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because the window itself moves under the finger.
        float x = event.getRawX();
        float y = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                isMoving = false;
                // A new touch cancels a pending dock and any edge scroll, then undocks and
                // restores full opacity.
                removeCallbacks(autoDockRunnable);
                autoDockRunnable.scheduled = false;
                removeCallbacks(scrollRunnable);
                setDocked(this, false);
                ballView.setAlpha(1f);
                // The tracker is made once, kept, and cleared at the start of each gesture. The
                // MOVE and UP branches rely on it existing.
                if (flingHelper.velocityTracker == null) {
                    flingHelper.velocityTracker = VelocityTracker.obtain();
                }
                flingHelper.velocityTracker.clear();
                flingHelper.velocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_MOVE:
                flingHelper.velocityTracker.addMovement(event);
                // Dragging starts only after the finger leaves a circle of touchSlop around the
                // down point. Until then, lastX and lastY still follow the finger.
                if (!isMoving && Math.hypot(x - downX, y - downY) > touchSlop) {
                    isMoving = true;
                }
                if (isMoving) {
                    // Moves by the change since the previous event. Down at x=10, moves to 60 then
                    // 150: x grows by 50 then 90, giving 140.
                    layoutParams.x += (int) (x - lastX);
                    layoutParams.y += (int) (y - lastY);
                    updateWindow();
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isMoving) {
                    flingHelper.velocityTracker.addMovement(event);
                    // Units of 1000 give pixels per second, capped at maxFlingVelocity; moveToEdge
                    // reads the result.
                    flingHelper.velocityTracker.computeCurrentVelocity(1000, flingHelper.maxFlingVelocity);
                    isMoving = false;
                    moveToEdge(true, true);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    openMenu();
                } else {
                    scheduleAutoDock();
                }
                break;
            default:
                break;
        }
        // Claims every event so the ball keeps the whole gesture.
        return true;
    }

    /**
     * Carries the ball to the nearer side edge (the left one only, with autoAdsorb2Left), or to
     * the side of a fling. A docked ball reaches config.dockOffset past the edge.
     */
    public void moveToEdge(boolean smooth, boolean fling) {
        int size = config.size;
        // Nearer side by centre: x=140 and size 120 give 200, which on a 1080-wide screen is below
        // 540, so left.
        boolean toLeft = layoutParams.x + size / 2 < controller.screenWidth / 2;
        if (fling && flingHelper.velocityTracker != null) {
            float velocityX = flingHelper.velocityTracker.getXVelocity();
            // A fling faster than minFlingVelocity overrides the nearer side with its own
            // direction.
            if (Math.abs(velocityX) > flingHelper.minFlingVelocity) {
                toLeft = velocityX < 0;
            }
        }
        if (config.autoAdsorb2Left) {
            toLeft = true;
        }
        // Not docked means the target lies flush with the edge. Docked with dockOffset 40 gives x
        // = -40 on the left, or screenWidth - size + 40 on the right.
        int offset = docked ? config.dockOffset : 0;
        int targetX = toLeft ? -offset : controller.screenWidth - size + offset;
        // Keeps the ball on screen vertically: y=-50 becomes 0; y=1900 with height 1920 and size
        // 120 becomes 1800.
        int targetY = Math.max(0, Math.min(layoutParams.y, controller.screenHeight - size));
        if (smooth) {
            // Passes the start point and the distance to go, not the target.
            scrollRunnable.startScroll(layoutParams.x, layoutParams.y, targetX - layoutParams.x,
                    targetY - layoutParams.y, EDGE_SCROLL_MILLIS);
        } else {
            layoutParams.x = targetX;
            layoutParams.y = targetY;
            updateWindow();
        }
    }

    @Override
    public void onScrollProgress(int lastX, int lastY, int currX, int currY) {
        layoutParams.x = currX;
        layoutParams.y = currY;
        updateWindow();
    }

    @Override
    public void onScrollFinished() {
        // Reaching the edge restarts the dock timer.
        scheduleAutoDock();
    }

    /** Hides the ball and opens the menu in its row, on the ball's side of the screen. */
    public void openMenu() {
        FloatMenu menu = controller.floatMenu;
        // Same centre rule as moveToEdge, without any fling.
        boolean left = layoutParams.x + config.size / 2 < controller.screenWidth / 2;
        removeCallbacks(autoDockRunnable);
        autoDockRunnable.scheduled = false;
        menu.menuLayout.height = config.size;
        menu.menuLayout.setPosition(left ? 0 : 180, config.size, left ? 1 : 3);
        ((FrameLayout.LayoutParams) menu.floatButton.getLayoutParams()).gravity = left ? Gravity.LEFT : Gravity.RIGHT;
        // The menu window sits at x 0 and takes the ball's row.
        menu.layoutParams.x = 0;
        menu.layoutParams.y = layoutParams.y;
        menu.positionY = layoutParams.y;
        // The menu is added through the same window manager as the ball, into the window that
        // holds it now.
        menu.windowManager = windowManager;
        if (!menu.isShowing) {
            // Removing before adding keeps a single listener, so one detach calls onMenuClosed
            // once.
            menu.removeOnAttachStateChangeListener(menuWindowListener);
            menu.addOnAttachStateChangeListener(menuWindowListener);
            windowManager.addView(menu, menu.layoutParams);
            // in touch mode a new window gives no view focus, and the menu's Back listener needs it
            menu.requestFocus();
            // The flag prevents adding the menu view twice, which a WindowManager rejects.
            menu.isShowing = true;
        }
        // Hidden but left in its window, so layoutParams stay valid for the return.
        setVisibility(View.INVISIBLE);
        menu.animateMenu(menu.animDuration);
    }

    public void onMenuClosed() {
        setVisibility(View.VISIBLE);
        scheduleAutoDock();
    }

    public void scheduleAutoDock() {
        // Removing first leaves one pending dock, due two seconds after the latest call.
        removeCallbacks(autoDockRunnable);
        autoDockRunnable.scheduled = true;
        postDelayed(autoDockRunnable, DOCK_DELAY_MILLIS);
    }

    public void updateWindow() {
        // Before the ball is added, moves only change layoutParams, which are applied when it is
        // added.
        if (isAdded) {
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    public void detach(WindowManager manager) {
        // Stops pending dock and scroll work, so nothing later updates a window the ball has left.
        removeCallbacks(autoDockRunnable);
        autoDockRunnable.scheduled = false;
        removeCallbacks(scrollRunnable);
        if (isAdded) {
            isAdded = false;
            if (getContext() instanceof Activity) {
                manager.removeViewImmediate(this);
            } else {
                manager.removeView(this);
            }
            // the next window that takes the ball gives it that window's token
            layoutParams.token = null;
        }
    }

    /**
     * Gives AutoDockTask the ball it acts on; the docking work itself lives in AutoDockTask.
     */
    public static class AutoDockRunnable extends AutoDockTask {
        public final FloatBall ball;

        public AutoDockRunnable(FloatBall ball) {
            this.ball = ball;
        }
    }
}
