/*
 * Opens the embed player for the video ids passed in the intent and sends one count request for
 * each count URL. From the settings preferences it also sets the window brightness, starts the
 * PlayerMask service and runs a countdown that ticks once a second. Each tick pushes the remaining
 * time to the running mask, and the tick that reaches zero broadcasts to AlarmReceiver. The
 * activity and PlayerMask find each other through their static mContext fields. onDestroy stops
 * the countdown and the mask and clears this activity's field.
 */
package com.torvifen.app.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torvifen.app.R;
import com.torvifen.app.settings.AlarmReceiver;
import com.torvifen.app.utils.AppKeys;
import com.torvifen.app.utils.ConvertUtils;
import com.torvifen.app.utils.VolleySingeleton;

import java.util.ArrayList;

/**
 * Plays the chosen videos in order on the YouTube embed page, reports one view for each, and runs
 * the overlay mask and the closing timer that the settings ask for.
 */
public class PlayerActivity extends AppCompatActivity {

    private static final String TAG = "Player";
    private static final String EMBED_URL = "https://www.youtube.com/embed/";
    /**
     * The running player; AlarmReceiver closes it.
     */
    public static Context mContext;
    private SharedPreferences settingsPref;
    /**
     * Bound to the main thread, which builds the activity, so every tick runs on the same thread
     * as onCreate and onDestroy and secondsLeft needs no locking.
     */
    private final Handler timerHandler = new Handler();
    /**
     * Seconds still to count down; it is set once from KEY_EXIT_TIME, and only timerTick changes
     * it after that.
     */
    private int secondsLeft;

    /**
     * With an exit time of 3, the ticks show 3, 2, 1 and 0 a second apart. The tick that shows 0
     * sends the broadcast and posts no further tick, so the broadcast comes about 3 seconds after
     * the first tick.
     */
    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            // The mask is started only when the overlay setting is on, so without it the display
            // step is just skipped.
            if (PlayerMask.mContext != null) {
                ((PlayerMask) PlayerMask.mContext).updateTimerView(ConvertUtils.readableTime(secondsLeft));
            }
            if (secondsLeft <= 0) {
                sendBroadcast(new Intent(PlayerActivity.this, AlarmReceiver.class));
            } else {
                secondsLeft--;
                timerHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        mContext = this;
        settingsPref = getSharedPreferences(AppKeys.SETTINGS_PREFERENCES, MODE_PRIVATE);

        if (settingsPref.contains(AppKeys.KEY_CUSTOM_BRIGHTNESS)) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            // The stored value is on a 0 to 255 scale and window brightness takes 0 to 1, so 128
            // becomes about 0.5. The default is never used, because the key is checked above.
            attributes.screenBrightness = settingsPref.getInt(AppKeys.KEY_CUSTOM_BRIGHTNESS, 255) / 255f;
            getWindow().setAttributes(attributes);
        }

        ArrayList<String> videoIds = getIntent().getStringArrayListExtra("vidIdList");
        ArrayList<String> countUrls = getIntent().getStringArrayListExtra("countURLList");
        // With Wi-Fi only turned on and any other network or none, nothing loads and no view is
        // counted, but the mask and the timer below still start.
        if (settingsPref.getBoolean(AppKeys.KEY_WIFI_ONLY, false) && !isOnWifi()) {
            Toast.makeText(this, getString(R.string.wifi_only_message), Toast.LENGTH_LONG).show();
        } else if (videoIds != null && !videoIds.isEmpty()) {
            WebView webView = (WebView) findViewById(R.id.player_web_view);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(embedUrl(videoIds));
            // Each count URL gets one request, sent while the page loads rather than when the
            // video plays.
            for (String countUrl : countUrls) {
                reportView(countUrl);
            }
        }

        if (settingsPref.getBoolean(AppKeys.KEY_CAN_DRAW, false)) {
            startService(new Intent(this, PlayerMask.class));
        }
        // A zero or missing exit time makes the very first tick send the broadcast.
        if (settingsPref.getBoolean(AppKeys.KEY_SET_TIMER, false)) {
            secondsLeft = settingsPref.getInt(AppKeys.KEY_EXIT_TIME, 0);
            timerHandler.post(timerTick);
        }
    }

    /**
     * The first video plays at once; the others follow as its playlist.
     */
    private String embedUrl(ArrayList<String> videoIds) {
        // For example, the ids a, b and c give embed/a?autoplay=1&playlist=b,c. The caller makes
        // sure the list holds at least one id.
        String url = EMBED_URL + videoIds.get(0) + "?autoplay=1";
        if (videoIds.size() > 1) {
            url += "&playlist=" + TextUtils.join(",", videoIds.subList(1, videoIds.size()));
        }
        return url;
    }

    private boolean isOnWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Having no active network counts as not being on Wi-Fi.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The answer and any error are only logged and the request is not retried, so a failed count
     * is lost.
     */
    private void reportView(String countUrl) {
        StringRequest request = new StringRequest(Request.Method.GET, countUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "View counted " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "View not counted " + error.toString());
            }
        });
        VolleySingeleton.getmInstance(this).addToRequestQue(request);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (PlayerMask.mContext != null) {
            PlayerMask mask = (PlayerMask) PlayerMask.mContext;
            // Every orientation other than landscape, undefined included, puts the mask in
            // portrait mode.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mask.setForFullScreen();
            } else {
                mask.setForPortraitMode();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick first keeps the countdown from broadcasting after the screen
        // is gone.
        timerHandler.removeCallbacks(timerTick);
        stopService(new Intent(this, PlayerMask.class));
        // Cleared so that the static field holds no destroyed activity.
        mContext = null;
        super.onDestroy();
    }
}
