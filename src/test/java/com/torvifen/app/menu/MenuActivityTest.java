package com.torvifen.app.menu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.torvifen.app.R;
import com.torvifen.app.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.torvifen.app.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    static MenuActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.torvifen.app");
        return Robolectric.buildActivity(MenuActivity.class, launcher).setup().get();
    }

    @Test
    public void menuLoadsEntriesWithVideosAndStoresPropertiesAndAds() {
        MenuActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.menu_list);
        SharedPreferences settings = activity.getSharedPreferences("Settings", 0);
        SharedPreferences data = activity.getSharedPreferences("Stored_data", 0);
        waitFor(() -> list.getChildCount() == 2 && settings.contains("show_lock_btn")
                && data.contains("Key_Exit_Ad"));

        assertEquals("Cartoons", ((TextView) list.getChildAt(0).findViewById(R.id.menu_title)).getText().toString());
        assertEquals("5", ((TextView) list.getChildAt(0).findViewById(R.id.menu_content_count)).getText().toString());
        assertEquals("Songs", ((TextView) list.getChildAt(1).findViewById(R.id.menu_title)).getText().toString());
        assertEquals("3", ((TextView) list.getChildAt(1).findViewById(R.id.menu_content_count)).getText().toString());
        assertTrue(activity.findViewById(R.id.favourite_layout).isShown());
        assertTrue(settings.getBoolean("show_lock_btn", false));
        assertTrue(data.getString("Key_Exit_Ad", "").contains("Colouring Book"));
        assertFalse(activity.isFinishing());
    }
}
