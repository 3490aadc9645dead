/*
 * Robolectric tests of PlayerActivity in which each test first commits keys to the "Settings"
 * preferences and then builds the activity, so its setup sees them. play() builds the player with
 * the same two parallel extras the video list sends for one video, and startedMask() takes the
 * service that the player started, checks that it is PlayerMask, and creates it so its views can
 * be inspected. The tests cover the mask's lock button as the orientation changes, the exit timer,
 * the wifi-only setting and the stored brightness. Each test that creates a mask calls its
 * onDestroy by hand at the end.
 */
package com.torvifen.app.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvifen.app.R;
import com.torvifen.app.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * The single id that play() sends; it also forms the view-count URL and the expected embed
     * URL.
     */
    private static final String VIDEO = "zX9cV3bNm7L";

    /**
     * Of this rule, only its static tap helper is used directly in this class.
     */
    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * Tests use commit rather than apply, so the keys are written before play() runs the
     * activity's setup.
     */
    private final SharedPreferences settings = RuntimeEnvironment.getApplication()
            .getSharedPreferences("Settings", Context.MODE_PRIVATE);

    /**
     * Starts the player as the video list does for one video.
     */
    private static ActivityController<PlayerActivity> play() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        // The two lists are parallel: entry 0 of countURLList belongs to entry 0 of vidIdList.
        intent.putStringArrayListExtra("vidIdList", new ArrayList<>(Arrays.asList(VIDEO)));
        intent.putStringArrayListExtra("countURLList", new ArrayList<>(Arrays.asList(
                "http://video-server.example/api/v1/video/" + VIDEO + "/view")));
        // setup() takes the activity through create, start and resume, so any work the player does
        // on opening has already run when this returns.
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    /**
     * Creates the mask service that the player started.
     */
    private static PlayerMask startedMask() {
        // getNextStartedService removes the head of the application's started-service queue, so
        // the assert fails if the player started anything other than the mask first.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerMask.class.getName(), service.getComponent().getClassName());
        // Only onCreate runs on the service built here; onStartCommand is not called.
        return Robolectric.buildService(PlayerMask.class, service).create().get();
    }

    private static void rotate(ActivityController<PlayerActivity> player, int orientation) {
        // Copying the current configuration keeps every other field unchanged, so orientation is
        // the only difference delivered to the player.
        Configuration configuration = new Configuration(player.get().getResources().getConfiguration());
        configuration.orientation = orientation;
        player.configurationChange(configuration);
    }

    private static int maskWidth(PlayerMask mask) {
        // The cast holds only because the mask's root view sits in a window added through
        // WindowManager; MATCH_PARENT is read as the locked, full-width state and WRAP_CONTENT as
        // the unlocked one.
        return ((WindowManager.LayoutParams) mask.lockLayout.getRootView().getLayoutParams()).width;
    }

    @Test
    public void maskLocksInLandscapeAndItsButtonUnlocks() {
        settings.edit().putBoolean("Key_Can_Draw", true).putBoolean("Key_Screen_Lock", true)
                .putBoolean("show_lock_btn", true).commit();
        ActivityController<PlayerActivity> player = play();
        PlayerMask mask = startedMask();
        // In the starting orientation the lock button is hidden even with all three flags on.
        assertEquals(View.GONE, mask.lockButton.getVisibility());

        rotate(player, Configuration.ORIENTATION_LANDSCAPE);
        // Landscape locks: the tag becomes "Locked" and the mask window widens to the full screen.
        assertEquals("Locked", mask.lockButton.getTag());
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, maskWidth(mask));
        assertTrue(mask.lockButton.isShown());

        // The tap both flips the tag and shrinks the window back to WRAP_CONTENT.
        ServerRule.tap(mask.lockButton);
        assertEquals("UnLocked", mask.lockButton.getTag());
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, maskWidth(mask));

        rotate(player, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(View.GONE, mask.lockButton.getVisibility());
        // Destroying the player must send a stop request for the mask; getNextStoppedService reads
        // it back.
        player.destroy();
        assertEquals(PlayerMask.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStoppedService().getComponent().getClassName());
        mask.onDestroy();
    }

    @Test
    public void withoutShowLockButtonTheMaskShowsNoLockButton() {
        settings.edit().putBoolean("Key_Can_Draw", true).putBoolean("Key_Screen_Lock", true)
                .putBoolean("show_lock_btn", false).commit();
        ActivityController<PlayerActivity> player = play();
        PlayerMask mask = startedMask();
        rotate(player, Configuration.ORIENTATION_LANDSCAPE);
        // With show_lock_btn off, landscape neither shows the button nor widens the window, even
        // though Key_Screen_Lock is on.
        assertEquals(View.GONE, mask.lockButton.getVisibility());
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, maskWidth(mask));
        mask.onDestroy();
    }

    @Test
    public void timerCountsDownOnTheMaskAndClosesThePlayerAtZero() {
        settings.edit().putBoolean("Key_Can_Draw", true).putBoolean("Key_Set_Timer", true)
                .putInt("Key_Exit_Time", 2).commit();
        ActivityController<PlayerActivity> player = play();
        PlayerMask mask = startedMask();
        TextView timeLeft = mask.timerLayout.findViewById(R.id.tv_time_left);
        assertTrue(mask.timerLayout.isShown());

        // idleFor advances the main looper's clock and runs the delayed messages that fall due, so
        // the countdown runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01", timeLeft.getText().toString());
        // At one second left the player must still be open; it finishes only when the count
        // reaches zero.
        assertFalse(player.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:00", timeLeft.getText().toString());
        assertTrue(player.get().isFinishing());
        mask.onDestroy();
    }

    @Test
    public void wifiOnlyPlaysNothingWithoutWifi() {
        settings.edit().putBoolean("Key_Wifi_Only", true).commit();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network is the active one, so the wifi-only check fails and the
        // player shows the message toast and loads no URL.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        PlayerActivity player = play().get();
        assertEquals(player.getString(R.string.wifi_only_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((WebView) player.findViewById(R.id.player_web_view)).getLastLoadedUrl());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A fresh player built after switching to a wifi network loads the embed URL; with one
        // video there is no playlist parameter.
        player = play().get();
        assertEquals("https://www.youtube.com/embed/" + VIDEO + "?autoplay=1",
                shadowOf((WebView) player.findViewById(R.id.player_web_view)).getLastLoadedUrl());
    }

    @Test
    public void storedBrightnessIsApplied() {
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                play().get().getWindow().getAttributes().screenBrightness, 0f);
        settings.edit().putInt("Key_Custom_Brightness", 51).commit();
        // The stored value is a 0 to 255 level: 51 / 255 = 0.2 window brightness.
        assertEquals(0.2f, play().get().getWindow().getAttributes().screenBrightness, 0.001f);
    }
}
