/*
 * Application subclass that holds process-wide state: a static handle to itself, the current User,
 * a Banner list, screen size and aspect ratio, and the UnityPlayer that activities reach through
 * app().getPlayer(). onCreate sets the handle and user, then a pool task measures the display,
 * fills the banners and clears the upload list, so width, height, ratio and banner keep their
 * defaults until that task runs.
 */
package com.jalmeren.volute;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.mob.MobApplication;
import com.jalmeren.volute.db.DBUtil;
import com.jalmeren.volute.model.Banner;
import com.jalmeren.volute.model.User;
import com.jalmeren.volute.util.Logs;
import com.jalmeren.volute.util.ThreadPool;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class BaseApplication extends MobApplication {
    private static BaseApplication app;
    public int width;
    public int height;
    public float ratio;
    public static User user = null;  //用户
    public static List<Banner> banner = new ArrayList<Banner>();
    private UnityPlayer player;

    public static BaseApplication app(){
        return app;
    }

    public UnityPlayer getPlayer() {
        return player;
    }

    public void setPlayer(UnityPlayer player) {
        this.player = player;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so app() and the pool task's DBUtil.db(app) call see this instance.
        app = this;
        user = new User();
        Control.init(this);

        x.Ext.init(this);
        x.Ext.setDebug(BuildConfig.DEBUG);

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                width = dm.widthPixels;
                height = dm.heightPixels;
                Logs.v("width = " + width +" ,height = " + height);
                // Screen aspect relative to 16:9, e.g. 1080 x 1920 gives 1920/1080 / 1.778 = 1.0;
                // taller screens give more than 1.
                ratio = (float)height / (float)width / (16.0f / 9.0f);
                Logs.v("ratio = " + ratio);

                for(int i=0;i<data.length;i++){
                    banner.add(new Banner(data[i][0],data[i][1]));
                }
                DBUtil.db(app).deleteUploadList();
                ThreadPool.remve(this);
            }
        });
    }

    /**
     * An instance initializer, so the table is filled before onCreate starts the task that reads
     * it; each row is an icon path, then a full image path.
     */
    String[][] data = new String[][]{
            {"file:///android_asset/banner/icon_banner0.png","file:///android_asset/banner/banner0.png"},
            {"file:///android_asset/banner/icon_banner1.png","file:///android_asset/banner/banner1.png"},
            {"file:///android_asset/banner/icon_banner2.png","file:///android_asset/banner/banner2.jpg"},
    };


    /**
     * Replaces the shared user with an empty User, so callers reading its fields still get an
     * object.
     */
    public static void clearUser(){
        user = null;
        user = new User();
    }
}
