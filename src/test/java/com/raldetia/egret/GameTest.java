package com.raldetia.egret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.raldetia.egret.sdk.Const;
import com.raldetia.egret.sdk.Download;
import com.raldetia.egret.sdk.UtilTools;
import com.raldetia.egret.sdk.bjd.SDKBean;
import com.raldetia.egret.sdk.bjd.SDKManager;
import com.raldetia.egret.sdk.bjd.SDKSup;
import com.raldetia.sdk.vivo.VivoSDK;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameTest extends AppCase {

    /** An SDK that notes what reaches it, and whether the engine ran when it heard of a pause or resume. */
    static class Probe extends SDKSup {
        /**
         * One entry per command or lifecycle call, in the order they arrive.
         */
        final List<String> heard = new ArrayList<>();

        @Override
        public boolean initSDK() {
            return true;
        }

        @Override
        public boolean exeSDKFun(int cmdtype, SDKBean bean) {
            // Written as "cmdtype eventname chrid"; a command with no event name leaves an empty
            // field, e.g. "2  42".
            heard.add(cmdtype + " " + bean.getEventname() + " " + bean.getChrid());
            return true;
        }

        @Override
        public void activityOnPause() {
            // Reads the engine's private running flag at the moment of the call, which shows
            // whether the engine was paused or resumed first.
            heard.add("pause, engine running " + ReflectionHelpers.getField(Start.engine(), "running"));
        }

        @Override
        public void activityOnResume() {
            heard.add("resume, engine running " + ReflectionHelpers.getField(Start.engine(), "running"));
        }
    }

    @Override
    protected String link() {
        return "raldetia://game?uid=7";
    }

    @Test
    public void startsTheEngineOnTheGamePageUnderTheSplashWithVivo() {
        EgretNativeAndroid engine = Start.engine();
        assertEquals(Const.INDEX_PAGE, ReflectionHelpers.getField(engine, "url"));
        assertEquals(app.front().getCacheDir() + "/", engine.config.cachePath);
        assertEquals(app.front().getFilesDir() + "/preload/", engine.config.preloadPath);
        FrameLayout root = engine.getRootFrameLayout();
        assertSame(root, ((ViewGroup) app.front().findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(root.getChildAt(0) instanceof ImageView);
        assertTrue(SDKManager.getInstance().getSDKObj("vivo") instanceof VivoSDK);
        assertTrue(VivoSDK.boAdsdkInit);
    }

    @Test
    public void runningHidesTheSplashAndSendsOptionsStartDataAndSavedAccountsOnce() {
        // A stored account, to show that saved accounts reach the script as command 15.
        UtilTools.saveKeyValueData("acc", "u1");
        String out = step("@onState {\"state\":\"running\"}");
        assertEquals(0, Start.engine().getRootFrameLayout().getChildCount());
        // setOption starts with channel and build values from resources and package info;
        // startdata carries the launch link's query as JSON, {"uid":"7"}.
        assertTrue(out, out.startsWith("setOption {\"channel\":\"vivo\",\"buildVer\":\"1\",\"buildVerName\":\"1.0\""));
        assertTrue(out, out.contains("\"startdata\":\"{\\\"uid\\\":\\\"7\\\"}\""));
        assertTrue(out, out.contains("sendSdkCmd {\"sdkcmd\":15,\"retjson\":\"{\\\"acc\\\":\\\"u1\\\"}\"}"));
        // A second running state must send neither the start data nor the accounts again.
        out = step("@onState {\"state\":\"running\"}");
        assertFalse(out, out.contains("startdata") || out.contains("sendSdkCmd"));
    }

    @Test
    public void batteryInfoIsTheBroadcastLevelInPercent() {
        // Level 30 of scale 60 is 30*100/60 = 50 percent.
        step("battery 30 60");
        assertEquals("sendToJS {\"cmd\":\"batteryinfo\",\"level\":\"50\"}\n", step("sendToNative {\"cmd\":\"batteryinfo\"}"));
    }

    @Test
    public void exitGameFinishesAndExits() {
        assertExits("sendToNative {\"cmd\":\"exitGame\"}");
        assertTrue(app.front().isFinishing());
    }

    @Test
    public void exitCommandWithoutAListenerAsks() {
        // With no exit listener, command 14 asks in a dialog instead of exiting.
        SDKManager.getInstance().setExitGameListener(null);
        assertEquals("dialog title=确定结束游戏吗？ message= [确定] [取消]\n", step("sendToNative {\"sdkcmd\":14}"));
    }

    @Test
    public void commandsGoToTheNamedSdkOrEventsToAll() {
        Probe probe = new Probe();
        SDKManager.getInstance().regSDK("probe", probe);
        // An event with no sdkname reaches the probe, an unknown sdkname doesn't, data fields fill
        // the bean while unknown ones are ignored, and a line that isn't JSON adds nothing.
        step("sendToNative {\"sdkcmd\":11,\"eventname\":\"X\"}");
        step("sendToNative {\"sdkcmd\":11,\"sdkname\":\"nope\",\"eventname\":\"Y\"}");
        step("sendToNative {\"sdkcmd\":2,\"sdkname\":\"probe\",\"data\":{\"chrid\":42,\"other\":1}}");
        step("sendToNative {not json");
        // chrid reads 0 for the event sent without data.
        assertEquals("[11 X 0, 2  42]", probe.heard.toString());
    }

    @Test
    public void openUrlViewsIt() {
        assertEquals("activity android.intent.action.VIEW https://example.com/x null null\n", step("openUrl https://example.com/x"));
    }

    @Test
    public void backKeyGoesToTheScript() {
        assertEquals("sendSdkCmd {\"sdkcmd\":10,\"retjson\":\"{\\\"keyCode\\\":4}\"}\n", step("back"));
    }

    @Test
    public void theEngineHearsOfPauseAndResumeBeforeTheSdks() {
        Probe probe = new Probe();
        SDKManager.getInstance().regSDK("probe", probe);
        // Pauses and resumes the game activity directly, outside a step, so only the lifecycle
        // order is observed.
        app.activities.get(0).pause().resume();
        assertEquals("[pause, engine running false, resume, engine running true]", probe.heard.toString());
    }

    @Test
    public void updatedResourcesAreUnzippedWhereTheEnginePreloadsOnce() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("resource/a.json"));
            out.write("{}".getBytes());
        }
        // The zip is stored as an ISO-8859-1 string so the server sends back its exact bytes.
        answers.put("/res.zip", new String(zip.toByteArray(), StandardCharsets.ISO_8859_1));
        File game = new File(Start.engine().config.preloadPath + Download.getFileDirByUrl(ReflectionHelpers.getField(Start.engine(), "url")));
        game.mkdirs();
        // A stale update.zip from an earlier attempt must be replaced, not block the download.
        Files.write(new File(game, "update.zip").toPath(), "left by a failed try".getBytes());
        String out = step("updatePack {\"res\":{\"resindex\":\"" + url("/res.zip") + "\"}}");
        // Two progress messages, code 1 then code 2, both at 100 percent, after which the
        // archive's entry exists under the game folder.
        assertEquals("updatePackProgress {\"code\":1,\"percent\":100}\nupdatePackProgress {\"code\":2,\"percent\":100}\n", out);
        assertTrue(new File(game, "resource/a.json").exists());
        // After a finished update an empty one gives no message, while on a fresh launch it
        // answers code 2, as the last test shows.
        assertEquals("", step("updatePack {}"));
        step("cleanUpdatePath");
        // cleanUpdatePath removes the whole preload folder, not just the game folder.
        assertFalse(new File(Start.engine().config.preloadPath).exists());
    }

    @Test
    public void anUpdatedApkIsDownloadedAndInstalled() {
        answers.put("/new.apk", "APK");
        // A pack without downUrl answers code 1 and starts nothing.
        assertEquals("updatePackProgress {\"code\":1,\"percent\":100}\n", step("updatePack {\"pack\":{}}"));
        String out = step("updatePack {\"pack\":{\"downUrl\":\"" + url("/new.apk") + "\"}}");
        File apk = new File(Const.CACHE_PATH, "update.apk");
        // The install intent points at the file in the cache path with the package-archive type,
        // and the 3-byte body "APK" was written in full.
        assertTrue(out, out.contains("activity android.intent.action.VIEW file://" + apk.getPath() + " application/vnd.android.package-archive null"));
        assertEquals(3, apk.length());
    }

    @Test
    public void anUpdateThatIsNotJsonNamesNothingOrIsNotFoundEnds() {
        // Input that isn't JSON answers code 1 and an empty object code 2; a resource URL the
        // server answers with 404 produces no message at all.
        assertEquals("updatePackProgress {\"code\":1,\"percent\":100}\n", step("updatePack nope"));
        assertEquals("updatePackProgress {\"code\":2,\"percent\":100}\n", step("updatePack {}"));
        assertEquals("", step("updatePack {\"res\":{\"resindex\":\"" + url("/missing.zip") + "\"}}"));
    }
}
