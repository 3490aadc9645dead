/*
 * Robolectric tests of the menu screen, launched with the app's launcher intent, against the
 * content server replacement. They cover the loaded entries and the properties and ads the screen
 * stores, and tap-to-retry after an empty or unreadable menu. They also cover an ignored tap
 * before re-layout, exit and retry from the no-connection dialog, the overlay permission round
 * trip, and the exit dialog's ads from the cache or from the server. Other screens' tests use
 * launch and loadedMenu to reach their screens through the menu.
 */
package com.torvifen.app.menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torvifen.app.R;
import com.torvifen.app.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.nio.file.Files;
import java.nio.file.Path;

import static com.torvifen.app.ServerRule.noConnectionDialog;
import static com.torvifen.app.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Rule
    public ServerRule serverRule = new ServerRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The intent is taken from the package manager so that launch matches a start from the
     * launcher; the activity class is still given explicitly.
     */
    public static MenuActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.torvifen.app");
        return Robolectric.buildActivity(MenuActivity.class, launcher).setup().get();
    }

    public static RecyclerView loadedMenu(MenuActivity activity) {
        RecyclerView list = activity.findViewById(R.id.menu_list);
        // Two is the entry count in the default data: Cartoons and Songs.
        waitFor(() -> list.getChildCount() == 2);
        return list;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void menuLoadsEntriesWithVideosAndStoresPropertiesAndAds() {
        MenuActivity activity = launch();
        RecyclerView list = loadedMenu(activity);
        // Mode 0 is private mode.
        SharedPreferences settings = activity.getSharedPreferences("Settings", 0);
        SharedPreferences data = activity.getSharedPreferences("Stored_data", 0);
        // Properties and ads are stored from their own responses, which can arrive after the list
        // shows, so the test waits for both keys.
        waitFor(() -> settings.contains("show_lock_btn") && data.contains("Key_Exit_Ad"));

        assertEquals("Cartoons", text(list.getChildAt(0), R.id.menu_title));
        assertEquals("5", text(list.getChildAt(0), R.id.menu_content_count));
        assertEquals("Songs", text(list.getChildAt(1), R.id.menu_title));
        assertEquals("3", text(list.getChildAt(1), R.id.menu_content_count));
        assertTrue(activity.findViewById(R.id.favourite_layout).isShown());
        // The true value for show_lock_btn comes from the default data's properties.
        assertTrue(settings.getBoolean("show_lock_btn", false));
        assertTrue(data.getString("Key_Exit_Ad", "").contains("Colouring Book"));
    }

    /**
     * Launches the menu on the server as it stands, which gives no entries, and taps the
     * tap-to-retry content with the content server back.
     */
    private void tapToRetryLoadsTheMenu() throws Exception {
        MenuActivity activity = launch();
        View content = activity.findViewById(R.id.mainLayout);
        // The content shows once loading ends, even when there are no entries.
        waitFor(() -> content.isShown());
        assertFalse(activity.findViewById(R.id.progressBar).isShown());
        // The favourites button staying hidden shows that the menu was not treated as loaded.
        assertFalse(activity.findViewById(R.id.favourite_layout).isShown());

        // Puts the default data back before the tap, so the retry can load both entries.
        serverRule.before();
        content.performClick();
        loadedMenu(activity);
        assertTrue(activity.findViewById(R.id.favourite_layout).isShown());
    }

    @Test
    public void emptyOrUnreadableMenuTurnsTheContentIntoTapToRetry() throws Exception {
        // Valid JSON with empty properties, ads and menus, so the screen can parse it but has
        // nothing to list.
        Path empty = folder.newFile("empty.json").toPath();
        Files.write(empty, "{\"properties\":{},\"advertisement\":[],\"menus\":[]}".getBytes());
        // start stops the running server and serves this file instead of the default data.
        serverRule.start(empty);
        tapToRetryLoadsTheMenu();

        // Second case: an answer that is not JSON at all must end in the same tap-to-retry state.
        serverRule.answer("Service unavailable");
        tapToRetryLoadsTheMenu();
    }

    @Test
    public void aTapBeforeTheReplacedMenuIsLaidOutIsIgnored() {
        MenuActivity activity = launch();
        RecyclerView list = loadedMenu(activity);
        // The adapter change is left unlaid out because the looper is not idled, so the click
        // lands on a row that is about to be rebound.
        list.getAdapter().notifyDataSetChanged();
        list.getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedConnectionOpensTheNoConnectionDialog() throws Exception {
        serverRule.refuse();
        MenuActivity leaving = launch();
        // The negative button leaves the app, so the activity must be finishing.
        noConnectionDialog(leaving).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(leaving.isFinishing());

        MenuActivity retrying = launch();
        android.app.AlertDialog dialog = noConnectionDialog(retrying);
        // The server comes back before the neutral retry, so the reload succeeds.
        serverRule.before();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        loadedMenu(retrying);
        assertFalse(retrying.isFinishing());
    }

    @Test
    public void overlayPermissionLeadsToTheSystemScreenAndIsStoredOnReturn() {
        // With the permission off, launching shows the dialog that asks for it.
        ShadowSettings.setCanDrawOverlays(false);
        MenuActivity activity = launch();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.enable_overlay_permission), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Started for a result, so the answer comes back to this activity.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        // The package URI opens this app's own entry on the system screen.
        assertEquals(Uri.parse("package:com.torvifen.app"), request.getData());

        SharedPreferences settings = activity.getSharedPreferences("Settings", 0);
        // Still without the permission, the stored flag is false and the request dialog shows
        // again.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(settings.getBoolean("Key_Can_Draw", true));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        ShadowSettings.setCanDrawOverlays(true);
        // With the permission on, the returned result stores true.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(settings.getBoolean("Key_Can_Draw", false));
    }

    @Test
    public void backOpensTheExitDialogWithTheCachedAds() {
        MenuActivity activity = launch();
        SharedPreferences data = activity.getSharedPreferences("Stored_data", 0);
        // Waits for the ads to be cached, so that back uses the cache instead of fetching.
        waitFor(() -> data.contains("Key_Exit_Ad"));

        activity.onBackPressed();
        // Reaches the dialog's root view through its ad layout.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.ad_layout).getRootView();
        assertTrue(dialog.findViewById(R.id.ad_layout).isShown());
        assertEquals("Colouring Book", text(dialog, R.id.title1));
        assertEquals("Puzzle Garden", text(dialog, R.id.title2));
        // The cached data holds two ads, so the third slot stays hidden.
        assertFalse(dialog.findViewById(R.id.ad3).isShown());

        dialog.findViewById(R.id.ad2).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Each ad opens its own link with a view intent.
        assertEquals(Uri.parse("https://apps.example/puzzle-garden"), link.getData());

        dialog.findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDialogFetchesTheAdsWhenNoneAreCached() {
        MenuActivity activity = launch();
        SharedPreferences data = activity.getSharedPreferences("Stored_data", 0);
        waitFor(() -> data.contains("Key_Exit_Ad"));
        // commit writes at once, so the cache is already empty when back is pressed and the dialog
        // must fetch the ads.
        data.edit().clear().commit();

        activity.onBackPressed();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.ad_layout).getRootView();
        // Waits because the ads now arrive from the server.
        waitFor(() -> dialog.findViewById(R.id.ad_layout).isShown());
        assertEquals("Colouring Book", text(dialog, R.id.title1));
        assertEquals("Paint animals and cars", text(dialog, R.id.description));
        // The progress bar hides once the fetched ads show.
        assertFalse(dialog.findViewById(R.id.progressBar).isShown());
    }
}
