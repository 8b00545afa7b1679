/*
 * Places a LoginFragment in R.id.container and carries out the account operations it requests:
 * phone registration, phone login, and third-party login. Each operation shows a single shared
 * LoadingDialog through show, calls HttpUtils, and dismisses the dialog through close when the
 * reply or error arrives. On error_code 0 the reply's data fills BaseApplication.user, which is
 * then saved; HomeActivity is started when the screen was opened from the splash, and the activity
 * finishes. Third-party login first authorizes through ShareSDK, then hands the platform user's
 * id, name and icon to third.
 */
package com.jalmeren.volute.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.jalmeren.volute.App;
import com.jalmeren.volute.BaseApplication;
import com.jalmeren.volute.BaseFragment;
import com.jalmeren.volute.InterActivity;
import com.jalmeren.volute.R;
import com.jalmeren.volute.dialog.LoadingDialog;
import com.jalmeren.volute.fragment.login.LoginFragment;
import com.jalmeren.volute.util.HttpUtils;
import com.jalmeren.volute.util.JsonUtil;
import com.jalmeren.volute.util.Logs;
import com.jalmeren.volute.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends InterActivity {
    /**
     * Read from the intent extra "from"; only the value "splash" makes a successful login or
     * registration go on to HomeActivity.
     */
    public String from;// splash 来自闪屏页
    private LoadingDialog loading;
    /**
     * Platform names given to ShareSDK.getPlatform; loginFromThird maps them to the way codes "1",
     * "2" and "3".
     */
    public static final String WECHAT = "Wechat";
    public static final String QQ = "QQ";
    public static final String SINA = "SinaWeibo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(0, false);
        setContent(R.layout.activity_login);
        App.add(this);
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        init();
    }

    private void init() {
        from = getIntent().getStringExtra("from");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        BaseFragment fragment = new LoginFragment();
        // replace rather than add, so calling init again from onNewIntent still leaves a single
        // LoginFragment in the container.
        transaction.replace(R.id.container, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
    }

    // 返回键
    private void back() {
        App.finish(this);
        overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * On error_code 0 the data string is parsed with toMap_reg and stored as a phone account with
     * way "0"; error_code 1 shows the phone_has_code tip, and any other code shows a registration
     * failure.
     */
    public void register(String phone, String password, String code) {
        show();
        HttpUtils.http().register(phone, password, code, new HttpUtils.XCallBack() {

            @Override
            public void onResponse(String result) {
                // The dialog is closed before parsing, so it goes away whatever the reply says.
                close();
                Map<String, Object> map = JsonUtil.toMap_msg(result);
                Integer error_code = (Integer) map.get("error_code");
                if (error_code == 0) {
                    Map<String, Object> map1 = JsonUtil.toMap_reg((String) map.get("data"));
                    BaseApplication.user.userid = (String) map1.get("userid");
                    BaseApplication.user.nickname = (String) map1.get("nickname");
                    BaseApplication.user.imgurl = (String) map1.get("imgurl");
                    BaseApplication.user.way = "0";
                    BaseApplication.user.save(LoginActivity.this);
                    // Without "splash" the activity just finishes and returns to whatever opened
                    // it.
                    if ("splash".equals(from)) {// 从闪屏页跳转到首页
                        LoginActivity.this.startActivity(new Intent(
                                LoginActivity.this.context, HomeActivity.class));
                    }
                    finish();
                } else if (error_code == 1) {
                    Utils.showTips(context, R.string.phone_has_code);
                } else {
                    Utils.showTips(context, R.string.regiter_fail);
                }
            }

            @Override
            public void onError(String msg) {
                close();
                Utils.showTips(context, R.string.regiter_fail);
            }
        });
    }

    /**
     * Same flow as register but parsed with toMap_login; error_code 1 shows phone_no_used, other
     * codes show password_no_used, and a request error shows the raw message.
     */
    public void login(String phone, final String pwd) {
        show();
        HttpUtils.http().login(phone, pwd, new HttpUtils.XCallBack() {
            @Override
            public void onResponse(String result) {
                close();
                Map<String, Object> map = JsonUtil.toMap_msg(result);
                Integer error_code = (Integer) map.get("error_code");
                if (error_code == 0) {
                    Utils.showTips(context, R.string.login_success);
                    Map<String, Object> map1 = JsonUtil.toMap_login((String) map.get("data"));
                    BaseApplication.user.userid = (String) map1.get("userid");
                    BaseApplication.user.nickname = (String) map1.get("nickname");
                    BaseApplication.user.imgurl = (String) map1.get("imgurl");
                    BaseApplication.user.way = "0";
                    BaseApplication.user.save(LoginActivity.this);
                    if ("splash".equals(from)) {// 从闪屏页跳转到首页
                        LoginActivity.this.startActivity(new Intent(
                                LoginActivity.this.context, HomeActivity.class));
                    }
                    finish();
                } else if (error_code == 1) {
                    Utils.showTips(context, R.string.phone_no_used);
                } else {
                    Utils.showTips(context, R.string.password_no_used);
                }
            }

            @Override
            public void onError(String msg) {
                close();
                Utils.showTips(context, msg);
            }
        });
    }

    /**
     * Has no show call of its own because loginFromThird has already opened the loading dialog
     * that this method closes. Unlike phone login it stores uniqueid and thirdname in place of
     * userid.
     */
    private void third(final String id, final String name, final String icon,
                       final String way) {
        HttpUtils.http().third(id, name, icon, way, new HttpUtils.XCallBack() {

            @Override
            public void onResponse(String result) {
                close();
                Map<String, Object> map = JsonUtil.toMap_msg(result);
                Integer error_code = (Integer) map.get("error_code");
                if (error_code == 0) {
                    Map<String, Object> map1 = JsonUtil.toMap_third((String) map.get("data"));
                    BaseApplication.user.uniqueid = (String) map1.get("uniqueid");
                    BaseApplication.user.nickname = (String) map1.get("nickname");
                    BaseApplication.user.thirdname = (String) map1.get("thirdname");
                    BaseApplication.user.imgurl = (String) map1.get("imgurl");
                    // way is the code picked in loginFromThird, so the saved user records which
                    // platform signed in.
                    BaseApplication.user.way = way;
                    BaseApplication.user.save(LoginActivity.this);
                    if ("splash".equals(from)) {// 从闪屏页跳转到首页
                        LoginActivity.this.startActivity(new Intent(
                                LoginActivity.this.context, HomeActivity.class));
                    }
                    finish();
                } else {
                    Utils.showTips(context, getString(R.string.send_user_info_fail_tip));
                }
            }

            @Override
            public void onError(String msg) {
                close();
                Utils.showTips(context, getString(R.string.send_user_info_request_error));
            }
        });
    }

    /**
     * 第三方登录
     *
     * @param PlatName 分享平台名
     */
    public void loginFromThird(final String PlatName) {
        // The dialog shown here is closed on every path that follows: missing WeChat client,
        // another action in onComplete, onError, onCancel, or the reply to third.
        show();
        Logs.e("loginFromThird-----PlatName-" + PlatName);
        Platform platform = ShareSDK.getPlatform(PlatName);
        // 在授权之前要清空授权信息，这样才能保证每次都弹出授权对话框
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
            ShareSDK.removeCookieOnAuthorize(true);
        }
        // 微信登录需要已安装微信客户端
        if (WECHAT.equals(PlatName) && !platform.isClientValid()) {
            Utils.showTips(this, R.string.inistall_wechat_app_tip);
            close();
        } else {
            platform.SSOSetting(false);
            platform.setPlatformActionListener(new PlatformActionListener() {

                // 授权成功后通过getDb方法获取当前用户的id、用户名和头像
                @Override
                public void onComplete(Platform platform, int action,
                                       HashMap<String, Object> res) {
                    Logs.e("onComplete");
                    if (action == 8) {// 获取用户信息
                        PlatformDb platDB = platform.getDb();
                        // Stays "0" when the name matches none of the three constants; for example
                        // "QQ" yields "2".
                        String way = "0";
                        switch (PlatName) {
                            case WECHAT:
                                way = "1";
                                break;
                            case QQ:
                                way = "2";
                                break;
                            case SINA:
                                way = "3";
                                break;
                        }
                        third(platDB.getUserId(), platDB.getUserName(), platDB.getUserIcon(), way);
                    } else {
                        close();
                    }
                }

                @Override
                public void onError(Platform platform, int action, Throwable t) {
                    Utils.showTips(context, t.getMessage());
                    Logs.e("loginFromThird-----onError-" + t.getMessage());
                    close();
                }

                @Override
                public void onCancel(Platform platform, int action) {
                    Logs.e("onCancel");
                    Utils.showTips(context, R.string.login_by_third_cancel);
                    close();
                }
            });
            platform.showUser(null);// 授权并获取用户信息
        }
    }

    /**
     * Reuses an existing dialog instead of stacking a second one; after close sets loading to
     * null, the next call builds a new one.
     */
    public void show() {
        if (loading == null)
            loading = new LoadingDialog(context);
        loading.show();
        loading.setCanceledOnTouchOutside(false);
    }

    /**
     * The null check makes extra calls harmless, for example a second close after the dialog is
     * already gone.
     */
    public void close() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

}
