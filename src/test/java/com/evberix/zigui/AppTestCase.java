package com.evberix.zigui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evberix.zigui.core.BaseWebviewActivity;
import com.evberix.zigui.core.HomeWebviewActivity;
import com.evberix.zigui.home.ChooseChildActivity;
import com.evberix.zigui.home.LoginActivity;
import com.evberix.zigui.home.MyInformationActivity;
import com.evberix.zigui.imageselect.SelectImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import schoolserver.SchoolServer;

/** Runs each test against a fresh replacement server, and waits for the app's requests; the steps the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the app's requests run on real threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Types name and password into the launcher and clicks login. */
    static LoginActivity login(String name, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.loginactivity_name_et)).setText(name);
        ((EditText) a.findViewById(R.id.loginactivity_password_et)).setText(password);
        a.findViewById(R.id.loginactivity_btn_login).performClick();
        return a;
    }

    /** Logs in and returns the screen the app goes to. */
    static Intent loginTo(String name, String password) {
        LoginActivity a = login(name, password);
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Logs the teacher in and opens the home page. */
    static HomeWebviewActivity teacherHome() {
        return Robolectric.buildActivity(HomeWebviewActivity.class, loginTo("teacher1", "123456")).setup().get();
    }

    /** Logs in (keeping the first child when asked) and opens the "me" page, loaded with its children. */
    static MyInformationActivity mePage(String name) {
        Intent next = loginTo(name, "123456");
        if (next.getComponent().getClassName().equals(ChooseChildActivity.class.getName())) {
            ChooseChildActivity choose = start(ChooseChildActivity.class, next);
            choose.findViewById(R.id.choicechile_btn_login).performClick();
            next = shadowOf(choose).getNextStartedActivity();
        }
        assertEquals(HomeWebviewActivity.class.getName(), next.getComponent().getClassName());
        MyInformationActivity me = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        ListView children = me.findViewById(R.id.mlv_children);
        waitUntil(() -> children.getAdapter() != null);
        return me;
    }

    /** The intent the activity started last, after checking which screen it starts. */
    static Intent nextIntent(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds the screen of the intent, after checking which one it is. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Builds the screen that the activity started last, after checking which one it is. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        return start(screen, shadowOf(from).getNextStartedActivity());
    }

    /** Clicks the view and opens the screen it starts. */
    static <T extends Activity> T open(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        return next(from, screen);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A fresh view of the list's row at position, from its adapter. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** The list's rows, without its header and footer views. */
    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Runs the click and returns the first toast it shows. */
    static String toastAfter(Runnable click) {
        ShadowToast.reset();
        click.run();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The body of the URL's answer; the text, if any, is POSTed. */
    static byte[] fetch(String url, String post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (post != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(post.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** The page at the URL (an empty answer fails). */
    static String fetch(String url) {
        try {
            return new Scanner(new ByteArrayInputStream(fetch(url, null)), "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static WebView web(Activity a) {
        return (WebView) a.findViewById(R.id.webview);
    }

    /** The URL last loaded in the activity's web view. */
    static String loaded(Activity a) {
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    /** The page shown in the activity's web view. */
    static String html(Activity a) {
        return fetch(loaded(a));
    }

    /** The address of the page's link with that id. */
    static String link(String html, String id) {
        Matcher m = Pattern.compile("<a id=\"" + id + "\" href=\"([^\"]*)\"").matcher(html);
        assertTrue(id + ": " + html, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    /** Clicks the page's first button whose id matches, as the page does: zigui.open(...) on the web screen; returns the started intent. */
    static Intent press(Activity page, String html, String id) {
        String arg = "'((?:[^'\\\\]|\\\\.)*)'";
        Matcher m = Pattern.compile("getElementById\\('" + id + "'\\)[^;]*zigui\\.open\\(" + arg + ", " + arg + "\\)").matcher(html);
        assertTrue(id + ": " + html, m.find());
        ((BaseWebviewActivity.JsBridge) shadowOf(web(page)).getJavascriptInterface("zigui"))
                .open(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getNextStartedActivity();
    }

    /** Ticks the files in the SelectImageActivity that the request starts, confirms and hands the choice back; returns the picker. */
    static SelectImageActivity choosePictures(Activity caller, Intent request, List<String> paths) {
        SelectImageActivity s = Robolectric.buildActivity(SelectImageActivity.class, request).setup().get();
        GridView cells = (GridView) s.findViewById(R.id.gridview);
        for (int i = 0; i < cells.getAdapter().getCount(); i++) {
            if (paths.contains(((File) cells.getAdapter().getItem(i)).getAbsolutePath())) {
                cells.getAdapter().getView(i, null, cells).performClick();
            }
        }
        s.findViewById(R.id.choose_img).performClick();
        shadowOf(caller).receiveResult(request, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        return s;
    }

    /** The test picture: a 1x1 PNG. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    /** Writes the test picture to a new file of that name in DCIM. */
    static File picture(String name) {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        File f = new File(dcim, name);
        try {
            Files.write(f.toPath(), PNG);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return f;
    }

    /** Puts a new picture in DCIM, ticks it in the picker the caller started, confirms and hands it back; returns its path. */
    static String pick(Activity caller) {
        String png = picture("p" + System.nanoTime() + ".png").getPath();
        SelectImageActivity s = choosePictures(caller, nextIntent(caller, SelectImageActivity.class),
                Collections.singletonList(png));
        assertEquals(png, shadowOf(s).getResultIntent().getStringArrayListExtra("pic_paths").get(0));
        return png;
    }
}
