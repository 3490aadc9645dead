/*
 * Robolectric tests of VideoListActivity against the server that serverRule provides. animals()
 * walks from the category screen to the Animals list and waits until its three cards are attached;
 * card() and the two text() helpers read views back, and SettingsActivityTest reuses text(). The
 * tests cover card contents and the selection labels, adding favourites once, starting the player
 * with the chosen ids and a view count on the server for each played video, and the
 * connection-error dialog with its retry. Server replies arrive asynchronously, so every check
 * that depends on one polls with waitFor first.
 */
package com.torvifen.app.videolist;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.torvifen.app.R;
import com.torvifen.app.ServerRule;
import com.torvifen.app.category.CategoryActivity;
import com.torvifen.app.category.CategoryActivityTest;
import com.torvifen.app.favourite.FavouriteActivity;
import com.torvifen.app.player.PlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.torvifen.app.ServerRule.tap;
import static com.torvifen.app.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * Opens Cartoons, then its Animals category, and waits for its three videos.
     */
    public static VideoListActivity animals() {
        // The category screen and its loaded list come from CategoryActivityTest helpers; clicking
        // the first card's frame_layout starts the list, and that started intent builds
        // VideoListActivity.
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class,
                CategoryActivityTest.cartoonsIntent()).setup().get();
        CategoryActivityTest.loadedCategories(categories, 2).getChildAt(0)
                .findViewById(R.id.frame_layout).performClick();
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class,
                shadowOf(categories).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.video_list_view);
        // The list loads asynchronously, so the helper polls until all three cards are attached.
        waitFor(() -> list.getChildCount() == 3);
        return activity;
    }

    public static View card(android.app.Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.video_list_view);
        // getChildAt indexes attached child views and gives null for a position not yet attached,
        // which the waits below rely on.
        return list.getChildAt(position);
    }

    public static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * This overload searches under any view; the settings tests pass the activity's content view.
     */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void videosShowAndTheSelectionMovesTheLabels() {
        VideoListActivity activity = animals();
        assertEquals("Animals", text(activity, R.id.toolbar_title));
        assertEquals("The Happy Elephant", text(card(activity, 0), R.id.video_title));
        // The first card shows its length with two fields and the third with three, including
        // hours.
        assertEquals("03:05", text(card(activity, 0), R.id.video_length));
        assertEquals("01:02:05", text(card(activity, 2), R.id.video_length));

        // Each tap toggles one card's selection, and the label shows the selected count.
        tap(card(activity, 0));
        assertEquals("Play selected (1)", text(activity, R.id.tv_play_selected));
        tap(card(activity, 1));
        assertEquals("Play selected (2)", text(activity, R.id.tv_play_selected));
        tap(card(activity, 0));
        assertEquals("Play selected (1)", text(activity, R.id.tv_play_selected));

        // Select all flips to "Unselect all" and selects all three; pressing it again clears them
        // all.
        tap(activity.findViewById(R.id.btn_select_all));
        assertEquals("Play selected (3)", text(activity, R.id.tv_play_selected));
        assertEquals("Unselect all", text(activity, R.id.tv_select_all));
        tap(activity.findViewById(R.id.btn_select_all));
        assertEquals("Play selected (0)", text(activity, R.id.tv_play_selected));
        assertEquals("Select all", text(activity, R.id.tv_select_all));

        tap(card(activity, 0));
        tap(card(activity, 1));
        tap(card(activity, 2));
        // Selecting the three cards one by one also flips the label to "Unselect all".
        assertEquals("Unselect all", text(activity, R.id.tv_select_all));

        // Taps before the list is laid out again after a change are ignored.
        card(activity, 0).performClick();
        // From three selected, the first direct click deselects card 0, giving 2; this second
        // click and the play-button click come before the list is laid out again, so the count
        // stays 2 and no player starts.
        card(activity, 0).performClick();
        card(activity, 1).findViewById(R.id.btn_play_video).performClick();
        assertEquals("Play selected (2)", text(activity, R.id.tv_play_selected));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void selectedVideosAreAddedToFavouritesOnce() {
        VideoListActivity activity = animals();
        tap(card(activity, 0));
        tap(card(activity, 2));
        tap(activity.findViewById(R.id.btn_add_to_favourite));
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        // A second list screen built from the same intent re-adds the first video, which is
        // already a favourite.
        VideoListActivity again = Robolectric.buildActivity(VideoListActivity.class, activity.getIntent()).setup().get();
        waitFor(() -> card(again, 0) != null);
        tap(card(again, 0));
        tap(again.findViewById(R.id.btn_add_to_favourite));

        FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        RecyclerView list = favourites.findViewById(R.id.video_list_view);
        // Two cards, not three, prove the re-added video did not create a second entry.
        waitFor(() -> list.getChildCount() == 2);
        // Added again, a video stands once, as the latest favourite.
        assertEquals("Penguins on Ice", text(list.getChildAt(0), R.id.video_title));
        assertEquals("01:02:05", text(list.getChildAt(0), R.id.video_length));
        assertEquals("The Happy Elephant", text(list.getChildAt(1), R.id.video_title));
        assertEquals("03:05", text(list.getChildAt(1), R.id.video_length));
        // Reading the table directly confirms there are two rows, not three.
        assertEquals(2, new Select().from(VideoModel.class).execute().size());
    }

    @Test
    public void playSelectedStartsThePlayerWithTheVideosInOrder() {
        VideoListActivity activity = animals();
        tap(card(activity, 1));
        tap(card(activity, 0));
        // Cards 1 and 0 are selected in that order before playing.
        tap(activity.findViewById(R.id.btn_play_selected));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        WebView webView = player.findViewById(R.id.player_web_view);
        // The first id goes into the embed path and the other into the playlist parameter.
        assertEquals("https://www.youtube.com/embed/Xk3vT9qLm2A?autoplay=1&playlist=pR7wZ0cYb4N",
                shadowOf(webView).getLastLoadedUrl());
        // Each played video's count URL is hit once, while the unplayed third video gets no hit.
        waitFor(() -> serverRule.server.views("Xk3vT9qLm2A") == 1 && serverRule.server.views("pR7wZ0cYb4N") == 1);
        assertEquals(0, serverRule.server.views("hG5jK8sDf1Q"));

        tap(card(activity, 2).findViewById(R.id.btn_play_video));
        Intent single = shadowOf(activity).getNextStartedActivity();
        // The single-video play button sends one id and one matching count URL.
        assertEquals(Arrays.asList("hG5jK8sDf1Q"), single.getStringArrayListExtra("vidIdList"));
        List<String> counts = single.getStringArrayListExtra("countURLList");
        assertEquals(1, counts.size());
        player = Robolectric.buildActivity(PlayerActivity.class, single).setup().get();
        assertEquals("https://www.youtube.com/embed/hG5jK8sDf1Q?autoplay=1",
                shadowOf((WebView) player.findViewById(R.id.player_web_view)).getLastLoadedUrl());
        waitFor(() -> serverRule.server.views("hG5jK8sDf1Q") == 1);
        // Since both intents were consumed above, null here shows that each play action started
        // exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aScreenLeftBeforeItsConnectionErrorOpensNoDialog() throws Exception {
        android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The screen is taken through pause, stop and destroy while its connection is cut, and the
        // same latest dialog before and after shows that a screen that has been left opens no
        // dialog.
        serverRule.dropConnectionsAfter(() -> Robolectric.buildActivity(VideoListActivity.class,
                nurseryRhymes()).setup().pause().stop().destroy());
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    private static Intent nurseryRhymes() {
        // catUrl points the list at category 1 on the test server.
        return new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class)
                .putExtra("catUrl", "http://video-server.example/api/v1/category/1/0");
    }

    @Test
    public void connectionErrorOpensTheDialogAndRetryReloads() throws Exception {
        Intent intent = nurseryRhymes();
        // The server refuses before the screen is built, so its first load fails and the
        // no-connection dialog opens.
        serverRule.refuse();
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        android.app.AlertDialog dialog = ServerRule.noConnectionDialog(activity);

        // before() is called again so that the retry's request is answered.
        serverRule.before();
        tap(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
        waitFor(() -> card(activity, 1) != null);
        // The retry reloads the list, and the second card then shows the category's second video.
        assertEquals("Five Little Ducks", text(card(activity, 1), R.id.video_title));
    }
}
