/*
 * Turns the sticky battery broadcast's level and scale into a whole percentage, or -1 when it
 * cannot.
 */
package com.selnoren.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryUtils {

    public static int getBatteryPercentage(Context context) {
        // With a null receiver nothing is registered; the call only returns the last sticky
        // intent.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Example: level 45 of scale 50 gives 45*100/50 = 90; integer division rounds down.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }
}
