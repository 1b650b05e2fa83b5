/*
 * Checks the WeChat share and payment paths. With WeChat absent, both only show a toast. Once
 * com.tencent.mm is installed, each starts a WeChat activity whose extras carry the request. The
 * payment test rebuilds the expected signature from the nonce and timestamp found in the output.
 */
package com.raldetia.egret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.math.BigInteger;
import java.security.MessageDigest;

public class WeChatTest extends AppCase {
    private static final String SHARE = "shareToWx {\"type\":0,\"session\":1,\"call_url\":\"https://example.com/invite\",\"title\":\"Join\",\"des\":\"Come play\"}";
    private static final String PAY = "startPayment {\"type\":\"wxPay\",\"prepayId\":\"wx2026prepay\"}";

    @Test
    public void withoutWeChatThePlayerIsTold() {
        assertEquals("toast 请先安装微信\n", step(SHARE));
        assertEquals("toast 请先安装微信\n", step(PAY));
    }

    @Test
    public void aShareReachesWeChat() {
        step("install com.tencent.mm");
        String out = step(SHARE);
        assertTrue(out, out.startsWith("activity null null ComponentInfo{com.tencent.mm/com.tencent.mm.plugin.base.stub.WXEntryActivity}"));
        for (String extra : new String[] {"_wxwebpageobject_webpageUrl=https://example.com/invite", "_wxobject_title=Join",
                "_wxobject_description=Come play", "_wxapi_sendmessagetowx_req_scene=1"}) {
            assertTrue(extra, out.contains(extra));
        }
    }

    @Test
    public void aPaymentReachesWeChat() throws Exception {
        step("install com.tencent.mm");
        String out = step(PAY);
        assertTrue(out, out.startsWith("activity null null ComponentInfo{com.tencent.mm/com.tencent.mm.PayEntry}"));
        assertTrue(out, out.contains("_wxapi_payreq_prepayid=wx2026prepay") && out.contains("_wxapi_payreq_partnerid=1900000001"));
        // replaceAll keeps only the captured value; if the extra were absent, the whole output
        // would come back and the sign check would fail.
        String nonce = out.replaceAll("(?s).*_wxapi_payreq_noncestr=(\\w+).*", "$1");
        String time = out.replaceAll("(?s).*_wxapi_payreq_timestamp=(\\d+).*", "$1");
        // The keys are in ascending order, from appid to timestamp, and the merchant key is
        // appended last; this is the string that gets hashed.
        String signed = "appid=wx0000000000000001&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000001&prepayid=wx2026prepay&timestamp="
                + time + "&key=sample-wechat-merchant-key-0001";
        // %032X writes the MD5 digest as 32 upper-case hex digits and keeps leading zeros; signum
        // 1 stops BigInteger from reading the bytes as negative.
        String sign = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"))));
        // The trailing comma makes the match end where the sign value ends.
        assertTrue(out, out.contains("_wxapi_payreq_sign=" + sign + ","));
    }
}
