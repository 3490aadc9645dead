/*
 * Robolectric tests of the favourites screen opened from the menu, with two videos saved to the
 * ActiveAndroid table before each test. One test removes selected favourites until the empty text
 * shows, and the other plays a selection. A card is selected by tapping it, using the card and
 * text helpers of the video list tests.
 */
package com.torvifen.app.favourite;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.torvifen.app.R;
import com.torvifen.app.ServerRule;
import com.torvifen.app.menu.MenuActivity;
import com.torvifen.app.menu.MenuActivityTest;
import com.torvifen.app.player.PlayerActivity;
import com.torvifen.app.videolist.VideoModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.torvifen.app.ServerRule.tap;
import static com.torvifen.app.videolist.VideoListActivityTest.card;
import static com.torvifen.app.videolist.VideoListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouriteActivityTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * Two favourites, saved as the video list saves them.
     */
    @Before
    public void saveTwoFavourites() {
        // The database must be initialized before save can write any rows.
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
        // The cards follow this save order, as the checks below show: Twinkle Little Star comes
        // first and Five Little Ducks second.
        new VideoModel("qW1eR5tYu8I", "", "Twinkle Little Star", "http://video-server.example/v/1", 130).save();
        new VideoModel("aS6dF0gHj2K", "", "Five Little Ducks", "http://video-server.example/v/2", 175).save();
    }

    /**
     * Taps the menu's favourites button and opens the screen that it starts.
     */
    static FavouriteActivity openFromMenu() {
        MenuActivity menu = MenuActivityTest.launch();
        // Waits for the menu to load, because the favourites button shows only after that.
        MenuActivityTest.loadedMenu(menu);
        tap(menu.findViewById(R.id.favourite_layout));
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(FavouriteActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the popped intent, so the screen gets exactly what the menu sends.
        return Robolectric.buildActivity(FavouriteActivity.class, intent).setup().get();
    }

    @Test
    public void removingSelectedFavouritesDeletesThemUntilTheEmptyTextShows() {
        FavouriteActivity activity = openFromMenu();
        RecyclerView list = activity.findViewById(R.id.video_list_view);
        assertEquals(2, list.getChildCount());
        assertFalse(activity.findViewById(R.id.tv_empty_favourite).isShown());

        tap(card(activity, 0));
        // On this screen the favourite button removes the selected videos, as the toast confirms.
        tap(activity.findViewById(R.id.btn_add_to_favourite));
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getChildCount());
        assertEquals("Five Little Ducks", text(card(activity, 0), R.id.video_title));
        // One row left in the table shows that the removal reached the database and not only the
        // list.
        assertEquals(1, new Select().from(VideoModel.class).execute().size());

        tap(activity.findViewById(R.id.btn_select_all));
        // Select all covers the one remaining card.
        tap(activity.findViewById(R.id.btn_add_to_favourite));
        assertEquals(0, list.getChildCount());
        assertTrue(activity.findViewById(R.id.tv_empty_favourite).isShown());
        assertTrue(new Select().from(VideoModel.class).execute().isEmpty());

        // A fresh screen reads the table again, so the empty text showing proves the deletions
        // were stored.
        activity = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.tv_empty_favourite).isShown());
    }

    @Test
    public void selectedFavouritesPlay() {
        FavouriteActivity activity = openFromMenu();

        tap(card(activity, 1));
        // The label counts the selected cards.
        assertEquals("Play selected (1)", text(activity, R.id.tv_play_selected));
        tap(activity.findViewById(R.id.btn_play_selected));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // Ids and count URLs are passed as two parallel lists in the same order, under the keys
        // PlayerActivity reads.
        assertEquals(Arrays.asList("aS6dF0gHj2K"), play.getStringArrayListExtra("vidIdList"));
        assertEquals(Arrays.asList("http://video-server.example/v/2"), play.getStringArrayListExtra("countURLList"));
    }
}
