/*
 * Static helpers that map a 0–255 value to a percentage, convert pixels and dp using the system
 * display density, and split seconds into clock text or parts.
 */
package com.torvifen.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class ConvertUtils {

    /**
     * Integer math truncates: 128 gives 12800 / 255 = 50.
     */
    public static int getProgressInPercentage(int val) {
        return val * 100 / 255;
    }

    public static int convertPixelsToDp(int px, Context context) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // The density factor is densityDpi / 160; at 480 dpi it is 3, so 30 px gives 10 dp.
        return (int) (px / (metrics.densityDpi / 160f));
    }

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * 3725 s splits into 1 h, 2 min, 5 s and prints 01:02:05; under an hour only minutes and
     * seconds print, so 125 gives 02:05.
     */
    public static String readableTime(int time) {
        String timer;
        int hours;
        int mins;
        int sec;

        sec = time % 60;
        mins = time / 60 % 60;
        hours = time / 3600;

        if (hours > 0) {
            timer = String.format(Locale.KOREA, "%02d:%02d:%02d", hours, mins, sec);
        } else {
            timer = String.format(Locale.KOREA, "%02d:%02d", mins, sec);
        }
        return timer;
    }

    /**
     * Returns seconds first, then minutes, then hours.
     */
    public static int[] readableTimeWithTime(int time) {
        int hours;
        int mins;
        int sec;
        sec = time % 60;
        mins = time / 60 % 60;
        hours = time / 3600;
        return new int[]{sec, mins, hours};
    }

}
