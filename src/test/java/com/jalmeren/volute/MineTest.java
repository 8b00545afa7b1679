/*
 * Drives the mine tab by taps, as a guest and as users registered by phone and SMS code on the
 * fresh server. Each test opens the tab with mine, then checks the shown name, toasts, started
 * activities, the saved user and the server's answers.
 */
package com.jalmeren.volute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.jalmeren.volute.activity.HomeActivity;
import com.jalmeren.volute.activity.LoginActivity;
import com.jalmeren.volute.activity.UploadActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mine tab: name, nickname, upload row, copy row and logout. */
public class MineTest extends AppTest {

    /**
     * The tab opens inside the same activity, so no started activity is awaited and the home
     * screen is returned as it is.
     */
    static HomeActivity mine(HomeActivity home) {
        AppRun.click(home.findViewById(R.id.menu_user));
        return home;
    }

    private static String name(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.tv_user_name)).getText().toString();
    }

    /**
     * Nothing is awaited after the submit tap, so callers check the outcome with waitFor or
     * waitForToast.
     */
    private static void submitName(HomeActivity home, String name) {
        AppRun.click(home.findViewById(R.id.tv_user_name));
        assertTrue(home.findViewById(R.id.layout_input_name).isShown());
        AppRun.type(home.findViewById(R.id.et_user_name), name);
        AppRun.click(home.findViewById(R.id.btn_submit));
    }

    @Test
    public void aGuestIsSentToLoginAndOnlyGetsATipForUploads() throws Exception {
        HomeActivity home = mine(HomeTest.home());
        assertEquals(home.getString(R.string.name), name(home));
        assertEquals(R.drawable.icon_header, HomeTest.icon(home.findViewById(R.id.iv_user_header)));
        AppRun.click(home.findViewById(R.id.tv_user_name));
        // next takes the login intent off the started-activity queue, so the header tap below must
        // start one of its own to pass.
        AppRun.next(home, LoginActivity.class);
        AppRun.click(home.findViewById(R.id.iv_user_header));
        AppRun.next(home, LoginActivity.class);
        AppRun.click(home.findViewById(R.id.rl_upload_key));
        AppRun.waitForToast(R.string.login_before_upload_tip);
        // Both login intents were already taken, so null means the upload tap started nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aUserChangesTheNicknameCopiesTheQqNumberAndLogsOut() throws Exception {
        String phone = AppRun.newPhone();
        AppRun.register(phone, "secret1");
        HomeActivity home = mine(HomeTest.homeAs(phone));
        // A new account's expected nickname ends in the phone's last four digits: newPhone gives
        // eleven digits such as 13912345678, and substring(7) yields 5678.
        assertEquals("用户" + phone.substring(7), name(home));

        submitName(home, "用户" + phone.substring(7));
        assertFalse(home.findViewById(R.id.layout_input_name).isShown());
        submitName(home, "全景_pano1");
        AppRun.waitFor(10, () -> "全景_pano1".equals(name(home)));
        assertEquals("全景_pano1", AppRun.saved().nickname);
        // Looks the user up on the server by the MD5 of the phone plus a fixed suffix, so the
        // nickname is checked there as well as in the saved user.
        assertTrue(AppRun.call("token", "token", org.xutils.common.util.MD5.md5(phone + "kxhy")).contains("全景_pano1"));

        AppRun.click(home.findViewById(R.id.rl_upload_key));
        AppRun.next(home, UploadActivity.class);

        AppRun.click(home.findViewById(R.id.rl_copy_key));
        AppRun.waitForToast(R.string.copy_success);
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(home.getString(R.string.qq), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        AppRun.click(home.findViewById(R.id.rl_login_key));
        // Cancel must leave the user saved; only the confirmed second try clears both the saved
        // and the in-memory user.
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppRun.click(dialog.findViewById(R.id.cancel_key));
        assertEquals(phone, AppRun.saved().userid);
        AppRun.click(home.findViewById(R.id.rl_login_key));
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_key));
        assertNull(AppRun.saved().userid);
        assertNull(BaseApplication.user.userid);
        assertEquals(home.getString(R.string.name), name(home));
        assertFalse(home.findViewById(R.id.rl_login_key).isShown());
    }

    @Test
    public void nicknamesAreOneToNineLettersDigitsUnderscoresOrChineseWithANetwork() throws Exception {
        String phone = AppRun.newPhone();
        AppRun.register(phone, "secret1");
        HomeActivity home = mine(HomeTest.homeAs(phone));
        // An empty name and ten letters get the length tip; a space or an exclamation mark gets
        // the format tip.
        submitName(home, "");
        AppRun.waitForToast(R.string.nickname_length_tip);
        submitName(home, "abcdefghij");
        AppRun.waitForToast(R.string.nickname_length_tip);
        submitName(home, "a b");
        AppRun.waitForToast(R.string.nickname_format_tip);
        submitName(home, "名字!");
        AppRun.waitForToast(R.string.nickname_format_tip);
        // With no active network, a valid nine-letter name gets the network tip and the saved
        // nickname stays the default.
        shadowOf((android.net.ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submitName(home, "abcdefghi");
        AppRun.waitForToast(R.string.check_net_tip);
        assertEquals("用户" + phone.substring(7), AppRun.saved().nickname);
        ShadowToast.reset();
    }
}
