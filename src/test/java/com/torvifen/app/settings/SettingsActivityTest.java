/*
 * Robolectric tests of SettingsActivity that tap its rows (ll1 to ll7) and read the results back
 * from the "Settings" preferences, started intents, dialogs, window attributes and toasts. open()
 * builds a new activity each time, so a test can check that a stored value comes back on a fresh
 * screen. dialog() fetches the most recent dialog, and press() clicks one of its buttons and then
 * runs the main looper's queued work before the test asserts. The request test waits for
 * asynchronous replies from the server set up through serverRule, polling with waitFor.
 */
package com.torvifen.app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;

import com.torvifen.app.R;
import com.torvifen.app.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.torvifen.app.ServerRule.tap;
import static com.torvifen.app.ServerRule.waitFor;
import static com.torvifen.app.videolist.VideoListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Expected both as the share text and as the URI the rate row opens.
     */
    private static final String STORE_LINK = "http://play.google.com/store/apps/details?id=com.torvifen.app";

    @Rule
    public ServerRule serverRule = new ServerRule();

    private final SharedPreferences settings = RuntimeEnvironment.getApplication()
            .getSharedPreferences("Settings", Context.MODE_PRIVATE);

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static AlertDialog dialog() {
        // The cast fails with ClassCastException if the latest dialog is not a support-library
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs whatever the click posted to the main thread, so the stored values are in
        // place before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchesRestoreAndStoreAndShareAndRateSendTheirIntents() {
        settings.edit().putBoolean("Key_Screen_Lock", true).putBoolean("Key_Wifi_Only", false).commit();
        SettingsActivity activity = open();
        // switch1 mirrors Key_Screen_Lock and switch3 mirrors Key_Wifi_Only as stored before
        // opening.
        assertTrue(((Switch) activity.findViewById(R.id.switch1)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.switch3)).isChecked());

        tap(activity.findViewById(R.id.ll1));
        tap(activity.findViewById(R.id.ll3));
        // Each getBoolean default is the opposite of the expected value, so a key that was never
        // written fails the assert.
        assertFalse(settings.getBoolean("Key_Screen_Lock", true));
        assertTrue(settings.getBoolean("Key_Wifi_Only", false));

        tap(activity.findViewById(R.id.ll5));
        // The share intent arrives wrapped in a chooser, with the ACTION_SEND intent under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(STORE_LINK, share.getStringExtra(Intent.EXTRA_TEXT));
        tap(activity.findViewById(R.id.ll6));
        // getNextStartedActivity consumes intents in start order, so the chooser must be taken
        // before the rate intent.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(STORE_LINK), rate.getData());

        assertTrue(activity.findViewById(R.id.ll1).isShown());
        settings.edit().putBoolean("show_lock_btn", false).commit();
        // The row is hidden only on a screen opened after show_lock_btn is turned off; the one
        // already open still shows it.
        assertEquals(View.GONE, open().findViewById(R.id.ll1).getVisibility());
    }

    @Test
    public void timerDialogStoresTheMinutesAndEmptyOrCancelTurnsItOff() {
        SettingsActivity activity = open();
        Switch timer = activity.findViewById(R.id.switch2);
        tap(activity.findViewById(R.id.ll2));
        ((EditText) dialog().findViewById(R.id.dialog_app_closing_time)).setText("15");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(settings.getBoolean("Key_Set_Timer", false));
        assertEquals(15, settings.getInt("Key_Custom_Time", 0));
        // The minutes are stored as entered, and the exit time as seconds: 15 * 60 = 900.
        assertEquals(900, settings.getInt("Key_Exit_Time", 0));
        assertTrue(activity.findViewById(R.id.appClosingTime).isShown());
        // A new screen reads the stored minutes back as "15 min".
        assertEquals("15 min", text(open().findViewById(android.R.id.content), R.id.appClosingTime));

        tap(activity.findViewById(R.id.ll2));
        // With the timer on, a tap on the row turns it off and resets Key_Exit_Time to 0.
        assertFalse(settings.getBoolean("Key_Set_Timer", true));
        assertEquals(0, settings.getInt("Key_Exit_Time", -1));

        tap(activity.findViewById(R.id.ll2));
        // Pressing OK without entering minutes leaves the timer off and stores 0 minutes.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(timer.isChecked());
        assertFalse(settings.getBoolean("Key_Set_Timer", true));
        assertEquals(0, settings.getInt("Key_Custom_Time", -1));

        tap(activity.findViewById(R.id.ll2));
        // Cancel also leaves the switch and the stored flag off.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(timer.isChecked());
        assertFalse(settings.getBoolean("Key_Set_Timer", true));
    }

    @Test
    public void brightnessSliderPreviewsWhileDraggedAndStoresOnRelease() {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 102);
        SettingsActivity activity = open();
        SeekBar slider = activity.findViewById(R.id.slider);
        // The slider starts at the system brightness: 102 on a 0 to 255 scale, shown as 102 / 255
        // = 40%.
        assertEquals(102, slider.getProgress());
        assertEquals("40%", text(activity.findViewById(android.R.id.content), R.id.slider_text));

        // The tracking callbacks are called directly because no real drag happens; setProgress
        // then drives the live preview.
        activity.onStartTrackingTouch(slider);
        slider.setProgress(204);
        assertEquals("80%", text(activity.findViewById(android.R.id.content), R.id.slider_text));
        // While dragging, 204 / 255 shows as 80% and sets the window brightness to 0.8.
        assertEquals(0.8f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        activity.onStopTrackingTouch(slider);
        assertEquals(204, settings.getInt("Key_Custom_Brightness", 0));
        // On release 204 is stored, and the window returns to 0.4, the 102 / 255 system level set
        // at the start.
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // A new screen starts the slider at the stored 204 rather than the system 102.
        assertEquals(204, ((SeekBar) open().findViewById(R.id.slider)).getProgress());
    }

    private static void request(SettingsActivity activity, String title, String link) {
        // Row ll7 opens the request dialog with a title field and a description field that takes
        // the link.
        tap(activity.findViewById(R.id.ll7));
        ((EditText) dialog().findViewById(R.id.dialog_video_title)).setText(title);
        ((EditText) dialog().findViewById(R.id.dialog_video_description)).setText(link);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void requestIsPostedAndTheServersMessageToasted() throws Exception {
        SettingsActivity activity = open();
        // A title with an empty link is enough to send; the toast carries the server's reply
        // quoting the title.
        request(activity, "Dinosaurs", "");
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Thank you! Your request for \"Dinosaurs\" was received.", ShadowToast.getTextOfLatestToast());

        request(activity, " ", " ");
        long until = System.currentTimeMillis() + 500;
        // waitFor serves here as a fixed 500 ms wait, giving any reply time to arrive before the
        // count is checked.
        waitFor(() -> System.currentTimeMillis() > until);
        // Blank title and link send nothing, so no second toast appears.
        assertEquals(1, ShadowToast.shownToastCount());

        serverRule.refuse();
        // A link with no title is still sent; once the server refuses, the error string is
        // toasted.
        request(activity, "", "https://videos.example/trains");
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(activity.getString(R.string.error_on_sending_request), ShadowToast.getTextOfLatestToast());
    }
}
