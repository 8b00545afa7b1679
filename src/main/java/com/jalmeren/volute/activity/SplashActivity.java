/*
 * Splash screen built on a Unity player activity: it adds its own layout on top of the existing
 * content, runs file initialisation in the background and holds the splash for at least 2.5
 * seconds. After that it restores the saved user and either checks the token with the server or
 * shows the login and trial panel. The handler runs a three-step chain: 0 records the start time
 * and starts the worker, 1 begins polling the clock, and 2 decides where to go. A valid token
 * refreshes and saves the user and opens HomeActivity, while a rejected one clears the user.
 * Lifecycle, focus, configuration and multiple-key events are passed to the shared Unity player.
 */
package com.jalmeren.volute.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.unity.GoogleUnityActivity;
import com.jalmeren.volute.App;
import com.jalmeren.volute.BaseApplication;
import com.jalmeren.volute.R;
import com.jalmeren.volute.util.FileUtil;
import com.jalmeren.volute.util.HttpUtils;
import com.jalmeren.volute.util.JsonUtil;
import com.jalmeren.volute.util.Logs;
import com.jalmeren.volute.util.ThreadPool;
import com.jalmeren.volute.util.Utils;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

/**
 * 启动界面
 */
@SuppressLint("HandlerLeak")
public class SplashActivity extends GoogleUnityActivity implements View.OnClickListener {
    private View content;
    private ImageView layout_splash;
    private RelativeLayout layout_exhibit;
    private long start;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The start time is taken before the worker runs, so the 2500 ms minimum
                    // includes the time spent initialising files.
                    start = System.currentTimeMillis();
                    ThreadPool.execute(new Runnable() {

                        @Override
                        public void run() {
                            // Calls the OpenSphere method on the Unity object named EventSystem
                            // with an empty argument.
                            UnityPlayer.UnitySendMessage("EventSystem", "OpenSphere", "");
                            FileUtil.getInstance(SplashActivity.this).init();
                            handler.sendEmptyMessage(1);
                            ThreadPool.remve(this);
                        }
                    });
                    break;
                case 1:
                    // Starts the polling runnable on the main thread.
                    handler.post(runnable);
                    break;
                case 2:
                    // Replaces the in-memory user with the one saved on the device before deciding
                    // the route.
                    BaseApplication.user = BaseApplication.user.load(SplashActivity.this);
                    if (BaseApplication.user.userid != null || BaseApplication.user.uniqueid != null) {
                        checkToken();
                    } else {
                        goExhibitPage();
                    }
                    break;
            }
        }
    };

    /**
     * Checks every 100 ms whether 2500 ms have passed since start. If init ends 800 ms in, it
     * re-posts about 17 times before sending message 2; if init took 3000 ms, it sends 2 on the
     * first check.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (System.currentTimeMillis() - start >= 2500) {
                handler.sendEmptyMessage(2);
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 主界面作为窗口的内容出现
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Inflated without a parent and added with addContentView, so it sits beside the existing
        // content instead of replacing it.
        content = LayoutInflater.from(this).inflate(R.layout.activity_splash, null);
        addContentView(content, params);

        App.add(this);
        // Stores the Unity player in BaseApplication; the lifecycle and key methods below reach it
        // only through there.
        BaseApplication.app().setPlayer(getUnityPlayer());

        layout_splash = (ImageView) findViewById(R.id.layout_splash);
        layout_exhibit = (RelativeLayout) findViewById(R.id.layout_exhibit);
        // The splash image shows and the panel stays hidden until step 2 picks a route.
        layout_splash.setVisibility(View.VISIBLE);
        layout_exhibit.setVisibility(View.INVISIBLE);
        TextView tvProtocol = (TextView) findViewById(R.id.tv_protocol);// 用户协议
        // The agreement text is HTML markup, rendered into styled text here.
        tvProtocol.setText(Html.fromHtml(getResources().getString(R.string.guide_protocol)));
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_taste).setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
        // Starts the chain in the handler.
        handler.sendEmptyMessage(0);
    }

    //检查token的有效性
    public void checkToken() {
        HttpUtils.http().checkToken(new HttpUtils.XCallBack() {
            @Override
            public void onResponse(String result) {
                // An error_code of 0 means the token was accepted.
                Map<String, Object> map = JsonUtil.toMap_msg(result);
                Integer error_code = (Integer) map.get("error_code");
                if (error_code == 0) {
                    // The data field holds a JSON string, which is parsed a second time to get the
                    // user fields.
                    Map<String, Object> data = JsonUtil.toMap_token((String) map.get("data"));
                    BaseApplication.user.userid = (String) data.get("userid");
                    BaseApplication.user.uniqueid = (String) data.get("uniqueid");
                    BaseApplication.user.nickname = (String) data.get("nickname");
                    BaseApplication.user.imgurl = (String) data.get("imgurl");
                    BaseApplication.user.way = (String) data.get("way");
                    BaseApplication.user.save(SplashActivity.this);
                    goHome();
                } else {
                    // A rejected token wipes both the saved user and the in-memory one before the
                    // panel appears.
                    BaseApplication.user.clearAll(SplashActivity.this);
                    BaseApplication.clearUser();
                    goExhibitPage();
                }
            }

            @Override
            public void onError(String msg) {
                // On a network error the panel is shown, but the loaded user is not cleared.
                goExhibitPage();
            }
        });
    }


    private void goExhibitPage() {
        layout_splash.setVisibility(View.INVISIBLE);
        layout_exhibit.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (!Utils.isFastClick()) {
            int id = v.getId();
            if (id == R.id.btn_login) {
                goLogin();
            } else if (id == R.id.btn_taste) {
                // The trial button opens HomeActivity directly, without signing in.
                goHome();
            } else if (id == R.id.tv_protocol) {
                goAgreement();
            }
        }
    }

    /**
     * 使用协议
     */
    private void goAgreement() {
        startActivity(new Intent(this, AgreementActivity.class));
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
    }

    private void goHome() {
        startActivity(new Intent(this, HomeActivity.class));
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
    }

    private void goLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Marks the launch with from=splash for LoginActivity.
        intent.putExtra("from", "splash");
        startActivity(intent);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        // The Unity player pauses and resumes together with this activity.
        BaseApplication.app().getPlayer().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        BaseApplication.app().getPlayer().resume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BaseApplication.app().getPlayer().configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BaseApplication.app().getPlayer().windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key press is routed to onBackPressed and still falls through to the default
        // dispatch below.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        } else if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            // Multiple-key events go to the Unity player, and its result is returned without the
            // default dispatch.
            return BaseApplication.app().getPlayer().onKeyMultiple(event.getKeyCode(),
                    event.getRepeatCount(), event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Counts back presses within the current two-second window: 0 means none yet.
     */
    private int exitcount = 0;

    @Override
    public void onBackPressed() {
        if (exitcount == 0) {
            exitcount++;
            Logs.Toast(this, getResources().getString(R.string.exit_alert), Toast.LENGTH_SHORT);
            // A background thread resets the counter after 2000 ms, even if its sleep is
            // interrupted, so the second press must come within that time.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                    }
                    exitcount = 0;
                }
            }).start();
        } else {
            // A second press inside the window stops the app through App.stopAll.
            App.stopAll();
        }
    }
}
