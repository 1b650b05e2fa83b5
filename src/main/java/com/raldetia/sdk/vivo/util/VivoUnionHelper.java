/*
 * Wraps the vivo union SDK's order calls: reporting one order complete, and finding an account's
 * unreported paid orders and reporting each one.
 */
package com.raldetia.sdk.vivo.util;

import com.vivo.unionsdk.open.VivoUnionSDK;

public class VivoUnionHelper {

    //查询此用户已支付但未报告完成的订单，逐个报告完成
    public static void queryMissOrderResult(String openId) {
        for (String transNo : VivoUnionSDK.queryMissOrderResult(openId)) {
            reportOrderComplete(transNo);
        }
    }

    //告诉vivo订单已发货
    public static void reportOrderComplete(String transNo) {
        VivoUnionSDK.reportOrderComplete(transNo);
    }
}
