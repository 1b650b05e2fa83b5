/*
 * Reads values from the "vivo_setting" preferences file through one lazily created shared
 * instance; the file is looked up from SDKManager's application on every read, so only that
 * application has to be set before the first call.
 */
package com.raldetia.sdk.vivo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldetia.egret.sdk.bjd.SDKManager;

/**
 * The ad settings, kept in the app's SharedPreferences; the defaults while unset.
 */
public class SettingSp {
    private static final String NAME = "vivo_setting";
    private static SettingSp instance = null;

    public static SettingSp getInstance() {
        if (instance == null) {
            instance = new SettingSp();
        }
        return instance;
    }

    private SharedPreferences getSp() {
        return SDKManager.getInstance().getMainApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }

    public String getStringValue(String key, String defValue) {
        return getSp().getString(key, defValue);
    }
}
