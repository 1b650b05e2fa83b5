/*
 * Starts the game activity: it gives the SDK manager the application and the game id from
 * resources before the base onCreate runs, then passes it the activity and registers and
 * initialises the vivo SDK and its ads.
 */
package com.raldetia.egret;

import android.os.Bundle;

import com.raldetia.egret.sdk.bjd.GameActivity;
import com.raldetia.egret.sdk.bjd.SDKManager;
import com.raldetia.sdk.vivo.VivoSDK;

public class MainActivity extends GameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SDKManager.getInstance().setMainApplication(getApplication());
        SDKManager.getInstance().setGameid(getString(R.string.game_id));
        super.onCreate(savedInstanceState);
        SDKManager.getInstance().setMainActivity(this);
        SDKManager.getInstance().regAndInitSDK(new VivoSDK(), getString(R.string.vivo_app_id), getString(R.string.vivo_app_key));
        VivoSDK.initADSDK(getString(R.string.vivo_media_id));
    }
}
