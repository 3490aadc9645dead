/*
 * Stand-in for the ad library's start-up call (the ad service is not rebuilt here): it does
 * nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
