// Stand-in for the vivo union SDK's account callback (see VivoUnionSDK).
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(String nickname, String openId, String authtoken);

    void onVivoAccountLoginCancel();

    void onVivoAccountLogout(int code);
}
