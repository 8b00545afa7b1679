// Stand-in for the Unity engine's player view (not rebuilt here): a plain dark view that logs
// every message the app sends to the Unity scene under the tag "Unity".
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public View getView() {
        return this;
    }

    public static void UnitySendMessage(String object, String method, String arg) {
        Log.i("Unity", object + "." + method + "(" + arg + ")");
    }

    public void pause() {
    }

    public void resume() {
    }

    public void configurationChanged(Configuration config) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        return false;
    }
}
