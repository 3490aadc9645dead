/*
 * Shows one category's videos, fetched from the server, as a selectable list; the user can save
 * selected videos as favourites or play them in PlayerActivity. onCreate reads the category title,
 * list URL and logo from the launching Intent, and loadDataFromServer then fetches that URL with
 * Volley, parses the JSON into videoModelList and notifies the adapter that was given that list.
 * The adapter reports row selection and single-item play taps back through its listener callbacks.
 * Those callbacks keep selectedCount, isAllSelected and the bouncing play button in step with the
 * models' selected flags. onResume clears every selection whenever the screen comes back to the
 * front.
 */
package com.torvifen.app.videolist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torvifen.app.R;
import com.torvifen.app.catloading.CatLoadingView;
import com.torvifen.app.player.PlayerActivity;
import com.torvifen.app.settings.SettingsActivity;
import com.torvifen.app.utils.AppKeys;
import com.torvifen.app.utils.LinearSpacingItemDecoration;
import com.torvifen.app.utils.MyBounceInterpolator;
import com.torvifen.app.utils.MyFonts;
import com.torvifen.app.utils.VolleySingeleton;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListActivity extends AppCompatActivity implements View.OnClickListener, VideoListAdapter.OnClickListener, VideoListAdapter.OnSingleItemPlayClickListener {

    private static final String TAG = "VideoList";
    /**
     * Static handle set to the newest instance in onCreate and cleared to null in onDestroy.
     */
    public static Context mContext;
    private ProgressBar progressBar;
    private String logoUrl;
    /**
     * Handed to the adapter at construction and only ever cleared and refilled in place, never
     * reassigned, so notifyDataSetChanged is how changes reach the list view.
     */
    private List<VideoModel> videoModelList = new ArrayList<>();
    private RecyclerView videoListView;
    private VideoListAdapter videoListAdapter;
    private TextView textPlaySelected, textSelectAll, textAddToFavourite;
    private LinearLayout btnAddToFavourite, btnSelectAll, btnPlaySelected;
    /**
     * Decides whether the select-all button selects every row or clears them all, and which label
     * that button shows.
     */
    private boolean isAllSelected = false;
    private Animation buttonAnimation;
    /**
     * Guards the play button's bounce so a second selection does not restart an animation that is
     * already running.
     */
    private boolean isAnimationRunning = false;
    /**
     * Number shown on the play button; onItemSelected recounts it from the models, while
     * onItemSelectionRemoved only decrements it.
     */
    private int selectedCount = 0;
    /**
     * Parallel to selectedCountList: the same index holds the same video's id and view-count URL,
     * rebuilt just before each play.
     */
    private ArrayList<String> selectedVideoList;
    private ArrayList<String> selectedCountList;
    /**
     * Category list URL from the launching Intent; it is also passed on to the player.
     */
    private String videoUrl;
    /**
     * Kept so onDestroy can cancel the request still in flight.
     */
    private StringRequest stringRequest;
    private CatLoadingView loadingView;
    private SharedPreferences settingsPref, dataPref;
    private SharedPreferences.Editor editor;
    ImageView toolbarLogo;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.toolbar_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VideoListActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        mContext = this;

        // Sets up the ActiveAndroid database layer before anything is saved, such as the favourite
        // saves in onClick.
        ActiveAndroid.initialize(this);

        mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        settingsPref = getSharedPreferences(AppKeys.SETTINGS_PREFERENCES, Context.MODE_PRIVATE);
        dataPref = getSharedPreferences(AppKeys.DATA_PREFERENCE, Context.MODE_PRIVATE);

        videoListView = (RecyclerView) findViewById(R.id.video_list_view);
        // This activity serves as both adapter listeners, for selection changes and for
        // single-item play.
        videoListAdapter = new VideoListAdapter(this, videoModelList, this, this);
        videoListView.setAdapter(videoListAdapter);
        videoListView.setLayoutManager(new LinearLayoutManager(this));
        videoListView.addItemDecoration(new LinearSpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.video_item_spacing)));

        textPlaySelected = (TextView) findViewById(R.id.tv_play_selected);
        textSelectAll = (TextView) findViewById(R.id.tv_select_all);
        textAddToFavourite = (TextView) findViewById(R.id.tv_add_to_favourite);

        Typeface typeface = MyFonts.getCustomFont(this);
        textPlaySelected.setTypeface(typeface);
        textSelectAll.setTypeface(typeface);
        textAddToFavourite.setTypeface(typeface);

        buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        // One Animation object with this interpolator is reused for every bounce start on the play
        // button.
        MyBounceInterpolator bounceInterpolator = new MyBounceInterpolator(0.2, 20);
        buttonAnimation.setInterpolator(bounceInterpolator);

        btnAddToFavourite = (LinearLayout) findViewById(R.id.btn_add_to_favourite);
        btnSelectAll = (LinearLayout) findViewById(R.id.btn_select_all);
        btnPlaySelected = (LinearLayout) findViewById(R.id.btn_play_selected);

        btnAddToFavourite.setOnClickListener(this);
        btnPlaySelected.setOnClickListener(this);
        btnSelectAll.setOnClickListener(this);
        loadingView = new CatLoadingView();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        toolbarLogo = (ImageView) findViewById(R.id.toolbar_logo);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(MyFonts.getCustomFont(this));
        Intent intent = getIntent();
        // The Intent supplies three extras: catTitle for the toolbar, catUrl for the list request
        // and catLogo for the toolbar image.
        if (intent != null) {
            toolbarTitle.setText(intent.getStringExtra("catTitle"));
            videoUrl = intent.getStringExtra("catUrl");

            // MultiTransformation applies its steps in order, so the image is center-cropped first
            // and the rounded corners are cut on the cropped result.
            MultiTransformation<Bitmap> multiTransformation = new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(getResources().getDimensionPixelSize(R.dimen.toolbar_logo_corner_radius), 0));

            Glide.with(this)
                    .load(intent.getStringExtra("catLogo"))
                    .apply(RequestOptions.bitmapTransform(multiTransformation))
                    .into(toolbarLogo);
        } else {
            finish();
        }

        // Stores the current system brightness before the list starts loading.
        saveBrightness();
        loadDataFromServer();

    }

    @Override
    protected void onResume() {
        super.onResume();
        isAllSelected = false;
        isAnimationRunning = false;
        selectedCount = 0;
        textSelectAll.setText(getString(R.string.select_all));
        textPlaySelected.setText(getString(R.string.play_selected_0));
        btnPlaySelected.clearAnimation();
        for (VideoModel videoModel : videoModelList) {
            videoModel.setSelected(false);
        }
        videoListAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the system screen brightness setting and saves it under KEY_SYSTEM_BRIGHTNESS; if the
     * setting does not exist, the exception is only printed and nothing is saved. apply() writes
     * the value in the background.
     */
    private void saveBrightness() {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(AppKeys.SETTINGS_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = sharedPreferences.edit();
            int brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            mEditor.putInt(AppKeys.KEY_SYSTEM_BRIGHTNESS, brightness);
            mEditor.apply();
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void loadDataFromServer() {
        // The list is emptied and redrawn first, so a retry from the no-connection dialog does not
        // show stale rows or add duplicate ones.
        progressBar.setVisibility(View.VISIBLE);
        videoModelList.clear();
        videoListAdapter.notifyDataSetChanged();
        stringRequest = new StringRequest(Request.Method.GET,
                videoUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley delivers this listener on the main thread, so it can touch views
                // directly.
                Log.i(TAG, response);
                JSONArray dataArray;
                try {
                    JSONObject baseObject = new JSONObject(response);
                    // Videos sit at data.video.data in the response; if any level is missing, a
                    // JSONException is thrown and the list stays empty.
                    dataArray = baseObject .getJSONObject("data").getJSONObject("video").getJSONArray("data");
                    // Each item needs all five fields; one missing field throws and ends the loop,
                    // and items already parsed stay in the list.
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject tempObject = dataArray.getJSONObject(i);
                        String id = tempObject.getString("youtube_id");
                        String title = tempObject.getString("video_title");
                        int time = tempObject.getInt("video_duration");
                        String thumbnail = tempObject.getString("video_image");
                        String countUrl = tempObject.getString("video_viewed");
                        VideoModel model = new VideoModel(id, thumbnail, title, countUrl, time);
                        videoModelList.add(model);
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "JsonException");
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    Log.i("Exception", e.toString());
                }
                // Runs after both a full parse and a failed one, so the adapter and progress bar
                // always reflect whatever was parsed.
                videoListAdapter.notifyDataSetChanged();
                Log.i(TAG, "Notifying dataset Changed");
                hideLoadingView();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress bar is hidden on every error type, even those that handleError does
                // not show a dialog for.
                hideLoadingView();
                Log.e(TAG, "serverError " + error.toString());
                handleError(error);
            }
        });
        // Initial timeout of 5000 ms, 2 retries, backoff multiplier 2: Volley grows the timeout to
        // 15000 ms and then 45000 ms, so there are three attempts in all.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 2f));
        // Queued on the shared request queue; the call returns at once and one of the two
        // listeners runs later.
        VolleySingeleton.getmInstance(this).addToRequestQue(stringRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A request still pending must not answer to a screen that is gone.
        stringRequest.cancel();
        // Drops the static reference so the destroyed activity is not held on to.
        mContext = null;
        super.onDestroy();
    }

    private void hideLoadingView() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Sends the two parallel lists, the category URL and the current orientation constant to
     * PlayerActivity.
     */
    private void startPlaying() {
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putStringArrayListExtra("vidIdList", selectedVideoList);
        intent.putStringArrayListExtra("countURLList", selectedCountList);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("orientation", getResources().getConfiguration().orientation);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_to_favourite:
                // Saves every selected model and shows the toast only if at least one was saved;
                // the selections themselves stay in place.
                boolean isAnySel = false;
                for (VideoModel video : videoModelList) {
                    if (video.isSelected()) {
                        isAnySel = true;
                        video.save();
                    }
                }
                if (isAnySel)
                    Toast.makeText(this, getString(R.string.added_to_favourite), Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_play_selected:
                // Builds the two parallel lists and sums the lengths; for example, two selected
                // videos of 120 and 95 give two-element lists and a total of 215. With nothing
                // selected, nothing starts.
                selectedVideoList = new ArrayList<>();
                selectedCountList = new ArrayList<>();
                int totalTime = 0;
                for (VideoModel video : videoModelList) {
                    if (video.isSelected()) {
                        selectedVideoList.add(video.getVideoId());
                        selectedCountList.add(video.getViewCountURL());
                        totalTime += video.getLength();
                    }
                }
                if (selectedVideoList.size() != 0)
                    showTimerDialog(totalTime);
                break;
            case R.id.btn_select_all:
                // Toggles between clearing and selecting every row; the label, count and bounce
                // are updated to match each direction.
                if (isAllSelected) {
                    for (VideoModel videoModel : videoModelList) {
                        videoModel.setSelected(false);
                    }
                    isAllSelected = false;
                    selectedCount = 0;
                    textSelectAll.setText(getString(R.string.select_all));
                    isAnimationRunning = false;
                    btnPlaySelected.clearAnimation();
                } else {
                    for (VideoModel videoModel : videoModelList) {
                        videoModel.setSelected(true);
                    }
                    isAllSelected = true;
                    // The count equals the list size because every row was just selected.
                    selectedCount = videoModelList.size();
                    textSelectAll.setText(getString(R.string.un_select_all));
                    if (!isAnimationRunning) {
                        btnPlaySelected.startAnimation(buttonAnimation);
                        isAnimationRunning = true;
                    }
                }
                videoListAdapter.notifyDataSetChanged();
                // The count is formatted into the play button label for both branches.
                textPlaySelected.setText(getString(R.string.play_selected, selectedCount));
                break;
        }


    }

    /**
     * Starts playback right away; callers must fill selectedVideoList and selectedCountList before
     * calling it.
     */
    private void showTimerDialog(int totalTime) {
        startPlaying();
    }

    @Override
    public void onItemSelected(int pos) {
        if (videoModelList.size() > 0)
            videoModelList.get(pos).setSelected(true);
        videoListAdapter.notifyDataSetChanged();
        isAllSelected = true;
        selectedCount = 0;
        for (VideoModel videoModel : videoModelList) {
            if (!videoModel.isSelected())
                isAllSelected = false;
            else
                selectedCount++;
        }
        // The label switches to un-select-all only when every row is selected; otherwise it is
        // left unchanged.
        if (isAllSelected)
            textSelectAll.setText(getString(R.string.un_select_all));
        textPlaySelected.setText(getString(R.string.play_selected, selectedCount));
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
        selectedCount--;
        for (VideoModel videoModel : videoModelList) {
            if (videoModel.isSelected()) {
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
        textSelectAll.setText(getString(R.string.select_all));
    }

    @Override
    public void singleItemPlayClicked(String viewURL, String vid, int length) {
        selectedVideoList = new ArrayList<>(1);
        selectedCountList = new ArrayList<>(1);
        selectedVideoList.add(vid);
        selectedCountList.add(viewURL);
        showTimerDialog(length);
    }

    public void handleError(VolleyError error) {
        // Only timeout and connection failures open the retry dialog; other errors, such as server
        // responses, are only logged.
        if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
            showNoConnectionDialog();
        }
    }

    public void showNoConnectionDialog() {
        // Not cancelable, so the user must choose: Exit closes every activity in this task, and
        // Retry calls loadDataFromServer again, which clears the list and shows the progress bar.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.no_connection_message));
        builder.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finishAffinity();
            }
        });
        builder.setNeutralButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                loadDataFromServer();
            }
        }).show();
    }
}
