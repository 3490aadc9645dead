/*
 * Robolectric test run with the content server replacement. It checks that the category, video
 * list and favourites screens each open settings from their toolbar button and finish on their
 * back button. It also checks that settings finishes on back and that the menu's settings item
 * opens settings.
 */
package com.torvifen.app;

import android.app.Activity;
import android.content.Intent;

import com.torvifen.app.category.CategoryActivity;
import com.torvifen.app.favourite.FavouriteActivity;
import com.torvifen.app.menu.MenuActivity;
import com.torvifen.app.settings.SettingsActivity;
import com.torvifen.app.videolist.VideoListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.torvifen.app.ServerRule.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * Takes the next started intent from the activity's queue, so each call checks exactly one
     * start; if nothing was started the intent is null and the check fails.
     */
    private static void assertOpensSettings(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void toolbarButtonsOpenSettingsAndGoBack() {
        // The extras give the screens the URLs and titles they read; requests to this host go
        // through the rule's proxy setting to the local replacement.
        Intent categories = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("menuUrl", "http://video-server.example/api/v1/menu/0").putExtra("menuTitle", "Cartoons");
        Intent videos = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class)
                .putExtra("catUrl", "http://video-server.example/api/v1/category/0/0").putExtra("catTitle", "Animals");
        Activity[] screens = {
                Robolectric.buildActivity(CategoryActivity.class, categories).setup().get(),
                Robolectric.buildActivity(VideoListActivity.class, videos).setup().get(),
                Robolectric.buildActivity(FavouriteActivity.class).setup().get()};
        // Each screen runs the same two checks, and tap idles the main looper after each click so
        // the result is visible before the assert.
        for (Activity screen : screens) {
            tap(screen.findViewById(R.id.toolbar_menu));
            assertOpensSettings(screen);
            tap(screen.findViewById(R.id.back_button));
            assertTrue(screen.isFinishing());
        }

        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(settings.findViewById(R.id.back_button));
        assertTrue(settings.isFinishing());

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // clickMenuItem reports whether the activity handled the item, so a false here means the
        // settings item was not handled.
        assertTrue(shadowOf(menu).clickMenuItem(R.id.action_settings));
        assertOpensSettings(menu);
    }
}
