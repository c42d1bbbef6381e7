package com.game.core;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game engine's Lua bridge, which is not part of this project: it records each
 * call into Lua as "function(code, value)" and logs it.
 */
public class GameHelper {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static void callLuaFunction(String function, int code, String value) {
        String call = function + "(" + code + ", " + value + ")";
        calls.add(call);
        Log.i("game_log", "Lua <- " + call);
    }
}
