/*
 * Hosts an Egret native game player inside the main activity and bridges messages between the
 * game's JavaScript and Android. A lazily created singleton builds the player and shares it with
 * SDKManager. init then configures paths, starts the player on the index page, installs its root
 * layout, registers named callbacks and overlays a splash image. When the game reports the running
 * state, the splash is removed and a JSON option object with build and device details is pushed
 * back to the game. The other callbacks route JS requests to SDKManager or UtilTools for commands,
 * sharing, payment, links, web views and updates.
 */
package com.raldetia.egret;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.raldetia.egret.sdk.Const;
import com.raldetia.egret.sdk.UtilTools;
import com.raldetia.egret.sdk.bjd.SDKManager;
import com.raldetia.egret.sdk.bjd.WebActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton wrapper; getInstance must come before init, and init must succeed before any callback
 * or splash method can run.
 */
public class EgretSDK {

    private final String TAG = "EgretSDK";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static EgretSDK instance;
    private EgretNativeAndroid nativeAndroid = null;
    private ImageView launchScreenImageView = null;
    private FrameLayout rootLayout = null;

    /**
     * Reads the main activity from SDKManager, so that activity must be set before the first
     * getInstance call. The new player is also stored on SDKManager so other SDK code can call
     * into the game.
     */
    private EgretSDK(){
        Activity activity = SDKManager.getInstance().getMainActivity();
        this.nativeAndroid = new EgretNativeAndroid(activity);
        SDKManager.getInstance().nativeAndroid = nativeAndroid;
    }

    public static EgretSDK getInstance(){
        if(instance ==null) {
            instance = new EgretSDK();
        }
        return instance;
    }

    /**
     * The Const paths are filled first because the player config below copies them.
     */
    public void init() {
        Const.CACHE_PATH = UtilTools.getDiskCacheDir(SDKManager.getInstance().getMainActivity());
        Const.PRELOAD_PATH = UtilTools.getDiskFileDir(SDKManager.getInstance().getMainActivity())+"/preload/";
        this.nativeAndroid.config.showFPS = false;
        this.nativeAndroid.config.fpsLogTime = 30;
        this.nativeAndroid.config.disableNativeRender = false;
        this.nativeAndroid.config.clearCache = false;
        this.nativeAndroid.config.loadingTimeout = 0;
        this.nativeAndroid.config.immersiveMode = true;
        this.nativeAndroid.config.useCutout = true;
        this.nativeAndroid.config.preloadPath = Const.PRELOAD_PATH;
        this.nativeAndroid.config.cachePath = Const.CACHE_PATH;
        // On failure it shows a toast and returns early, so rootLayout stays null and no external
        // interfaces are registered.
        if(!this.nativeAndroid.initialize(Const.INDEX_PAGE)) {
            Toast.makeText(SDKManager.getInstance().getMainActivity(), "Initialize native failed.", Toast.LENGTH_LONG).show();
            Log.d(TAG,"---- nativeAndroid: initialize ");
            return;
        }
        // The same root frame layout becomes the activity content and is kept so the splash can be
        // layered on top of the game view.
        SDKManager.getInstance().getMainActivity().setContentView(this.nativeAndroid.getRootFrameLayout());
        this.rootLayout = this.nativeAndroid.getRootFrameLayout();
        // Callbacks are registered before the splash is added, so the running-state callback can
        // remove it later.
        this.setExternalInterfaces();
        this.showLoadingView();
    }

    /**
     * Adds a full-screen ImageView, stretched with FIT_XY, on top of the root layout. It needs
     * rootLayout from a successful init.
     */
    public void showLoadingView(){
        Activity activity = SDKManager.getInstance().getMainActivity();
        launchScreenImageView = new ImageView(activity);
        Resources resources = activity.getResources();
        launchScreenImageView.setImageDrawable(resources.getDrawable(R.drawable.splash_bjd));
        FrameLayout.LayoutParams fl_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        launchScreenImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(launchScreenImageView, fl_params);
    }

    /**
     * The null check makes repeated calls no-ops, so the running-state callback can fire more than
     * once.
     */
    public void hideLoadingView(){
        if(this.launchScreenImageView!=null){
            this.rootLayout.removeView(launchScreenImageView);
            Drawable drawable = this.launchScreenImageView.getDrawable();
            // The drawable is detached and its callback cleared before the reference is dropped,
            // so it no longer points back at the removed view.
            this.launchScreenImageView.setImageDrawable(null);
            drawable.setCallback(null);
            this.launchScreenImageView = null;
        }
    }

