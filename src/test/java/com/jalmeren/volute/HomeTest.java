/*
 * Tests the home screen reached from the start screen and gives the other test classes their
 * shared steps: an anonymous or saved-login home, users seeded with works, reading list rows past
 * the list's header wrapper, scrolling and pulling lists as a finger would, and finding messages
 * logged under the Unity tag. The tests cover the tabs, the centre mask, leaving by double back,
 * the banner, paging of the world and hot lists, and which row holds the app's single player view
 * as lists scroll, refresh and lose it to details.
 */
package com.jalmeren.volute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmeren.volute.activity.BannerActivity;
import com.jalmeren.volute.activity.DetailsActivity;
import com.jalmeren.volute.activity.HomeActivity;
import com.jalmeren.volute.activity.PhotoActivity;
import com.jalmeren.volute.model.FileInfo;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The home screen and its feed, from the app's start, with works a run uploaded to the server. */
public class HomeTest extends AppTest {

    static HomeActivity home() throws Exception {
        return homeController().get();
    }

    static ActivityController<HomeActivity> homeController() throws Exception {
        Activity splash = AppRun.choiceScreen();
        // The try button on the choice screen leads to home with no user signed in.
        AppRun.click(splash.findViewById(R.id.btn_taste));
        return AppRun.started(splash, HomeActivity.class);
    }

    /** The home screen of a registered user whose login the app kept. */
    static HomeActivity homeAs(String phone) throws Exception {
        // Saves the user before launch so the app opens straight onto home with that login.
        AppRun.saveUser(phone);
        return AppRun.next(AppRun.launch(), HomeActivity.class);
    }

