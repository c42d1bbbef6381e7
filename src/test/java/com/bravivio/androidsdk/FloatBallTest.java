/*
 * Robolectric tests of the float ball and its menu against a local SdkServer, with SdkTestSupport
 * starting the game before each test. The helpers feed MotionEvents and key events straight to the
 * ball and menu, so each test follows a finger's path. A tap opens the menu, an item click routes
 * and closes it, and a drag moves the ball; on release it goes to an edge and docks after
 * DOCK_DELAY_MILLIS. Server config is edited before pollConfig, so the SDK reads the edited
 * values.
 */
package com.bravivio.androidsdk;

import static com.bravivio.androidsdk.SdkTestSupport.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.payment.overlay.FloatBallController;

import com.bravivio.androidsdk.floatballwidget.floatball.FloatBall;
import com.bravivio.androidsdk.floatballwidget.menu.FloatMenu;
import com.bravivio.androidsdk.floatballwidget.menu.MenuLayout;
import com.game.sdk.GameSdkActivity;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import sdk.common.data.prefs.PrefsUtil;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    private SdkServer server;
    private GameSdkActivity game;
    private FloatBallController controller;
    private FloatBall ball;
    private FloatMenu menu;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.setUp();
        game = SdkTestSupport.startGame();
        // Taken from the controller singleton, so each test sees the ball and menu that startGame
        // built.
        controller = FloatBallController.Holder.INSTANCE;
        ball = controller.floatBall;
        menu = controller.floatMenu;
    }

    private void touch(int action, float x, float y, long at) {
        long start = SystemClock.uptimeMillis();
        // Events made by MotionEvent.obtain have raw coordinates equal to x and y, which the ball
        // reads. at offsets the event time from the down time.
        ball.dispatchTouchEvent(MotionEvent.obtain(start, start + at, action, x, y, 0));
    }

    private void tapBall() {
        // Down and up with no move in between, so isMoving stays false and the UP opens the menu.
        // The frames then let its animation run.
        touch(MotionEvent.ACTION_DOWN, 10, ball.layoutParams.y + 10, 0);
        touch(MotionEvent.ACTION_UP, 10, ball.layoutParams.y + 10, 50);
        frames(30);
    }

    private void click(int id) {
        View panel = menu.menuLayout.isOnLeft() ? menu.menuLayout.rightView : menu.menuLayout.leftView;
        assertTrue(panel.findViewById(id).performClick());
    }

    @Test
    public void initBuildsTheBallAndBothMenuPanels() {
        assertNotNull(ball);
        MenuLayout layout = menu.menuLayout;
        // Both panels are checked because the menu may open on either side of the screen.
        for (View panel : new View[] {layout.leftView, layout.rightView}) {
            for (int id : new int[] {R.id.support_item, R.id.account_item, R.id.credit_item, R.id.chat_item,
                    R.id.chat_red_dot, R.id.apk_item, R.id.notice_item, R.id.notice_red_dot}) {
                assertNotNull(panel.findViewById(id));
            }
        }
    }

    @Test
    public void showAndHideRecordLastStatus() {
        JGGSDK.showFloatBall();
        assertTrue(JGGSDK.isShowFloatBall());
        assertTrue(ball.isAdded);
        assertEquals(1, PrefsUtil.getValue(game, "last_status", -1));

        // hideFloatBallFromAttach leaves last_status at 1, so showFloatBallFromAttach brings the
        // ball back.
        JGGSDK.hideFloatBallFromAttach();
        assertFalse(JGGSDK.isShowFloatBall());
        assertEquals(1, PrefsUtil.getValue(game, "last_status", -1));
        JGGSDK.showFloatBallFromAttach();
        assertTrue(JGGSDK.isShowFloatBall());

        // hideFloatBall writes 0, after which showFloatBallFromAttach no longer shows the ball.
        JGGSDK.hideFloatBall();
        assertFalse(ball.isAdded);
        assertEquals(0, PrefsUtil.getValue(game, "last_status", -1));
        JGGSDK.showFloatBallFromAttach();
        assertFalse(JGGSDK.isShowFloatBall());
    }

    @Test
    public void withAttachWebViewThePageTakesTheBallIntoItsWindow() {
        JGGSDK.initFloatBall(game, true, false);
        JGGSDK.showFloatBall();
        // The page's onCreate posts AttachRunnable only when the menu config has attachWebView, so
        // reattached shows the ball moved into the page window.
        JGGSDK.openLinkInApp("https://example.com/page");
        SdkTestSupport.openedPage(game);
        SdkTestSupport.idle();
        assertTrue(controller.floatBall.reattached);
        assertTrue(controller.floatBall.isAdded);
    }

    @Test
    public void aTapOpensTheMenuAndAnItemClickRoutesAndClosesIt() throws Exception {
        // A session from signIn lets pollConfig fetch the config, after which the ball is in its
        // window.
        SdkTestSupport.pollConfig(server.signIn("hero"));
        assertTrue(ball.isAdded);

        tapBall();
        assertTrue(menu.isShowing);
        assertTrue(menu.menuLayout.expanded);
        assertEquals(View.INVISIBLE, ball.getVisibility());

        // A menu item both starts its target and closes the menu; closing brings the ball back.
        click(R.id.chat_item);
        Intent chat = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(JGGSDK.chatUrl, chat.getStringExtra("uri"));
        assertFalse(menu.isShowing);
        assertEquals(View.VISIBLE, ball.getVisibility());

        tapBall();
        click(R.id.apk_item);
        Intent download = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(JGGSDK.downloadUrl, download.getDataString());

        tapBall();
        click(R.id.credit_item);
        // The credit item creates a transaction whose recorded path is /transaction/createZ.
        assertTrue(server.transactions.values().stream()
                .anyMatch(t -> t.get("path").getAsString().equals("/transaction/createZ")));
        assertFalse(menu.isShowing);
    }

    @Test
    public void supportFollowsCustomerTypeAndInApp() throws Exception {
        JsonObject service = server.config("1001").getAsJsonObject("customerService");
        // With customerType 2 and inApp false, support opens outside the app on the second support
        // page.
        service.addProperty("customerType", 2);
        service.addProperty("inApp", false);
        SdkTestSupport.pollConfig(server.signIn("hero"));
        tapBall();
        click(R.id.support_item);
        Intent support = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertTrue(support.getDataString().endsWith("/game-support2/?gameId=1001"));
    }

    @Test
    public void chatAndNoticeClearTheBallDotOnlyWhenTheOtherHasNone() throws Exception {
        JsonObject config = server.config("1001");
        // Both counts are non-zero, so both panel dots and the ball's dot show.
        config.addProperty("chatMessage", 2);
        config.addProperty("noticeMessage", 1);
        SdkTestSupport.pollConfig(server.signIn("hero"));
        View chatDot = menu.menuLayout.rightView.findViewById(R.id.chat_red_dot);
        View noticeDot = menu.menuLayout.rightView.findViewById(R.id.notice_red_dot);
        assertTrue(ball.showRedDot);
        assertEquals(View.VISIBLE, chatDot.getVisibility());

        tapBall();
        click(R.id.chat_item);
        assertEquals(View.GONE, chatDot.getVisibility());
        // Clearing the chat dot keeps the ball's dot while notices remain; clearing notices too
        // removes it.
        assertTrue("the notice dot keeps the ball's", ball.showRedDot);

        tapBall();
        click(R.id.notice_item);
        assertEquals(View.GONE, noticeDot.getVisibility());
        assertFalse(ball.showRedDot);
    }

    @Test
    public void backOrAnOutsideTouchClosesTheMenu() {
        // as on a phone once the player has touched it: a window added now takes no focus by itself
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        JGGSDK.showFloatBall();
        tapBall();
        // The Back key closes the menu only because openMenu requests focus for the menu window.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(menu.isShowing);
        assertEquals(View.VISIBLE, ball.getVisibility());

        tapBall();
        long now = SystemClock.uptimeMillis();
        // An outside touch at (300, 10), dispatched straight to the menu, collapses and closes it.
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 300, 10, 0));
        frames(30);
        assertFalse(menu.isShowing);
        assertFalse(menu.menuLayout.expanded);
        assertEquals(View.VISIBLE, ball.getVisibility());
    }

    @Test
    public void aDragMovesTheBallAndTheReleaseCarriesItToTheEdgeWhereItDocks() {
        JGGSDK.showFloatBall();
        int y = ball.layoutParams.y;
        // First move: hypot(50, 20) is about 54, past the touch slop, so the ball moves by (50,
        // 20); the second move adds (90, 20).
        touch(MotionEvent.ACTION_DOWN, 10, y + 10, 0);
        touch(MotionEvent.ACTION_MOVE, 60, y + 30, 100);
        touch(MotionEvent.ACTION_MOVE, 150, y + 50, 200);
        assertEquals(140, ball.layoutParams.x);
        assertEquals(y + 40, ball.layoutParams.y);
        touch(MotionEvent.ACTION_UP, 150, y + 50, 300);
        frames(30);
        // The fast rightward release is a fling, so the ball goes to the right edge although its
        // centre lay on the left.
        assertEquals(controller.screenWidth - ball.getSize(), ball.layoutParams.x);
        assertFalse(ball.docked);

        // After the dock delay, the ball docks at its edge x and fades to 0.6.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FloatBall.DOCK_DELAY_MILLIS));
        assertTrue(ball.docked);
        assertEquals(ball.layoutParams.x, ball.dockedX);
        assertEquals(0.6f, ball.ballView.getAlpha(), 0.001f);
    }
}
