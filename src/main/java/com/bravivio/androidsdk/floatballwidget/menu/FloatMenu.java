/*
 * Hosts the floating menu as one window-level view: a FrameLayout sized to the screen width and
 * config.menuHeight, holding a MenuLayout panel and a ball-sized button image. Every expand or
 * collapse goes through animateMenu, which asks the MenuLayout to flip its state, waiting for the
 * first layout pass if the view has no width yet. A release, cancel or outside touch while
 * expanded starts a collapse, and the back key is handed to controller.collapseMenu. hide removes
 * the view from the given WindowManager while isShowing is true.
 */
package com.bravivio.androidsdk.floatballwidget.menu;

import app.payment.overlay.FloatBallController;
import app.payment.ui.overlay.config.MenuConfig;

import sdk.common.data.prefs.PrefsUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravivio.androidsdk.R;

@SuppressLint("ViewConstructor")
public class FloatMenu extends FrameLayout {
    public MenuLayout menuLayout;
    public ImageView floatButton;
    public WindowManager.LayoutParams layoutParams;
    /** The WindowManager that the menu was last added to. */
    public WindowManager windowManager;
    public FloatBallController controller;
    public MenuConfig config;
    public int ballSize, menuWidth;
    /**
     * Handed to MenuLayout.toggleExpand as its direction argument, so it picks the anchor that
     * applyDirection uses on the next layout.
     */
    public int positionY;
    public int animDuration = 250;
    /**
     * Lets hide remove the view at most once per showing; hide clears it.
     */
    public boolean isShowing = false;
    /**
     * Read only in init, which the constructor runs after this initializer, so changing it later
     * adds no key listener and leaves the window parameters as they are.
     */
    public boolean backKeyEnabled = true;

    @SuppressLint("ClickableViewAccessibility")
    public FloatMenu(Context context, FloatBallController controller, MenuConfig config) {
        super(context);
        this.controller = controller;
        this.config = config;
        this.menuWidth = controller.screenWidth;
        init(context);
    }

    public final void init(Context context) {
        layoutParams = PrefsUtil.getLayoutParams(context, backKeyEnabled);
        ballSize = controller.floatBall.getSize();
        layoutParams.height = config.menuHeight;
        layoutParams.width = menuWidth;

        menuLayout = new MenuLayout(context, controller, config, null);
        ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(menuLayout, params1);
        menuLayout.setVisibility(View.INVISIBLE);

        floatButton = new ImageView(context);
        floatButton.setImageDrawable(getResources().getDrawable(R.drawable.widget_float_button_logo));
        LayoutParams params = new LayoutParams(ballSize, ballSize);
        addView(floatButton, params);

        // Focusable in touch mode lets this view hold focus and receive the back key. ACTION_DOWN
        // is consumed; the matching ACTION_UP falls through as unhandled.
        if (backKeyEnabled) {
            setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    controller.collapseMenu();
                    return true;
                }
                return false;
            });
            setFocusableInTouchMode(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Only acts when expanded, so the toggle here is always a collapse with the normal
        // duration; the touch itself is never consumed.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
            if (menuLayout.expanded) animateMenu(animDuration);
        }
        return false;
    }

    public void setAPKItemVisibility(boolean visibility) {
        menuLayout.setAPKItemVisibility(visibility);
    }

    public void setAccountItemVisibility(boolean visibility) {
        menuLayout.setAccountItemVisibility(visibility);
    }

    public void setChatItemRedDot(boolean visibility) {
        menuLayout.setChatItemRedDot(visibility);
    }

    public void setChatItemVisibility(boolean visibility) {
        menuLayout.setChatItemVisibility(visibility);
    }

    public void setCreditItemVisibility(boolean visibility) {
        menuLayout.setCreditItemVisibility(visibility);
    }


    public void setNoticeItemRedDot(boolean visibility) {
        menuLayout.setNoticeItemRedDot(visibility);
    }

    public void setNoticeItemVisibility(boolean visibility) {
        menuLayout.setNoticeItemVisibility(visibility);
    }

    public void setSupportItemVisibility(boolean visibility) {
        menuLayout.setSupportItemVisibility(visibility);
    }

    /**
     * Lets the one-shot listener in animateMenu unregister itself after its first call.
     */
    public void removeViewTreeObserver(ViewTreeObserver.OnGlobalLayoutListener listener) {
        getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public void hide(WindowManager windowManager) {
        // animateMenu(0) collapses an expanded menu with no animation and returns at once on a
        // collapsed one, as when reached from MenuLayout.onScrollFinished. An Activity-context
        // view is removed synchronously.
        if (isShowing) {
            animateMenu(0);
            menuLayout.setVisibility(View.GONE);
            if (getContext() instanceof Activity) {
                windowManager.removeViewImmediate(this);
            } else {
                windowManager.removeView(this);
            }
            isShowing = false;
        }
    }

    public final void animateMenu(final int duration) {
        // A zero-duration call can collapse but never expand: hide's animateMenu(0) on a collapsed
        // menu does nothing, while a 250 call proceeds in either state.
        if (!menuLayout.expanded && duration <= 0) return;
        menuLayout.setVisibility(View.VISIBLE);
        if (getWidth() == 0) {
            // not laid out yet: start once the first layout pass is done
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    menuLayout.toggleExpand(positionY, duration);
                    // Without this the toggle would run again on every later layout pass, flipping
                    // expanded back and forth.
                    removeViewTreeObserver(this);
                }
            });
        } else {
            menuLayout.toggleExpand(positionY, duration);
        }
    }
}
