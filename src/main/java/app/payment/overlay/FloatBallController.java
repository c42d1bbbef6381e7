/*
 * Manages a floating ball overlay, its menu and a status bar view on a WindowManager, and turns
 * menu item clicks into SDK actions. One shared instance is reached through Holder.INSTANCE. Its
 * public fields such as windowManager, floatBall, floatMenu, statusBarView, activity and context
 * must be set before show or hide runs. show and hide flip the attached flag, so repeated calls do
 * nothing, and they record visibility in preferences under last_status. A menu click opens support
 * or a link, clears red dots or starts a demo credit request, then collapses an expanded menu.
 */
package app.payment.overlay;

import app.payment.CreditSuccessListener;
import app.payment.CreditFailureListener;
import app.payment.CreditSuccessSilentListener;
import app.payment.CreditFailureSilentListener;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

import com.bravivio.androidsdk.JGGSDK;
import com.bravivio.androidsdk.dataclasses.PaymentItem;
import com.bravivio.androidsdk.dataclasses.PurchaseRequest;
import com.bravivio.androidsdk.floatballwidget.floatball.FloatBall;
import com.bravivio.androidsdk.floatballwidget.floatball.StatusBarView;
import com.bravivio.androidsdk.floatballwidget.menu.FloatMenu;

import sdk.common.data.prefs.PrefsUtil;

public class FloatBallController {

    /**
     * The nested holder class is initialized on first access to INSTANCE, so the controller is
     * created lazily and only once.
     */
    public static class Holder {
        public static final FloatBallController INSTANCE = new FloatBallController();
    }

    /**
     * This marker interface has no methods; onMenuItemClick casts whatever listener is registered
     * to JGGSDK.FloatBallClickHandler.
     */
    public interface FloatBallClickListener {
    }

    public WindowManager windowManager;
    public FloatBall floatBall;
    public FloatMenu floatMenu;
    public Activity activity;
    public Context context;
    /**
     * The flag is true while the ball should be on screen; show and hide check it to avoid adding
     * or removing views twice.
     */
    public boolean attached = false;
    public StatusBarView statusBarView;
    /**
     * These are filled by updateScreenSize from the default display.
     */
    public int screenWidth, screenHeight;
    public int anchorX, anchorY;
    public FloatBallClickListener clickListener;

    public void hide(boolean isActivityPause) {
        if(!attached) return;
        attached = false;
        floatBall.detach(windowManager);
        floatMenu.hide(windowManager);
        // isAdded is cleared before removal, so a later show adds the view again.
        if (statusBarView.isAdded) {
            statusBarView.isAdded = false;
            statusBarView.removeOnLayoutChangeListener(statusBarView.layoutChangeListener);
            // A view whose context is an Activity is removed with removeViewImmediate, which
            // detaches it synchronously; views with other contexts use removeView.
            if (statusBarView.getContext() instanceof Activity) {
                windowManager.removeViewImmediate(statusBarView);
            } else {
                windowManager.removeView(statusBarView);
            }
        }
        // A hide caused by an activity pause leaves last_status unchanged, so only an explicit
        // hide stores 0.
        if(!isActivityPause && context!= null) {
            //Store last status, will keep it in the next time
            PrefsUtil.putValue(context, "last_status", 0);
        }
    }

    public void collapseMenu() {
        // The menu is hidden only when expanded, using the menu's own window manager.
        if(floatMenu.menuLayout.expanded) {
            floatMenu.hide(floatMenu.windowManager);
        }
    }

    public void show() {
        // With no activity set, nothing is added and attached stays false.
        if(activity == null) return;
        if(attached) return;
        attached = true;
        PrefsUtil.putValue(context, "last_status", 1);
        floatBall.setVisibility(View.VISIBLE);
        if (!statusBarView.isAdded) {
            statusBarView.addOnLayoutChangeListener(statusBarView.layoutChangeListener);
            windowManager.addView(statusBarView, statusBarView.layoutParams);
            statusBarView.isAdded = true;
        }
        floatBall.windowManager = windowManager;
        // false marks a normal attach; AttachRunnable sets it to true when it re-adds the ball.
        floatBall.reattached = false;
        if (!floatBall.isAdded) {
            windowManager.addView(floatBall, floatBall.layoutParams);
            floatBall.isAdded = true;
        }
        // show finishes by calling floatMenu.hide, so the ball appears without its menu open.
        floatMenu.hide(windowManager);
    }

    public void setRedDotShown(boolean isShown) {
        floatBall.showRedDot = isShown;
        // The flag is saved under isShowRed with the ball's context, and invalidate redraws the
        // ball with the new value.
        PrefsUtil.putValue(floatBall.context, "isShowRed", isShown);
        floatBall.invalidate();
    }

