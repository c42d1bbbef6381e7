/*
 * Lays out and animates a slide-in menu panel inside a screen-sized ViewGroup. Two inflated panels
 * carry the same six item views; isOnLeft, worked out from angle, picks which panel is visible and
 * which screen edge it slides from. toggleExpand flips expanded and starts the ScrollRunnable,
 * whose onScrollProgress callbacks move the panel through layoutItems while animating blocks
 * normal layout. After a collapse, onScrollFinished shows the float ball again and hides the
 * parent FloatMenu. Chat visibility and both red dots are read from PrefsUtil at construction and
 * written back by their setters.
 */
package com.bravivio.androidsdk.floatballwidget.menu;

import app.payment.overlay.FloatBallController;
import app.payment.ui.overlay.config.MenuConfig;
import app.payment.overlay.motion.ScrollRunnable;
import app.payment.overlay.motion.ScrollTarget;

import sdk.common.data.prefs.PrefsUtil;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravivio.androidsdk.R;

public class MenuLayout extends ViewGroup implements ScrollTarget {
    /**
     * leftView is child 0 and rightView child 1. When isOnLeft is true, layoutItems shows
     * rightView and hides leftView; otherwise the reverse.
     */
    public View leftView, rightView;
    public FloatBallController host;
    public MenuConfig config;
    /**
     * Set only by setPosition. angle decides the side through isOnLeft; radius only takes part in
     * setPosition's change check.
     */
    public float angle, radius;
    public boolean expanded = false;
    /**
     * width and height are the screen size at construction and become this view's measured size.
     * leftWidth, refreshed in each toggleExpand, is the slide distance on both sides.
     */
    public int width, height, leftWidth;
    public ScrollRunnable animator;
    /**
     * True from toggleExpand until onScrollFinished.
     */
    public boolean animating = false;
    public int direction = 1;
    public int offsetX = 0;
    public int offsetY = 0;

