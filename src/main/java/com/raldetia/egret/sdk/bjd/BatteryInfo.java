/*
 * Caches the level and scale from battery-changed broadcasts in static fields, which any code can
 * read through the two static getters. Both getters return 0 until the first such broadcast
 * arrives.
 */
package com.raldetia.egret.sdk.bjd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatteryInfo extends BroadcastReceiver
{
    private static int batteryLevel_;
    private static int batteryScal_;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
        {
            batteryLevel_ = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            batteryScal_ = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        }
    }

    public static int getBatteryLevel()
    {
        return batteryLevel_;
    }

    public static int getBatteryScal()
    {
        return batteryScal_;
    }
}
