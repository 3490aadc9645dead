/*
 * Builds the bundled RalewaySemiBold typeface from the app assets, making a new Typeface on each
 * call.
 */
package com.torvifen.app.utils;

import android.content.Context;
import android.graphics.Typeface;

public class MyFonts {

    public static Typeface getCustomFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "RalewaySemiBold.ttf");
    }

}
