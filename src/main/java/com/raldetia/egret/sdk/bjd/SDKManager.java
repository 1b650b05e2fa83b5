/*
 * Central singleton that routes JSON commands from script to SDK adapters registered by name,
 * forwards the host activity's lifecycle callbacks to every adapter, and returns results through
 * the Egret bridge's "sendSdkCmd" interface. Adapters are registered once under a unique key and
 * may be initialised with string arguments. sendSDKComnd dispatches each command by its "sdkname"
 * field or, without one, broadcasts event messages or handles exit. setMainActivity stores the
 * activity once and registers a battery receiver that activityOnDestroy unregisters. nativeAndroid
 * must be assigned before activityOnResume, activityOnPause or any callback method runs, because
 * each of them dereferences it.
 */
package com.raldetia.egret.sdk.bjd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.raldetia.egret.EgretSDK;
import com.raldetia.egret.sdk.tools.JSONHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager {


    public static final String TAG = "SDKManager";

    //*******************************************************************************************SDK类型
    public static final int SDKCOMND_TYPE_LOGIN = 1;
    /**
     * Command type codes carried in the "sdkcmd" field, both in commands passed to sendSDKComnd
     * and in results sent back by the callback methods.
     */
    public static final int SDKCOMND_TYPE_CREATEORDER = 2;
    public static final int SDKCOMND_TYPE_PAY = 3;
    public static final int SDKCOMND_TYPE_SHARE = 4;
    public static final int SDKCOMND_TYPE_PUSH = 5;
    public static final int SDKCOMND_TYPE_SWITCHACCOUNT = 6;
    public static final int SDKCOMND_TYPE_LOCATION = 7;
    public static final int SDKCOMND_TYPE_MOBAD = 8;
    public static final int SDKCOMND_TYPE_MINIPROGRAM = 9;
    public static final int SDKCOMND_TYPE_KEYDOWN = 10;
    public static final int SDKCOMND_TYPE_EVENTMSG = 11;
    public static final int SDKCOMND_TYPE_WEBVIEW = 12;
    public static final int SDKCOMND_TYPE_MSGPUSH = 13;
    public static final int SDKCOMND_TYPE_EXITGAME = 14;
    public static final int SDKCOMND_TYPE_LOADACC = 15;
    //--------------------------------------------------------------------------------


    private static SDKManager instance = null;
    private Application mainApplication = null;
    private Activity mainActivity = null;

    public HashMap<String, String> sdkPars_ = new HashMap<>();
    /**
     * Adapters keyed by name. regSDK refuses a key already present, so each key maps to one
     * adapter. HashMap iteration order is unspecified, so broadcasts and lifecycle forwarding do
     * not follow registration order.
     */
    private HashMap<String, SDKSup> sdks_map = null;    //存储sdk的class

    private String gameid = "";

    //--------------------------------------
    //MSA
    public boolean boInitMSA = false;
    public String MSAIMEI = "";

    //sdk截图用的参数
    public static final int REQUESTCODE_SCREENSHOT = 10001;

    //----------------------------------
    //启动参数


    public EgretNativeAndroid nativeAndroid;

    public String startData = "";
    /**
     * Battery receiver registered on the main activity by registerReceivers. Null means it is not
     * registered, which lets activityOnDestroy unregister it at most once.
     */
    private BatteryInfo batteryInfo = null;

    /**
     * When set, this listener handles the exit command instead of the default confirmation dialog.
     */
    private ExitGameListener m_exitGameListener = null;

    private SDKManager() {
        // 设置 SDK的map 初始大小
        sdks_map = new HashMap<>(3);
    }

    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }


    public String getGameid() {
        return gameid;
    }

    public void setGameid(String _gameid) {
        this.gameid = _gameid;

    }

    public Application getMainApplication() {
        return mainApplication;
    }

    public void setMainApplication(Application _app) {
        this.mainApplication = _app;
    }

    /**
     * Only a call made while no activity is stored takes effect. That call keeps the activity,
     * registers the battery receiver on it and initialises EgretSDK. Later calls neither replace
     * the stored activity nor register a second receiver.
     */
    public void setMainActivity(Activity _mainActivity) {
        Log.e(TAG, "！！！setMainActivity");
        if (mainActivity == null) {
            this.mainActivity = _mainActivity;
            // registerReceivers registers on mainActivity, so the assignment above has to come
            // first.
            registerReceivers();
            EgretSDK.getInstance().init();
            Log.e(TAG, "！！！setMainActivity,get");
        }

    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public void setStartUpData(String _startData) {
        Log.e(TAG, "启动参数");
        Log.d(TAG, _startData);
        startData = _startData;
    }

    /**
     * Parses a command such as {"sdkcmd":3,"sdkname":"x","data":{...}}. The "data" object, or the
     * whole command when "data" is absent, is mapped into an SDKBean that gets type 3 and the full
     * JSON, and adapter "x" then receives exeSDKFun(3, bean). Malformed JSON or a missing "sdkcmd"
     * throws JSONException, which is printed; the command is dropped with no reply to script.
     */
    public void sendSDKComnd(String sjson) {
        JSONObject json = null;
        try {
            json = new JSONObject(sjson);

            int Type = json.getInt("sdkcmd");
            SDKBean objSdkBean = null;
            if (json.has("data")) {
                objSdkBean = JSONHelper.parseObjectWithJo((JSONObject) json.get("data"), SDKBean.class);
            } else {
                objSdkBean = JSONHelper.parseObjectWithJo(json, SDKBean.class);
            }

            // If mapping yields nothing, an empty bean still carries the type and raw JSON to the
            // adapter.
            if(objSdkBean == null){
                objSdkBean= new SDKBean();
            }
            objSdkBean.setSdkcmd(Type);
            // The whole command is attached so adapters can read fields the bean does not map.
            objSdkBean.setCmdJson(json);
            if (json.has("sdkname")) {
                String sdkKey = json.getString("sdkname");
                objSdkBean.setSdkname(sdkKey);
                SDKSup sdk = this.sdks_map.get(sdkKey);
                if (sdk != null) {
                    sdk.exeSDKFun(Type, objSdkBean);
                } else {
                    // An unknown adapter name is only logged; script receives no callback.
                    Log.e(TAG, "SDKManager exeSDKCommand not find sdkKey:" + sdkKey);
                }
            } else {
                //execute same SDKCommand on Any Found
                if (Type == SDKCOMND_TYPE_EVENTMSG) {
                    //事件特殊处理，一次进来，除添加方法都传过去------------
                    Iterator<Map.Entry<String, SDKSup>> entries = this.sdks_map.entrySet().iterator();
                    while (entries.hasNext()) {
                        Map.Entry<String, SDKSup> entry = entries.next();
                        SDKSup sdk = entry.getValue();
                        sdk.exeSDKFun(Type, objSdkBean);
                    }
                    //-------------------------------------------
                }else if(Type == SDKManager.SDKCOMND_TYPE_EXITGAME){
                    // A registered listener takes precedence; the confirmation dialog appears only
                    // when none is set.
                    if(m_exitGameListener != null) {
                        m_exitGameListener.onExitGame();
                    }else{
                        exitGameDialog();
                    }
                    Log.d(TAG,"退出游戏");
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //通过key引用对应的sdk，提供sdk自己的key
    public boolean regSDK(SDKSup _sdk) {
        // Registers the adapter under its own name. It returns false and keeps the existing
        // adapter when the name is null or already taken.
        String sdkKey = _sdk.getSdkName();
        if (sdkKey == null) {
            Log.e(TAG, "SDKManager Error sdk name is null");
            return false;
        }

        if (this.sdks_map.containsKey(sdkKey)) {
            Log.v(TAG, "regSDK Error " + sdkKey + " is Have!!!!");
            return false;
        }

        _sdk.setSdkName(sdkKey);

        this.sdks_map.put(sdkKey, _sdk);
        return true;
    }

    /**
     * The given key replaces whatever name the adapter held, which lets two instances of one
     * adapter type sit under different keys.
     */
    public boolean regSDK(String sdkKey, SDKSup _sdk) {
        if (this.sdks_map.containsKey(sdkKey)) {
            Log.v(TAG, "regSDK Error " + sdkKey + " is Have!!!!");
            return false;
        }

        _sdk.setSdkName(sdkKey);

        this.sdks_map.put(sdkKey, _sdk);
        return true;
    }

    /**
     * Initialisation runs only after a successful registration, so a duplicate is neither stored
     * nor initialised. The result reports registration only; whether initSDK succeeded is recorded
     * in the adapter's bisInit.
     */
    public boolean regAndInitSDK(SDKSup _sdk, String... _args) {
        if (regSDK(_sdk)) {
            initSDK(_sdk, _args);
            return true;
        }

        return false;
    }

    public boolean regAndInitSDK(String sdkKey, SDKSup _sdk, String... _args) {
        if (regSDK(sdkKey, _sdk)) {
            initSDK(_sdk, _args);
            return true;
        }

        return false;
    }

    /**
     * Does nothing if the adapter is already initialised. With two or more arguments, the first
     * two become appid and key, and all arguments are copied into m_argPar. Example: ("123",
     * "abc", "x") gives appid "123", key "abc" and m_argPar [123, abc, x]. A single argument
     * leaves appid and key untouched, and no arguments gives an empty list.
     */
    private void initSDK(SDKSup _sdk, String... _args) {
        if (_sdk.bisInit) return;
        if (_args != null) {
            if (_args.length >= 2) {
                _sdk.setAppid(_args[0]);
                _sdk.setKey(_args[1]);
            }
            _sdk.m_argPar = new ArrayList<>();
            Collections.addAll(_sdk.m_argPar, _args);
        }
        _sdk.bisInit = _sdk.initSDK();
    }


    /**
     * Returns null for a key that was never registered.
     */
    public SDKSup getSDKObj(String sdkKey) {
        if (this.sdks_map.containsKey(sdkKey) == false) {
            return null;
        }

        return this.sdks_map.get(sdkKey);
    }

    public void exitGame() {
        // Ends the process at once; no adapter lifecycle method is called on this path.
        System.exit(0);
    }
    public static boolean onExitGame(){
        return false;
    }

    /**
     * 退出游戏选择框
     */
    public void exitGameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SDKManager.getInstance().getMainActivity());
        builder.setTitle("确定结束游戏吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                SDKManager.getInstance().exitGame();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * Each activityOn* forwarder passes the callback to every registered adapter in map order. The
     * base adapter methods do nothing, so only adapters that override them react.
     */
    public void activityOnStop() {

        Iterator<Map.Entry<String, SDKSup>> entries = this.sdks_map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, SDKSup> entry = entries.next();
            SDKSup sdk = entry.getValue();
            sdk.activityOnStop();
        }
    }

    public void activityOnBackPressed() {

        Iterator<Map.Entry<String, SDKSup>> entries = this.sdks_map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, SDKSup> entry = entries.next();
            SDKSup sdk = entry.getValue();
            sdk.activityOnBackPressed();
        }
    }

    public void activityOnRestart() {

        Iterator<Map.Entry<String, SDKSup>> entries = this.sdks_map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, SDKSup> entry = entries.next();
            SDKSup sdk = entry.getValue();
            sdk.activityOnRestart();
        }
    }

    public void activityOnNewIntent(Intent intent) {

        Iterator<Map.Entry<String, SDKSup>> entries = this.sdks_map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, SDKSup> entry = entries.next();
            SDKSup sdk = entry.getValue();
            sdk.activityOnNewIntent(intent);
        }
    }

    public void activityOnResume() {
        // The engine is resumed before the adapters are told. nativeAndroid must already be set,
        // or this throws NullPointerException.
        getInstance().nativeAndroid.resume();
        Iterator<Map.Entry<String, SDKSup>> entries = this.sdks_map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, SDKSup> entry = entries.next();
            SDKSup sdk = entry.getValue();
            sdk.activityOnResume();
        }
    }

    public void activityOnPause() {
        // The engine is paused first, then the adapters are told; this also needs nativeAndroid to
        // be set.
        getInstance().nativeAndroid.pause();
        Iterator<Map.Entry<String, SDKSup>> entries = this.sdks_map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, SDKSup> entry = entries.next();
            SDKSup sdk = entry.getValue();
            sdk.activityOnPause();
        }
    }

    public void activityOnStart() {

        Iterator<Map.Entry<String, SDKSup>> entries = this.sdks_map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, SDKSup> entry = entries.next();
            SDKSup sdk = entry.getValue();
            sdk.activityOnStart();
        }
    }

    public void activityOnDestroy() {
        // The receiver is unregistered and cleared before the adapters are notified, so a second
        // destroy call does not unregister it again.
        if (batteryInfo != null) {
            mainActivity.unregisterReceiver(batteryInfo);
            batteryInfo = null;
        }

        Iterator<Map.Entry<String, SDKSup>> entries = this.sdks_map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, SDKSup> entry = entries.next();
            SDKSup sdk = entry.getValue();
            sdk.activityOnDestroy();
        }
    }

    public void activityOnCreate() {

        Iterator<Map.Entry<String, SDKSup>> entries = this.sdks_map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, SDKSup> entry = entries.next();
            SDKSup sdk = entry.getValue();
            sdk.activityOnCreate();
        }
    }

    /**
     * Every adapter sees every result, so each adapter has to filter on requestCode itself.
     */
    public void activityOnActivityResult(int requestCode, int resultCode, Intent data) {

        Iterator<Map.Entry<String, SDKSup>> entries = this.sdks_map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, SDKSup> entry = entries.next();
            SDKSup sdk = entry.getValue();
            sdk.activityOnActivityResult(requestCode, resultCode, data);
        }
    }

    public void activityOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Iterator<Map.Entry<String, SDKSup>> entries = this.sdks_map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, SDKSup> entry = entries.next();
            SDKSup sdk = entry.getValue();
            sdk.activityOnRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Sends one result to script as JSON. Null strJson or sSdkMsg become empty strings, so those
     * keys are always present. Example: callBackFailed(3, "x", null, "err") sends
     * {"code":-1,"sdkcmd":3,"sdkname":"x","retjson":"","retmsg":"err"}. A null sdkName leaves the
     * "sdkname" key out, because JSONObject.put with a null value removes the key.
     */
    private void callBack_ts(int retcode, int sdkCmdType, String sdkName, String strJson, String sSdkMsg) {
        if (strJson == null)
            strJson = "";

        if (sSdkMsg == null)
            sSdkMsg = "";

        JSONObject json = new JSONObject();
        try {
            json.put("code", retcode);
            json.put("sdkcmd", sdkCmdType);
            json.put("sdkname", sdkName);
            json.put("retjson", strJson);
            json.put("retmsg", sSdkMsg);

            nativeAndroid.callExternalInterface("sendSdkCmd", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //回调ts处成功标识，TsCmd
    public void callBackSuccess(int sdkCmdType, String sdkName, String strJson, String sSdkMsg) {
        // Sends result code 0; failure sends -1 and cancel sends -2.
        callBack_ts(0, sdkCmdType, sdkName, strJson, sSdkMsg);
    }

    //回调ts处失败标识，TsCmd
    public void callBackFailed(int sdkCmdType, String sdkName, String strJson, String sSdkMsg) {
        callBack_ts(-1, sdkCmdType, sdkName, strJson, sSdkMsg);
    }

    //回调ts处取消标识，TsCmd
    public void callBackCancel(int sdkCmdType, String sdkName, String strJson, String sSdkMsg) {
        callBack_ts(-2, sdkCmdType, sdkName, strJson, sSdkMsg);
    }

    /**
     * 单独执行pay指令
     *
     * @param objSdkBean
     */
    public void doPayCmd(SDKBean objSdkBean) {
        // Forces the pay type (3) and routes by the bean's sdkname alone. Unlike sendSDKComnd, it
        // does not call setCmdJson, so the adapter sees whatever command JSON the bean already
        // held.
        objSdkBean.setSdkcmd(SDKCOMND_TYPE_PAY);
        String sdkKey = objSdkBean.getSdkname();
        SDKSup sdk = this.sdks_map.get(sdkKey);
        if (sdk != null) {
            sdk.exeSDKFun(objSdkBean.getSdkcmd(), objSdkBean);
        } else {
            Log.e(TAG, "SDKManager exeSDKCommand not find sdkKey:" + sdkKey);
        }
    }

    //----------------------------------------------------------------------------

    //通用接口，回调到ts
    public void callTsCommon(String ts_json, int funtype) {
        // Sends only "sdkcmd" and "retjson", with no result code or adapter name. For example,
        // WebActivity's close button sends type 12 with a fixed text.
        JSONObject json = new JSONObject();
        try {
            json.put("sdkcmd", funtype);
            json.put("retjson", ts_json);

            nativeAndroid.callExternalInterface("sendSdkCmd", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //-----------------------------------
    public void setExitGameListener(ExitGameListener _exitGameListener){
        // Passing null restores the default exit dialog.
        this.m_exitGameListener = _exitGameListener;
    }

    public interface ExitGameListener{
        public void onExitGame();
    }

    //-----------------------------------

    private void registerReceivers() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state right after registering and then each later change.
        batteryInfo = new BatteryInfo();

        IntentFilter i = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mainActivity.registerReceiver(batteryInfo, i);
    }
}
