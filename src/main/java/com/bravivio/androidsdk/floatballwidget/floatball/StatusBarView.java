package com.bravivio.androidsdk.floatballwidget.floatball;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import app.payment.overlay.FloatBallController;
import sdk.common.data.prefs.PrefsUtil;

/**
 * A thin, untouchable window as tall as the screen: its layout changes (rotation, a resized
 * window) tell the controller to read the screen size again.
 */
@SuppressLint("ViewConstructor")
public class StatusBarView extends View {
    public boolean isAdded;
    public WindowManager.LayoutParams layoutParams;
    public View.OnLayoutChangeListener layoutChangeListener;

    public StatusBarView(Activity activity, FloatBallController controller) {
        super(activity);
        layoutParams = PrefsUtil.getLayoutParams(activity, false);
        layoutParams.width = 1;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                controller.updateScreenSize();
    }
}
