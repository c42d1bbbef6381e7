package com.bravivio.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.payment.overlay.FloatBallController;

import com.bravivio.androidsdk.floatballwidget.menu.MenuLayout;
import com.game.sdk.GameSdkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.common.data.prefs.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    private GameSdkActivity game;
    private FloatBallController controller;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.setUp();
        game = SdkTestSupport.startGame();
        controller = FloatBallController.Holder.INSTANCE;
    }

    @Test
    public void initBuildsTheBallAndBothMenuPanels() {
        assertNotNull(controller.floatBall);
        MenuLayout menu = controller.floatMenu.menuLayout;
        for (View panel : new View[] {menu.leftView, menu.rightView}) {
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
        assertTrue(controller.floatBall.isAdded);
        assertEquals(1, PrefsUtil.getValue(game, "last_status", -1));

        JGGSDK.hideFloatBallFromAttach();
        assertFalse(JGGSDK.isShowFloatBall());
        assertEquals(1, PrefsUtil.getValue(game, "last_status", -1));
        JGGSDK.showFloatBallFromAttach();
        assertTrue(JGGSDK.isShowFloatBall());

        JGGSDK.hideFloatBall();
        assertFalse(controller.floatBall.isAdded);
        assertEquals(0, PrefsUtil.getValue(game, "last_status", -1));
        JGGSDK.showFloatBallFromAttach();
        assertFalse(JGGSDK.isShowFloatBall());
    }
}
