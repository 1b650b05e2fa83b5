/*
 * Abstract base for the adapters that SDKManager registers by name, initialises once, and sends
 * commands and activity lifecycle callbacks to. Subclasses implement initSDK and exeSDKFun.
 * SDKManager fills appid, key and m_argPar from the init arguments before calling initSDK, and
 * every lifecycle hook defaults to doing nothing.
 */
package com.raldetia.egret.sdk.bjd;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public abstract class SDKSup {

    /**
     * Set by SDKManager on registration; regSDK without a key rejects an adapter whose name is
     * still null.
     */
    private String m_sdkName = null;

    protected String appid = null;
    protected String key = null;
    //初始化时的非固定赋值参数
    protected ArrayList<String> m_argPar = null;
    /**
     * Holds initSDK's result; SDKManager skips initialisation while it is true.
     */
    public boolean bisInit = false;
    /**
     * Starts at -1 and changes only through setNowComndType.
     */
    private int nowComndType = -1;
    //-----------------------------------------------------------------------
    public abstract boolean initSDK();

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    //获取sdk引用名
    public String getSdkName() {
        return m_sdkName;
    }

    //设置sdk引用名
    public void setSdkName(String sdkKey) {
        this.m_sdkName = sdkKey;
    }

    //执行sdk
    public abstract boolean exeSDKFun(int cmdtype, SDKBean objSdkBean);

    public Activity getMainActivity() {
        return SDKManager.getInstance().getMainActivity();
    }

    public int getNowComndType() {
        return nowComndType;
    }

    public void setNowComndType(int nowComndType) {
        this.nowComndType = nowComndType;
    }


    //------------------------------------------------------

    public void activityOnStop() {

    }

    public void activityOnBackPressed() {

    }

    public void activityOnRestart() {
    }

    public void activityOnNewIntent(Intent intent) {
    }


    public void activityOnResume() {

    }

    public void activityOnPause() {

    }

    public void activityOnStart() {

    }

    public void activityOnDestroy() {

    }


    public void activityOnCreate() {

    }


    public void activityOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void activityOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
