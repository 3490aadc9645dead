/*
 * Shows a searchable grid of video categories fetched from a URL given by the launching intent,
 * with toolbar buttons for going back and opening settings. onCreate wires the views and the grid,
 * then calls loadDataFromServer, which queues a Volley GET. Its response handler parses the JSON
 * into categoryModelList and hands that list to CategoryAdapter, while its error handler may show
 * a retry dialog. categoryModelList stays the full result set, and each search query rebuilds
 * filteredList from it and points the adapter at that list. The progress bar covers the content
 * until a response or error callback hides it.
 */
package com.torvifen.app.category;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.torvifen.app.R;
import com.torvifen.app.catloading.CatLoadingView;
import com.torvifen.app.settings.SettingsActivity;
import com.torvifen.app.utils.GridSpacingItemDecoration;
import com.torvifen.app.utils.MyFonts;
import com.torvifen.app.utils.ScreenWidth;
import com.torvifen.app.utils.VolleySingeleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends AppCompatActivity implements SearchView.OnQueryTextListener{

    //Ad
    private AdView mAdView;

    private static final String TAG="Category";
    /**
     * Set to this activity in onCreate and cleared to null in onDestroy, so it is non-null only
     * while a screen exists.
     */
    public static Context mContext;
    private RecyclerView categoryListView;
    private CategoryAdapter categoryAdapter;
    /**
     * Full parsed result; the adapter receives this same instance in its constructor and again
     * after each load, so filtering only reads from it and never removes entries.
     */
    private List<CategoryModel> categoryModelList = new ArrayList<>();
    /**
     * Reused for every search: cleared, refilled from categoryModelList, then passed to the
     * adapter, which keeps the reference.
     */
    private List<CategoryModel> filteredList = new ArrayList<>();
    private CatLoadingView loadingView;
    private String catUrl;
    private StringRequest stringRequest;
    private FrameLayout mainLayout;
    private ProgressBar progressBar;
    private SearchView searchView;

    /**
     * Toolbar logo URL from the intent, handed to the adapter after each successful load.
     */
    private String catLogo="";

    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        mContext = this;
        final TextView toolbarTitle=(TextView)findViewById(R.id.toolbar_title);
        ImageView toolbarLogo=(ImageView)findViewById(R.id.toolbar_logo);
        toolbarTitle.setTypeface(MyFonts.getCustomFont(this));
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.toolbar_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(CategoryActivity.this,SettingsActivity.class);
                startActivity(intent);
            }
        });

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(this);

        sharedPreferences=getSharedPreferences("Stored_data",MODE_PRIVATE);
        categoryListView=(RecyclerView)findViewById(R.id.category_list);
        categoryAdapter=new CategoryAdapter(this,categoryModelList);
        //set adapter for the list
        int screenWidth= ScreenWidth.getScreenWidth(this);
        int itemWidth= getResources().getDimensionPixelSize(R.dimen.category_item_width);
        // Integer division gives the whole number of item widths that fit, e.g. a 1080 px screen
        // with 300 px items gives 3 columns; CategoryHolder repeats this calculation to size each
        // cell, so both must use the same dimensions.
        int numOfItems=screenWidth/itemWidth;
        int spacing= getResources().getDimensionPixelSize(R.dimen.category_spacing);
        categoryListView.setLayoutManager(new GridLayoutManager(this, numOfItems));
        categoryListView.setAdapter(categoryAdapter);
        categoryListView.addItemDecoration(new GridSpacingItemDecoration(numOfItems, spacing));
        loadingView=new CatLoadingView();
        mainLayout=(FrameLayout)findViewById(R.id.mainLayout);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);

        // The stored "Key_Menu" value is only a default; when an intent is present its "menuUrl"
        // extra replaces it, and getStringExtra gives null if that extra is missing.
        catUrl=sharedPreferences.getString("Key_Menu","");
        // The content stays hidden until hideLoadingView runs from a response or error callback.
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        Intent intent=getIntent();
        if(intent!=null){
            toolbarTitle.setText(intent.getStringExtra("menuTitle"));
            catUrl=intent.getStringExtra("menuUrl");
            catLogo=intent.getStringExtra("menuLogo");
            Glide.with(this).load(catLogo)
                    .into(toolbarLogo);
        }
        else {
            finish();
        }

        loadDataFromServer();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A request still pending must not answer to a screen that is gone.
        stringRequest.cancel();
        mContext = null;
        super.onDestroy();
    }
    /**
     * Clears the list, redraws it empty, and queues a fresh GET for catUrl; the Retry button in
     * the connection dialog calls it again. Volley delivers both callbacks on the main thread, so
     * they can update views directly.
     */
    private void loadDataFromServer(){
        Log.i("Navigation","loadDataFromServer");
        categoryModelList.clear();
        categoryAdapter.notifyDataSetChanged();
        stringRequest=new StringRequest(Request.Method.GET,
                catUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG,"serverResponse "+response);
                        try {
                            Log.e(TAG,"Error on parsing json 1");
                            // Expected shape: a top-level "data" object holding "category", whose
                            // own "data" array lists the entries; any missing key or wrong type
                            // throws JSONException.
                            JSONObject object=new JSONObject(response);
                            JSONObject jsonData=object.getJSONObject("data").getJSONObject("category");
                            JSONArray jsonArray=jsonData.getJSONArray("data");
                            for(int x=0;x<jsonArray.length();x++) {
                                Log.e(TAG,"Error on parsing json 2");
                                JSONObject jsonObject = jsonArray.getJSONObject(x);
                                String catTitle = jsonObject.getString("category_name");
                                String catThumb = jsonObject.getString("category_image");
                                // This local catUrl is the entry's own link and shadows the field,
                                // which still holds the list URL used by retries.
                                String catUrl = jsonObject.getString("category_url");
                                int catItems = jsonObject.getInt("category_videos");
                                // Entries reporting zero or fewer videos are dropped, so every
                                // shown category has a positive count.
                                if (catItems > 0) {
                                    Log.e(TAG,"Error on parsing json 3");
                                    CategoryModel categoryModel = new CategoryModel(catUrl, catThumb, catTitle, catItems);
                                    categoryModelList.add(categoryModel);
                                }
                            }
                            hideLoadingView();
                            Log.i(TAG,"Notifying data set changed");
                            // Points the adapter back at the full list, which also discards any
                            // filter applied before the reload.
                            categoryAdapter.setFiltredList(categoryModelList);
                            categoryAdapter.setCatLogo(catLogo);
                        } catch (JSONException e) {
                            Log.e(TAG,"Error on parsing json 100");
                            e.printStackTrace();
                            hideLoadingView();
                        }
                        catch (IllegalArgumentException e){
                            Log.i("Exception",e.toString());
                        }
                    }

                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG,"serverError "+error.toString());
                        hideLoadingView();
                        // Non-network failures such as server error codes also reach here, but for
                        // them only the loading view is hidden.
                        handleError(error);
                    }
                });
        // The timeout starts at 5000 ms with 2 retries and a backoff multiplier of 2; Volley adds
        // the current timeout times the multiplier before each retry, so the attempts wait 5000,
        // 15000 and 45000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                2,
                2.0F));
        VolleySingeleton.getmInstance(this).addToRequestQue(stringRequest);
    }
    private void hideLoadingView(){
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return filterList(s);
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return filterList(s);
    }
    /**
     * Case-insensitive substring match over the full list; an empty query matches every category,
     * so clearing the search box restores all items. It returns true in both callbacks, marking
     * the query as handled by this listener.
     */
    private boolean filterList(String filter){
        filteredList.clear();
        for(CategoryModel category : categoryModelList){
            if(category.getCategoryName().toLowerCase().contains(filter.toLowerCase())){
                filteredList.add(category);
            }
        }
        categoryAdapter.setFiltredList(filteredList);
        return true;
    }

    public void handleError(VolleyError error) {
        // Only connectivity failures (timeouts, no connection and other network errors) bring up
        // the dialog.
        if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
            showNoConnectionDialog();
        }
    }
    public void showNoConnectionDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        // The dialog cannot be dismissed, so the user must choose Exit, which finishes this
        // activity and the ones below it in the task with the same affinity, or Retry, which
        // reloads the list.
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.no_connection_message));
        builder.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                CategoryActivity.this.finishAffinity();
            }
        });
        builder.setNeutralButton(getString(R.string.retry),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                loadDataFromServer();
            }
        }).show();
    }


}
