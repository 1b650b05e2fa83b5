// Stand-in for the vivo union SDK, a sign-in and billing service that is not rebuilt here. login
// shows its own prompt that signs in a local account with a fresh auth token, or cancels; exit shows
// its exit prompt. payV2 always answers unpaid, so no order is ever paid and none is missed.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VivoUnionSDK {
    public static final int PAY_RESULT_FAILED = -2;
    public static final String LOCAL_OPEN_ID = "local-player";

    private static VivoAccountCallback accountCallback;
    private static VivoRoleInfo roleInfo;

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("vivo")
                .setMessage(LOCAL_OPEN_ID)
                .setCancelable(false)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        accountCallback.onVivoAccountLogin(LOCAL_OPEN_ID, LOCAL_OPEN_ID, UUID.randomUUID().toString());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        accountCallback.onVivoAccountLoginCancel();
                    }
                })
                .show();
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("vivo")
                .setMessage("退出游戏？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                })
                .show();
    }

    public static void payV2(Activity activity, VivoPayInfo info, VivoPayCallback callback) {
        callback.onVivoPayResult(PAY_RESULT_FAILED, new OrderResultInfo(UUID.randomUUID().toString().replace("-", "")));
    }

    public static void reportRoleInfo(VivoRoleInfo info) {
        roleInfo = info;
    }

    /** The open id's orders paid and not reported complete: none, as nothing is paid. */
    public static List<String> queryMissOrderResult(String openId) {
        return new ArrayList<>();
    }

    public static void reportOrderComplete(String transNo) {
    }
}
