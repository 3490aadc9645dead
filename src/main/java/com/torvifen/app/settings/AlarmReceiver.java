/*
 * Receives a broadcast and, when PlayerActivity.mContext is set, calls finishAffinity() on it,
 * which closes that activity and every activity below it in the same task.
 */
package com.torvifen.app.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torvifen.app.player.PlayerActivity;

public class AlarmReceiver extends BroadcastReceiver {
    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Alarm","Received");
        // Nothing happens if mContext is null, so the broadcast is only logged.
        if(PlayerActivity.mContext != null){
            Log.i("Alarm","Received 1");

            ((PlayerActivity) PlayerActivity.mContext).finishAffinity();
        }
    }
}
