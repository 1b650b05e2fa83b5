/*
 * Drives the app's vivo channel end to end: each test sends sdkcmd messages through step, answers
 * the game server's HTTP calls from answers, and checks the dialogs, toasts and sendSdkCmd replies
 * that step returns, along with the recorded requests. By default the stub VivoUnionSDK handles
 * sign-in, exit and payment, and every payment comes back unpaid. One test swaps in the PayingVivo
 * shadow so that payments succeed and leftover orders can be checked.
 */
package com.raldetia.egret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.raldetia.egret.sdk.UtilTools;
import com.raldetia.sdk.vivo.VivoSDK;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class VivoTest extends AppCase {

    /** The vivo union SDK as it is when the player pays: each order is paid, and stays missed until reported complete. */
    @Implements(VivoUnionSDK.class)
    public static class PayingVivo {
        /** transNo to the payer's open id. */
        static final Map<String, String> missed = new LinkedHashMap<>();

        /**
         * Records each order under the payer taken from the pay info's extUid field, read by
         * reflection because the stub has no getter for it, then reports result code 0, which the
         * app treats as paid.
         */
        @Implementation
        protected static void payV2(Activity activity, VivoPayInfo info, VivoPayCallback callback) {
            // A random UUID with its dashes removed gives 32 hex digits, the shape that the
            // orderid pattern in the shadowed test matches.
            String transNo = UUID.randomUUID().toString().replace("-", "");
            missed.put(transNo, ReflectionHelpers.getField(info, "extUid"));
            callback.onVivoPayResult(0, new OrderResultInfo(transNo));
        }

        @Implementation
        protected static List<String> queryMissOrderResult(String openId) {
            List<String> transNos = new ArrayList<>();
            missed.forEach((transNo, payer) -> { if (payer.equals(openId)) transNos.add(transNo); });
            return transNos;
        }

        @Implementation
        protected static void reportOrderComplete(String transNo) {
            missed.remove(transNo);
        }
    }

    private String login(String loginurl) {
        return step("sendToNative {\"sdkcmd\":1,\"sdkname\":\"vivo\",\"data\":{\"loginurl\":\"" + loginurl + "\"}}");
    }

    private String signIn(String loginurl) {
        // A saved "1" lets login skip the 权限说明 explanation, so the vivo prompt comes up first; the
        // first test leaves it unset and sees the explanation.
        UtilTools.saveKeyValueData("PERMISSION_READ_PHONE_STATE", "1");
        String out = login(loginurl);
        assertTrue(out, out.contains("dialog title=vivo message=local-player [登录] [取消]"));
        // Pressing 登录 makes the stub call onVivoAccountLogin with open id local-player and a fresh
        // UUID auth token.
        return step("登录");
    }

    private String order(String url) {
        return step("sendToNative {\"sdkcmd\":2,\"sdkname\":\"vivo\",\"data\":{\"createorderurl\":\"" + url
                + "\",\"goods_number\":3,\"price\":600,\"toolname\":\"gem pack\",\"chrid\":42}}");
    }

    @Test
    public void loginExplainsPermissionsThenSignsInWithTheGameServer() {
        answers.put("/login", "{\"code\":0,\"account\":\"a1\",\"password\":\"p1\"}");
        assertTrue(login(url("/login?")).startsWith("dialog title=权限说明"));
        assertTrue(step("确定").contains("dialog title=vivo"));
        assertEquals("sendSdkCmd {\"code\":0,\"sdkcmd\":1,\"sdkname\":\"vivo\",\"retjson\":\"{\\\"code\\\":0,\\\"account\\\":\\\"a1\\\",\\\"password\\\":\\\"p1\\\"}\",\"retmsg\":\"登陆成功\"}\n",
                step("登录"));
        String request = requests.get(0);
        // The 36-character pattern of hex digits and dashes matches the UUID string the stub login
        // passes, so the token reaches the server as given.
        assertTrue(request, request.startsWith("/login?") && request.contains("appid=100000001") && request.contains("game_id=1001")
                && request.contains("channel=vivo") && request.contains("ver=1") && request.matches(".*authtoken=[0-9a-f-]{36}.*"));
        // roleInfo is private in the stub, so reflection reads what the app reported: the server's
        // account "a1" as both role id and role name.
        VivoRoleInfo role = ReflectionHelpers.getStaticField(VivoUnionSDK.class, "roleInfo");
        assertEquals("a1", role.roleId);
        assertEquals("a1", role.roleName);
        assertTrue(login(url("/login?")).contains("dialog title=vivo"));
    }

    @Test
    public void aFailedLoginOffersToRetry() {
        answers.put("/refused", "{\"code\":5,\"msg\":\"banned\"}");
        answers.put("/text", "oops");
        String out = signIn(url("/refused?"));
        // The server's code and msg are joined in the dialog as code:5msg:banned, with nothing
        // between them.
        assertTrue(out, out.contains("\"code\":-1,\"sdkcmd\":1") && out.contains("message=获取登录信息失败！code:5msg:banned [确定] [取消]"));
        out = signIn(url("/text?"));
        assertTrue(out, out.contains("\"code\":-1,\"sdkcmd\":1") && out.contains("message=登录参数异常！"));
        out = signIn("http://127.0.0.1:1/none?");
        assertTrue(out, out.contains("\"code\":-1,\"sdkcmd\":1") && out.contains("message=网络异常，请重新登录！"));
        UtilTools.saveKeyValueData("PERMISSION_READ_PHONE_STATE", "1");
        login(url("/login?"));
        assertTrue(step("取消").contains("message=取消登录，是否重新登录？"));
    }

    @Test
    public void anOrderIsCreatedThenPaymentFailsUnpaid() {
        // The stub payV2 always reports PAY_RESULT_FAILED, so a created order is followed in the
        // same step by an sdkcmd 3 failure.
        answers.put("/order", "{\"code\":0,\"notifyUrl\":\"http://n\",\"signature\":\"s\"}");
        String out = order(url("/order?"));
        assertTrue(out, out.startsWith("sendSdkCmd {\"code\":0,\"sdkcmd\":2"));
        assertTrue(out, out.contains("sendSdkCmd {\"code\":-1,\"sdkcmd\":3,\"sdkname\":\"vivo\",\"retjson\":\"\",\"retmsg\":\"支付失败!\"}"));
        String request = requests.get(0);
        // chrid 42 is sent as order_id=00000042, and the space in "gem pack" is form-encoded as +.
        assertTrue(request, request.contains("order_id=00000042") && request.contains("goods_number=3")
                && request.contains("price=600") && request.contains("goods_name=gem+pack"));
        answers.put("/order", "{\"code\":7,\"msg\":\"sold out\"}");
        out = order(url("/order?"));
        assertTrue(out, out.startsWith("sendSdkCmd {\"code\":-1,\"sdkcmd\":2") && out.endsWith("toast 创建订单失败,sold out\n"));
    }

    @Test
    @Config(shadows = PayingVivo.class)
    public void paidOrdersAreReportedCompleteAtOnceOrMissedOnesAtLogin() {
        // missed is static, so it holds whatever earlier uses left; this leftover paid order for
        // local-player must be reported complete during sign-in.
        PayingVivo.missed.put("missed1", VivoUnionSDK.LOCAL_OPEN_ID);
        answers.put("/login", "{\"code\":0,\"account\":\"a1\",\"password\":\"p1\"}");
        assertTrue(signIn(url("/login?")).contains("\"code\":0,\"sdkcmd\":1"));
        assertTrue(PayingVivo.missed.isEmpty());
        answers.put("/order", "{\"code\":0,\"notifyUrl\":\"http://n\",\"signature\":\"s\"}");
        String out = order(url("/order?"));
        // The quadruple backslashes match the escaped quotes inside retjson; the 32 hex digits are
        // the transNo from PayingVivo.payV2, returned as orderid.
        assertTrue(out, out.matches("(?s).*sendSdkCmd \\{\"code\":0,\"sdkcmd\":3,\"sdkname\":\"vivo\",\"retjson\":\"\\{\\\\\"orderid\\\\\":\\\\\"[0-9a-f]{32}.*"));
        // The new order is gone at once, so it was reported complete right after payment rather
        // than at the next login.
        assertTrue(PayingVivo.missed.isEmpty());
    }

    @Test
    public void switchingAccountsAndTheStore() {
        assertEquals("toast 请在登录界面进行账号切换！\n", step("sendToNative {\"sdkcmd\":6,\"sdkname\":\"vivo\"}"));
        String market = "sendToNative {\"sdkcmd\":11,\"data\":{\"eventname\":\"OPENMARKET\"}}";
        assertEquals("toast 跳转vivo应用商店，请正确安装应用商店后重试！\n", step(market));
        step("install com.bbk.appstore");
        assertEquals("activity android.intent.action.VIEW market://details?id=com.raldetia.egret&th_name=need_comment null null\n", step(market));
    }

    @Test
    public void aRewardAdPaysOutOnlyOnceTheAdSdkIsUp() {
        String ad = "sendToNative {\"sdkcmd\":8,\"sdkname\":\"vivo\",\"data\":{\"slotID\":\"%s\"}}";
        // The stub reward ad loads for a non-empty slot id and plays through at once, so code 0
        // arrives within this step.
        assertEquals("sendSdkCmd {\"code\":0,\"sdkcmd\":8,\"sdkname\":\"vivo\",\"retjson\":\"\",\"retmsg\":\"\"}\n", step(String.format(ad, "slot1")));
        assertTrue(step(String.format(ad, "")).startsWith("sendSdkCmd {\"code\":-1,\"sdkcmd\":8"));
        // After the flag is cleared and initADSDK is re-run with an empty string, the ad SDK
        // counts as not initialized and a request only gets a toast.
        VivoSDK.boAdsdkInit = false;
        VivoSDK.initADSDK("");
        assertEquals("toast 广告请求失败:广告未初始化\n", step(String.format(ad, "slot1")));
    }

    @Test
    public void exitGoesThroughTheVivoPrompt() {
        // Pressing 退出 calls the stub's onExitConfirm, after which the front activity must be
        // finishing.
        assertEquals("dialog title=vivo message=退出游戏？ [退出] [取消]\n", step("sendToNative {\"sdkcmd\":14}"));
        assertExits("退出");
        assertTrue(app.front().isFinishing());
    }
}
