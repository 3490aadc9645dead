/*
 * Robolectric tests of the category screen against the content server replacement. They cover
 * reaching the screen from the menu's first entry, the names and counts it shows, and a search
 * that ignores case. They also cover a non-JSON answer, a connection error that arrives after the
 * screen is gone, and retry from the no-connection dialog. Other tests share two static helpers:
 * cartoonsIntent returns the intent the menu starts, and loadedCategories waits for a given row
 * count.
 */
package com.torvifen.app.category;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.torvifen.app.R;
import com.torvifen.app.ServerRule;
import com.torvifen.app.menu.MenuActivity;
import com.torvifen.app.menu.MenuActivityTest;
import com.torvifen.app.videolist.VideoListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.torvifen.app.ServerRule.noConnectionDialog;
import static com.torvifen.app.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * Taps the first menu entry (Cartoons) and answers the intent that it starts.
     */
    public static Intent cartoonsIntent() {
        // The menu's two entries must be loaded before its first row exists to be clicked.
        MenuActivity menu = MenuActivityTest.launch();
        MenuActivityTest.loadedMenu(menu).getChildAt(0).performClick();
        // Popped from the menu's queue of started activities and used to build the screen, so the
        // screen gets exactly what the menu sends.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Waits on the laid-out row count because the categories arrive from Volley's threads; a count
     * that never appears fails when the wait times out.
     */
    public static RecyclerView loadedCategories(CategoryActivity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.category_list);
        waitFor(() -> list.getChildCount() == count);
        return list;
    }

    static String name(RecyclerView list, int position) {
        // Reads the name shown in the row laid out at this child index.
        return ((TextView) list.getChildAt(position).findViewById(R.id.category_name)).getText().toString();
    }

    @Test
    public void menuEntryOpensItsCategoriesWithVideos() {
        Intent intent = cartoonsIntent();
        assertEquals("Cartoons", intent.getStringExtra("menuTitle"));
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        RecyclerView list = loadedCategories(activity, 2);

        assertEquals("Cartoons", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Animals", name(list, 0));
        // In the default data, Animals shows a count of 3.
        assertEquals("3", ((TextView) list.getChildAt(0).findViewById(R.id.category_item_count)).getText().toString());
        assertEquals("Vehicles", name(list, 1));
    }

    @Test
    public void searchFiltersByNameIgnoringCaseAndOpensTheFilteredEntry() {
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, cartoonsIntent()).setup().get();
        loadedCategories(activity, 2);

        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("vEHi", false);
        // A tap before the filtered list is laid out is ignored.
        ((RecyclerView) activity.findViewById(R.id.category_list)).getChildAt(0)
                .findViewById(R.id.frame_layout).performClick();
        // A null here shows that the early tap started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Waiting for a single row shows that the filter matched Vehicles even though the query's
        // case differs.
        RecyclerView list = loadedCategories(activity, 1);
        assertEquals("Vehicles", name(list, 0));

        list.getChildAt(0).findViewById(R.id.frame_layout).performClick();
        Intent videos = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals("Vehicles", videos.getStringExtra("catTitle"));
        // The filtered entry keeps its own URL, ending in index 1, even though it is row 0 of the
        // filtered list.
        assertTrue(videos.getStringExtra("catUrl").endsWith("/api/v1/category/0/1"));
    }

    @Test
    public void anAnswerThatIsNotTheCategoriesJsonEndsTheLoading() throws Exception {
        Intent intent = cartoonsIntent();
        // The menu was already read from the normal replacement above, so only the category
        // request gets the plain-text answer.
        serverRule.answer("Service unavailable");
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        // The main layout showing while the progress bar is hidden means loading ended instead of
        // waiting forever.
        waitFor(() -> activity.findViewById(R.id.mainLayout).isShown());
        assertFalse(activity.findViewById(R.id.progressBar).isShown());
    }

    @Test
    public void aScreenLeftBeforeItsConnectionErrorOpensNoDialog() throws Exception {
        Intent intent = cartoonsIntent();
        // Kept for comparison, because the shadow keeps the latest dialog for the whole test.
        android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The screen is set up and destroyed while its request hangs, and the connections are
        // dropped only afterwards, so the error reaches a screen that is already gone.
        serverRule.dropConnectionsAfter(() -> Robolectric.buildActivity(CategoryActivity.class, intent)
                .setup().pause().stop().destroy());
        // The same object means no dialog opened after the screen was destroyed.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void connectionErrorOpensTheDialogAndRetryReloads() throws Exception {
        Intent intent = cartoonsIntent();
        // Points requests at a closed port, so the category load fails at once.
        serverRule.refuse();
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        android.app.AlertDialog dialog = noConnectionDialog(activity);

        // Restarts the default server before the retry, so the reload can succeed.
        serverRule.before();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the work that the retry posted before waiting for the rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Animals", name(loadedCategories(activity, 2), 0));
    }
}
