// Stand-in for the vivo union SDK, a sign-in and billing service that is not rebuilt here. login
// shows its own prompt that signs in a local account with a fresh auth token, or cancels; exit shows
// its exit prompt. payV2 answers unpaid unless a test's own call to payNextOrder() comes first; a
// paid order stays missed until it is reported complete.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class VivoUnionSDK {
    public static final int PAY_RESULT_FAILED = -2;
    public static final String LOCAL_OPEN_ID = "local-player";

    private static VivoAccountCallback accountCallback;
    private static VivoRoleInfo roleInfo;
    private static boolean payNext = false;
    /** Paid orders not yet reported complete: transNo to the payer's open id. */
    private static final Map<String, String> missedOrders = new LinkedHashMap<>();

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

    /** A test's own call: the next payment is paid. */
    public static void payNextOrder() {
        payNext = true;
    }

    public static void payV2(Activity activity, VivoPayInfo info, VivoPayCallback callback) {
        String transNo = UUID.randomUUID().toString().replace("-", "");
        int result = PAY_RESULT_FAILED;
        if (payNext) {
            payNext = false;
            missedOrders.put(transNo, info.extUid);
            result = 0;
        }
        callback.onVivoPayResult(result, new OrderResultInfo(transNo, info.cpOrderNo));
    }

    public static void reportRoleInfo(VivoRoleInfo info) {
        roleInfo = info;
    }

    public static VivoRoleInfo getRoleInfo() {
        return roleInfo;
    }

    public static List<String> queryMissOrderResult(String openId) {
        List<String> transNos = new ArrayList<>();
        for (Map.Entry<String, String> order : missedOrders.entrySet()) {
            if (openId.equals(order.getValue())) {
                transNos.add(order.getKey());
            }
        }
        return transNos;
    }

    public static void reportOrderComplete(String transNo) {
        missedOrders.remove(transNo);
    }
}
