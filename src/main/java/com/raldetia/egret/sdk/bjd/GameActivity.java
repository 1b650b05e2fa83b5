/*
 * Hosts the game screen and forwards each lifecycle, activity-result, new-intent, permission and
 * back-press callback to the SDKManager singleton. On creation it keeps the screen on, prepares a
 * full wake lock, and turns the query parameters of a VIEW intent into a JSON string that it
 * passes to the manager as startup data. The wake lock is acquired for at most ten minutes in
 * onResume and released in onPause. onKeyDown intercepts the back key and sends it through
 * callTsCommon as a key-down command.
 */
package com.raldetia.egret.sdk.bjd;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends Activity {
    public Boolean isInPause = false;
    private final String TAG = "GameActivity";
    private PowerManager.WakeLock wakeLock = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // The lock is created here but acquired only in onResume, so it is non-null in every later
        // callback.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, this.getClass().getName());


        SDKManager ins = SDKManager.getInstance();
        ins.activityOnCreate();

        checkOpenUrlPar();
    }

    /**
     * Runs only for a VIEW intent that carries data. Each query parameter becomes a string field,
     * so ?a=1&b=x yields {"a":"1","b":"x"}. If a put fails, the fields already added are still
     * passed on.
     */
    private void checkOpenUrlPar(){
        Log.e("checkOpenUrlPar____","!!!!!!!!!checkOpenUrlPar!!!!!!!!!!!!");

        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            if(data!=null){
                Set<String> paramsName = data.getQueryParameterNames();

                JSONObject paramData = new JSONObject();
                try {
                    for (String name : paramsName) {
                        String value = data.getQueryParameter(name);
                        paramData.put(name, value);
                        Log.e("URL  print____", "name is " + name + "   value...." + value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SDKManager ins = SDKManager.getInstance();
                ins.setStartUpData(paramData.toString());
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        SDKManager ins = SDKManager.getInstance();
        ins.activityOnResume();
        try {
            // Because of the timeout, the lock also lapses after 600,000 ms if onPause never runs.
            // Any exception from acquire is ignored.
            wakeLock.acquire(10 * 60 * 1000);//允许十分钟屏幕自动熄灭。
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInPause = true;

        SDKManager ins = SDKManager.getInstance();
        ins.activityOnPause();
        try {
            // The check comes first because the timeout may already have released the lock, and
            // releasing a wake lock that is not held throws.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        SDKManager ins = SDKManager.getInstance();
        ins.activityOnStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        SDKManager ins = SDKManager.getInstance();
        ins.activityOnDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();

        SDKManager ins = SDKManager.getInstance();
        ins.activityOnStop();
    }

    @Override
    public void onBackPressed() {
        SDKManager ins = SDKManager.getInstance();
        // The SDK manager hears about the back press before the platform handles it. The other
        // callbacks call super first.
        ins.activityOnBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        SDKManager ins = SDKManager.getInstance();
        ins.activityOnActivityResult(requestCode, resultCode, data);
        // Runs for every activity result after the SDK manager has seen it. The hook is empty
        // here, so a subclass must override it to act on results.
        onHandleActionManageUnkownAPPSoures(requestCode,resultCode,data);
    }
    protected void onHandleActionManageUnkownAPPSoures(int requestCode, int resultCode, Intent data)
    {

    }
    @Override
    protected void onRestart() {
        super.onRestart();
        SDKManager ins = SDKManager.getInstance();
        ins.activityOnRestart();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKManager ins = SDKManager.getInstance();
        ins.activityOnNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKManager ins = SDKManager.getInstance();
        ins.activityOnRequestPermissionsResult(requestCode,permissions,grantResults);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is sent through callTsCommon as {"keyCode":4} and consumed by returning
        // true, so the platform's own handling of this key is not reached from here.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            try {
                JSONObject joo = new JSONObject();
                joo.put("keyCode", keyCode);
                SDKManager ins = SDKManager.getInstance();
                ins.callTsCommon (joo.toString(), SDKManager.SDKCOMND_TYPE_KEYDOWN);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
