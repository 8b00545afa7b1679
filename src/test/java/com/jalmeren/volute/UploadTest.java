/*
 * Tests the photo picker and the upload queue against the fresh server. Works reach the server
 * either straight through AppRun.upload, which the tests expect to be numbered 1, 2, 3 in arrival
 * order, or as queue entries written to the app's database for the upload screen to send. Row
 * types read as 1 waiting, 2 uploading and 0 done.
 */
package com.jalmeren.volute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmeren.volute.activity.DetailsActivity;
import com.jalmeren.volute.activity.HomeActivity;
import com.jalmeren.volute.activity.LoginActivity;
import com.jalmeren.volute.activity.PhotoActivity;
import com.jalmeren.volute.activity.UploadActivity;
import com.jalmeren.volute.db.DBManager;
import com.jalmeren.volute.db.DBUtil;
import com.jalmeren.volute.model.FileInfo;
import com.jalmeren.volute.util.FileUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Picking panoramas from the device's photos and uploading them. */
public class UploadTest extends AppTest {

    /**
     * Waits up to ten seconds for the grid's adapter, which may not be set yet when the picker
     * starts.
     */
    private static PhotoActivity picker(HomeActivity home) throws Exception {
        AppRun.click(home.findViewById(R.id.menu_center));
        AppRun.click(home.findViewById(R.id.tv_album));
        PhotoActivity photos = AppRun.next(home, PhotoActivity.class);
        AppRun.waitFor(10, () -> ((GridView) photos.findViewById(R.id.gv_file)).getAdapter() != null);
        return photos;
    }

    /**
     * Idling first lets the grid lay out its children, since getChildAt only reaches laid-out
     * rows; the position doubles as the item id.
     */
    private static void tap(GridView grid, int position) {
        AppRun.idle();
        grid.performItemClick(grid.getChildAt(position), position, position);
        AppRun.idle();
    }

    private static UploadActivity uploads(HomeActivity home) throws Exception {
        AppRun.click(home.findViewById(R.id.menu_user));
        AppRun.click(home.findViewById(R.id.rl_upload_key));
        return AppRun.next(home, UploadActivity.class);
    }

    /**
     * A 2000 x 1000 entry in type 1, the waiting state the upload screen later sends.
     */
    private static FileInfo queued(String path) {
        FileInfo info = new FileInfo();
        info.setPath(path);
        info.setWidth(2000);
        info.setHeight(1000);
        info.setType(1);
        return info;
    }

    @Test
    public void thePickerListsPanoramasAndQueuesTheCheckedOnes() throws Exception {
        String phone = AppRun.newPhone();
        AppRun.register(phone, "secret1");
        String first = AppRun.photo(2000, 1000);
        AppRun.mediaStore(new Object[]{first, 2000, 1000, 0}, new Object[]{AppRun.photo(3000, 1000), 3000, 1000, 0},
                new Object[]{AppRun.photo(800, 600), 800, 600, 0});
        PhotoActivity photos = picker(HomeTest.homeAs(phone));
        TextView complete = (TextView) photos.findViewById(R.id.tv_title_right);
        // Three photos are in the store but two are counted: the 2:1 and 3:1 ones, not the 800 x
        // 600 one.
        assertEquals("共2张", ((TextView) photos.findViewById(R.id.tv_number)).getText().toString());
        assertEquals("完成(0)", complete.getText().toString());
        assertFalse(photos.findViewById(R.id.layout_title_right).isClickable());

        GridView grid = (GridView) photos.findViewById(R.id.gv_file);
        tap(grid, 0);
        tap(grid, 1);
        assertEquals("完成(2)", complete.getText().toString());
        // Tapping a checked item again unchecks it, taking the count from 2 to 1.
        tap(grid, 1);
        assertEquals("完成(1)", complete.getText().toString());
        assertTrue(photos.findViewById(R.id.layout_title_right).isClickable());

        AppRun.click(photos.findViewById(R.id.layout_title_right));
        Intent next = null;
        while (next == null) {
            AppRun.idle();
            next = shadowOf(photos).getNextStartedActivity();
        }
        assertEquals(UploadActivity.class.getName(), next.getComponent().getClassName());
        List<FileInfo> queue = DBUtil.db(photos).queryUploading(phone);
        assertEquals(1, queue.size());
        // The queued path lies under the app's card path and differs from the picked photo, so the
        // queue holds a file the app wrote.
        assertTrue(queue.get(0).getPath().startsWith(FileUtil.getInstance(photos).getCardPath()));
        assertFalse(queue.get(0).getPath().equals(first));
        assertTrue(photos.isFinishing());
    }

