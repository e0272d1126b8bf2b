/*
 * Drives the app screen by screen from outside the app. launch starts the backend, finds and
 * creates the launcher activity, then hands control to following, which advances the main looper
 * until the app starts another activity and builds that one through create. Each screen reached
 * goes to show, which prints its visible view tree through print and writes a PNG of it. The
 * sign-in step runs only when the launch.phone property is set and the current screen has a login
 * button. main runs the class through JUnit and exits with 0 or 1.
 */
package com.dalrito.lawyer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs the backend replacement on a free loopback port, points the app at it, launches
 * the manifest's launcher activity under Robolectric, lets the splash's delay pass and prints what
 * each screen shows, with a screenshot of each in target/screenshots. With -Dlaunch.phone and
 * -Dlaunch.password it then signs in on the sign-in screen as a user would.
 * Not a test: `mvn -q test-compile exec:java`.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // The server is started before any activity exists, so the splash's first requests already
        // have something to answer them.
        BackendServer server = BackendServer.startForApp();
        System.out.println("Backend replacement at " + System.getProperty("dalrito.host"));
        // The intent is limited to the app's own package, so only the manifest's launcher activity
        // resolves.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // The first match is used; if none resolves, get(0) throws and the run fails.
        Activity activity = create(launchers.get(0).activityInfo.name, main);
        show(activity, 1);
        // the splash's delay and its requests
        int screen = 2;
        // 8000 ms of polling leaves room for the splash's delay and its network replies before
        // giving up.
        activity = following(8000);
        // The loop goes on only while each step leads to a new activity; a screen that leaves
        // nothing to do sets activity to null.
        while (activity != null) {
            show(activity, screen++);
            String phone = System.getProperty("launch.phone");
            // A sign-in happens only on a screen that has the login button, so other screens end
            // the run after they are shown.
            if (phone != null && activity.findViewById(R.id.loginBtn) != null) {
                System.out.println("Signing in as " + phone);
                ((EditText) activity.findViewById(R.id.phoneEt)).setText(phone);
                ((EditText) activity.findViewById(R.id.pwdEt)).setText(System.getProperty("launch.password", ""));
                // After the click, the next screen is whatever the app starts in reply, found by
                // polling again.
                activity.findViewById(R.id.loginBtn).performClick();
                System.setProperty("launch.phone", "");
                activity = following(8000);
            } else {
                activity = null;
            }
        }
        // The server is stopped only after the last screen is printed, since that screen's
        // requests may still be in flight up to then.
        server.stop();
    }

    /** Runs the app until it starts another activity (or the time is up), and creates that one. */
    private Activity following(long millis) throws Exception {
        // This is a wall-clock deadline. Each pass moves the paused main looper 100 ms forward and
        // also sleeps 20 ms of real time, so background threads can deliver replies.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            // Robolectric records started activities instead of running them, so the next one is
            // taken from that record and built here.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return create(next.getComponent().getClassName(), next);
            }
            Thread.sleep(20);
        }
        // When no screen follows, the latest toast is printed because it is often the only sign of
        // why, for example a refused sign-in.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Activity create(String className, Intent intent) throws Exception {
        // The cast is unchecked; a started component that is not an Activity fails only later, at
        // buildActivity.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(className);
        // setup() takes the activity through create, start, post-create and resume and makes it
        // visible, so it has a window and a view tree.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Twenty idle passes with 25 ms sleeps give about half a second of real time for work
        // posted during setup.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return activity;
    }

    private static void show(Activity activity, int n) throws Exception {
        // The decor view is used for the drawing, so the PNG includes the window's decoration;
        // only the content view is printed as a tree.
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen " + n + ": " + activity.getClass().getName());
        print(root.findViewById(android.R.id.content), "    ");
        // The bitmap takes the size of the decor view as laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        // mkdirs is harmless when the folder already exists, so screenshots from several runs
        // share target/screenshots.
        dir.mkdirs();
        // The file name starts with the screen number, so files sort in the order the screens were
        // reached and a repeated activity does not overwrite an earlier shot.
        File file = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getPath());
    }

    private static void print(View view, String indent) {
        // Views that are INVISIBLE or GONE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // Ids assigned at run time have no resource entry, and the lookup throws; the line is
            // then printed without a name.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                // an id without a name
            }
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // The text wins over the hint, so an empty field shows its hint and a filled one shows
            // its content.
            if (tv.getText().length() > 0) {
                line.append(" \"").append(tv.getText()).append('"');
            } else if (tv.getHint() != null) {
                line.append(" (hint \"").append(tv.getHint()).append("\")");
            }
        }
        System.out.println(line);
        // Children get two more spaces of indent, so the printed depth follows the view hierarchy.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    public static void main(String[] args) {
        // The property is set before JUnit starts, so Robolectric reads it when it sets up its
        // environment.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(LaunchApp.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only if the run succeeded; failures are printed with their traces
        // first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
