/*
 * Exercises DetailsActivity as reached from the first row of the home feed. details() builds the
 * home screen, waits for that row, taps its poster and starts the very intent the tap produced,
 * keeping the home screen in a field for tests that go back to its list. Each test first puts
 * works and comments on the server through HomeTest.uploader and AppRun.call, then checks the
 * screen's text, which view holds the app's shared player, the messages logged under the Unity tag
 * and what the server reports afterwards.
 */
package com.jalmeren.volute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmeren.volute.activity.DetailsActivity;
import com.jalmeren.volute.activity.HomeActivity;
import com.jalmeren.volute.activity.LoginActivity;
import com.jalmeren.volute.model.FileInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The details screen, opened from a row of the home feed. */
public class DetailsTest extends AppTest {
    /**
     * Set by details() and null until it runs; later steps read the feed list through it.
     */
    private HomeActivity home;

    private ActivityController<DetailsActivity> details() throws Exception {
        home = HomeTest.home();
        final ListView world = (ListView) home.findViewById(R.id.lv_world);
        // Exactly one row is awaited, so a test must upload exactly one work before calling this.
        AppRun.waitFor(10, () -> HomeTest.items(world).getCount() == 1);
        AppRun.click(world.getChildAt(0).findViewById(R.id.iv_poster));
        // Built from the started intent rather than through AppRun.next, so the controller can
        // later deliver a new intent and a configuration change.
        ActivityController<DetailsActivity> controller =
                Robolectric.buildActivity(DetailsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // Lets work posted during setup run before the caller asserts.
        AppRun.idle();
        return controller;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheWorkCountsAViewLikesOnceAndTogglesTheGyro() throws Exception {
        String phone = HomeTest.uploader(1);
        ActivityController<DetailsActivity> controller = details();
        DetailsActivity details = controller.get();
        // The expected name is the fixed prefix followed by the phone from index 7 on.
        assertEquals("用户" + phone.substring(7), text(details, R.id.port_tv_name));
        // The single player view must have moved out of the feed row into this screen's tv_view.
        assertSame(details.findViewById(R.id.tv_view), BaseApplication.app().getPlayer().getView().getParent());
        assertTrue(HomeTest.unitySent("OpenMain"));
        assertTrue(HomeTest.unitySent("OpenGyro"));
        assertEquals("1", text(details, R.id.port_tv_browse));
        // The browse label shows 1 at once, while the server's pv count is only awaited, since it
        // arrives by request.
        AppRun.waitFor(10, () -> AppRun.call("world").contains("\"pv\":1"));

        // A like tapped in the portrait bar must show in the landscape count too.
        AppRun.click(details.findViewById(R.id.port_iv_liked));
        AppRun.waitFor(10, () -> "1".equals(text(details, R.id.land_tv_likes)));
        assertEquals(R.drawable.icon_liked, HomeTest.icon(details.findViewById(R.id.port_icon_liked)));
        // A second like from the other bar must leave the server's count at 1; the sleep and idle
        // give any request it sent time to land before the check.
        AppRun.click(details.findViewById(R.id.land_iv_liked));
        Thread.sleep(500);
        AppRun.idle();
        assertTrue(AppRun.call("world").contains("\"likes\":1"));

        // Turning the gyro off swaps the icon in the other bar as well and sends CloseGyro.
        AppRun.click(details.findViewById(R.id.port_iv_gyro));
        assertEquals(R.drawable.icon_gyro_close, HomeTest.icon(details.findViewById(R.id.land_icon_gyro)));
        assertTrue(HomeTest.unitySent("CloseGyro"));

        // A renamed clone sent as a new intent must rebind the open screen, which the name check
        // on the same activity proves.
        FileInfo other = (FileInfo) HomeTest.item((ListView) home.findViewById(R.id.lv_world), 0).clone();
        other.setName("other");
        controller.newIntent(new Intent(home, DetailsActivity.class).putExtra("FileInfo", other));
        assertEquals("other", text(details, R.id.port_tv_name));
    }

    @Test
    public void aReusedCommentRowShowsItsOwnAuthorsAvatar() throws Exception {
        String phone = HomeTest.uploader(1);
        // Keeps the last img value in the world JSON, a picture the server serves, for use as an
        // avatar.
        String image = AppRun.call("world").replaceAll(".*\"img\":\"([^\"]*)\".*", "$1");
        // Gives the third-party user q1 that picture as avatar, while the uploader has none; each
        // then comments once on work 1.
        AppRun.call("third", "uniqueid", "q1", "thirdname", "Q", "imgurl", image, "way", "2");
        AppRun.call("comment", "uid", "q1", "imgid", "1", "content", "a");
        AppRun.call("comment", "uid", phone, "imgid", "1", "content", "b");
        DetailsActivity details = details().get();
        AppRun.click(details.findViewById(R.id.port_iv_comment));
        ListView comments = (ListView) details.findViewById(R.id.lv_comment);
        AppRun.waitFor(10, () -> HomeTest.items(comments) != null && HomeTest.items(comments).getCount() == 2);
        // Binds position 0, the row whose author has an avatar, and waits for the default icon to
        // be replaced.
        View row = HomeTest.items(comments).getView(0, null, comments);
        ImageView avatar = (ImageView) row.findViewById(R.id.iv_header);
        AppRun.waitFor(10, () -> avatar.getDrawable() != null && HomeTest.icon(avatar) != R.drawable.icon_header);
        // Rebinding the same view for position 1 must put the default icon back, not keep the
        // other author's picture.
        HomeTest.items(comments).getView(1, row, comments);
        AppRun.waitFor(10, () -> HomeTest.icon(avatar) == R.drawable.icon_header);
    }

    @Test
    public void theCommentPanelPagesAndAUserPostsAComment() throws Exception {
        String phone = HomeTest.uploader(1);
        // Seven comments on work 1: the panel loads five first and the other two on scrolling.
        for (int i = 0; i < 7; i++)
            AppRun.call("comment", "uid", phone, "imgid", "1", "content", "c" + i);
        DetailsActivity details = details().get();
        AppRun.click(details.findViewById(R.id.port_iv_comment));
        assertTrue(details.findViewById(R.id.comment_all).isShown());
        assertEquals("评论(7)", text(details, R.id.tv_total));
        final ListView comments = (ListView) details.findViewById(R.id.lv_comment);
        AppRun.waitFor(10, () -> HomeTest.items(comments) != null && HomeTest.items(comments).getCount() == 5);
        HomeTest.scrollUntil(comments, () -> HomeTest.items(comments).getCount() == 7);
        // After the last page the list shows the no-more text.
        HomeTest.scrollUntil(comments, () -> AppRun.texts(comments).contains(details.getString(R.string.to_no_more)));

        comments.setSelection(0);
        AppRun.idle();
        long t = SystemClock.uptimeMillis();
        // A drag from y 10 to y 400 with no move events between, the same pull as
        // HomeTest.pullDown, reloads only the first page, so the count falls back to 5.
        comments.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        comments.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 400, 0));
        AppRun.waitFor(10, () -> HomeTest.items(comments).getCount() == 5);

        AppRun.type(details.findViewById(R.id.et_comment), "nice");
        // Sending with no user goes to login; once login finishes, the same details screen is used
        // again.
        AppRun.click(details.findViewById(R.id.tv_send));
        LoginActivity login = AppRun.next(details, LoginActivity.class);
        AppRun.type(login.findViewById(R.id.et_phone), phone);
        AppRun.type(login.findViewById(R.id.et_pwd), "secret1");
        AppRun.click(login.findViewById(R.id.btn_login));
        AppRun.waitFor(10, login::isFinishing);

        AppRun.type(details.findViewById(R.id.et_comment), "");
        AppRun.click(details.findViewById(R.id.tv_send));
        // An empty comment is refused with its tip before any request.
        AppRun.waitForToast(R.string.comment_null);
        AppRun.type(details.findViewById(R.id.et_comment), "nice");
        AppRun.click(details.findViewById(R.id.tv_send));
        AppRun.waitFor(10, () -> "评论(8)".equals(text(details, R.id.tv_total)));
        assertEquals("8", text(details, R.id.land_tv_comment));
        // The new comment is added to the five loaded rows, making six, the field is cleared, and
        // the server lists it on its second page.
        assertEquals(6, HomeTest.items(comments).getCount());
        assertEquals("", text(details, R.id.et_comment));
        assertTrue(AppRun.call("commentlist?p=2", "imgid", "1").contains("nice"));
    }

