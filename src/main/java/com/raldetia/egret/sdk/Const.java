package com.raldetia.egret.sdk;

public class Const {
    public final static String TAG = "EgretNative";

    public enum EXT_INTERFACE {
        setOption,//设置更新参数
        startLogin,//开始登录
        startGetLocation,//获取地理位置开始
        shareToWx,//分享到微信开始
        shareWxBack,//分享到微信结束
        loginComplete,//登陆完成
        startPayment,//开始支付
        paymentComplete,//支付完成
        updatePack,//更新安装包
        updatePackProgress,//更新安装包进度
        onGetLocation,//获取地理位置完成
        exitview,//退出游戏
        setSound,//设置音量
        openUrl,//打开url
        openWebView,//打开WebView
        cleanUpdatePath,//清除更新结果
    };



    final public static String INDEX_PAGE = "https://cdn.example/h5game/gamehall/miniGame/index.html"; // 游戏首页地址，规定这个地址代表首页
    public static String CACHE_PATH = "/sdcard/bjdGame/bjdgamehall/cache/"; // 缓存目录
    public static String PRELOAD_PATH = "/sdcard/bjdGame/bjdgamehall/preload/"; // 预加载目录
}
