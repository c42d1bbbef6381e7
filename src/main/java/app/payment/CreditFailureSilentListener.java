/*
 * Failure callback for the float menu's silent test credit request; it stores the given click
 * handler, and its callback ignores the error.
 */
package app.payment;

import com.bravivio.androidsdk.JGGSDK;
import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.networking.results.JGGError;

public class CreditFailureSilentListener implements ResultListener<JGGError> {
    public final JGGSDK.FloatBallClickHandler clickHandler;

    public CreditFailureSilentListener(JGGSDK.FloatBallClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    @Override
    public void callback(JGGError result) {
    }
}
