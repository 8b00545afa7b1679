package com.jalmeren.volute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalmeren.volute.activity.AgreementActivity;
import com.jalmeren.volute.activity.HomeActivity;
import com.jalmeren.volute.activity.LoginActivity;
import com.jalmeren.volute.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, each from the app's start against the stand-in server. */
public class AccountTest extends AppTest {

    private Activity choiceScreen() throws Exception {
        final Activity splash = AppRun.launch();
        AppRun.waitFor(10, () -> splash.findViewById(R.id.layout_exhibit).isShown());
        return splash;
    }

    private LoginActivity loginScreen() throws Exception {
        Activity splash = choiceScreen();
        AppRun.click(splash.findViewById(R.id.btn_login));
        return AppRun.next(splash, LoginActivity.class);
    }

    private static User saved() {
        return new User().load(RuntimeEnvironment.getApplication());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void waitForToast(final int text) throws Exception {
        AppRun.waitFor(10, () -> RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void saveUser(String phone) {
        User user = new User();
        user.userid = phone;
        user.way = "0";
        user.save(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aSavedUserKnownToTheServerGoesStraightHome() throws Exception {
        String phone = AppRun.newPhone();
        AppRun.register(phone, "secret1");
        saveUser(phone);
        Activity splash = AppRun.launch();
        AppRun.next(splash, HomeActivity.class);
        assertEquals("用户" + phone.substring(7), saved().nickname);
    }

    @Test
    public void anUnknownSavedUserIsClearedAndAnUnreachableServerKeepsIt() throws Exception {
        saveUser(AppRun.newPhone());
        choiceScreen();
        assertNull(saved().userid);

        String phone = AppRun.newPhone();
        saveUser(phone);
        System.setProperty("volute.server", "http://127.0.0.1:1/");
        AppRun.reset();
        choiceScreen();
        assertEquals(phone, saved().userid);
    }

    @Test
    public void theAgreementOpensFromTheSplashAndFromTheRegisterPage() throws Exception {
        Activity splash = choiceScreen();
        AppRun.click(splash.findViewById(R.id.tv_protocol));
        AgreementActivity agreement = AppRun.next(splash, AgreementActivity.class);
        assertTrue(AppRun.texts(agreement.getWindow().getDecorView()).contains("用户协议"));
        agreement.onBackPressed();
        assertTrue(agreement.isFinishing());

        LoginActivity login = loginScreen();
        AppRun.click(login.findViewById(R.id.btn_reg));
        AppRun.click(login.findViewById(R.id.tv_protocol));
        AppRun.next(login, AgreementActivity.class);
    }

    @Test
    public void phoneLoginSavesTheUserAndOpensHome() throws Exception {
        String phone = AppRun.newPhone();
        AppRun.register(phone, "secret1");
        LoginActivity login = loginScreen();
        Button button = (Button) login.findViewById(R.id.btn_login);
        type(login, R.id.et_phone, phone);
        assertFalse(button.isEnabled());
        type(login, R.id.et_pwd, "secret1");
        assertTrue(button.isEnabled());

        AppRun.click(button);
        AppRun.next(login, HomeActivity.class);
        assertEquals(phone, saved().userid);
        assertTrue(login.isFinishing());
    }

    @Test
    public void phoneLoginShowsWhyItFails() throws Exception {
        String phone = AppRun.newPhone();
        AppRun.register(phone, "secret1");
        LoginActivity login = loginScreen();
        type(login, R.id.et_phone, "12345");
        type(login, R.id.et_pwd, "secret1");
        AppRun.click(login.findViewById(R.id.btn_login));
        waitForToast(R.string.phone_format_tip);

        type(login, R.id.et_phone, AppRun.newPhone());
        AppRun.click(login.findViewById(R.id.btn_login));
        waitForToast(R.string.phone_no_used);

        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, "secret2");
        AppRun.click(login.findViewById(R.id.btn_login));
        waitForToast(R.string.password_no_used);
        assertNull(saved().userid);
    }

    @Test
    public void registrationChecksThePhoneAndTheCodeTheServerSent() throws Exception {
        String used = AppRun.newPhone();
        AppRun.register(used, "secret1");
        LoginActivity login = loginScreen();
        AppRun.click(login.findViewById(R.id.btn_reg));
        type(login, R.id.et_phone, used);
        type(login, R.id.et_pwd, "secret1");
        AppRun.click(login.findViewById(R.id.btn_reg));
        waitForToast(R.string.phone_has_used);

        String phone = AppRun.newPhone();
        type(login, R.id.et_phone, phone);
        AppRun.click(login.findViewById(R.id.btn_reg));
        AppRun.waitFor(10, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_code) != null);
        Dialog verify = ShadowDialog.getLatestDialog();
        TextView getCode = (TextView) verify.findViewById(R.id.tv_code);
        AppRun.click(getCode);
        AppRun.waitFor(10, () -> AppRun.code(phone) != null);
        assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("\\d+秒"));

        type(verify, R.id.et_code, AppRun.code(phone).equals("000000") ? "111111" : "000000");
        AppRun.click(verify.findViewById(R.id.btn_submit));
        waitForToast(R.string.regiter_fail);

        type(verify, R.id.et_code, AppRun.code(phone));
        AppRun.click(verify.findViewById(R.id.btn_submit));
        AppRun.waitFor(10, login::isFinishing);
        assertEquals(phone, saved().userid);
    }

    @Test
    public void loginAndRegisterPagesSwitch() throws Exception {
        LoginActivity login = loginScreen();
        AppRun.click(login.findViewById(R.id.btn_reg));
        assertTrue(login.findViewById(R.id.tv_login).isShown());
        assertNull(login.findViewById(R.id.btn_forget));
        AppRun.click(login.findViewById(R.id.tv_login));
        assertTrue(login.findViewById(R.id.btn_forget).isShown());
    }

    @Test
    public void aForgottenPasswordIsReplacedAfterTheCode() throws Exception {
        String phone = AppRun.newPhone();
        AppRun.register(phone, "secret1");
        LoginActivity login = loginScreen();
        AppRun.click(login.findViewById(R.id.btn_forget));
        Dialog forget = ShadowDialog.getLatestDialog();
        type(forget, R.id.et_phone, AppRun.newPhone());
        AppRun.click(forget.findViewById(R.id.btn_next));
        waitForToast(R.string.phone_check_empty);

        type(forget, R.id.et_phone, phone);
        AppRun.click(forget.findViewById(R.id.btn_next));
        AppRun.waitFor(10, () -> forget.findViewById(R.id.label_code).isShown());
        String code = AppRun.code(phone);
        forget.dismiss();

        // Reopened within a minute: the countdown goes on and no new code is sent.
        AppRun.click(login.findViewById(R.id.btn_forget));
        Dialog again = ShadowDialog.getLatestDialog();
        type(again, R.id.et_phone, phone);
        AppRun.click(again.findViewById(R.id.btn_next));
        AppRun.waitFor(10, () -> again.findViewById(R.id.label_code).isShown());
        assertEquals(code, AppRun.code(phone));
        assertTrue(((TextView) again.findViewById(R.id.tv_code)).getText().toString().endsWith("秒"));

        type(again, R.id.et_code, code);
        AppRun.click(again.findViewById(R.id.btn_next));
        AppRun.waitFor(10, () -> again.findViewById(R.id.label_password).isShown());
        type(again, R.id.et_password, "newpass1");
        type(again, R.id.et_repeat, "newpass2");
        AppRun.click(again.findViewById(R.id.btn_next));
        waitForToast(R.string.password_repeat_tip);
        type(again, R.id.et_repeat, "newpass1");
        AppRun.click(again.findViewById(R.id.btn_next));
        waitForToast(R.string.password_forget_success);

        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, "newpass1");
        AppRun.click(login.findViewById(R.id.btn_login));
        AppRun.next(login, HomeActivity.class);
    }

    @Test
    public void thirdPartyLoginStopsForWeChatAndSavesQqAndWeibo() throws Exception {
        LoginActivity login = loginScreen();
        AppRun.click(login.findViewById(R.id.ll_wx));
        waitForToast(R.string.inistall_wechat_app_tip);
        assertNull(saved().uniqueid);

        AppRun.click(login.findViewById(R.id.ll_qq));
        AppRun.next(login, HomeActivity.class);
        assertEquals("2", saved().way);
        assertEquals("QQ-user", saved().uniqueid);

        new User().clearAll(login);
        BaseApplication.clearUser();
        login = loginScreen();
        AppRun.click(login.findViewById(R.id.ll_sina));
        AppRun.waitFor(10, login::isFinishing);
        assertEquals("3", saved().way);
    }
}
