/*
 * Connects the game activity to a login and payment SDK. On creation it starts the SDK with ids
 * read from manifest metadata. A login result is sent to Lua as a "#"-joined string. A payment
 * string split on "#" is turned into a purchase request, and an account switch logs out and then
 * notifies Lua. SDK errors appear as a toast in the form "[code] message".
 */
package com.game.sdk;

import android.os.Bundle;
import android.util.Log;

import com.game.core.GameActivity;
import com.game.core.GameHelper;
import com.bravivio.androidsdk.Environment;
import com.bravivio.androidsdk.JGGSDK;
import com.bravivio.androidsdk.dataclasses.PaymentItem;
import com.bravivio.androidsdk.dataclasses.PurchaseRequest;

import org.cocos2dx.lua.Tools;

public class GameSdkActivity extends GameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so the activity is set up before the SDK receives it.
        initGameSDK();
    }

    private void initGameSDK() {
        String gameId = Tools.getStringMetaData(this, "GAME_ID");
        Log.i("game_log", "GAME_ID <" + gameId + ">");
        int attributionId = Tools.getIntMetaData(this, "ATTRIBUTION_ID");
        // A metadata value of -1 is sent to the SDK as "0".
        if (attributionId == -1) {
            attributionId = 0;
        }
        Log.i("game_log", "ATTRIBUTION_ID <" + attributionId + ">");

        JGGSDK.init(gameId, String.valueOf(attributionId), Environment.PRODUCTION, this);

        Log.i("game_log", "SDK初始化成功");
    }

    @Override
    public void login() {
        Log.i("game_log", "调用登陆接口");

        JGGSDK.login(session -> {
            // A userId of "42" and a nickname of "Ann" give "42#Ann###".
            String sessionStr = session.userId + "#" + session.nickname + "###";
            Log.i("game_log", "login success with " + sessionStr);

            GameHelper.callLuaFunction("sdkBackLogin", 1, sessionStr);

        }, error -> {
            showToast(String.format("[%d] %s", error.statusCode, error.message));
        }, GameSdkActivity.this);
    }

    @Override
    public void pay(String payment) {
        Log.i("game_log", "调用支付接口");

        // The string needs at least eight "#"-separated fields, with an integer in field 4. Fewer
        // fields throw ArrayIndexOutOfBoundsException, and a bad price throws
        // NumberFormatException.
        String[] infos = payment.split("#");
        String _title = infos[1];
        int _unitPrice = Integer.parseInt(infos[4]);
        String _roleId = infos[5];
        String _orderId = infos[0];
        String _productId = infos[2];
        String _describe = infos[3];
        String _notifyUrl = infos[6];
        String _extra = infos[7];

        // convert the unit price into the SDK's price units, with a floor of 51
        int money = _unitPrice / 7;
        Log.i("game_log", String.format("_unitPrice %d, money %d", _unitPrice, money));

        // Integer division truncates. A price of 700 gives 100 and then 5000, 10 gives 1 and then
        // 51, 6 gives 0 and then 51, and 14 gives 2 and then 100.
        if (money <= 1) {
            money =  51;
        } else {
            money = money * 50;
        }

        // One item of quantity 1 is bought at the converted amount.
        PaymentItem paymentItem = new PaymentItem(_title, _productId, money, 1, _extra, _describe);

        PurchaseRequest purchaseRequest = new PurchaseRequest();
        purchaseRequest.callbackUrl = _notifyUrl;
        purchaseRequest.products.add(paymentItem);

        // On success the result is only logged; Lua is not notified here.
        JGGSDK.makePurchase(purchaseRequest, purchaseResult -> {
            Log.i("game_log", "支付成功");

        }, error -> {
            showToast(String.format("[%d] %s", error.statusCode, error.message));

        }, GameSdkActivity.this);
    }

    @Override
    public boolean isSwitchAccount() {
        // Always true, so account switching is offered.
        return true;
    }

    @Override
    public void switchAccount() {
        Log.i("game_log", "调用切换账号接口");

        JGGSDK.logout(GameSdkActivity.this);
        // Lua is notified with 0 and an empty string right after the logout call returns, without
        // waiting for any result.
        GameHelper.callLuaFunction("sdkBackSwitchAccount", 0, "");
        Log.i("game_log", "切换账号成功");
    }

}
