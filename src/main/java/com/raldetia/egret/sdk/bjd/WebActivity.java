/*
 * Activity that shows a web page in an X5WebView, configured entirely from the launching intent's
 * extras: url, referurl, showbar, title, isPortrait and showClose. Its toolbar buttons finish the
 * activity, reload the page, or tell script the view closed (type 12) and then finish. Back
 * finishes the activity without telling script. On creation it starts X5 environment
 * initialisation unless an earlier core-init callback has already set the static boinit flag.
 */
package com.raldetia.egret.sdk.bjd;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.raldetia.egret.R;
import com.tencent.smtt.sdk.QbSdk;

public class WebActivity extends Activity {
    private X5WebView mWebView = null;

    /**
     * Set to the most recently created instance in onCreate.
     */
    public static WebActivity activity = null;
    public String TAG = "WebActivity";

    /**
     * Becomes true only in the core-init callback, so every onCreate that runs before that
     * callback fires starts initialisation again.
     */
    public static boolean boinit = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.webview);
        mWebView = findViewById(R.id.webkit_2);

        // The launching intent must carry extras. Every option below is read from this bundle, and
        // absent booleans read as false.
        Bundle bb = this.getIntent().getExtras();
        String url = bb.getString("url");
        String referurl = bb.getString("referurl");
        // The referer is set before any page is loaded below.
        mWebView.initReferUrl(referurl);

        View vv = this.findViewById(R.id.toolbar);
        if (bb.getBoolean("showbar")) {
            vv.setVisibility(View.VISIBLE);
            TextView mTitle = this.findViewById(R.id.textTitle);
            mTitle.setText(bb.getString("title"));
        } else {
            vv.setVisibility(View.GONE);
        }

        //强制竖屏
        if (bb.getBoolean("isPortrait")) {
            // Portrait mode also makes the window full screen, which hides the status bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A null or empty url loads nothing, leaving the view blank.
        if (url != null && url.length() > 0) {
            this.openUrl(url);
        }

        Button btn_exit = this.findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebActivity.this.finish();
            }
        });

        Button btn_refresh = this.findViewById(R.id.btn_refresh);
        btn_refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });

        Button btn_close = this.findViewById(R.id.btn_close);
        // Close is enabled when showClose is true or the toolbar is shown. With both showbar and
        // showClose false, the button becomes INVISIBLE but still takes its layout space.
        if (bb.getBoolean("showClose") || vv.getVisibility() != View.GONE)// 要求显示关闭或标题栏可见时，启用关闭按钮
        {
            btn_close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Script is told with type 12 before the activity finishes.
                    SDKManager.getInstance().callTsCommon("limsamjs:exitview", SDKManager.SDKCOMND_TYPE_WEBVIEW);
                    WebActivity.this.finish();
                }
            });
        } else {
            btn_close.setVisibility(View.INVISIBLE);
        }
        if(!boinit) {
            // Uses the application stored in SDKManager, so setMainApplication must have run
            // first.
            QbSdk.initX5Environment(SDKManager.getInstance().getMainApplication(), new QbSdk.PreInitCallback() {
                @Override
                    public void onCoreInitFinished() {
                        boinit = true;
                        Log.d(TAG, "内核初始化完成");
                }

                @Override
                //x5内核初始化完成的回调，为true表示x5内核加载成功
                public void onViewInitFinished(boolean isX5) {
                    if(isX5) {
                        Log.d(TAG, "预初始化结束:isX5");
                    }else{
                        Log.d(TAG, "预初始化结束:isX5=false");
                    }
                }
            });
        }
    }

    public void openUrl(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes the activity directly and consumes the key, without the notification
            // the close button sends. Other keys get default handling.
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