    /**
     * Builds the option JSON sent to the game through the setOption interface. It carries channel,
     * build number and name, device identifiers, platform, battery level and any pending start
     * data.
     */
    private  void  setOption() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("channel",UtilTools.getChannelName());
        params.put("buildVer",String.valueOf(UtilTools.getVersionBuild()));
        params.put("buildVerName",UtilTools.getVersionBuildName(SDKManager.getInstance().getMainApplication()));
        params.put("deviceCode",UtilTools.getIMEI(SDKManager.getInstance().getMainApplication()));
        params.put("imei",UtilTools.getIMEI(SDKManager.getInstance().getMainApplication()));
        params.put("mac",UtilTools.getMacFromIp());
        params.put("platform","android");
        // Start data is sent once and then cleared. For example, startData "abc" adds
        // "startdata":"abc" and resets the field to "", so later running events leave the key out.
        if(!SDKManager.getInstance().startData.equals("")) {
            params.put("startdata", SDKManager.getInstance().startData);
            SDKManager.getInstance().startData = "";
        }
        params.put("batterylevel", UtilTools.getBatteryPow());
        Log.e(TAG, "start setOption: "+params.toString());
        this.nativeAndroid.callExternalInterface(Const.EXT_INTERFACE.setOption.toString(), params.toString());
    }

    /**
     * Registers every named callback the game's JavaScript can call. Each callback receives the
     * raw message string.
     */
    private void setExternalInterfaces(){
        // Messages with an "sdkcmd" key are forwarded whole to SDKManager. That key is checked
        // first, so a message carrying both keys never reaches the "cmd" branch. Unknown cmd
        // values are ignored, and malformed JSON is only printed.
        INativePlayer.INativeInterface callbackSendToNative = new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.d(TAG, "Get message: "+ message);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(message);
                    if(jsonObject.has("sdkcmd")){
                        SDKManager.getInstance().sendSDKComnd(message);
                    }else if(jsonObject.has("cmd")){
                        Log.d(TAG,"cmd:"+jsonObject.get("cmd"));
                        String cmd = jsonObject.getString("cmd");
                        if(cmd.equals("exitGame")){
                            SDKManager.getInstance().getMainActivity().finish();
                            // Finishing the activity is followed by ending the process outright.
                            System.exit(0);
                        }else if(cmd.equals("batteryinfo")){
                            int uBatteryPow = UtilTools.getBatteryPow();
                            JSONObject jsonData = new JSONObject();
                            jsonData.put("cmd","batteryinfo");
                            // The level is sent as a string. A battery level of 80 replies
                            // {"cmd":"batteryinfo","level":"80"} through sendToJS.
                            jsonData.put("level",""+uBatteryPow);
                            nativeAndroid.callExternalInterface("sendToJS",jsonData.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        this.nativeAndroid.setExternalInterface("sendToNative",callbackSendToNative);

        INativePlayer.INativeInterface callbackOnState = new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e(TAG, "Get @onState: "+ message);
                // This is an exact string match, so only the compact form {"state":"running"}
                // triggers startup. Other states or differently spaced JSON are logged only.
                if(message.equals("{\"state\":\"running\"}")){
                    try {
                        //hide loadingLayout
                        hideLoadingView();
                        //setOption
                        setOption();
                        // This runs inside the same try block, so if setOption throws, this data
                        // load is skipped.
                        if(UtilTools.isLoadLuaAccData){
                            UtilTools.loadLuaAccData();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        this.nativeAndroid.setExternalInterface("@onState", callbackOnState);

        // Player errors and JS errors are only logged.
        this.nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e(TAG, "Get @onError: "+ message);
            }
        });

        this.nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: "+ message);
            }
        });

        Log.e(TAG, "setExternalInterfaces: startLogin");
        // Login and location requests are only logged here.
        this.nativeAndroid.setExternalInterface(Const.EXT_INTERFACE.startLogin.toString(), new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e(TAG, "Get @startLogin: "+ message);
            }
        });

        Log.e(TAG, "setExternalInterfaces: startGetLocation");
        this.nativeAndroid.setExternalInterface(Const.EXT_INTERFACE.startGetLocation.toString(), new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e(TAG, "Get @startGetLocation: " );
            }
        });


        Log.e(TAG, "setExternalInterfaces: cleanUpdatePath");
        this.nativeAndroid.setExternalInterface(Const.EXT_INTERFACE.cleanUpdatePath.toString(), new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e(TAG, "Get @cleanUpdatePath: " );
                UtilTools.cleanUpdatePath();
            }
        });

        Log.e(TAG, "setExternalInterfaces: shareToWx");
        this.nativeAndroid.setExternalInterface(Const.EXT_INTERFACE.shareToWx.toString(), new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.d(TAG, "Get @shareToWx: " + message);
                // Each field keeps its default when its key is absent. For example,
                // {"type":1,"title":"Hi"} shares with type 1, session 0 and empty url, description
                // and image.
                int type = 0;
                int session = 0;
                String url = "";
                String title = "";
                String description = "";
                String img = "";
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    if(jsonObject.has("type")){
                        type = jsonObject.getInt("type");
                    }
                    if(jsonObject.has("session")){
                        session = jsonObject.getInt("session");
                    }
                    if(jsonObject.has("call_url")){
                        url = jsonObject.getString("call_url");
                    }
                    if(jsonObject.has("title")){
                        title = jsonObject.getString("title");
                    }
                    if(jsonObject.has("des")){
                        description = jsonObject.getString("des");
                    }
                    if(jsonObject.has("img_base64")){
                        img = jsonObject.getString("img_base64");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UtilTools.wxShare(type, session, url, title, description, img);
            }
        });

        Log.e(TAG, "setExternalInterfaces: startPayment");
        this.nativeAndroid.setExternalInterface(Const.EXT_INTERFACE.startPayment.toString(), new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.d(TAG, "Get @startPayment: " + message);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // "type" is required; without it JSONException is caught and nothing else
                    // runs. Types other than wxPay and aliPay are ignored.
                    String type = jsonObject.getString("type");
                    if(type.equals("wxPay")){
                        String prepayId = jsonObject.getString("prepayId");
                        UtilTools.wxPay(prepayId);
                    }else if(type.equals("aliPay")){
                        // The aliPay branch only reads orderInfo, so a missing key raises
                        // JSONException, which is caught below.
                        jsonObject.getString("orderInfo");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        Log.e(TAG, "setExternalInterfaces: openUrl");
        this.nativeAndroid.setExternalInterface(Const.EXT_INTERFACE.openUrl.toString(), new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.d(TAG, "Get @openUrl: " + message);
                // The whole message is used as the URL, with no JSON parsing.
                openUrl(message);
            }
        });

        this.nativeAndroid.setExternalInterface(Const.EXT_INTERFACE.openWebView.toString(), new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.d(TAG, "Get @openUrl: " + message);
                openWebView(message);
            }
        });

        // Any JSONException, from parsing or from doUpdatePack, reports code 1 with percent 100 on
        // updatePackProgress.
        this.nativeAndroid.setExternalInterface(Const.EXT_INTERFACE.updatePack.toString(), new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e(TAG, "Get @updatePack: " + message );
                try {
                    JSONObject jsonData = new JSONObject(message);
                    doUpdatePack(jsonData);
                } catch (JSONException e) {
                   nativeAndroid.callExternalInterface(Const.EXT_INTERFACE.updatePackProgress.toString(), "{\"code\":1,\"percent\":100}");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Counts update downloads started. Nothing in this class resets it, so after the first start
     * every later request is ignored.
     */
    public int up_num = 0;
    /**
     * "pack" takes precedence over "res". With neither key it reports code 2 on
     * updatePackProgress.
     */
    private void doUpdatePack(JSONObject jsonData) throws JSONException {
        if(up_num>0)
            return;
        if(jsonData.has("pack")){
            JSONObject packObj = jsonData.getJSONObject("pack");
            String downUrl = packObj.getString("downUrl");
            // The counter is raised only after downUrl is read. A pack object without downUrl
            // throws first, leaves the counter at 0 and gets code 1 from the caller.
            up_num++;
            UtilTools.updateAPK(downUrl,1);
        }else if(jsonData.has("res")){
            JSONObject packObj = jsonData.getJSONObject("res");
            String resIndex = packObj.getString("resindex");
            // Likewise, a res object without resindex throws before counting.
            up_num++;
            Log.d(TAG,"doUpdatePack: resindex "+resIndex);
            UtilTools.updateRes(resIndex);
        }else{
            nativeAndroid.callExternalInterface(Const.EXT_INTERFACE.updatePackProgress.toString(), "{\"code\":2,\"percent\":100}");
        }
    }

    /**
     * Hands the string to the system as an ACTION_VIEW intent started from the main activity.
     */
    public static void openUrl(String url){
        Uri uri = Uri.parse(url);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        SDKManager.getInstance().getMainActivity().startActivity(intent);
    }

    /**
     * The work is posted to the main activity's UI thread.
     */
    public void openWebView(final String message){
        SDKManager.getInstance().getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    Activity mainActivity = SDKManager.getInstance().getMainActivity();
                    // All six keys are required. Any missing key throws JSONException, which is
                    // caught, and no web activity starts.
                    boolean isPortrait = jsonObject.getBoolean("isPortrait");
                    boolean showbar = jsonObject.getBoolean("showbar");
                    boolean showClose = jsonObject.getBoolean("showClose");
                    String title = jsonObject.getString("title");
                    String actionurl = jsonObject.getString("url");
                    String referurl = jsonObject.getString("referurl");
                    Bundle arguments = new Bundle();
                    arguments.putString("url", actionurl);
                    arguments.putString("title", title);
                    arguments.putBoolean("showbar", showbar);
                    arguments.putBoolean("showClose", showClose);
                    arguments.putBoolean("isPortrait", isPortrait);
                    arguments.putString("referurl", referurl);
                    Intent intent = new Intent(mainActivity, WebActivity.class);
                    intent.putExtras(arguments);
                    // NEW_TASK is set on the intent before the main activity starts WebActivity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Log.d(TAG, "openUrl:"+ actionurl);
                    mainActivity.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
