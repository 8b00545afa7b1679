/*
 * Drives an avatar change from the mine tab end to end: a user registered on the server opens the
 * header menu, supplies a picture from the camera or the album, and crops it in CutImageActivity
 * before it is uploaded. chooseInAvatarMenu and takePicture act for the user and for the camera
 * app, so each test only chains screens through AppRun and then checks where the new image URL
 * ends up: in the app's user, in its saved preferences and in the server's login answer. The last
 * test measures ClipZoomImageView on its own, with no screen around it.
 */
package com.jalmeren.volute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.jalmeren.volute.activity.AlbumActivity;
import com.jalmeren.volute.activity.CutImageActivity;
import com.jalmeren.volute.activity.HomeActivity;
import com.jalmeren.volute.activity.LoginActivity;
import com.jalmeren.volute.util.SPUtils;
import com.jalmeren.volute.view.cutimage.ClipZoomImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A new avatar from the camera or the album, cropped and uploaded. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest extends AppTest {

    /**
     * Opens the dialog from the header image and taps a child of its options group.
     */
    private static void chooseInAvatarMenu(HomeActivity home, int option) {
        AppRun.click(home.findViewById(R.id.iv_user_header));
        ViewGroup options = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.options);
        // Options sit at even child indexes, so option 0 taps child 0 and option 1 taps child 2;
        // the odd children between them are never tapped.
        AppRun.click(options.getChildAt(option * 2));
    }

    /** The camera app answers the request with a small picture, as it does without an output file. */
    private static void takePicture(HomeActivity home) {
        // Takes the request the header menu just started, so this must follow a camera choice; the
        // action check fails the test if anything else was started.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // A 400x300 red bitmap under the data extra, with no output file, is the result the
        // cropper has to work from.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }

    @Test
    public void aCameraPictureIsRetakenThenRotatedCroppedAndUploaded() throws Exception {
        String phone = AppRun.newPhone();
        AppRun.register(phone, "secret1");
        HomeActivity home = MineTest.mine(HomeTest.homeAs(phone));
        chooseInAvatarMenu(home, 0);
        takePicture(home);
        CutImageActivity cut = AppRun.next(home, CutImageActivity.class);
        // A picture straight from the camera labels the left control reset, not cancel.
        assertEquals(home.getString(R.string.reset), ((TextView) cut.findViewById(R.id.text_left)).getText().toString());
        // Reset finishes the cropper, and the second takePicture below only finds a request if
        // this started a new capture.
        AppRun.click(cut.findViewById(R.id.control_left));
        assertTrue(cut.isFinishing());

        takePicture(home);
        CutImageActivity again = AppRun.next(home, CutImageActivity.class);
        AppRun.click(again.findViewById(R.id.iv_rotate));
        AppRun.click(again.findViewById(R.id.control_right));
        // Confirming after a rotation uploads the crop; the cropper finishing is the sign the
        // upload is done, within the wait bound of 10.
        AppRun.waitFor(10, again::isFinishing);
        // The URL must lie under the server's files/head path, a sign must have been saved, and a
        // new login with the MD5 of the password must return the same URL, so the server stored
        // it.
        assertTrue(BaseApplication.user.imgurl, BaseApplication.user.imgurl.startsWith(AppRun.server() + "files/head"));
        assertTrue(((String) SPUtils.getInstance(home).get("sign", "")).length() > 0);
        assertTrue(AppRun.call("login", "userid", phone, "password", org.xutils.common.util.MD5.md5("secret1"))
                .contains(BaseApplication.user.imgurl));
    }

    @Test
    public void anAlbumPhotoIsCroppedAndAFailedUploadGivesItsTip() throws Exception {
        String phone = AppRun.newPhone();
        AppRun.register(phone, "secret1");
        // Each row is path, width, height and angle; the grid expects one entry, the 2000x1000
        // photo, while the 800x600 one is left out.
        AppRun.mediaStore(new Object[]{AppRun.photo(800, 600), 800, 600, 0}, new Object[]{AppRun.photo(2000, 1000), 2000, 1000, 0});
        HomeActivity home = MineTest.mine(HomeTest.homeAs(phone));
        chooseInAvatarMenu(home, 1);
        AlbumActivity album = AppRun.next(home, AlbumActivity.class);
        GridView grid = (GridView) album.findViewById(R.id.gv_file);
        AppRun.waitFor(10, () -> grid.getChildCount() == 1);
        assertEquals("共1张", ((TextView) album.findViewById(R.id.tv_number)).getText().toString());

        AppRun.click(grid.getChildAt(0));
        ActivityController<CutImageActivity> controller = AppRun.started(album, CutImageActivity.class);
        CutImageActivity cut = controller.get();
        // Opened from the album, the left control reads cancel until a new intent with data
        // arrives, after which it reads reset.
        assertEquals(home.getString(R.string.cancel), ((TextView) cut.findViewById(R.id.text_left)).getText().toString());
        controller.newIntent(new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        assertEquals(home.getString(R.string.reset), ((TextView) cut.findViewById(R.id.text_left)).getText().toString());
        // Port 1 on the loopback takes no upload, so the failure tip must show and the user's
        // imgurl stay empty.
        AppRun.pointAt("http://127.0.0.1:1/");
        AppRun.click(cut.findViewById(R.id.control_right));
        AppRun.waitFor(10, () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(home.getString(R.string.header_upload_fail)));
        assertEquals("", BaseApplication.user.imgurl);

        // With no user signed in, picking a photo leads to the login screen instead of the
        // cropper.
        BaseApplication.clearUser();
        AppRun.click(grid.getChildAt(0));
        AppRun.next(album, LoginActivity.class);
    }

    @Test
    public void theCropFrameCutsTheCentreOfThePhoto() {
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 200, 200, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(200, 0, 400, 200, paint);

        // A 100x50 frame over a 400x200 photo whose left half is red and right half blue: the clip
        // must match the frame's size and straddle the colour boundary at the centre, so x 10
        // reads red and x 90 reads blue.
        ClipZoomImageView view = new ClipZoomImageView(RuntimeEnvironment.getApplication(), 100, 50);
        view.setImageBitmap(photo);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        Bitmap clip = view.clip();
        assertEquals(100, clip.getWidth());
        assertEquals(50, clip.getHeight());
        assertEquals(Color.RED, clip.getPixel(10, 25));
        assertEquals(Color.BLUE, clip.getPixel(90, 25));
    }
}
