// Stand-in for the Egret native engine, which is not rebuilt here: it renders nothing and runs no
// script. It keeps the game URL, the root view, the interfaces native code registers and, in order,
// the messages native code sends to the game script; callNative plays the script calling native code.
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class EgretNativeAndroid {

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
        public String cachePath;
    }

    public final Config config = new Config();
    /** What native code sent to the game script, as "INTERFACE MESSAGE". */
    public final List<String> toScript = Collections.synchronizedList(new ArrayList<String>());
    private final HashMap<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final Activity activity;
    private FrameLayout rootLayout;
    private String url;
    private boolean running;

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
    }

    public boolean initialize(String url) {
        this.url = url;
        this.rootLayout = new FrameLayout(activity);
        this.running = true;
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String message) {
        toScript.add(name + " " + message);
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
    }

    /** The game script calls the native interface registered under that name. */
    public void callNative(String name, String message) {
        INativePlayer.INativeInterface callback = interfaces.get(name);
        if (callback != null) {
            callback.callback(message);
        }
    }
}
