/*
 * Lists every video saved in the local ActiveAndroid table, lets the user select some or all of
 * them, and either deletes the selected rows or hands their ids and view-count URLs to
 * PlayerActivity. onCreate wires the toolbar, ad, list adapter and the three bottom buttons, and
 * onResume reloads the rows each time the screen comes to the front. The adapter reports selection
 * changes through onItemSelected and onItemSelectionRemoved, which keep selectedCount,
 * isAllSelected, the two button labels and the play button's bounce in step. Both play paths fill
 * selectedVideoList and viewURLList before startPlaying reads them.
 */
package com.torvifen.app.favourite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torvifen.app.R;
import com.torvifen.app.player.PlayerActivity;
import com.torvifen.app.settings.SettingsActivity;
import com.torvifen.app.utils.LinearSpacingItemDecoration;
import com.torvifen.app.utils.MyBounceInterpolator;
import com.torvifen.app.utils.MyFonts;
import com.torvifen.app.videolist.VideoListAdapter;
import com.torvifen.app.videolist.VideoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for the bottom buttons and for the adapter's selection and
 * single-play callbacks, so all selection state lives here.
 */
public class FavouriteActivity extends AppCompatActivity implements View.OnClickListener, VideoListAdapter.OnClickListener, VideoListAdapter.OnSingleItemPlayClickListener {
    /**
     * The adapter is built with this list instance, and the code changes it only in place through
     * clear, addAll and removeAll.
     */
    private List<VideoModel> videoModelList = new ArrayList<>();
    private VideoListAdapter videoListAdapter;
    private RecyclerView videoListView;
    private int selectedPos;
    private AdView mAdView;
    private String serverURL;
    /**
     * Keeps the play button's bounce from restarting on every selection. It is cleared when
     * nothing is selected, after a delete and on resume.
     */
    private boolean isAnimationRunning = false;
    private LinearLayout bottomMenuLayout, btnAddToFavourite, btnSelectAll, btnPlaySelected;
    private TextView textPlaySelected, textSelectAll, emptyText;
    /**
     * Parallel to viewURLList: index i in both lists comes from the same video.
     */
    private ArrayList<String> selectedVideoList;
    private ArrayList<String> viewURLList;
    private Animation buttonAnimation;
    private ImageView deleteIcon;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private boolean isAllSelected = false;
    /**
     * The number shown in the play-selected label.
     */
    private int selectedCount = 0;
    /**
     * Static, so it keeps a reference to the most recently created instance, until that instance
     * is destroyed.
     */
    public static Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mContext = this;

        // Must run before the Select query in loadSavedData, which onResume calls after onCreate.
        ActiveAndroid.initialize(this);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.toolbar_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FavouriteActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        ImageView toolbarLogo = (ImageView) findViewById(R.id.toolbar_logo);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        toolbarTitle.setText(getString(R.string.favourites));
        toolbarTitle.setTypeface(MyFonts.getCustomFont(this));
        toolbarLogo.setImageResource(R.drawable.ic_love);

        videoListView = (RecyclerView) findViewById(R.id.video_list_view);
        // This activity is passed twice, as the selection listener and as the single-play
        // listener.
        videoListAdapter = new VideoListAdapter(this, videoModelList, this, this);
        videoListView.setAdapter(videoListAdapter);
        videoListView.setLayoutManager(new LinearLayoutManager(this));
        videoListView.addItemDecoration(new LinearSpacingItemDecoration(15));

        textPlaySelected = (TextView) findViewById(R.id.tv_play_selected);
        textSelectAll = (TextView) findViewById(R.id.tv_select_all);
        deleteIcon = (ImageView) findViewById(R.id.iv_remove_from_favourite);
        deleteIcon.setImageResource(R.drawable.ic_delete);
        TextView textAddToFavourite = (TextView) findViewById(R.id.tv_add_to_favourite);
        textAddToFavourite.setText(getString(R.string.remove_from_favourite));
        Typeface typeface = MyFonts.getCustomFont(this);
        textPlaySelected.setTypeface(typeface);
        textSelectAll.setTypeface(typeface);
        textAddToFavourite.setTypeface(typeface);

        buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        buttonAnimation.setInterpolator(interpolator);

        sharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE);


        btnAddToFavourite = (LinearLayout) findViewById(R.id.btn_add_to_favourite);
        btnSelectAll = (LinearLayout) findViewById(R.id.btn_select_all);
        btnPlaySelected = (LinearLayout) findViewById(R.id.btn_play_selected);

        btnAddToFavourite.setOnClickListener(this);
        btnPlaySelected.setOnClickListener(this);
        btnSelectAll.setOnClickListener(this);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The labels go back to the zero-selection text, then loadSavedData refills the list from
        // the database.
        isAnimationRunning = false;
        isAllSelected = false;
        textSelectAll.setText(getString(R.string.select_all));
        textPlaySelected.setText(getString(R.string.play_selected_0));
        btnPlaySelected.clearAnimation();
        loadSavedData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static field stops it from holding this destroyed instance.
        mContext = null;
    }

    private void loadSavedData() {
        videoModelList.clear();
        // Reads every row of the VideoModel table, with no filter or ordering.
        List<VideoModel> list = new Select().from(VideoModel.class).execute();
        videoModelList.addAll(list);
        videoListAdapter.notifyDataSetChanged();
        // emptyText is first assigned here, so the delete branch of onClick depends on
        // loadSavedData having run in onResume.
        emptyText = findViewById(R.id.tv_empty_favourite);
        emptyText.setTypeface(MyFonts.getCustomFont(FavouriteActivity.this));

        // The empty-state text shows only when the table has no rows.
        if (videoModelList.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else emptyText.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_to_favourite:
                // Deleted models are gathered here and removed after the loop, because removing
                // from videoModelList inside the for-each would throw
                // ConcurrentModificationException.
                List<VideoModel> selectedList = new ArrayList<>();
                for (VideoModel video : videoModelList) {
                    if (video.isSelected()) {
                        Log.i("Database", "Saved");
                        // Removes the row from the database table. The in-memory list is updated
                        // separately below.
                        video.delete();
                        selectedList.add(video);
                    }
                }
                videoModelList.removeAll(selectedList);
                // The toast appears only when at least one row was deleted. With nothing selected,
                // the click just resets the labels.
                if (selectedList.size() > 0)
                    Toast.makeText(this, getString(R.string.removed_from_favourite), Toast.LENGTH_SHORT).show();

                videoListAdapter.notifyDataSetChanged();
                // The selected videos are gone, so nothing stays selected: the count, the labels
                // and the play button's bounce are reset.
                isAllSelected = false;
                selectedCount = 0;
                textSelectAll.setText(getString(R.string.select_all));
                textPlaySelected.setText(getString(R.string.play_selected, selectedCount));
                btnPlaySelected.clearAnimation();
                isAnimationRunning = false;
                // Only shown, never hidden, here: a delete cannot make an empty list non-empty.
                if (videoModelList.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btn_play_selected:
                selectedVideoList = new ArrayList<>();
                viewURLList = new ArrayList<>();
                // Sums the lengths of the selected videos. For example, selected lengths 30 and 45
                // give 75.
                int totalTime = 0;


                for (VideoModel video : videoModelList) {
                    if (video.isSelected()) {
                        selectedVideoList.add(video.getVideoId());
                        viewURLList.add(video.getViewCountURL());
                        totalTime += video.getLength();
                    }
                }

                // With no video selected, pressing play does nothing.
                if (selectedVideoList.size() != 0) showTimerDialog(totalTime);
                break;
            case R.id.btn_select_all:
                // Toggles between clearing and setting the flag on every model. Selecting all of 4
                // videos sets selectedCount to 4 and the label to the play-selected text for 4.
                if (isAllSelected) {
                    for (VideoModel video : videoModelList)
                        video.setSelected(false);

                    isAllSelected = false;
                    selectedCount = 0;
                    textSelectAll.setText(getString(R.string.select_all));
                } else {
                    for (VideoModel video : videoModelList)
                        video.setSelected(true);

                    isAllSelected = true;
                    selectedCount = videoModelList.size();
                    textSelectAll.setText(getString(R.string.un_select_all));
                }
                videoListAdapter.notifyDataSetChanged();
                textPlaySelected.setText(getString(R.string.play_selected, selectedCount));
                break;

        }
    }

    /**
     * Sends the two parallel lists under "countURLList" and "vidIdList", plus the current screen
     * orientation. Both lists must be filled before this call.
     */
    private void startPlaying() {
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putStringArrayListExtra("countURLList", viewURLList);
        intent.putStringArrayListExtra("vidIdList", selectedVideoList);
        intent.putExtra("orientation", getResources().getConfiguration().orientation);
        startActivity(intent);
    }

    private void showTimerDialog(int totalTime) {
        startPlaying();
    }


    @Override
    public void onItemSelected(int pos) {

        // The count is rebuilt from scratch by a full scan rather than incremented. For example,
        // with 3 videos, selecting a second gives isAllSelected false and count 2, and selecting
        // the third gives true and 3, which switches the label to unselect-all.
        videoModelList.get(pos).setSelected(true);
        videoListAdapter.notifyDataSetChanged();

        isAllSelected = true;
        selectedCount = 0;

        for (VideoModel videoModel : videoModelList) {
            if (!videoModel.isSelected()) isAllSelected = false;
            else selectedCount++;
        }
        if (isAllSelected) textSelectAll.setText(getString(R.string.un_select_all));

        textPlaySelected.setText(getString(R.string.play_selected, selectedCount));

        // The bounce starts only on the first selection of a run, not on every selection.
        if (!isAnimationRunning) {
            btnPlaySelected.startAnimation(buttonAnimation);
            isAnimationRunning = true;
        }
    }

    @Override
    public void onItemSelectionRemoved(int pos) {
        videoModelList.get(pos).setSelected(false);
        videoListAdapter.notifyDataSetChanged();

        isAllSelected = false;

        boolean isAnySelected = false;
        // Unlike onItemSelected, this path decrements instead of recounting, and the scan only
        // checks whether any selection remains. With 2 selected, one deselection gives 1.
        // Deselecting the last finds none, forces the count to 0 and stops the bounce.
        selectedCount--;
        for (VideoModel video : videoModelList) {
            if (video.isSelected()) {
                isAnySelected = true;
                break;
            }
        }
        if (!isAnySelected) {
            isAnimationRunning = false;
            btnPlaySelected.clearAnimation();
            selectedCount = 0;
        }

        textPlaySelected.setText(getString(R.string.play_selected, selectedCount));

        // Any deselection means not everything is selected, so the label returns to select-all.
        textSelectAll.setText(getString(R.string.select_all));
    }

    @Override
    public void singleItemPlayClicked(String viewCount, String vid, int timeInSeconds) {

        // Fresh one-element lists replace any earlier selection lists, so PlayerActivity receives
        // only this video. The checkbox selections on the models are left unchanged.
        selectedVideoList = new ArrayList<>(1);
        viewURLList = new ArrayList<>(1);
        viewURLList.add(viewCount);
        selectedVideoList.add(vid);

        showTimerDialog(timeInSeconds);
    }
}
