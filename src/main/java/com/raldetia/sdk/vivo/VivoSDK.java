/*
 * Connects the game host to the vivo union account, payment and reward-video ad services. It takes
 * numbered commands from SDKManager and answers through its callBackSuccess, callBackFailed and
 * callBackCancel methods. Login runs through an optional permission hint, then the vivo login
 * screen, then a server check of the auth token that yields the game account. Payment has two
 * stages: a create-order request to the game server stores the notify URL and signature, then
 * doPay passes them with the order to vivo. Instance fields carry these values between the
 * asynchronous callbacks, and ads need the static initADSDK to succeed before loadAd requests
 * anything.
 */
package com.raldetia.sdk.vivo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.raldetia.egret.sdk.UtilTools;
import com.raldetia.egret.sdk.bjd.SDKBean;
import com.raldetia.egret.sdk.bjd.SDKManager;
import com.raldetia.egret.sdk.bjd.SDKSup;
import com.raldetia.sdk.vivo.util.SettingSp;
import com.raldetia.sdk.vivo.util.VivoUnionHelper;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.model.VLocation;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;
import com.vivo.mobilead.util.VOpenLog;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VivoSDK extends SDKSup {
    public static final String SDK_NAME = "vivo";
    private final static String TAG = "VivoSDK";
    private static Context m_Context;
    private int lua_hander = 0;
    private int ad_lua_hander = 0;
    /**
     * Game account returned by the auth server in doGetAuth. It is sent as the account parameter
     * of every create-order request, so an order created before a login succeeds carries an empty
     * account.
     */
    private String account = "";
    private String transNo = "";
    /**
     * openid_ is the vivo open id saved when vivo reports a login, and doPay passes it as the
     * external user id. notifyUrl_ is filled from a successful create-order response and read by
     * doPay.
     */
    private String openid_ = "", price_ = "", notifyUrl_ = "";
    /**
     * Signature taken from the create-order response. doPay sends it to vivo unchanged, so a pay
     * that runs before any successful create-order sends an empty signature.
     */
    private String signature_ = "";
    /**
     * Order number of the latest create-order request, recorded before the request is sent.
     */
    private String cporderno_ = "";
    //登入地址默认值
    public static String LoginUrl = "https://auth.sample-games.example/Account/Vivohall/login?";

    /**
     * Registers under the name vivo and keeps the application context rather than an activity, so
     * the static field is not tied to one activity's lifetime.
     */
    public VivoSDK() {
        setSdkName(SDK_NAME);
        m_Context= SDKManager.getInstance().getMainApplication().getApplicationContext();
    }

    /**
     * Sets up two listeners and returns true without waiting for either. The host's exit request
     * goes to the vivo exit dialog, and vivo login results go to the account callback below. The
     * account callback is registered here, before sdkDoLogin ever calls VivoUnionSDK.login,
     * because login results reach this class only through it.
     */
    @Override
    public boolean initSDK() {
        SDKManager.getInstance().setExitGameListener(new SDKManager.ExitGameListener() {
            @Override
            public void onExitGame() {
                // Confirming in the vivo exit dialog first finishes the main activity and then
                // asks SDKManager to end the game. Cancelling leaves everything running.
                VivoUnionSDK.exit(getMainActivity(), new VivoExitCallback() {
                    @Override
                    public void onExitConfirm() {
                        getMainActivity().finish();
                        SDKManager.getInstance().exitGame();
                    }

                    @Override
                    public void onExitCancel() {
                    }
                });
            }
        });
        //注册登录授权回调
        VivoUnionSDK.registerAccountCallback(getMainActivity(), new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String nickname, String openId, String authtoken) {
                // An empty token counts as a failed login and offers a retry instead of contacting
                // the server.
                if (!TextUtils.isEmpty(authtoken)) {
                    //联网验证
                    doGetAuth(authtoken);
                    // The open id is saved here, before the server answers, because doPay needs it
                    // later and the missed-order query below uses it at once.
                    openid_ = openId;
                    //查询有无未处理的订单
                    VivoUnionHelper.queryMissOrderResult(openId);

                } else {
                    //用户登录失败
                    showLogin("登录失败，是否重新登录？");
                }
            }

            @Override
            public void onVivoAccountLoginCancel() {
                //用户取消登录
                showLogin("取消登录，是否重新登录？");
                Log.e(TAG, "VivoUnionSDK:onVivoAccountLoginCancel:");
            }

            @Override
            public void onVivoAccountLogout(int i) {
                //用户注销
                Log.e(TAG, "VivoUnionSDK:onVivoAccountLogout:");
            }
        });
        VOpenLog.setEnableLog(false);
        return true;
    }

    /**
     * Set only by the ad SDK's init success callback and never reset. While it is false, loadAd
     * refuses to run, so an ad requested before that callback arrives fails with a toast.
     */
    public static boolean boAdsdkInit = false;

    /**
     * Static, so it runs without a VivoSDK instance and needs only the main application from
     * SDKManager. The controller below answers the ad SDK's privacy questions from SettingSp, and
     * each allow question defaults to true when nothing is stored.
     */
    public static void initADSDK(String MEDIAID) {

        VAdConfig vAdConfig = new VAdConfig.Builder().setMediaId(MEDIAID)
                .setDebug(false)
                .setCustomController(new VCustomController() {
                    //是否允许sdk主动使用地理位置信息
                    @Override
                    public boolean isCanUseLocation() {
                        return SettingSp.getInstance().getBooleanValue("is_can_use_location", true);
                    }

                    //提供给sdk的地理位置信息
                    @Override
                    public VLocation getLocation() {
                        // Both coordinates come from stored strings. If either fails to parse, the
                        // exception is swallowed and null is returned, so the ad SDK gets no
                        // location.
                        VLocation vLocation = null;
                        try {
                            vLocation = new VLocation(Double.parseDouble(SettingSp.getInstance().getStringValue("get_location_lng", "568.35")), Double.parseDouble(SettingSp.getInstance().getStringValue("get_location_lat", "198.35")));
                        } catch (Exception e) {
                        }
                        return vLocation;
                    }

                    //是否允许sdk收集设备信息状态
                    @Override
                    public boolean isCanUsePhoneState() {
                        return SettingSp.getInstance().getBooleanValue("is_can_use_phone_state", true);
                    }

                    //提供给sdk的设备信息标识imei
                    @Override
                    public String getImei() {
                        return SettingSp.getInstance().getStringValue("get_imei", "129948456089");
                    }

                    //是否允许sdk获取WiFi状态
                    @Override
                    public boolean isCanUseWifiState() {
                        return SettingSp.getInstance().getBooleanValue("is_can_use_wifi_state", true);
                    }

                    //是否允许sdk主动使用外部存储
                    @Override
                    public boolean isCanUseWriteExternal() {
                        return SettingSp.getInstance().getBooleanValue("is_can_use_write_external", true);
                    }
                }).build();


        VivoAdManager.getInstance().init(SDKManager.getInstance().getMainApplication(), vAdConfig, new VInitCallback() {
            @Override
            public void suceess() {
                Log.e("SDKInit", "suceess:");
                boAdsdkInit = true;
            }

            @Override
            public void failed(VivoAdError vivoAdError) {
                // A failure only logs. boAdsdkInit stays false, so every later loadAd call shows
                // the not-initialized toast.
                Log.e("SDKInit", "failed: " + vivoAdError.toString());
            }
        });
    }

    /**
     * Retry dialog shown after any login failure. It cannot be dismissed with back or an outside
     * touch. Confirm restarts the full sdkDoLogin flow, including the permission check; cancel
     * only closes the dialog and leaves the player logged out.
     */
    private void showLogin(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SDKManager.getInstance().getMainActivity());
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                sdkDoLogin();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Routes a numbered command from SDKManager to its handler. It returns false for every
     * command, including the ones it ignores.
     */
    @Override
    public boolean exeSDKFun(int nCmdID, SDKBean bean_) {

        switch (nCmdID) {
            case SDKManager.SDKCOMND_TYPE_LOGIN:
                // A non-empty login URL in the bean replaces the static LoginUrl. It stays in
                // effect for later logins too, because doGetAuth reads the field each time.
                String loginurl = bean_.getLoginurl();
                if (loginurl != null && !loginurl.equals("")) {
                    LoginUrl = loginurl;
                }
                sdkDoLogin();
                break;
            // Creating an order leads on to payment by itself; see onCreateOrder.
            case SDKManager.SDKCOMND_TYPE_CREATEORDER:
                onCreateOrder(bean_);
                break;
            case SDKManager.SDKCOMND_TYPE_PAY:
                doPay(bean_);
                break;
            case SDKManager.SDKCOMND_TYPE_SWITCHACCOUNT:
                // Account switching is not handled here; the player is told to switch accounts on
                // the login screen.
                Toast.makeText(getMainActivity(), "请在登录界面进行账号切换！", Toast.LENGTH_LONG).show();
                break;
            case SDKManager.SDKCOMND_TYPE_EVENTMSG:
                onEventMsg(bean_);
                break;
            case SDKManager.SDKCOMND_TYPE_MSGPUSH: {
                Log.i("vivo", "---------------SDKCOMND_TYPE_MSGPUSH---------------");
            }
            break;
            case SDKManager.SDKCOMND_TYPE_MOBAD:
                loadAd(bean_);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Only the OPENMARKET event does anything, and other names are ignored. equals is called on
     * the event name, so a null name would throw NullPointerException.
     */
    public void onEventMsg(SDKBean _bean) {
        if (_bean.getEventname().equals("OPENMARKET")) {
            openMarket();
        }
    }

    /**
     * Opens this game's page in the app store whose package is named below, but only if that store
     * is installed and enabled. A missing package throws NameNotFoundException and a disabled one
     * fails the check. Both cases show the same toast asking the player to install the store.
     */
    public void openMarket() {
        PackageManager packageManager = SDKManager.getInstance().getMainApplication().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.bbk.appstore", 0);

            if (packageInfo != null && packageInfo.applicationInfo != null && packageInfo.applicationInfo.enabled) {
                Uri uri = Uri.parse("market://details?id=" + getMainActivity().getPackageName() + "&th_name=need_comment");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.bbk.appstore");
                getMainActivity().startActivity(intent);
            } else {
                Toast.makeText(getMainActivity(), "跳转vivo应用商店，请正确安装应用商店后重试！", Toast.LENGTH_LONG).show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getMainActivity(), "跳转vivo应用商店，请正确安装应用商店后重试！", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Decides whether to explain permissions before the vivo login. When
     * UtilTools.isNoReqPermission is false, it logs in at once. Otherwise, on the first run
     * (stored flag still "0") it shows the hint and records "1" straight away, since show() does
     * not block. On later runs it logs in directly when both permissions are granted, shows the
     * hint when a rationale may be shown, and logs in directly when one may not. Every path ends
     * in sdkDoLoginVivo, either at once or from the hint dialog.
     */
    private void sdkDoLogin() {
        if (UtilTools.isNoReqPermission) {
            int hasPhoneStatePermission = ActivityCompat.checkSelfPermission(getMainActivity(), Manifest.permission.READ_PHONE_STATE);
            int hasStoragePermission = ActivityCompat.checkSelfPermission(getMainActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (UtilTools.loadKeyValueData("PERMISSION_READ_PHONE_STATE", "0").equals("0")) {
                showPermissionHint();
                UtilTools.saveKeyValueData("PERMISSION_READ_PHONE_STATE", "1");
            } else {
                if (hasPhoneStatePermission == PackageManager.PERMISSION_GRANTED && hasStoragePermission == PackageManager.PERMISSION_GRANTED) {
                    sdkDoLoginVivo();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getMainActivity(), Manifest.permission.READ_PHONE_STATE)) {
                        Log.e("权限", "可再申请！true！被拒绝过");
                        showPermissionHint();
                    } else {
                        Log.e("权限", "不可再申请！！");
                        sdkDoLoginVivo();
                    }
                }
            }
        } else {
            sdkDoLoginVivo();
        }
    }

    /**
     * Explains the phone and storage permissions. Pressing OK and cancelling the dialog both start
     * the vivo login, so the hint never stops login from happening.
     */
    private void showPermissionHint() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
        builder.setTitle("权限说明");
        builder.setMessage("为了解您的本机识别码，提供更安全的账号服务及广告服务，请您允许使用电话权限；为了向您提供保存图片、分享图片、提供反馈日志、资源下载等功能，请您允许使用存储权限；");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                sdkDoLoginVivo();
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sdkDoLoginVivo();
            }
        });
        builder.create().show();
    }

    private void sdkDoLoginVivo() {
        VivoUnionSDK.login(getMainActivity());
    }

    /**
     * Asks the game server to create an order. On code 0 it saves notifyUrl_ and signature_ and
     * passes the same bean to SDKManager.doPayCmd so payment continues. Any other code, a JSON
     * parse error or a network failure reports a create-order failure and shows a toast, and none
     * of these reaches payment.
     */
    private void onCreateOrder(final SDKBean _bean) {
        String baseUrl = _bean.getCreateorderurl();
        String orderNo = _bean.createOrderNo();
        HashMap<String, String> params = new HashMap<String, String>();
        cporderno_ = orderNo;
        params.put("order_id", orderNo);
        params.put("goods_number", _bean.getGoodsID());
        // The price is turned into text by string concatenation, however getMoney's value converts
        // to a string. doPay builds the order amount the same way.
        params.put("price", _bean.getMoney() + "");
        params.put("goods_name", _bean.getGoodsname());
        params.put("account", account);
        params.put("game_id", SDKManager.getInstance().getGameid());
        params.put("channel", UtilTools.getChannelName(getMainActivity()));
        params.put("platform_type", "0");
        // The coopid parameter is added only when the game id is not "1000". equals is called on
        // getGameid's result here, so it must not be null at this point.
        if (!SDKManager.getInstance().getGameid().equals("1000")) {
            params.put("coopid", "0");
        }
        params.put("emsi", UtilTools.getIMEI(getMainActivity()));
        params.put("appid", getAppid());
        // soft_code repeats the game id already sent as game_id.
        params.put("soft_code", SDKManager.getInstance().getGameid());
        params.put("vivosdkver", "4420");

        // The query is joined by plain concatenation, so any separator between the base URL and
        // the parameters must come from the base URL or from mapToUrlGetPar.
        String stUrl = baseUrl + UtilTools.mapToUrlGetPar(params);
        Log.d("SDKManager", "onCreateOrder URL is:" + stUrl);
        UtilTools.sendHttpRequestBack(getMainActivity(), stUrl, new UtilTools.HttpResponseCallback() {
            @Override
            public void success(byte[] data) {
                // The response bytes are decoded with the platform default charset, which is UTF-8
                // on Android.
                String json_ret_ = new String(data);
                try {
                    JSONObject json = new JSONObject(json_ret_);
                    if (json.getInt("code") == 0) {
                        notifyUrl_ = json.getString("notifyUrl");
                        signature_ = json.getString("signature");

                        SDKManager.getInstance().callBackSuccess(SDKManager.SDKCOMND_TYPE_CREATEORDER, getSdkName(), json_ret_, "订单创建成功");
                        // notifyUrl_ and signature_ are stored before doPayCmd is called, because
                        // doPay reads them from these fields and not from the bean.
                        SDKManager.getInstance().doPayCmd(_bean);
                    } else {
                        SDKManager.getInstance().callBackFailed(SDKManager.SDKCOMND_TYPE_CREATEORDER, getSdkName(), json_ret_, "订单创建失败");
                        Toast.makeText(getMainActivity(), "创建订单失败," + json.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SDKManager.getInstance().callBackFailed(SDKManager.SDKCOMND_TYPE_CREATEORDER, getSdkName(), json_ret_, "订单创建异常");
                    Toast.makeText(getMainActivity(), "创建订单异常！", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failed(int result) {
                SDKManager.getInstance().callBackFailed(SDKManager.SDKCOMND_TYPE_CREATEORDER, getSdkName(), "", "订单创建异常");
                Toast.makeText(getMainActivity(), "创建订单失败！（网络异常）", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Builds the vivo payment from the bean plus values left by earlier steps: notifyUrl_ and
     * signature_ from the create-order response, and openid_ from login. The order number serves
     * as both the CP order number and the extra info, and the goods name as both product name and
     * description. The result arrives in mVivoPayCallback.
     */
    private void doPay(SDKBean _bean) {
        String productName = _bean.getGoodsname();
        String productDes = _bean.getGoodsname();
        String orderNum = _bean.getOrderno();
        String orderAmount = price_ = _bean.getMoney() + "";
        VivoPayInfo vivoPayInfo = new VivoPayInfo.Builder().setAppId(getAppid()).setCpOrderNo(orderNum).setExtInfo(orderNum).setNotifyUrl(notifyUrl_).setOrderAmount(orderAmount).setProductName(productName).setProductDesc(productDes).setVivoSignature(signature_).setExtUid(openid_).build();
        VivoUnionSDK.payV2(getMainActivity(), vivoPayInfo, mVivoPayCallback);
    }

    /**
     * Maps vivo's result code to the host callbacks. 0 reports success with the transaction number
     * as orderid and reports the order as complete to vivo. -1 reports a cancel. -100 (status
     * unknown) is also reported as a cancel, not a failure. Every other code is reported as a
     * failure.
     */
    private final VivoPayCallback mVivoPayCallback = new VivoPayCallback() {

        @Override
        public void onVivoPayResult(int resultCode, OrderResultInfo info) {
            Log.i(TAG, "onVivoPayResult: " + info.getTransNo());
            if (resultCode == 0) {

                Toast.makeText(getMainActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                VivoUnionHelper.reportOrderComplete(info.getTransNo());

                JSONObject json = new JSONObject();
                try {
                    json.put("orderid", info.getTransNo());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SDKManager.getInstance().callBackSuccess(SDKManager.SDKCOMND_TYPE_PAY, getSdkName(), json.toString(), "支付成功!");


            } else if (resultCode == -1) {
                Log.i(TAG, "VivoPayCallback: 取消支付");
                Toast.makeText(getMainActivity(), "取消支付", Toast.LENGTH_SHORT).show();

                SDKManager.getInstance().callBackCancel(SDKManager.SDKCOMND_TYPE_PAY, getSdkName(), "", "取消支付");

            } else if (resultCode == -100) {
                Log.i(TAG, "VivoPayCallback: PAYMENT_RESULT_CODE_UNKNOWN");
                Toast.makeText(getMainActivity(), "未知状态，请查询订单", Toast.LENGTH_SHORT).show();

                SDKManager.getInstance().callBackCancel(SDKManager.SDKCOMND_TYPE_PAY, getSdkName(), "", "未知状态，请查询订单!");

            } else {
                Toast.makeText(getMainActivity(), "支付失败", Toast.LENGTH_SHORT).show();
                SDKManager.getInstance().callBackFailed(SDKManager.SDKCOMND_TYPE_PAY, getSdkName(), "", "支付失败!");
            }

        }
    };


    /**
     * Sends the vivo auth token to LoginUrl and turns the server's answer into the host's login
     * result. Code 0 saves account, reports the role to vivo and then reports success with the raw
     * JSON. Any other code, unparseable JSON or a network failure shows the retry dialog and
     * reports a failure. An empty game id only shows a toast, and the request is still sent with
     * that value.
     */
    private void doGetAuth(final String _auth) {
        String baseUrl = LoginUrl;
        HashMap<String, String> params = new HashMap<String, String>();
        String gameid = SDKManager.getInstance().getGameid();
        if (gameid == null || gameid.equals("")){
            Toast.makeText(getMainActivity(), "请设置游戏编号",Toast.LENGTH_LONG).show();
        }
        params.put("appid", getAppid());
        params.put("authtoken", _auth);
        params.put("game_id", gameid);
        params.put("channel", UtilTools.getChannelName());
        params.put("mac", UtilTools.getIMEI(getMainActivity()));
        params.put("ver", UtilTools.getVersionBuild(getMainActivity()) + "");

        String stUrl = baseUrl + UtilTools.mapToUrlGetPar(params);
        // the full URL carries the auth token, so only the base is logged
        Log.d("SDKManager", "doauth URL is:" + baseUrl);
        UtilTools.sendHttpRequestBack(getMainActivity(), stUrl, new UtilTools.HttpResponseCallback() {
            @Override
            public void success(byte[] data) {
                String json_ret_ = new String(data);
                try {
                    JSONObject json = new JSONObject(json_ret_);
                    int code = json.getInt("code");
                    if (code == 0) {
                        // account is set before the success callback, so anything the host does in
                        // response already sees it in onCreateOrder.
                        account = json.getString("account");
                        doSdkGetUserInfoByCP(_auth, account, json.getString("password"));
                        SDKManager.getInstance().callBackSuccess(SDKManager.SDKCOMND_TYPE_LOGIN, getSdkName(), json_ret_, "登陆成功");
                    } else {
                        // msg is optional in a failure response. When it is absent, the dialog and
                        // the callback show an empty message.
                        String msg = "";
                        if (json.has("msg")) {
                            msg = json.getString("msg");
                        }
                        showLogin("获取登录信息失败！code:" + String.valueOf(code) +"msg:"+msg);
                        SDKManager.getInstance().callBackFailed(SDKManager.SDKCOMND_TYPE_LOGIN, getSdkName(), json_ret_, "登录失败:" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showLogin("登录参数异常！");
                    SDKManager.getInstance().callBackFailed(SDKManager.SDKCOMND_TYPE_LOGIN, getSdkName(), "", "登录参数异常！");
                }
            }

            @Override
            public void failed(int result) {
                showLogin("网络异常，请重新登录！");
                SDKManager.getInstance().callBackFailed(SDKManager.SDKCOMND_TYPE_LOGIN, getSdkName(), "", "网络异常，请重新登录！");
            }
        });
    }


    /**
     * Reports a placeholder role to vivo. The account name serves as both role id and nickname,
     * the level is "1", and both server fields are "vivo".
     */
    protected void doSdkGetUserInfoByCP(String authToken, String UserName, String UserPw) {
        // 角色id,角色等级，角色昵称，服务器编号，服务器名称

        VivoRoleInfo roleInfo = new VivoRoleInfo(UserName, "1", UserName, "vivo", "vivo");
        //上传角色信息
        VivoUnionSDK.reportRoleInfo(roleInfo);
    }

    /**
     * These lifecycle hooks only delegate to SDKSup and add no vivo-specific work.
     */
    @Override
    public void activityOnResume() {
        super.activityOnResume();
    }

    @Override
    public void activityOnPause() {
        super.activityOnPause();
    }

    @Override
    public void activityOnDestroy() {
        super.activityOnDestroy();
    }

    @Override
    public void activityOnBackPressed() {
        super.activityOnBackPressed();
    }

    /**
     * Holds the most recent reward-video ad. Each loadAd call replaces it, and playVideoAd shows
     * whichever one is stored.
     */
    private UnifiedVivoRewardVideoAd vivoRewardVideoAd;

    /**
     * Requests a reward video for the bean's slot id, but only after initADSDK has succeeded. The
     * ad plays as soon as it is ready, because onAdReady calls playVideoAd. The host hears the
     * outcome only through onRewardVerify (success) or onAdFailed (failure).
     */
    public void loadAd(SDKBean bean_) {
        if (!boAdsdkInit) {
            Toast.makeText(getMainActivity(), "广告请求失败:" + "广告未初始化", Toast.LENGTH_LONG).show();
            Log.e("vivo ad sdk", "广告未初始化");
            return;
        }
        Log.e("vivo ad sdk==========", "加载广告:" + bean_.getSlotID());
        AdParams adParams = new AdParams.Builder(bean_.getSlotID())
                .build();



        // Both listeners are set before loadAd is called, so they are in place for every callback
        // of this load.
        vivoRewardVideoAd = new UnifiedVivoRewardVideoAd(getMainActivity(), adParams, rewardVideoAdListener);
        vivoRewardVideoAd.setMediaListener(mediaListener);
        vivoRewardVideoAd.loadAd();
    }

    //展示视频广告
    public void playVideoAd() {
        // This is null only until the first loadAd call creates an ad.
        if (vivoRewardVideoAd != null) {
            vivoRewardVideoAd.showAd(getMainActivity());
        } else {
            Log.e("vivo ad sdk==========", "本地没有广告");
        }
    }


    /**
     * Reports the reward through onRewardVerify and failures through onAdFailed. Close, show and
     * click only log, so a player who closes the video without earning the reward produces no host
     * callback.
     */
    private UnifiedVivoRewardVideoAdListener rewardVideoAdListener = new UnifiedVivoRewardVideoAdListener() {
        @Override
        public void onAdReady() {
            Log.d(TAG, "onAdReady");
            playVideoAd();

        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            Log.d(TAG, "onAdFailed: " + vivoAdError.toString());
            Toast.makeText(getMainActivity(), "广告请求失败:" + vivoAdError.toString(), Toast.LENGTH_LONG).show();
            SDKManager.getInstance().callBackFailed(SDKManager.SDKCOMND_TYPE_MOBAD, getSdkName(), "", "");
        }

        @Override
        public void onAdClick() {
            Log.d(TAG, "onAdClick");
        }

        @Override
        public void onAdShow() {
            Log.d(TAG, "onAdShow");
        }

        @Override
        public void onAdClose() {
            Log.d(TAG, "onAdClose");
        }

        @Override
        public void onRewardVerify() {
            Log.d(TAG, "onRewardVerify发奖");
            SDKManager.getInstance().callBackSuccess(SDKManager.SDKCOMND_TYPE_MOBAD, getSdkName(), "", "");
        }
    };

    /**
     * Video playback events are only logged; none of them reaches SDKManager.
     */
    private MediaListener mediaListener = new MediaListener() {
        @Override
        public void onVideoStart() {
            Log.d(TAG, "onVideoStart");
        }

        @Override
        public void onVideoPause() {
            Log.d(TAG, "onVideoPause");
        }

        @Override
        public void onVideoPlay() {
            Log.d(TAG, "onVideoPlay");
        }

        @Override
        public void onVideoError(VivoAdError vivoAdError) {
            Log.d(TAG, "onVideoError: " + vivoAdError.toString());
        }

        @Override
        public void onVideoCompletion() {
            Log.d(TAG, "onVideoCompletion");
        }

        @Override
        public void onVideoCached() {
            Log.d(TAG, "onVideoCached");
        }
    };
}