    public void setOnFloatBallClickListener(FloatBallClickListener listener) {
        clickListener = listener;
    }

    /**
     * Called when user clicks menu item
     */
    public void onMenuItemClick(View view, int itemId) {
        // With no registered listener, clicks are ignored and the menu is not collapsed.
        if (clickListener != null) {
            // A registered listener of any other type makes this cast throw ClassCastException.
            JGGSDK.FloatBallClickHandler clickHandler = (JGGSDK.FloatBallClickHandler) clickListener;
            switch (itemId) {
                case 15: // customer support
                    // customerType 1 selects showCustomerSupport; any other value uses
                    // showCustomerSupport2.
                    if (JGGSDK.customerType == 1) {
                        JGGSDK.showCustomerSupport(JGGSDK.mActivity);
                    } else {
                        JGGSDK.showCustomerSupport2(JGGSDK.mActivity);
                    }
                    break;
                // Each link item follows one pattern: its in-app flag picks openLinkInApp or
                // openLinkOutApp for its URL.
                case 11: // download
                    if (JGGSDK.downloadOpenInApp) {
                        JGGSDK.openLinkInApp(JGGSDK.downloadUrl);
                    } else {
                        JGGSDK.openLinkOutApp(JGGSDK.downloadUrl);
                    }
                    break;
                case 12: // chat
                    if (JGGSDK.chatOpenInApp) {
                        JGGSDK.openLinkInApp(JGGSDK.chatUrl);
                    } else {
                        JGGSDK.openLinkOutApp(JGGSDK.chatUrl);
                    }
                    Holder.INSTANCE.floatMenu.setChatItemRedDot(false);
                    // The ball's dot is cleared only when the other item has no pending dot. If
                    // the notice item is shown and isShowNoticeRed is true, the break skips
                    // setRedDotShown(false). For example, opening chat while a notice is unread
                    // keeps the ball's dot on.
                    if (JGGSDK.isNoticeItemShow) {
                        if ((boolean) PrefsUtil.getValue(JGGSDK.mActivity.getApplicationContext(), "isShowNoticeRed", false)) {
                            break;
                        }
                    }
                    Holder.INSTANCE.setRedDotShown(false);
                    break;
                case 16: // notice
                    if (JGGSDK.noticeInApp) {
                        JGGSDK.openLinkInApp(JGGSDK.noticeUrl);
                    } else {
                        JGGSDK.openLinkOutApp(JGGSDK.noticeUrl);
                    }
                    Holder.INSTANCE.floatMenu.setNoticeItemRedDot(false);
                    // This mirrors the chat case, checking isShowChatRed before clearing the
                    // ball's dot.
                    if (JGGSDK.isChatItemShow) {
                        if ((boolean) PrefsUtil.getValue(JGGSDK.mActivity.getApplicationContext(), "isShowChatRed", false)) {
                            break;
                        }
                    }
                    Holder.INSTANCE.setRedDotShown(false);
                    break;
                case 13: // test purchase with notification
                    // Builds a request with one fixed demo item. Apart from the listener classes,
                    // the only difference from case 14 is the final makeCredit argument: false
                    // here, true there.
                    PurchaseRequest request = new PurchaseRequest();
                    request.callbackUrl = "https://purchase-callback.example/dev/dummyPurchaseCallback";
                    PaymentItem product = new PaymentItem("CHEAP_STONE", "50 Demo Item", 0, 1, "https://via.placeholder.com/420x320/ff7f7f/333333?text=Cheap Stone", "Very cheap piece of stone");
                    request.products.add(product);
                    JGGSDK.makeCredit(request,new CreditSuccessListener(clickHandler),new CreditFailureListener(clickHandler), JGGSDK.mActivity, false);
                    break;
                case 14: // silent test purchase
                    PurchaseRequest request2 = new PurchaseRequest();
                    request2.callbackUrl = "https://purchase-callback.example/dev/dummyPurchaseCallback";
                    PaymentItem product2 = new PaymentItem("CHEAP_STONE", "50 Demo Item", 0, 1, "https://via.placeholder.com/420x320/ff7f7f/333333?text=Cheap Stone", "Very cheap piece of stone");
                    request2.products.add(product2);
                    JGGSDK.makeCredit(request2,new CreditSuccessSilentListener(clickHandler),new CreditFailureSilentListener(clickHandler), JGGSDK.mActivity, true);
                    break;
                default:
                    break;
            }
            // Any item, handled or not, collapses an expanded menu once its action has run.
            if (floatMenu.menuLayout.expanded) {
                collapseMenu();
            }
        }
    }

    /**
     * Get user's screen size
     */
    public void updateScreenSize() {
        Point size = new Point();
        // getSize reports the size available to the app, which can leave out system decorations
        // such as the navigation bar.
        windowManager.getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }
}