    public MenuLayout(Context context, FloatBallController controller, MenuConfig menuConfig, AttributeSet attrs) {
        super(context, null);
        host = controller;
        config = menuConfig;
        width = host.screenWidth;
        height = host.screenHeight;
        animator = new ScrollRunnable(this);
        // Without this the framework would not consult getChildDrawingOrder when drawing.
        setChildrenDrawingOrderEnabled(true);
        leftView = LayoutInflater.from(context).inflate(R.layout.view_float_left, this, false);
        rightView = LayoutInflater.from(context).inflate(R.layout.view_float_right, this, false);
        addView(leftView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(rightView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bindItems();
    }

    // anchor point of the menu for the given side (1: left edge, 3: right edge)
    public void applyDirection(int direction) {
        // With a 1080x1920 screen, 1 gives offsets (0, 960), 2 gives (540, 540) and 3 gives (1080,
        // 960); any other value leaves both offsets as they were.
        int w = width, h = height;
        switch (direction) {
            case 1: {
                offsetX = 0;
                offsetY = h / 2;
                break;
            }
            case 2: {
                offsetX = w / 2;
                offsetY = offsetX;
                break;
            }
            case 3: {
                offsetX = w;
                offsetY = h / 2;
                break;
            }
        }
    }

    // the numbers are the item ids passed to the controller
    public final void bindItems() {
        leftView.findViewById(R.id.apk_item).setOnClickListener(v -> host.onMenuItemClick(v, 11));
        rightView.findViewById(R.id.apk_item).setOnClickListener(v -> host.onMenuItemClick(v, 11));

        leftView.findViewById(R.id.chat_item).setOnClickListener(v -> host.onMenuItemClick(v, 12));
        rightView.findViewById(R.id.chat_item).setOnClickListener(v -> host.onMenuItemClick(v, 12));
        // Chat visibility and its red dot are restored from prefs. Chat falls back to
        // config.defaultShow; both red dots fall back to false.
        int chatVisibility = (Boolean) PrefsUtil.getValue(getContext(), "isShowChat", config.defaultShow) ? View.VISIBLE : View.GONE;
        leftView.findViewById(R.id.chat_item).setVisibility(chatVisibility);
        rightView.findViewById(R.id.chat_item).setVisibility(chatVisibility);
        setChatItemRedDot((Boolean) PrefsUtil.getValue(getContext(), "isShowChatRed", false));

        leftView.findViewById(R.id.credit_item).setOnClickListener(v -> host.onMenuItemClick(v, 13));
        rightView.findViewById(R.id.credit_item).setOnClickListener(v -> host.onMenuItemClick(v, 13));

        leftView.findViewById(R.id.account_item).setOnClickListener(v -> host.onMenuItemClick(v, 14));
        rightView.findViewById(R.id.account_item).setOnClickListener(v -> host.onMenuItemClick(v, 14));

        leftView.findViewById(R.id.support_item).setOnClickListener(v -> host.onMenuItemClick(v, 15));
        rightView.findViewById(R.id.support_item).setOnClickListener(v -> host.onMenuItemClick(v, 15));

        setNoticeItemRedDot((Boolean) PrefsUtil.getValue(getContext(), "isShowNoticeRed", false));
        leftView.findViewById(R.id.notice_item).setOnClickListener(v -> host.onMenuItemClick(v, 16));
        rightView.findViewById(R.id.notice_item).setOnClickListener(v -> host.onMenuItemClick(v, 16));

    }

    @Override
    public int getChildDrawingOrder(int childCount, int drawingPosition) {
        //reverse z-order
        if (!isOnLeft()) return childCount - drawingPosition - 1;
        return drawingPosition;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // While animating, the resting-position layout below would snap the panel to its end
        // point, since expanded has already flipped, and override the positions set by
        // onScrollProgress.
        if (animating) return;
        applyDirection(direction);
        boolean left = isOnLeft();
        // This local shadows the field, so only the argument to layoutItems moves the panel
        // horizontally.
        int offsetX = 0;
        // Resting positions match the slide end points. On the left, expanded puts the panel's
        // right edge at leftView's width and collapsed at 0, just off screen. Otherwise 0 is flush
        // with the right edge, and a full screen width pushes the panel out of view.
        if (expanded) {
            if (isOnLeft()) offsetX = leftView.getMeasuredWidth();
        } else {
            offsetX = left ? 0 : host.screenWidth;
        }
        layoutItems(offsetX);
    }

    @Override
    public void requestLayout() {
        if (!animating) {
            super.requestLayout();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED spec lets each panel take its natural size. The view itself always
        // reports the stored screen size and ignores the parent's specs.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int c = getChildCount();
        for (int i = 0; i < c; i++) {
            View v = getChildAt(i);
            v.measure(measureSpec, measureSpec);
        }
        setMeasuredDimension(width, height);
    }

    public void setAPKItemVisibility(boolean visibility) {
        leftView.findViewById(R.id.apk_item).setVisibility(visibility ? View.VISIBLE : View.GONE);
        rightView.findViewById(R.id.apk_item).setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setAccountItemVisibility(boolean visibility) {
        leftView.findViewById(R.id.account_item).setVisibility(visibility ? View.VISIBLE : View.GONE);
        rightView.findViewById(R.id.account_item).setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setChatItemRedDot(boolean visibility) {
        leftView.findViewById(R.id.chat_red_dot).setVisibility(visibility ? View.VISIBLE : View.GONE);
        rightView.findViewById(R.id.chat_red_dot).setVisibility(visibility ? View.VISIBLE : View.GONE);
        PrefsUtil.putValue(getContext(), "isShowChatRed", visibility);
    }

    /**
     * Only chat visibility and the two red dots are persisted; the other item setters change the
     * views alone.
     */
    public void setChatItemVisibility(boolean visibility) {
        leftView.findViewById(R.id.chat_item).setVisibility(visibility ? View.VISIBLE : View.GONE);
        rightView.findViewById(R.id.chat_item).setVisibility(visibility ? View.VISIBLE : View.GONE);
        PrefsUtil.putValue(getContext(), "isShowChat", visibility);
    }

    public void setCreditItemVisibility(boolean visibility) {
        leftView.findViewById(R.id.credit_item).setVisibility(visibility ? View.VISIBLE : View.GONE);
        rightView.findViewById(R.id.credit_item).setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setExpand(boolean expand) {
        this.expanded = expand;
    }

    public void setNoticeItemRedDot(boolean visibility){
        leftView.findViewById(R.id.notice_red_dot).setVisibility(visibility ? View.VISIBLE : View.GONE);
        rightView.findViewById(R.id.notice_red_dot).setVisibility(visibility ? View.VISIBLE : View.GONE);
        PrefsUtil.putValue(getContext(), "isShowNoticeRed", visibility);
    }

    public void setNoticeItemVisibility(boolean visibility) {
        leftView.findViewById(R.id.notice_item).setVisibility(visibility ? View.VISIBLE : View.GONE);
        rightView.findViewById(R.id.notice_item).setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setSupportItemVisibility(boolean visibility) {
        leftView.findViewById(R.id.support_item).setVisibility(visibility ? View.VISIBLE : View.GONE);
        rightView.findViewById(R.id.support_item).setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public final boolean isOnLeft() {
        // Truncates toward zero, so 45 gives 0 (left), 180 gives 2, 300 gives 3 (left), and -45
        // also gives 0. Any angle of 360 or more gives 4 or above and counts as not left.
        float a = angle / 90;
        return (int) a == 0 || (int) a == 3;
    }

    public final void layoutItems(int offsetX) {
        int c = getChildCount();
        for (int i = 0; i < c; i++) {
            // Both children get the same rect, computed from the visible panel; the other child is
            // GONE.
            int index = getChildDrawingOrder(c, i);

            //修正偏移量
            int centerX = offsetX;
            int centerY = offsetY;
            Rect rect;
            if (isOnLeft()) {
                rightView.setVisibility(View.VISIBLE);
                leftView.setVisibility(View.GONE);
                int panelWidth = rightView.getMeasuredWidth();
                int halfHeight = rightView.getMeasuredHeight() / 2;
                // The panel's right edge sits at centerX and it is centred on offsetY. A 300x600
                // panel with centerX 300 and offsetY 960 gets (0, 660, 300, 1260).
                rect = new Rect(centerX - panelWidth,
                        centerY - halfHeight,
                        centerX, centerY + halfHeight);
            } else {
                rightView.setVisibility(View.GONE);
                leftView.setVisibility(View.VISIBLE);
                int panelWidth = leftView.getMeasuredWidth();
                int halfHeight = leftView.getMeasuredHeight() / 2;
                // With width 1080, a 300-wide panel and centerX 0, the panel spans 780 to 1080;
                // centerX 300 moves it to 1080 to 1380, off screen.
                rect = new Rect(width - panelWidth + centerX, centerY - halfHeight,
                        width + centerX, centerY + halfHeight);
            }
            View v = getChildAt(index);
            v.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    /**
     * expanded flips before the scroll starts, so onScrollFinished sees the new state. The new
     * direction is only stored: onLayout, which applies it, cannot run until the scroll ends, so
     * frames keep the previous offsetY. measure(0, 0) is an UNSPECIFIED spec of size 0. With
     * leftWidth 300, the left side passes (0, 300) to expand and (300, -300) to collapse;
     * otherwise (300, -300) and (0, 300).
     */
    public void toggleExpand(int direction, int duration) {
        this.direction = direction;
        expanded = !expanded;
        animating = true;
        leftView.measure(0, 0);
        leftWidth = leftView.getMeasuredWidth();
        if (isOnLeft()) {
            int from = expanded ? 0 : leftWidth;
            int to = expanded ? leftWidth : -leftWidth;
            animator.startScroll(from, 0, to, 0, duration);
        } else {
            int from = expanded ? leftWidth : 0;
            int to = expanded ? -leftWidth : leftWidth;
            animator.startScroll(from, 0, to, 0, duration);
        }
    }

    @Override
    public void onScrollProgress(int lastX, int lastY, int currentX, int currentY) {
        // The current x becomes the same edge offset that onLayout uses for resting positions.
        layoutItems(currentX);
    }

    @Override
    public void onScrollFinished() {
        animating = false;
        // Only a collapse tears down, and the parent must be a FloatMenu or the cast throws.
        // hide's animateMenu(0) returns at once here because expanded is already false.
        if (!expanded) {
            FloatMenu menuContainer = (FloatMenu) getParent();
            FloatBallController controller = menuContainer.controller;
            controller.floatBall.setVisibility(View.VISIBLE);
            controller.floatBall.onMenuClosed();
            controller.floatMenu.hide(controller.windowManager);
            menuContainer.menuLayout.setExpand(false);
        }
    }

    public void setPosition(float angle, float radius, int direction) {
        this.direction = direction;
        // Exact float comparison: unchanged values skip the relayout, but the direction is stored
        // first so the next layout still uses it.
        if (this.angle == angle && this.radius == radius) return;
        this.angle = angle;
        this.radius = radius;
        applyDirection(direction);
        requestLayout();
    }
}
