/*
 * Launches the app in Robolectric the way a home screen would and prints the visible texts of each
 * screen. It can optionally run against a local BackendServer whose URL is set as the app's server
 * address. A comma-separated step list drives taps, typing and permission answers in order, and
 * each step hands the activity it ends on to the next one.
 */
package com.wellavan.dhcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.support.util.CommonUtil;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host does (README: "Start the app"): the launcher intent goes to the
 * activity the manifest names for it, with the manifest's application, and what the first
 * screen shows is printed. Not part of the test run (its name matches no test pattern).
 * With -Dstartapp.backend the app reaches the backend stand-in (stubs/backend) through its server-URL
 * setting; -Dstartapp.steps walks the screens (README: "Walk the first screens").
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = null;
        // Without startapp.backend the app keeps its configured server URL, and no server is
        // started or stopped.
        if (System.getProperty("startapp.backend") != null) {
            server = BackendServer.start();
            CommonUtil.setServerUrl(server.url());
            System.out.println("backend: " + server.url());
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The first activity that resolves for MAIN/LAUNCHER in this package is the start screen;
        // its class name also sets the intent's component.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(app, info.activityInfo.name);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
        System.out.println("application: " + app.getClass().getName());
        System.out.println("screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        // An unset or empty steps property splits into one empty string, which the check skips;
        // "a,,b" likewise runs only a and b.
        for (String step : System.getProperty("startapp.steps", "").split(",")) {
            if (!step.isEmpty()) {
                activity = step(app, activity, step);
            }
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * One thing the user does: a view id to tap, id=text to type, allow/deny to answer the permission
     * request. After a tap or an answer, posted work and requests run, a screen the app opens comes up,
     * and what is shown then is printed.
     */
    private static Activity step(Application app, Activity activity, String step) throws Exception {
        System.out.println("> " + step);
        // eq below zero means a tap or a permission answer; otherwise the text after the first '='
        // is typed, so "x=a=b" types "a=b" into the view x.
        int eq = step.indexOf('=');
        if (step.equals("allow") || step.equals("deny")) {
            String[] perms = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            int[] results = new int[perms.length];
            // allow grants the permissions on the application and leaves the results at 0, the
            // granted value; deny fills them with -1, the denied value.
            if (step.equals("allow")) {
                shadowOf(app).grantPermissions(perms);
            } else {
                java.util.Arrays.fill(results, -1);
            }
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, perms, results);
        } else {
            View view = activity.findViewById(activity.getResources().getIdentifier(
                    eq < 0 ? step : step.substring(0, eq), "id", activity.getPackageName()));
            if (eq < 0) {
                view.performClick();
            } else {
                ((TextView) view).setText(step.substring(eq + 1));
            }
        }
        Intent next = null;
        // After a tap or answer, the loop idles up to 150 times with 20 ms sleeps, about 3 s,
        // until a started activity shows; typing gets only one idle.
        for (int i = 0; i < (eq < 0 ? 150 : 1) && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
            if (next == null && eq < 0) {
                Thread.sleep(20);
            }
        }
        // A started intent with a component becomes the new current screen; one without a
        // component is only printed.
        if (next != null && next.getComponent() != null) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
            System.out.println("screen: " + cls.getName());
        } else if (next != null) {
            System.out.println("intent: " + next);
        }
        // Only taps and permission answers print the screen afterwards; typing prints nothing.
        if (eq < 0) {
            print(activity.getWindow().getDecorView());
        }
        return activity;
    }

    private static void print(View view) {
        // A hidden view is skipped together with its whole subtree, and only non-empty TextView
        // texts are printed, depth first.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