    static int icon(View image) {
        // Icons are compared by the resource the drawable came from, not by pixels.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    static ListAdapter items(ListView list) {
        // The list's adapter wraps the real one for headers and footers; before any adapter is set
        // this gives null, which waits check for.
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static FileInfo item(ListView list, int position) {
        return (FileInfo) items(list).getItem(position);
    }

    /** A user with n works on the server, the newest last. */
    static String uploader(int n) throws Exception {
        String phone = AppRun.newPhone();
        AppRun.register(phone, "secret1");
        for (int i = 0; i < n; i++)
            AppRun.upload(phone, 2000, 1000);
        return phone;
    }

    /** Scrolls on as a finger would, half a screen at a time, until the condition holds. */
    static void scrollUntil(ListView list, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        AppRun.waitFor(10, () -> {
            // Each round of the wait scrolls half the list height before testing, so the condition
            // is checked after every step until the bound runs out.
            list.scrollListBy(list.getHeight() / 2);
            return condition.call();
        });
    }

    /** Pulls the list down from its top, as a finger does to refresh it. */
    static void pullDown(ListView list) {
        // Jumps to the top and lets layout settle first, so the drag starts at the first row.
        list.setSelection(0);
        AppRun.idle();
        long t = SystemClock.uptimeMillis();
        // One down at y 10 and one up at y 400, 300 ms later, with no move events between: a
        // 390-pixel pull.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    static boolean unitySent(String message) {
        // Logs gather for the whole test unless cleared, so a message from any earlier step
        // counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            if (item.msg.contains(message))
                return true;
        return false;
    }

    @Test
    public void tabsMaskAndDoubleBack() throws Exception {
        ActivityController<HomeActivity> controller = homeController();
        // After a recreate, home_view must hold one page, not two.
        controller.recreate();
        HomeActivity home = controller.get();
        AppRun.idle();
        assertEquals(1, ((android.view.ViewGroup) home.findViewById(R.id.home_view)).getChildCount());
        assertEquals(R.drawable.icon_menu_home_on, icon(home.findViewById(R.id.iv_menu_home)));
        assertTrue(home.findViewById(R.id.lv_world).isShown());

        AppRun.click(home.findViewById(R.id.menu_user));
        assertEquals(R.drawable.icon_menu_user_on, icon(home.findViewById(R.id.iv_menu_user)));
        assertEquals(R.drawable.icon_menu_home_off, icon(home.findViewById(R.id.iv_menu_home)));
        assertTrue(home.findViewById(R.id.rl_login).isShown());
        assertFalse(home.findViewById(R.id.lv_world).isShown());
        AppRun.click(home.findViewById(R.id.menu_home));
        assertTrue(home.findViewById(R.id.lv_world).isShown());

        View mask = home.findViewById(R.id.layout_mask);
        AppRun.click(home.findViewById(R.id.menu_center));
        assertTrue(mask.isShown());
        AppRun.click(home.findViewById(R.id.tv_close));
        assertFalse(mask.isShown());
        AppRun.click(home.findViewById(R.id.menu_center));
        AppRun.click(home.findViewById(R.id.tv_album));
        assertFalse(mask.isShown());
        AppRun.next(home, PhotoActivity.class);

        home.onBackPressed();
        // The first back shows the exit tip.
        AppRun.waitForToast(R.string.exit_alert);
        // After 2.2 s the next back does not finish the screen, so the window has passed; an
        // immediate third back then finishes.
        Thread.sleep(2200);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void theBannerShowsItsImagesInTurnAndATapOpensTheFullImage() throws Exception {
        HomeActivity home = home();
        final ImageView image = (ImageView) ((android.view.ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        AppRun.waitFor(10, () -> image.getDrawable() != null);
        AppRun.click(image);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BannerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("file:///android_asset/banner/banner0.png", intent.getStringExtra("html"));

        // Three seconds on the main looper move the banner on, so the same image now opens the
        // second page.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(3, java.util.concurrent.TimeUnit.SECONDS);
        AppRun.click(image);
        BannerActivity banner = AppRun.next(home, BannerActivity.class);
        assertEquals("file:///android_asset/banner/banner1.png", banner.getIntent().getStringExtra("html"));
    }

    @Test
    public void worldAndHotListsPageRefreshAndActivateTheRowMostInView() throws Exception {
        String phone = uploader(7);
        // Seven works and three likes on work 3: the world list shows the newest, id 7, first and
        // the hot list the most liked, id 3, each five at a time.
        for (int i = 0; i < 3; i++)
            AppRun.call("like", "imageid", "3");
        HomeActivity home = home();
        final ListView world = (ListView) home.findViewById(R.id.lv_world);
        AppRun.waitFor(10, () -> items(world).getCount() == 5);
        assertEquals("7", item(world, 0).getImgId());

        AppRun.waitFor(10, () -> unitySent("LoadImage"));
        View player = BaseApplication.app().getPlayer().getView();
        // The first row holds the player once LoadImage was sent.
        assertSame(world.getChildAt(0).findViewById(R.id.tv_view), player.getParent());

        scrollUntil(world, () -> items(world).getCount() == 7);
        // Once scrolling has loaded all seven rows, a later row holds the player.
        assertTrue(world.getPositionForView((View) player.getParent()) > 0);
        scrollUntil(world, () -> AppRun.texts(world).contains(home.getString(R.string.to_no_more)));

        AppRun.click(home.findViewById(R.id.tv_hot));
        final ListView hot = (ListView) home.findViewById(R.id.lv_hot);
        assertTrue(hot.isShown());
        AppRun.waitFor(10, () -> items(hot).getCount() == 5);
        assertEquals("3", item(hot, 0).getImgId());

        // An eighth work, then a pull on the world list, brings id 8 to the top while the count
        // drops to five, the first page only.
        AppRun.upload(phone, 4000, 2000);
        AppRun.click(home.findViewById(R.id.tv_world));
        pullDown(world);
        AppRun.waitFor(10, () -> "8".equals(item(world, 0).getImgId()));
        assertEquals(5, items(world).getCount());
    }

    @Test
    public void theRowMostInViewGetsThePlayerBackAfterDetailsAndARefresh() throws Exception {
        String phone = uploader(2);
        ActivityController<HomeActivity> controller = homeController();
        HomeActivity home = controller.get();
        final ListView world = (ListView) home.findViewById(R.id.lv_world);
        final View player = BaseApplication.app().getPlayer().getView();
        AppRun.waitFor(10, () -> items(world).getCount() == 2
                && player.getParent() == world.getChildAt(0).findViewById(R.id.tv_view));

        AppRun.click(world.getChildAt(0).findViewById(R.id.iv_poster));
        // Home is paused and stopped as if covered by details, then restarted and resumed after
        // back, when the first row must get the player again.
        controller.pause().stop();
        DetailsActivity details = AppRun.next(home, DetailsActivity.class);
        assertSame(details.findViewById(R.id.tv_view), player.getParent());
        details.onBackPressed();
        controller.restart().resume();
        AppRun.waitFor(10, () -> player.getParent() == world.getChildAt(0).findViewById(R.id.tv_view));

        AppRun.upload(phone, 4000, 2000);
        // Clears earlier logs so LoadImage and img3.jpg must come from this refresh.
        ShadowLog.clear();
        pullDown(world);
        AppRun.waitFor(10, () -> "3".equals(item(world, 0).getImgId()));
        AppRun.waitFor(10, () -> unitySent("LoadImage") && unitySent("img3.jpg"));
        assertSame(world.getChildAt(0).findViewById(R.id.tv_view), player.getParent());
    }

    @Test
    public void aLikeFromARowAndAViewInDetailsUpdateTheRow() throws Exception {
        uploader(1);
        HomeActivity home = home();
        final ListView world = (ListView) home.findViewById(R.id.lv_world);
        AppRun.waitFor(10, () -> items(world).getCount() == 1);
        // A like tapped in the row raises its count to 1, sets the liked icon and reaches the
        // server.
        AppRun.click(world.getChildAt(0).findViewById(R.id.give_liked));
        AppRun.waitFor(10, () -> "1".equals(((TextView) world.getChildAt(0).findViewById(R.id.tv_likes)).getText().toString()));
        assertEquals(R.drawable.icon_liked, icon(world.getChildAt(0).findViewById(R.id.iv_liked)));
        assertTrue(AppRun.call("world").contains("\"likes\":1"));

        AppRun.click(world.getChildAt(0).findViewById(R.id.iv_poster));
        DetailsActivity details = AppRun.next(home, DetailsActivity.class);
        // Details opened from this list carry world as their origin, and the view they count shows
        // up in the same row.
        assertEquals("world", details.getIntent().getStringExtra("from"));
        AppRun.waitFor(10, () -> "1".equals(((TextView) world.getChildAt(0).findViewById(R.id.tv_browse)).getText().toString()));
        assertTrue(AppRun.call("world").contains("\"pv\":1"));
    }
}
