/*
 * Static helpers for the game's native side: app and device facts (channel, version, device id,
 * MAC, battery percent), a SharedPreferences key-value store whose whole content can be handed to
 * the script, GET requests run off the UI thread with the result posted back on an activity,
 * resource and APK downloads and install, and WeChat share and pay requests. Many methods reach
 * the Application or main activity through the SDKManager singleton, so that must be filled in
 * first. loadLuaAccData clears the process-wide isLoadLuaAccData flag after handing the accounts
 * over.
 */
package com.raldetia.egret.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.raldetia.egret.R;
import com.raldetia.egret.sdk.bjd.BatteryInfo;
import com.raldetia.egret.sdk.bjd.SDKManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilTools {
    private static final String TAG = "UtilTools";
    /**
     * Name of the SharedPreferences file behind loadKeyValueData, saveKeyValueData and
     * loadLuaAccData; values are stored as strings.
     */
    private static final String KEY_VALUE_STORE = "game_data";
    /**
     * wxShare's type for an image share; any other type sends a web page link.
     */
    public static final int WX_SHARE_IMAGE = 1;

    //首次启动时把旧版本保存的账号交给脚本
    public static boolean isLoadLuaAccData = true;
    //登录前先说明并检查权限
    public static boolean isNoReqPermission = true;

    /**
     * Result of sendHttpRequestBack, delivered on the UI thread: success with the whole body on
     * HTTP 200, else failed with the status code, or -1 when no status was read.
     */
    public interface HttpResponseCallback {
        void success(byte[] data);

        void failed(int result);
    }

    private static Application getApp() {
        return SDKManager.getInstance().getMainApplication();
    }

    /**
     * Cache path ending in a slash, so a file name can be appended: the external cache when
     * external storage is mounted and that directory exists, else the internal cache, e.g.
     * "<cacheDir>/".
     */
    public static String getDiskCacheDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        return (dir != null ? dir : context.getCacheDir()).getPath() + "/";
    }

    /**
     * Same choice as getDiskCacheDir for the files directory, but without a trailing slash.
     */
    public static String getDiskFileDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        return (dir != null ? dir : context.getFilesDir()).getPath();
    }

    public static String getChannelName() {
        return getChannelName(getApp());
    }

    public static String getChannelName(Context context) {
        return context.getString(R.string.channel_name);
    }

    public static int getVersionBuild() {
        return getVersionBuild(getApp());
    }

    /**
     * Version code of this package, or 0 when its package info can't be read.
     */
    public static int getVersionBuild(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    /**
     * Version name, or an empty string when the package info can't be read.
     */
    public static String getVersionBuildName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    /**
     * Looks up this app's own package and returns null instead of throwing, so the callers fall
     * back to 0 or an empty string.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    //Android 10 起应用读不到 IMEI，用 ANDROID_ID 标识设备
    public static String getIMEI(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Hardware address of the first interface that has a non-loopback IPv4 address and a readable
     * hardware address, as lowercase hex pairs joined by colons, e.g. "02:00:00:0a:1b:2c"; an
     * empty string when no interface qualifies or enumeration throws.
     */
    public static String getMacFromIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    byte[] mac = ni.getHardwareAddress();
                    if (address instanceof Inet4Address && !address.isLoopbackAddress() && mac != null) {
                        StringBuilder sb = new StringBuilder();
                        for (byte b : mac) {
                            sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                        }
                        return sb.toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Charge in percent by integer division of the level and scale BatteryInfo holds: level 30 of
     * scale 60 gives 30*100/60 = 50. A scale of 0 or less gives 0 instead of dividing by zero.
     */
    public static int getBatteryPow() {
        int scale = BatteryInfo.getBatteryScal();
        return scale > 0 ? BatteryInfo.getBatteryLevel() * 100 / scale : 0;
    }

    private static SharedPreferences getKeyValueStore() {
        return getApp().getSharedPreferences(KEY_VALUE_STORE, Context.MODE_PRIVATE);
    }

    /**
     * Sends every stored key and value to the script as one JSON object under the load-account
     * command, e.g. {"acc":"u1"}, then clears the flag so callers that check it don't send them
     * again.
     */
    public static void loadLuaAccData() {
        Map<String, ?> accounts = getKeyValueStore().getAll();
        SDKManager.getInstance().callTsCommon(new JSONObject(accounts).toString(), SDKManager.SDKCOMND_TYPE_LOADACC);
        isLoadLuaAccData = false;
    }

    public static String loadKeyValueData(String key, String defValue) {
        return getKeyValueStore().getString(key, defValue);
    }

    /**
     * apply() writes to disk in the background; the new value can be read back at once.
     */
    public static void saveKeyValueData(String key, String value) {
        getKeyValueStore().edit().putString(key, value).apply();
    }

    /**
     * Query string with each key and value URL-encoded as UTF-8, pairs joined by '&' with no
     * leading '?', null values written as empty. Order follows the HashMap's iteration, so it
     * isn't fixed. Example: {a="1 2"} gives "a=1+2".
     */
    public static String mapToUrlGetPar(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append("=").append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Runs a GET on a new thread and hands the outcome to callback on the activity's UI thread, so
     * the callback may touch views. Only status 200 reads a body; any other status, or an
     * exception while connecting or reading, ends in failed.
     */
    public static void sendHttpRequestBack(final Activity activity, final String url, final HttpResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when openConnection or getResponseCode throws, and failed then receives
                // -1.
                int code = -1;
                byte[] body = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    code = conn.getResponseCode();
                    if (code == 200) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // Reads in 4 KB chunks until end of stream; an empty 200 body still yields
                        // a non-null empty array, and so success.
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                        in.close();
                        body = out.toByteArray();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "sendHttpRequestBack: " + e);
                } finally {
                    // Runs whether or not the request threw, releasing the connection before the
                    // callback is posted.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Copied into finals so the UI-thread runnable can capture them.
                final int result = code;
                final byte[] data = body;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null) {
                            callback.success(data);
                        } else {
                            callback.failed(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Downloads the resource archive at resIndex to update.zip inside Const.PRELOAD_PATH, in the
     * folder Download derives from the index page URL.
     */
    public static void updateRes(String resIndex) {
        String gameDir = Const.PRELOAD_PATH + Download.getFileDirByUrl(Const.INDEX_PAGE);
        new Download().downloadGameRes(resIndex, gameDir + "update.zip");
    }

    /**
     * Downloads the APK at downUrl to update.apk under Const.CACHE_PATH.
     */
    public static void updateAPK(String downUrl, int type) {
        new Download().downloadGameRes(downUrl, Const.CACHE_PATH + "update.apk");
    }

    /**
     * Asks the system to install the file at path through a VIEW intent with the package-archive
     * MIME type; NEW_TASK is needed because the intent starts from the Application context, not
     * from an activity.
     */
    public static void installAPK(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApp().startActivity(intent);
    }

    /**
     * Reports download progress to the script through the updatePackProgress interface as
     * {"code":…,"percent":…}; only code and percent reach the script.
     */
    public static void downloadCallBack(String fileUrl, int code, int percent) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("percent", percent);
        SDKManager.getInstance().nativeAndroid.callExternalInterface(Const.EXT_INTERFACE.updatePackProgress.toString(), json.toString());
    }

    /**
     * Deletes the whole preload folder and everything in it.
     */
    public static void cleanUpdatePath() {
        deleteFile(new File(Const.PRELOAD_PATH));
    }

    /**
     * Depth-first delete, children first, since File.delete fails on a non-empty directory. A
     * plain file or a missing path lists null and is deleted directly; a failed delete is ignored.
     */
    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Builds a WeChat share request: for WX_SHARE_IMAGE, img is Base64 image data and url, title
     * and description are unused; otherwise it sends a web page link with title and description.
     * session 1 posts to the timeline, any other value to a chat.
     */
    public static void wxShare(int type, int session, String url, String title, String description, String img) {
        WXMediaMessage msg;
        if (type == WX_SHARE_IMAGE) {
            msg = new WXMediaMessage(new WXImageObject(Base64.decode(img, Base64.DEFAULT)));
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A per-request transaction id taken from the current milliseconds.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = session == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        sendToWx(req);
    }

    /**
     * Signs and sends a WeChat app-pay request for prepayId; the app id, partner id and API key
     * come from the main activity's string resources.
     */
    public static void wxPay(String prepayId) {
        Context context = SDKManager.getInstance().getMainActivity();
        PayReq req = new PayReq();
        req.appId = context.getString(R.string.wx_app_id);
        req.partnerId = context.getString(R.string.wx_partner_id);
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        // 32 hex characters: a random UUID with its dashes removed.
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        // Seconds since the epoch, not milliseconds.
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        //微信 APP 支付签名：参数按名排序拼接，末尾加商户密钥，MD5 后转大写
        String signSrc = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                + "&key=" + context.getString(R.string.wx_api_key);
        // md5 yields 32 lowercase hex characters, so the sign is 32 uppercase ones.
        req.sign = md5(signSrc).toUpperCase();
        sendToWx(req);
    }

    /**
     * Creates and registers a fresh API object with the app id for each request; when sendReq
     * returns false, the request wasn't handed over and a long toast asks the player to install
     * WeChat.
     */
    private static void sendToWx(BaseReq req) {
        Context context = SDKManager.getInstance().getMainActivity();
        String appId = context.getString(R.string.wx_app_id);
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
        if (!api.sendReq(req)) {
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes, two characters per byte, so always 32 long; the
     * checked exceptions, which can't occur for MD5 and UTF-8 on Java, are rethrown as unchecked.
     */
    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
