/*
 * Drives the account flows end to end through AppRun. Each test launches the app from its launcher
 * activity, clicks and types into real views, and turns the main looper until the next activity,
 * toast or dialog appears. Accounts and codes are created directly on the test server, and codes
 * are read back from its console. The saved user is checked through AppRun.saved, which loads the
 * User the app persisted.
 */
package com.jalmeren.volute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalmeren.volute.activity.AgreementActivity;
import com.jalmeren.volute.activity.HomeActivity;
import com.jalmeren.volute.activity.LoginActivity;
import com.jalmeren.volute.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The account jobs, each from the app's start against the stand-in server. */
public class AccountTest extends AppTest {

    /**
     * Waits past the splash to its choice screen, taps its login button and returns the
     * LoginActivity that the tap started.
     */
    static LoginActivity loginScreen() throws Exception {
        Activity splash = AppRun.choiceScreen();
        AppRun.click(splash.findViewById(R.id.btn_login));
        return AppRun.next(splash, LoginActivity.class);
    }

    @Test
    public void aSavedUserKnownToTheServerGoesStraightHome() throws Exception {
        // The account exists on the server before launch, so the splash should confirm the saved
        // user and go straight to HomeActivity.
        String phone = AppRun.newPhone();
        AppRun.register(phone, "secret1");
        AppRun.saveUser(phone);
        Activity splash = AppRun.launch();
        AppRun.next(splash, HomeActivity.class);
        // The default nickname is checked as the prefix plus the last four digits: for
        // 13912345678, substring(7) is 5678.
        assertEquals("用户" + phone.substring(7), AppRun.saved().nickname);
    }

    @Test
    public void anUnknownSavedUserIsClearedAndAnUnreachableServerKeepsIt() throws Exception {
        // A saved phone that was never registered is cleared by the splash, while the same check
        // against an address that cannot be reached leaves the saved user in place.
        AppRun.saveUser(AppRun.newPhone());
        AppRun.choiceScreen();
        assertNull(AppRun.saved().userid);

        String phone = AppRun.newPhone();
        AppRun.saveUser(phone);
        AppRun.pointAt("http://127.0.0.1:1/");
        AppRun.choiceScreen();
        assertEquals(phone, AppRun.saved().userid);
    }

    @Test
    public void theAgreementOpensFromTheSplashAndFromTheRegisterPage() throws Exception {
        Activity splash = AppRun.choiceScreen();
        // The agreement opens from two places: the splash's tv_protocol link and the link with the
        // same id on the register page, which the first btn_reg tap switches to.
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
        AppRun.type(login.findViewById(R.id.et_phone), phone);
        // The login button stays disabled until both the phone and the password fields are filled.
        assertFalse(button.isEnabled());
        AppRun.type(login.findViewById(R.id.et_pwd), "secret1");
        assertTrue(button.isEnabled());

        AppRun.click(button);
        AppRun.next(login, HomeActivity.class);
        assertEquals(phone, AppRun.saved().userid);
        // Once HomeActivity is started, the login screen finishes itself.
        assertTrue(login.isFinishing());
    }

    @Test
    public void phoneLoginShowsWhyItFails() throws Exception {
        String phone = AppRun.newPhone();
        AppRun.register(phone, "secret1");
        LoginActivity login = loginScreen();
        // Three failures in turn, each shown as a toast: a malformed number, a well-formed number
        // the server does not know, and a known number with a wrong password; none of them saves a
        // user.
        AppRun.type(login.findViewById(R.id.et_phone), "12345");
        AppRun.type(login.findViewById(R.id.et_pwd), "secret1");
        AppRun.click(login.findViewById(R.id.btn_login));
        AppRun.waitForToast(R.string.phone_format_tip);

        AppRun.type(login.findViewById(R.id.et_phone), AppRun.newPhone());
        AppRun.click(login.findViewById(R.id.btn_login));
        AppRun.waitForToast(R.string.phone_no_used);

        AppRun.type(login.findViewById(R.id.et_phone), phone);
        AppRun.type(login.findViewById(R.id.et_pwd), "secret2");
        AppRun.click(login.findViewById(R.id.btn_login));
        AppRun.waitForToast(R.string.password_no_used);
        assertNull(AppRun.saved().userid);
    }

