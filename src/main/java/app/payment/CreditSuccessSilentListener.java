/*
 * Success callback for the float menu's silent test credit request; it stores the given click
 * handler, and its callback ignores the purchase result.
 */
package app.payment;

import com.bravivio.androidsdk.JGGSDK;
import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.PurchaseResult;

public class CreditSuccessSilentListener implements ResultListener<PurchaseResult> {
    public final JGGSDK.FloatBallClickHandler clickHandler;

    public CreditSuccessSilentListener(JGGSDK.FloatBallClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    @Override
    public void callback(PurchaseResult result) {
    }
}
