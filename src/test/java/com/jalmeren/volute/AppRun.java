package com.jalmeren.volute;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalmeren.volute.model.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.Server;

/**
 * Runs the app as a device would: the launcher activity from the manifest, the main looper turned
 * while background work (xUtils, ThreadPool) and real time go on.
 */
public class AppRun {
    private static String root;
    private static Server server;
    private static final ByteArrayOutputStream console = new ByteArrayOutputStream();

    /** Starts a new, empty stand-in server and points the app at it. */
    public static void newServer() throws Exception {
        if (server != null)
            server.stop();
        server = null;
        server();
    }

    /**
     * Starts the stand-in server if none runs, keeping a copy of the console where it prints the
     * codes it sends, and points the app at it.
     */
    public static String server() throws Exception {
        if (root == null) {
            final PrintStream out = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                public void write(int b) {
                    out.write(b);
                    synchronized (console) {
                        console.write(b);
                    }
                }
            }, true));
        }
        if (server == null) {
            server = new Server();
            root = "http://127.0.0.1:" + server.start(0) + "/";
        }
        System.setProperty("volute.server", root);
        return root;
    }

    /** Whether the server printed the text on its console. */
    public static boolean consoleHas(String text) {
        synchronized (console) {
            return new String(console.toByteArray(), StandardCharsets.UTF_8).contains(text);
        }
    }

    /** The last code the server sent to the phone, read off its console as an SMS would bring it. */
    public static String code(String phone) {
        String text;
        synchronized (console) {
            text = new String(console.toByteArray(), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("code for " + phone + ": (\\d+)").matcher(text);
        String code = null;
        while (m.find())
            code = m.group(1);
        return code;
    }

    /** A call straight to the server, as another user of it would make. */
    public static String call(String api, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2)
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server() + "api/" + api).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new String(readAll(c), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(HttpURLConnection c) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = c.getInputStream().read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Uploads a w x h JPEG as the user's work, straight to the server; returns its answer. */
    public static String upload(String uid, int w, int h) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", jpeg);
        String boundary = "b0undary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"uid\"\r\n\r\n" + uid
                + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"img\"; filename=\"a.jpg\"\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        body.write(jpeg.toByteArray());
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(server() + "api/img").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.getOutputStream().write(body.toByteArray());
        return new String(readAll(c), StandardCharsets.UTF_8);
    }

    /** Points the app at another server root, as the setting does. */
    public static void pointAt(String serverRoot) throws Exception {
        System.setProperty("volute.server", serverRoot);
        clear("com.jalmeren.volute.util.HttpUtils", "instance");
    }

    /** Writes a w x h JPEG into the app's files, as a camera would; returns its path. */
    public static String photo(int w, int h) throws Exception {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM" + System.nanoTime() + ".jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getAbsolutePath();
    }

    /**
     * Stands in for the device's media store: its image table lists the photos given as
     * {path, width, height, orientation}.
     */
    public static void mediaStore(final Object[]... photos) {
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new android.content.ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
                android.database.MatrixCursor cursor = new android.database.MatrixCursor(
                        new String[]{"_id", "_data", "date_modified", "width", "height", "orientation"});
                for (int i = 0; i < photos.length; i++)
                    cursor.addRow(new Object[]{i, photos[i][0], 1000 - i, photos[i][1], photos[i][2], photos[i][3]});
                return cursor;
            }

            public String getType(android.net.Uri uri) {
                return null;
            }

            public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
                return null;
            }

            public int delete(android.net.Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** Registers a phone account on the server. */
    public static void register(String phone, String password) throws Exception {
        call("send", "userid", phone);
        call("reg", "userid", phone, "password", org.xutils.common.util.MD5.md5(password), "code", code(phone));
    }

    /** A phone number no test used before. */
    public static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
    }

    /**
     * The app keeps singletons in static fields, which outlive Robolectric's fresh application of
     * each test; they are cleared as on a new start of the app.
     */
    public static void reset() throws Exception {
        clear("com.jalmeren.volute.util.SPUtils", "instance");
        clear("com.jalmeren.volute.db.DBUtil", "db");
        clear("com.jalmeren.volute.db.DBManager", "dbConn", "dbHelper", "db");
        clear("com.jalmeren.volute.util.CacheUtil", "instance");
        clear("com.jalmeren.volute.util.HttpUtils", "instance");
        clear("com.jalmeren.volute.util.BusUtils", "instance");
        clear("com.jalmeren.volute.util.TimeUtils", "instance");
        Field click = Class.forName("com.jalmeren.volute.util.Utils").getDeclaredField("lastClickTime");
        click.setAccessible(true);
        click.setLong(null, 0);
    }

    private static void clear(String cls, String... fields) throws Exception {
        for (String name : fields) {
            Field f = Class.forName(cls).getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Launches the activity the manifest names as launcher. */
    public static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Turns the main looper until the condition holds, at most the given real seconds. */
    public static void waitFor(int seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in " + seconds + " s");
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /** The splash, waited past until it shows the choice screen. */
    public static Activity choiceScreen() throws Exception {
        final Activity splash = launch();
        waitFor(10, () -> splash.findViewById(R.id.layout_exhibit).isShown());
        return splash;
    }

    /** The user the app keeps saved. */
    public static User saved() {
        return new User().load(RuntimeEnvironment.getApplication());
    }

    /** Saves a phone user as a login would. */
    public static void saveUser(String phone) {
        User user = new User();
        user.userid = phone;
        user.way = "0";
        user.save(RuntimeEnvironment.getApplication());
    }

    public static void type(View text, String value) {
        ((EditText) text).setText(value);
    }

    /** Waits until the latest toast shows the text. */
    public static void waitForToast(final int text) throws Exception {
        waitFor(10, () -> RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A tap, after a pause long enough that the app does not take it for a double tap. */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        view.performClick();
        idle();
    }

    /** Waits until the activity starts one of the given class, and starts it. */
    public static <T extends Activity> T next(final Activity from, final Class<T> cls) throws Exception {
        return started(from, cls).get();
    }

    /** The same, with the controller that drives the started activity's life cycle. */
    public static <T extends Activity> ActivityController<T> started(final Activity from, final Class<T> cls) throws Exception {
        waitFor(10, () -> {
            Intent intent = shadowOf(from).peekNextStartedActivity();
            return intent != null && intent.getComponent().getClassName().equals(cls.getName());
        });
        return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup();
    }

    /** The texts of the shown text views, in screen order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