    @Test
    public void sharesOverlaysOnBackAndBothOrientations() throws Exception {
        HomeTest.uploader(1);
        ActivityController<DetailsActivity> controller = details();
        DetailsActivity details = controller.get();
        AppRun.click(details.findViewById(R.id.port_iv_share));
        View share = details.findViewById(R.id.share);
        assertTrue(share.isShown());
        GridView grid = (GridView) details.findViewById(R.id.gv_share);
        // Item 1 ends with the install tip and item 4 with the success tip.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        AppRun.waitForToast(R.string.inistall_wechat_app_tip);
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        AppRun.waitForToast(R.string.share_success);

        // Back first closes the share overlay, then the comment panel, without finishing the
        // screen.
        details.onBackPressed();
        assertFalse(share.isShown());
        AppRun.click(details.findViewById(R.id.port_iv_comment));
        details.onBackPressed();
        assertFalse(details.findViewById(R.id.comment_all).isShown());
        assertFalse(details.isFinishing());

        Configuration land = new Configuration(details.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A landscape change shows the landscape bar instead of the portrait one, with the same
        // browse count.
        controller.configurationChange(land);
        assertTrue(details.findViewById(R.id.landscape).isShown());
        assertFalse(details.findViewById(R.id.portrait).isShown());
        assertEquals(text(details, R.id.port_tv_browse), text(details, R.id.land_tv_browse));

        // With no overlay open, back finishes the screen and sends CloseMain.
        details.onBackPressed();
        assertTrue(details.isFinishing());
        assertTrue(HomeTest.unitySent("CloseMain"));
    }
}
