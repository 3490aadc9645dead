/*
 * Returns the current display width, in pixels, for a context.
 */
package com.torvifen.app.utils;

import android.content.Context;

public class ScreenWidth {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
