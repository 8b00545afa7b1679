// Stand-in for Google's Unity host activity (not rebuilt here): it makes the UnityPlayer stand-in,
// shows it as its content and hands it out.
package com.google.unity;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class GoogleUnityActivity extends Activity {
    private UnityPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = new UnityPlayer(this);
        setContentView(player);
    }

    public UnityPlayer getUnityPlayer() {
        return player;
    }
}