    @Test
    public void aGuestIsSentToLoginAndAThirdPartyUserQueuesUnderItsUniqueId() throws Exception {
        AppRun.mediaStore(new Object[]{AppRun.photo(2000, 1000), 2000, 1000, 0});
        PhotoActivity photos = picker(HomeTest.home());
        tap((GridView) photos.findViewById(R.id.gv_file), 0);
        AppRun.click(photos.findViewById(R.id.layout_title_right));
        AppRun.next(photos, LoginActivity.class);

        // A third-party user, way 2, is keyed by its unique id, so the same tap now queues the
        // photo under QQ-user.
        BaseApplication.user.uniqueid = "QQ-user";
        BaseApplication.user.way = "2";
        AppRun.click(photos.findViewById(R.id.layout_title_right));
        AppRun.waitFor(10, () -> DBUtil.db(photos).queryUploading("QQ-user").size() == 1);
    }

    @Test
    public void theQueueUploadsTwoAtATimeAndFinishedWorksJoinTheListsAndTheFeed() throws Exception {
        String phone = AppRun.newPhone();
        AppRun.register(phone, "secret1");
        // Uploaded straight to the server first, this work is expected to get id 1 and end up the
        // oldest of four.
        AppRun.upload(phone, 2000, 1000);
        List<FileInfo> queue = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            queue.add(queued(AppRun.photo(2000 + i * 1000, 1000)));
        DBUtil.db(RuntimeEnvironment.getApplication()).insertOrReplaceUpload(phone, queue);

        HomeActivity home = HomeTest.homeAs(phone);
        UploadActivity upload = uploads(home);
        ListView list = (ListView) upload.findViewById(R.id.lv_upload);
        // A one-element array lets the lambda keep the highest running count seen across polls.
        int[] mostAtOnce = {0};
        AppRun.waitFor(20, () -> {
            ListAdapter items = HomeTest.items(list);
            int running = 0, done = 0;
            // Until the adapter is set, items is null, nothing is counted and the wait goes on.
            for (int i = 0; items != null && i < items.getCount(); i++) {
                int type = ((FileInfo) items.getItem(i)).getType();
                running += type == 2 ? 1 : 0;
                done += type == 0 ? 1 : 0;
            }
            mostAtOnce[0] = Math.max(mostAtOnce[0], running);
            // Four done: the direct upload plus the three queued entries.
            return done == 4;
        });
        assertTrue(mostAtOnce[0] <= 2);
        FileInfo top = (FileInfo) HomeTest.items(list).getItem(0);
        // Rows run newest first, so the direct upload, id 1, is last.
        assertFalse("1".equals(top.getImgId()));
        assertEquals("1", ((FileInfo) HomeTest.items(list).getItem(3)).getImgId());
        assertTrue(DBUtil.db(upload).queryUploading(phone).isEmpty());
        assertEquals(4, DBUtil.db(upload).queryUploadList(phone).size());
        // Counts works by their id keys: split gives one piece more than there are keys, so 4 keys
        // give 5 pieces and 4 after the minus one.
        assertEquals(4, AppRun.call("my", "uid", phone).split("\"id\"").length - 1);
        ListView world = (ListView) home.findViewById(R.id.lv_world);
        assertEquals(top.getImgId(), HomeTest.item(world, 0).getImgId());

        // getChildAt indexes shown rows, which match list positions while the list is not
        // scrolled.
        AppRun.click(list.getChildAt(1).findViewById(R.id.give_liked));
        AppRun.waitFor(10, () -> AppRun.call("world").contains("\"likes\":1"));
        AppRun.click(list.getChildAt(1).findViewById(R.id.iv_poster));
        DetailsActivity details = AppRun.next(upload, DetailsActivity.class);
        assertEquals("upload", details.getIntent().getStringExtra("from"));

        upload.onBackPressed();
        assertTrue(upload.isFinishing());
        assertEquals(R.drawable.icon_menu_user_on, HomeTest.icon(home.findViewById(R.id.iv_menu_user)));
    }

