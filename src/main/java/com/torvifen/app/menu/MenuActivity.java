/*
 * Shows the app's main menu. On creation it sets up the toolbar, a banner ad and a two-column
 * grid, then hides the content behind a spinner while a Volley GET fetches the menu JSON. A
 * successful parse fills menuModelList with entries that have a positive video count, shows the
 * grid and the favourites button, caches the exit-dialog advert response and stores a remote
 * show_lock_btn flag in the "Settings" preferences. A failed load shows the content, and when no
 * entries were kept, tapping it retries; connection failures also offer a retry-or-exit dialog.
 * Pressing back opens an exit dialog that fills up to three advert slots from the cached response
 * or from a fresh request. On API 23 and later the user is asked for the draw-over-other-apps
 * permission, and the outcome is recorded under Key_Can_Draw.
 */
package com.torvifen.app.menu;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.torvifen.app.R;
import com.torvifen.app.catloading.CatLoadingView;
import com.torvifen.app.catloading.LoadingDialog;
import com.torvifen.app.favourite.FavouriteActivity;
import com.torvifen.app.settings.AlarmReceiver;
import com.torvifen.app.settings.SettingsActivity;
import com.torvifen.app.utils.AppKeys;
import com.torvifen.app.utils.GridSpacingItemDecoration;
import com.torvifen.app.utils.MyFonts;
import com.torvifen.app.utils.ScreenWidth;
import com.torvifen.app.utils.VolleySingeleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = "MenuActivity";
    /**
     * Ties the overlay-settings request in showTutorialDialog to the check in onActivityResult.
     * Results that arrive with any other code are ignored there.
     */
    private static final int REQUEST_CODE = 37;

    private RecyclerView menuListView;
    /**
     * The list passed to the adapter at construction and again after parsing. loadMenuFromServer
     * clears it and the response callback refills it. hideLoadingView reads its size to choose
     * between showing favourites and arming tap-to-retry.
     */
    private List<MenuModel> menuModelList = new ArrayList<>();
    private MenuAdapter menuAdapter;
    private TextView favouriteText;
    private LinearLayout favouriteLayout;
    /**
     * The "Settings" file, which holds Key_Can_Draw. checkProperties writes show_lock_btn to the
     * same file through its own handle.
     */
    private SharedPreferences settingPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * The "Stored_data" file, which holds the raw exit-advert response under Key_Exit_Ad.
     * fetchExitAd writes it and showExitDialog reads it.
     */
    private SharedPreferences dataPreferences;

    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;
    LoadingDialog loadingDialog;

    private CatLoadingView loadingView;

    private ProgressBar progressBar;
    private NestedScrollView mainLayout;

    /**
     * The most recently built exit dialog, kept so that the dialog's own exit button can dismiss
     * it. It is assigned before show(), so the button can never see it unset.
     */
    AlertDialog alertDialog = null;

    public static Context mContext;
    private AdView mAdView;

    /**
     * Takes a delay in minutes. The broadcast PendingIntent uses request code 0 and no flags, so
     * each call builds a matching intent, and cancel() removes any alarm set earlier before a new
     * one is set; at most one stays pending. A delay of 15 gives 15*1000*60 = 900000 ms after
     * elapsedRealtime(). A delay of 0 only cancels. The product is int arithmetic, which holds it
     * for delays up to 35791.
     */
    private void setAlarm(int time) {
        alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        alarmMgr.cancel(alarmIntent);
        if (time!=0){
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + time * 1000 * 60, alarmIntent);
            Log.i("Alarm","Alarm is null Firing alarm");
        }else {
            Log.i("Alarm","Alarm is cancel");
        }
    }

    /**
     * On API 23 and later it writes nothing here and only prompts when the permission is missing;
     * onActivityResult records the outcome. Below 23, canDrawOverlays does not exist, so the flag
     * is stored as true directly. settingPreferences must already be set, which onCreate ensures
     * by calling this last.
     */
    public void checkDrawOverlayPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)){
                showTutorialDialog();
            }
        } else {
            mEditor = settingPreferences.edit();
            mEditor.putBoolean("Key_Can_Draw",true);
            mEditor.apply();
        }
    }

    /**
     * The dialog cannot be cancelled, so its OK button is the only way out, and that button always
     * opens the system overlay screen. Together with onActivityResult this repeats until the
     * permission is granted.
     */
    private void showTutorialDialog() {
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setMessage(getResources().getString(R.string.enable_overlay_permission));
        dialog.setCancelable(false);
        dialog.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    // The settings action constant is API 23 only. Both callers reach this dialog
                    // only when the SDK is 23 or newer.
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        // The "package:" URI scopes the settings screen to this app's own entry
                        // instead of the full list.
                        myIntent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(myIntent,REQUEST_CODE);
                        dialogInterface.dismiss();

                    }
                }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A static reference kept for code elsewhere. It points to the newest instance created,
        // until that instance is destroyed.
        mContext = this;
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // ActiveAndroid is set up here, before any other part of the app touches its models.
        ActiveAndroid.initialize(this);

        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setTypeface(MyFonts.getCustomFont(this));
        title.setText(getResources().getString(R.string.app_name));
        dataPreferences = getSharedPreferences("Stored_data",MODE_PRIVATE);
        settingPreferences =  getSharedPreferences("Settings",MODE_PRIVATE);

        // The ads SDK is initialised with the app id from resources before the banner requests its
        // first ad.
        MobileAds.initialize(this,getString(R.string.ad_id));
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        favouriteText = (TextView) findViewById(R.id.tv_view_favourites);
        favouriteText.setTypeface(MyFonts.getCustomFont(this));
        menuListView = (RecyclerView) findViewById(R.id.menu_list);
        favouriteLayout = (LinearLayout) findViewById(R.id.favourite_layout);
        int screenWidth = ScreenWidth.getScreenWidth(this);
        int spanCount = 2; // 2 columns
        int spacing = getResources().getDimensionPixelSize(R.dimen.menu_spacing);
        // Cell width is two menu heights plus one spacing. For example, a 100 px height and 8 px
        // spacing give 208 px, and the row width below becomes 208*2+8 = 424 px.
        int width = (getResources().getDimensionPixelSize(R.dimen.normal_menu_height)*2)+spacing;
        Log.i("Menu","Screen Width "+screenWidth+" Width "+width+" Spacing "+spacing);
        menuAdapter = new MenuAdapter(menuModelList,this,width);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width*spanCount+spacing,getResources().getDimensionPixelSize(R.dimen.favourite_button_height));
        menuListView.setAdapter(menuAdapter);
        loadingView = new CatLoadingView();
        // Two columns come from spanCount. The decoration receives the same count and spacing, so
        // gaps line up with the columns.
        menuListView.setLayoutManager(new GridLayoutManager(this,spanCount));
        menuListView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing));
        Log.i("Menu","Size in dp from activity "+convertPixelsToDpLocal(screenWidth));
        layoutParams.gravity= Gravity.CENTER_HORIZONTAL;
        favouriteLayout = (LinearLayout) findViewById(R.id.favourite_layout);
        favouriteLayout.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mainLayout = (NestedScrollView) findViewById(R.id.mainLayout);
        // The content stays hidden behind the spinner until hideLoadingView runs from one of the
        // request callbacks.
        mainLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The request runs asynchronously, so the permission check right after it can show its
        // dialog while the spinner is still visible.
        loadMenuFromServer();
        checkDrawOverlayPermission();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mContext = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only returns from the overlay settings screen are handled. That screen is opened
            // only on API 23 and later, which the inner check mirrors.
            if (requestCode == REQUEST_CODE) {
                if (Build.VERSION.SDK_INT >= 23) {
                    mEditor =settingPreferences.edit();
                    // The permission is checked again on return. If it is still denied, the flag
                    // is stored as false and the tutorial dialog reopens.
                    if (Settings.canDrawOverlays(this)) {
                       Log.i("View"," Result yes permission");
                       mEditor.putBoolean("Key_Can_Draw",true);
                   } else {
                       mEditor.putBoolean("Key_Can_Draw",false);
                       Log.i("View","Result no permission");
                       showTutorialDialog();
                   }
                   mEditor.apply();
                }
            }
        }


    /**
     * Resets to the loading state. Removing the click listener stops taps during loading from
     * queueing a second request. The list is cleared so that a retry starts empty rather than
     * appending duplicates.
     */
    private void loadMenuFromServer(){
        favouriteLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setOnClickListener(null);
        menuModelList.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, AppKeys.MENU_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG,"serverResponse "+response);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray dataArray = object.getJSONArray("data");
                    // The response is expected to be an object whose "data" array holds objects
                    // with menu_name, menu_image, menu_url, menu_videos and menu_order. A missing
                    // key throws and ends the loop, and entries added before it stay in the list.
                    // Items keep the array's order; menu_order is only stored in the model.
                    for (int i=0;i<dataArray.length();i++){
                        JSONObject c  = dataArray.getJSONObject(i);
                        String title = c.getString("menu_name");
                        String icon = c.getString("menu_image");
                        String url = c.getString("menu_url");
                        int videos = c.getInt("menu_videos");
                        int pos  = c.getInt("menu_order");
                        // Entries with zero or negative videos are dropped. For example, an array
                        // of counts 3, 0, 5 yields two tiles.
                        if (videos > 0) {
                            MenuModel menuModel = new MenuModel(title, videos, icon, url, pos);
                            menuModelList.add(menuModel);
                        }
                    }

                    // Runs only after a full parse. The follow-up requests for the exit advert and
                    // the properties are therefore skipped whenever the menu fails to load.
                    hideLoadingView();
                    menuAdapter.setMenuModelList(menuModelList);
                    fetchExitAd();
                    checkProperties();

                } catch (JSONException e) {
                    Log.e(TAG,"Error on parsing json");
                    e.printStackTrace();
                    // An answer that is not the menu's JSON ends the loading as an error does.
                    hideLoadingView();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG,"serverError "+error.toString());
                hideLoadingView();
                handleError(error);
            }
        });
        // Starts with a 5000 ms timeout and allows 2 retries with backoff multiplier 2. Volley
        // grows the timeout by timeout times the multiplier, so the three attempts wait 5000,
        // 15000 and 45000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 2.0F));
        VolleySingeleton.getmInstance(this).addToRequestQue(stringRequest);
    }
    /**
     * Writes show_lock_btn only when the response contains it, so an absent key keeps the earlier
     * stored value. A value that getBoolean cannot read throws, and nothing is written. Network
     * errors are only logged.
     */
    private void checkProperties(){
        StringRequest stringRequest = new StringRequest(Request.Method.GET, AppKeys.PROPERTIES_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG,"serverResponse "+response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.has("show_lock_btn")) {
                        SharedPreferences preferences = getSharedPreferences("Settings", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("show_lock_btn", object.getBoolean("show_lock_btn"));
                        editor.apply();
                    }

                } catch (JSONException e) {
                    Log.e(TAG,"Error on parsing json");
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG,"serverError "+error.toString());
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 2.0F));
        VolleySingeleton.getmInstance(this).addToRequestQue(stringRequest);
    }
    @Override
    public void onClick(View view){

        // Only the favourites layout is registered with this listener, so the single case covers
        // every click that reaches it.
        switch (view.getId()){
            case R.id.favourite_layout:
                Intent intent = new Intent(this, FavouriteActivity.class);
                startActivity(intent);
        }

    }


    /**
     * Shared by the success, parse-failure and network-error paths. A non-empty list shows the
     * favourites button. An empty list turns the whole content area into a retry button, and
     * loadMenuFromServer clears that listener again.
     */
    private void hideLoadingView(){
        mainLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if (menuModelList.size()>0){
            favouriteLayout.setVisibility(View.VISIBLE);
        }else{
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadMenuFromServer();
                }
            });
        }
    }


    @Override
    public void onBackPressed() {
        // Back never leaves directly; the exit dialog's button or a connection-error exit does.
        showExitDialog();
    }


    /**
     * The dialog can be cancelled, so back or an outside tap only closes it. The exit button
     * dismisses it and calls finishAffinity, which finishes this task's activities.
     */
    private void showExitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_exit_ad,null,false);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ad_layout);
        TextView title1 = (TextView) view.findViewById(R.id.title1);
        TextView title2 = (TextView) view.findViewById(R.id.title2);
        TextView title3 = (TextView) view.findViewById(R.id.title3);
        TextView desc1 = (TextView) view.findViewById(R.id.description);
        TextView desc2 = (TextView) view.findViewById(R.id.description1);
        TextView desc3 = (TextView) view.findViewById(R.id.description2);
        ImageView imageView1 = (ImageView) view.findViewById(R.id.icon1);
        ImageView imageView2 = (ImageView) view.findViewById(R.id.icon2);
        ImageView imageView3 = (ImageView) view.findViewById(R.id.icon3);

        final RelativeLayout ad1 = (RelativeLayout) view.findViewById(R.id.ad1);
        final RelativeLayout ad2 = (RelativeLayout) view.findViewById(R.id.ad2);
        final RelativeLayout ad3 = (RelativeLayout) view.findViewById(R.id.ad3);


        Button exit = (Button) view.findViewById(R.id.btn_exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                finishAffinity();
            }
        });

        // Shared by the three click listeners and the fill code. Advert i in the response sets
        // links[i], which the listener for slot i+1 opens.
        final String [] links = new String[3];

        ad1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(links[0]));
                MenuActivity.this.startActivity(intent);
            }
        });
        ad2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(links[1]));
                MenuActivity.this.startActivity(intent);
            }
        });
        ad3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(links[2]));
                MenuActivity.this.startActivity(intent);
            }
        });

        builder.setView(view);
        builder.setTitle(getString(R.string.exit_dialog_title));
        alertDialog = builder.create();
        alertDialog.show();
        // fetchExitAd fills this cache after a successful menu load. When nothing is cached, the
        // default comes back and a live request is made instead.
        String response = dataPreferences.getString("Key_Exit_Ad","");
        if (response.equals("")) {

            // The live path hides its spinner on either outcome but does not store the response;
            // only fetchExitAd caches it. Entries after the third are ignored.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, AppKeys.EXIT_DIALOG_AD, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressBar.setVisibility(View.GONE);
                    Log.i("Advert", response);

                    try {
                        JSONObject object = new JSONObject(response);
                        JSONArray dataArray = object.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject c = dataArray.getJSONObject(i);
                            if (i == 0) {
                                ad1.setVisibility(View.VISIBLE);
                                links[0] = c.getString("adv_redirect");
                                title1.setText(c.getString("adv_title"));
                                desc1.setText(c.getString("adv_description"));
                                Glide.with(MenuActivity.this)
                                        .load(c.getString("adv_icon"))
                                        .into(imageView1);
                            } else if (i == 1) {
                                ad2.setVisibility(View.VISIBLE);
                                links[1] = c.getString("adv_redirect");
                                title2.setText(c.getString("adv_title"));
                                desc2.setText(c.getString("adv_description"));
                                Glide.with(MenuActivity.this)
                                        .load(c.getString("adv_icon"))
                                        .into(imageView2);
                            } else if (i == 2) {
                                ad3.setVisibility(View.VISIBLE);
                                links[2] = c.getString("adv_redirect");
                                title3.setText(c.getString("adv_title"));
                                desc3.setText(c.getString("adv_description"));
                                Glide.with(MenuActivity.this)
                                        .load(c.getString("adv_icon"))
                                        .into(imageView3);
                            }
                        }
                        // The container is shown only after the loop finishes with at least one
                        // entry. A parse error part way through leaves filled slots inside a
                        // container that stays hidden.
                        if (dataArray.length() != 0) {
                            linearLayout.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                }
            });

            // No retry policy is set, so Volley's default policy applies to this request.
            VolleySingeleton.getmInstance(this).addToRequestQue(stringRequest);
        }else {
            // The cached path parses right away, while the dialog is already showing, using the
            // same slot mapping as the live path.
            progressBar.setVisibility(View.GONE);
            JSONObject object = null;
            try {
                object = new JSONObject(response);
                JSONArray dataArray = object.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject c = dataArray.getJSONObject(i);
                    if (i == 0) {
                        ad1.setVisibility(View.VISIBLE);
                        links[0] = c.getString("adv_redirect");
                        title1.setText(c.getString("adv_title"));
                        desc1.setText(c.getString("adv_description"));
                        Glide.with(MenuActivity.this)
                                .load(c.getString("adv_icon"))
                                .into(imageView1);
                    } else if (i == 1) {
                        ad2.setVisibility(View.VISIBLE);
                        links[1] = c.getString("adv_redirect");
                        title2.setText(c.getString("adv_title"));
                        desc2.setText(c.getString("adv_description"));
                        Glide.with(MenuActivity.this)
                                .load(c.getString("adv_icon"))
                                .into(imageView2);
                    } else if (i == 2) {
                        ad3.setVisibility(View.VISIBLE);
                        links[2] = c.getString("adv_redirect");
                        title3.setText(c.getString("adv_title"));
                        desc3.setText(c.getString("adv_description"));
                        Glide.with(MenuActivity.this)
                                .load(c.getString("adv_icon"))
                                .into(imageView3);
                    }
                }
                if (dataArray.length() != 0) {
                    linearLayout.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Called after each successful menu load. It overwrites the cache with the raw body without
     * parsing it. Errors are ignored, so the earlier cached copy remains. The editor is created
     * now and applied inside the callback.
     */
    private void fetchExitAd(){
        final SharedPreferences.Editor editor = dataPreferences.edit();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, AppKeys.EXIT_DIALOG_AD, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Advert", response);
                editor.putString("Key_Exit_Ad", response);
                editor.apply();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        VolleySingeleton.getmInstance(this).addToRequestQue(stringRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.app_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item opens SettingsActivity and reports the event as handled. Any other
        // item falls through to the superclass.
        boolean status = false;

        if (item.getItemId() == R.id.action_settings){
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            status = true;
        }else {
            status = super.onOptionsItemSelected(item);
        }
        return status;
    }

    // handles error according to type of error
    public void handleError(VolleyError error) {

        // Only timeouts and connection failures produce the dialog. In Volley, NoConnectionError
        // is a NetworkError subclass. Other errors, such as server errors, leave just the empty
        // content with tap-to-retry.
        if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
            showNoConnectionDialog();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose exit or retry. A BadTokenException,
     * thrown when the activity's window is gone because the response came after the activity
     * finished, is caught, and no dialog appears.
     */
    public void showNoConnectionDialog() {
        try {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.no_connection_message));
            builder.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finishAffinity();
                }
            })
                    .setNeutralButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Retry reruns the whole load, including the reset to the spinner.
                            loadMenuFromServer();

                        }
                    }).show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }


    /**
     * Divides by densityDpi/160 and truncates toward zero. For example, 1080 px at 480 dpi gives
     * 1080/3 = 360 dp.
     */
    public int convertPixelsToDpLocal(int px){
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (px/(metrics.densityDpi / 160f));
    }
}
