/*
 * Runs the app under Robolectric as a JUnit test and turns it into a line-driven transcript. Each
 * line is played as a back key, a battery change, a package install, a click on a visible view
 * with that text, or else a native call to the engine; the step then drains the main looper, waits
 * for threads the line started and follows activities it launched or finished. After each step,
 * report prints what reached the script, the activities started and new toasts and dialogs, while
 * screen prints what the front activity shows when that changed. Counters remember what was
 * already printed so each item appears once.
 */
package com.raldetia.egret;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldetia.egret.sdk.bjd.SDKManager;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The start command: runs the app in its host here, Robolectric, and plays the game script's side
 * from standard input, a line at a time (see README). Tests drive the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Controllers of this app's activities in launch order; the last one is in front.
     */
    final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Descriptions of activities started during the current step, cleared by report.
     */
    private final List<String> started = new ArrayList<>();
    /**
     * How many script messages, toasts and dialogs report has already printed.
     */
    private int scriptSeen, toastsSeen, dialogsSeen;
    /**
     * The last screen line printed, so screen stays quiet while nothing changes.
     */
    private String screenSeen = "";

    /**
     * Runs the run test through JUnit, prints each failure's trace to standard error and exits 0
     * on success, 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The shutdown hook marks an exit the app makes during a step; it is removed once input
        // ends so a normal finish prints nothing.
        Thread exited = new Thread(() -> System.out.println("(the app exited)"));
        Runtime.getRuntime().addShutdownHook(exited);
        // The start link comes from the link system property, empty for a plain launch.
        Start app = launch(System.getProperty("link", ""));
        System.out.print(app.report() + app.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        // Blank lines are skipped; every other line is echoed after "> " and played trimmed.
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                System.out.println("> " + line);
                System.out.print(app.step(line.trim()) + app.screen());
            }
        }
        Runtime.getRuntime().removeShutdownHook(exited);
    }

    /** Launches the launcher activity on a device with an ANDROID_ID and a battery, as a phone has, with the start link as its VIEW data when there is one. */
    public static Start launch(String link) {
        Start app = new Start();
        // Set before the activity is built so device id lookups during onCreate find a value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5d2f8a1c9e04b7a3");
        // A battery broadcast of 80 of 100 is in place before start-up.
        battery("80", "100");
        Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Launching is itself a step, so start-up threads, looper tasks and activities settle
        // before the first report.
        app.step(() -> app.activities.add(Robolectric.buildActivity(MainActivity.class, intent).setup()));
        return app;
    }

    public static EgretNativeAndroid engine() {
        return SDKManager.getInstance().nativeAndroid;
    }

    public Activity front() {
        return activities.get(activities.size() - 1).get();
    }

    /** Plays one line and answers what came of it, once the app is idle. */
    public String step(String line) {
        step(() -> play(line));
        return report();
    }

    private void play(String line) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog takes both the view search and the back key, as it covers the activity
        // on a device.
        boolean onDialog = dialog != null && dialog.isShowing();
        View root = onDialog ? dialog.getWindow().getDecorView() : front().getWindow().getDecorView();
        View button = find(root, line);
        int space = line.indexOf(' ');
        String[] words = line.split(" ");
        if (line.equals("back")) {
            // Down then up, the pair a real key press delivers.
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                if (onDialog) dialog.dispatchKeyEvent(key); else front().dispatchKeyEvent(key);
            }
        } else if (words.length == 3 && words[0].equals("battery")) {
            battery(words[1], words[2]);
        } else if (words.length == 2 && words[0].equals("install")) {
            install(words[1]);
        } else if (button != null) {
            button.performClick();
        } else {
            // A line with no space calls that name with an empty argument.
            engine().callNative(space < 0 ? line : line.substring(0, space), space < 0 ? "" : line.substring(space + 1));
        }
    }

    /** A new sticky ACTION_BATTERY_CHANGED, as a device sends when its battery changes. */
    private static void battery(String level, String scale) {
        // Sticky, so a later registerReceiver for this action receives it at once, as on a device.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(level)).putExtra(BatteryManager.EXTRA_SCALE, Integer.parseInt(scale)));
    }

    /** Puts an app on the device: com.tencent.mm as a WeChat that its OpenSDK accepts, any other as a plain package. */
    private void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        if (packageName.equals("com.tencent.mm")) {
            // A WeChat install gets the signature value the OpenSDK class holds, read by
            // reflection, plus pay-entry metadata in its application info.
            app.signatures = new Signature[] {new Signature((String) ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(
                    getClass().getClassLoader(), "com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = packageName;
            app.applicationInfo.metaData = new Bundle();
            app.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        }
        shadowOf(front().getPackageManager()).installPackage(app);
    }

    /**
     * Depth-first search for the first shown TextView, buttons included, whose text equals text
     * exactly; null when none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Runs the action, then waits for the threads it started (loopers and pools aside), the main looper and the activities it started. */
    private void step(Runnable action) {
        // Threads alive before the action aren't waited for; known also grows as threads are
        // handled, so each one is joined once.
        Set<Thread> known = new HashSet<>(Thread.getAllStackTraces().keySet());
        action.run();
        boolean busy = true;
        // Loops until a pass finds nothing new and the main looper is idle, since each kind of
        // work can start another.
        while (busy || !shadowOf(Looper.getMainLooper()).isIdle()) {
            busy = false;
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Daemon threads, HandlerThreads and pool workers are skipped because they don't
                // end on their own; any other new thread is joined for at most 10 seconds.
                if (known.add(thread) && !thread.isDaemon() && !(thread instanceof HandlerThread)
                        && Arrays.stream(thread.getStackTrace()).noneMatch(f -> f.getClassName().endsWith("ThreadPoolExecutor$Worker"))) {
                    try {
                        thread.join(10000);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    busy = true;
                }
            }
            // Every started intent is recorded; one aimed at this app's own package is also built
            // and put in front, after the previous activity is paused and stopped as on a device.
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; busy = true) {
                started.add("activity " + intent.getAction() + " " + intent.getData() + (intent.getType() == null ? "" : " " + intent.getType())
                        + " " + intent.getComponent() + " " + intent.getExtras());
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(front().getPackageName())) {
                    activities.get(activities.size() - 1).pause().stop();
                    activities.add(Robolectric.buildActivity(activityClass(intent), intent).setup());
                }
            }
            // A finishing front activity is destroyed and the one below restarted and resumed, as
            // back navigation does; the last remaining activity is kept so front() still works.
            if (front().isFinishing() && activities.size() > 1) {
                activities.remove(activities.size() - 1).pause().stop().destroy();
                activities.get(activities.size() - 1).restart().resume();
                busy = true;
            }
        }
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The component's class name must name a loadable Activity subclass, else the step
            // fails.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** A line "screen NAME: …" of what the activity in front shows, when that differs from what was last printed; else nothing. */
    private String screen() {
        StringBuilder line = new StringBuilder("screen " + front().getClass().getSimpleName() + ":");
        describe(front().getWindow().getDecorView(), line);
        // e.g. "screen MainActivity: image" while the splash shows; an unchanged line returns an
        // empty string.
        if (line.toString().equals(screenSeen)) return "";
        screenSeen = line.toString();
        return screenSeen + "\n";
    }

    /** Each visible text (a button's in brackets), image and web page, in view order. */
    private static void describe(View view, StringBuilder line) {
        // Hidden views and their children add nothing.
        if (!view.isShown()) return;
        if (view instanceof WebView) {
            ShadowWebView page = shadowOf((WebView) view);
            Map<String, String> headers = page.getLastAdditionalHttpHeaders();
            // A web view is described by its last URL and the Referer sent with it; its children
            // aren't walked.
            line.append(" page ").append(page.getLastLoadedUrl()).append(" Referer ").append(headers == null ? null : headers.get("Referer"));
            return;
        }
        if (view instanceof Button) {
            line.append(" [").append(((Button) view).getText()).append(']');
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            line.append(' ').append(((TextView) view).getText());
        } else if (view instanceof ImageView) {
            line.append(" image");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            describe(((ViewGroup) view).getChildAt(i), line);
        }
    }

    /** What came of the last step: messages to the script, activities started, toasts, dialogs. */
    public String report() {
        StringBuilder out = new StringBuilder();
        // toScript is the engine's list of outgoing script messages; only those past scriptSeen
        // are new.
        List<String> toScript = engine().toScript;
        while (scriptSeen < toScript.size()) {
            out.append(toScript.get(scriptSeen++)).append('\n');
        }
        for (String activity : started) {
            out.append(activity).append('\n');
        }
        // Activities are printed once, then forgotten.
        started.clear();
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        while (toastsSeen < toasts.size()) {
            // The toast's text is read from its shadow's private text field.
            out.append("toast ").append((String) ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen++)), "text")).append('\n');
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        while (dialogsSeen < dialogs.size()) {
            Dialog dialog = dialogs.get(dialogsSeen++);
            out.append("dialog");
            if (dialog instanceof AlertDialog) {
                ShadowAlertDialog shadow = Shadow.extract(dialog);
                out.append(" title=").append(shadow.getTitle()).append(" message=").append(shadow.getMessage());
                // Lists only buttons that exist and are visible, positive, negative and neutral in
                // that order, e.g. "dialog title=T message= [OK] [Cancel]".
                for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    View button = ((AlertDialog) dialog).getButton(which);
                    if (button != null && button.getVisibility() == View.VISIBLE) {
                        out.append(" [").append(((TextView) button).getText()).append(']');
                    }
                }
            }
            out.append('\n');
        }
        return out.toString();
    }
}