    @Test
    public void registrationChecksThePhoneAndTheCodeTheServerSent() throws Exception {
        String used = AppRun.newPhone();
        AppRun.register(used, "secret1");
        LoginActivity login = loginScreen();
        // The first btn_reg tap switches the page to registration and the second submits it, here
        // with a phone that is already registered.
        AppRun.click(login.findViewById(R.id.btn_reg));
        AppRun.type(login.findViewById(R.id.et_phone), used);
        AppRun.type(login.findViewById(R.id.et_pwd), "secret1");
        AppRun.click(login.findViewById(R.id.btn_reg));
        AppRun.waitForToast(R.string.phone_has_used);

        String phone = AppRun.newPhone();
        AppRun.type(login.findViewById(R.id.et_phone), phone);
        AppRun.click(login.findViewById(R.id.btn_reg));
        // A free number opens the code dialog instead; tapping its tv_code asks for a code, and
        // once the server has printed one the label should show a countdown in seconds.
        AppRun.waitFor(10, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_code) != null);
        Dialog verify = ShadowDialog.getLatestDialog();
        TextView getCode = (TextView) verify.findViewById(R.id.tv_code);
        AppRun.click(getCode);
        AppRun.waitFor(10, () -> AppRun.code(phone) != null);
        assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("\\d+秒"));

        // Types a code sure to differ from the real one, 111111 when the server sent 000000 and
        // 000000 otherwise, so that the server must refuse it.
        AppRun.type(verify.findViewById(R.id.et_code), AppRun.code(phone).equals("000000") ? "111111" : "000000");
        AppRun.click(verify.findViewById(R.id.btn_submit));
        AppRun.waitForToast(R.string.regiter_fail);

        // The real code registers the phone, finishes the login screen and saves the user.
        AppRun.type(verify.findViewById(R.id.et_code), AppRun.code(phone));
        AppRun.click(verify.findViewById(R.id.btn_submit));
        AppRun.waitFor(10, login::isFinishing);
        assertEquals(phone, AppRun.saved().userid);
    }

    @Test
    public void loginAndRegisterPagesSwitch() throws Exception {
        Activity splash = AppRun.choiceScreen();
        AppRun.click(splash.findViewById(R.id.btn_login));
        ActivityController<LoginActivity> controller = AppRun.started(splash, LoginActivity.class);
        LoginActivity login = controller.get();
        AppRun.click(login.findViewById(R.id.btn_reg));
        // On the register page btn_forget is absent from the view tree, not just hidden, so
        // findViewById returns null.
        assertTrue(login.findViewById(R.id.tv_login).isShown());
        assertNull(login.findViewById(R.id.btn_forget));
        AppRun.click(login.findViewById(R.id.tv_login));
        assertTrue(login.findViewById(R.id.btn_forget).isShown());

        AppRun.click(login.findViewById(R.id.btn_reg));
        // A new empty intent, delivered while the register page shows, should clear from and bring
        // back the login page as the single child of container.
        controller.newIntent(new Intent());
        AppRun.idle();
        assertNull(login.from);
        assertEquals(1, ((ViewGroup) login.findViewById(R.id.container)).getChildCount());
        assertTrue(login.findViewById(R.id.btn_forget).isShown());
    }

    @Test
    public void aForgottenPasswordIsReplacedAfterTheCode() throws Exception {
        String phone = AppRun.newPhone();
        AppRun.register(phone, "secret1");
        LoginActivity login = loginScreen();
        AppRun.click(login.findViewById(R.id.btn_forget));
        // An unknown phone is refused with phone_check_empty before any code step, while a
        // registered one moves the dialog on to the code label.
        Dialog forget = ShadowDialog.getLatestDialog();
        AppRun.type(forget.findViewById(R.id.et_phone), AppRun.newPhone());
        AppRun.click(forget.findViewById(R.id.btn_next));
        AppRun.waitForToast(R.string.phone_check_empty);

        AppRun.type(forget.findViewById(R.id.et_phone), phone);
        AppRun.click(forget.findViewById(R.id.btn_next));
        AppRun.waitFor(10, () -> forget.findViewById(R.id.label_code).isShown());
        String code = AppRun.code(phone);
        forget.dismiss();

        // Reopened within a minute: the countdown goes on and no new code is sent.
        AppRun.click(login.findViewById(R.id.btn_forget));
        Dialog again = ShadowDialog.getLatestDialog();
        AppRun.type(again.findViewById(R.id.et_phone), phone);
        AppRun.click(again.findViewById(R.id.btn_next));
        AppRun.waitFor(10, () -> again.findViewById(R.id.label_code).isShown());
        assertEquals(code, AppRun.code(phone));
        assertTrue(((TextView) again.findViewById(R.id.tv_code)).getText().toString().endsWith("秒"));

        // The code step leads to the password step, which rejects entries that do not match with
        // password_repeat_tip before it accepts a matching pair.
        AppRun.type(again.findViewById(R.id.et_code), code);
        AppRun.click(again.findViewById(R.id.btn_next));
        AppRun.waitFor(10, () -> again.findViewById(R.id.label_password).isShown());
        AppRun.type(again.findViewById(R.id.et_password), "newpass1");
        AppRun.type(again.findViewById(R.id.et_repeat), "newpass2");
        AppRun.click(again.findViewById(R.id.btn_next));
        AppRun.waitForToast(R.string.password_repeat_tip);
        AppRun.type(again.findViewById(R.id.et_repeat), "newpass1");
        AppRun.click(again.findViewById(R.id.btn_next));
        AppRun.waitForToast(R.string.password_forget_success);

        // The new password then works on the same LoginActivity that stayed open under the dialog.
        AppRun.type(login.findViewById(R.id.et_phone), phone);
        AppRun.type(login.findViewById(R.id.et_pwd), "newpass1");
        AppRun.click(login.findViewById(R.id.btn_login));
        AppRun.next(login, HomeActivity.class);
    }

    @Test
    public void thirdPartyLoginStopsForWeChatAndSavesQqAndWeibo() throws Exception {
        LoginActivity login = loginScreen();
        // ll_wx only shows the install tip here and saves nothing, so uniqueid stays null.
        AppRun.click(login.findViewById(R.id.ll_wx));
        AppRun.waitForToast(R.string.inistall_wechat_app_tip);
        assertNull(AppRun.saved().uniqueid);

        AppRun.click(login.findViewById(R.id.ll_qq));
        AppRun.next(login, HomeActivity.class);
        // ll_qq logs in at once, and the user is saved with way 2 and uniqueid QQ-user.
        assertEquals("2", AppRun.saved().way);
        assertEquals("QQ-user", AppRun.saved().uniqueid);

        // User.clearAll and BaseApplication.clearUser run first, so the ll_sina attempt starts
        // with no user; that login is checked by the screen finishing and by way 3.
        new User().clearAll(login);
        BaseApplication.clearUser();
        login = loginScreen();
        AppRun.click(login.findViewById(R.id.ll_sina));
        AppRun.waitFor(10, login::isFinishing);
        assertEquals("3", AppRun.saved().way);
    }
}
