package com.raldetia.egret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import org.junit.Test;

import java.math.BigInteger;
import java.security.MessageDigest;
import org.robolectric.util.ReflectionHelpers;

public class WeChatTest extends AppCase {
    private static final String SHARE = "shareToWx {\"type\":0,\"session\":1,\"call_url\":\"https://example.com/invite\",\"title\":\"Join\",\"des\":\"Come play\"}";
    private static final String PAY = "startPayment {\"type\":\"wxPay\",\"prepayId\":\"wx2026prepay\"}";

    /** Puts a WeChat on the device that the SDK accepts. */
    private void installWeChat() throws ClassNotFoundException {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(app.front().getPackageManager()).installPackage(weChat);
    }

    @Test
    public void withoutWeChatThePlayerIsTold() {
        assertEquals("toast 请先安装微信\n", step(SHARE));
        assertEquals("toast 请先安装微信\n", step(PAY));
    }

    @Test
    public void aShareReachesWeChat() throws Exception {
        installWeChat();
        String out = step(SHARE);
        assertTrue(out, out.startsWith("activity null null ComponentInfo{com.tencent.mm/com.tencent.mm.plugin.base.stub.WXEntryActivity}"));
        for (String extra : new String[] {"_wxwebpageobject_webpageUrl=https://example.com/invite", "_wxobject_title=Join",
                "_wxobject_description=Come play", "_wxapi_sendmessagetowx_req_scene=1"}) {
            assertTrue(extra, out.contains(extra));
        }
    }

    @Test
    public void aPaymentReachesWeChat() throws Exception {
        installWeChat();
        String out = step(PAY);
        assertTrue(out, out.startsWith("activity null null ComponentInfo{com.tencent.mm/com.tencent.mm.PayEntry}"));
        assertTrue(out, out.contains("_wxapi_payreq_prepayid=wx2026prepay") && out.contains("_wxapi_payreq_partnerid=1900000001"));
        String nonce = out.replaceAll("(?s).*_wxapi_payreq_noncestr=(\\w+).*", "$1");
        String time = out.replaceAll("(?s).*_wxapi_payreq_timestamp=(\\d+).*", "$1");
        String signed = "appid=wx0000000000000001&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000001&prepayid=wx2026prepay&timestamp="
                + time + "&key=sample-wechat-merchant-key-0001";
        String sign = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"))));
        assertTrue(out, out.contains("_wxapi_payreq_sign=" + sign + ","));
    }
}
