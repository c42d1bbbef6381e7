package com.game.core;

import android.app.Activity;
import android.widget.Toast;

/**
 * The game's base Activity: the calls that its Lua code makes into the platform SDK.
 */
public abstract class GameActivity extends Activity {

    public abstract void login();

    public abstract void pay(String payment);

    public abstract boolean isSwitchAccount();

    public abstract void switchAccount();

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