    @Test
    public void storedWorksComeFromTheDatabaseAndFailedUploadsLeaveTheQueue() throws Exception {
        String phone = AppRun.newPhone();
        AppRun.register(phone, "secret1");
        AppRun.upload(phone, 2000, 1000);
        AppRun.upload(phone, 2000, 1000);
        HomeActivity home = HomeTest.homeAs(phone);
        UploadActivity upload = uploads(home);
        ListView list = (ListView) upload.findViewById(R.id.lv_upload);
        AppRun.waitFor(10, () -> HomeTest.items(list) != null && HomeTest.items(list).getCount() == 2);
        upload.onBackPressed();
        assertEquals("2", DBUtil.db(upload).queryUploadList(phone).get(0).getImgId());
        DBManager.getInstance(upload).close();
        DBManager.getInstance(upload).open();

        List<FileInfo> queue = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            queue.add(queued(AppRun.photo(2000, 1000)));
        DBUtil.db(upload).insertOrReplaceUpload(phone, queue);
        // Nothing listens on port 1, so every call fails; pointAt also drops the HTTP singleton so
        // the app builds it against the new root.
        AppRun.pointAt("http://127.0.0.1:1/");
        UploadActivity again = uploads(home);
        ListView list2 = (ListView) again.findViewById(R.id.lv_upload);
        // Expects one entry still waiting, then the two stored works read from the database.
        AppRun.waitFor(10, () -> HomeTest.items(list2) != null && HomeTest.items(list2).getCount() == 3);
        // Of three queued entries, two leave the queue after failing and one stays waiting.
        assertEquals(1, DBUtil.db(again).queryUploading(phone).size());
        FileInfo pending = (FileInfo) HomeTest.items(list2).getItem(0);
        assertEquals(1, pending.getType());
        assertEquals("2", ((FileInfo) HomeTest.items(list2).getItem(1)).getImgId());
        AppRun.click(list2.getChildAt(1).findViewById(R.id.iv_poster));
        AppRun.waitForToast(R.string.upload_no_upload);
    }

    @Test
    public void aQqUsersFinishedWorkIsStillFirstWhenTheScreenOpensAgain() throws Exception {
        LoginActivity login = AccountTest.loginScreen();
        AppRun.click(login.findViewById(R.id.ll_qq));
        HomeActivity home = AppRun.next(login, HomeActivity.class);
        // Direct uploads under the id the test expects the QQ login to use, as ids 1 and 2; the
        // queued entry becomes 3.
        AppRun.upload("QQ-user", 2000, 1000);
        AppRun.upload("QQ-user", 2000, 1000);
        List<FileInfo> queue = new ArrayList<>();
        queue.add(queued(AppRun.photo(2000, 1000)));
        DBUtil.db(home).insertOrReplaceUpload("QQ-user", queue);
        UploadActivity upload = uploads(home);
        ListView list = (ListView) upload.findViewById(R.id.lv_upload);
        AppRun.waitFor(20, () -> HomeTest.items(list) != null && "3".equals(((FileInfo) HomeTest.items(list).getItem(0)).getImgId()));

        upload.onBackPressed();
        // Reopening the screen must keep the finished work first among the three.
        ListView again = (ListView) uploads(home).findViewById(R.id.lv_upload);
        AppRun.waitFor(10, () -> HomeTest.items(again) != null && HomeTest.items(again).getCount() == 3);
        assertEquals("3", ((FileInfo) HomeTest.items(again).getItem(0)).getImgId());
    }
}
