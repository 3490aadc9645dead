/*
 * Settings screen that reads and writes the app's "Settings" shared preferences: screen lock, a
 * closing timer, Wi-Fi-only playback and a custom brightness. onResume restores the switches from
 * the stored values and then reads the system brightness, which also creates the shared mEditor
 * that the switch handlers write through. A tap on a row flips its switch, and onCheckedChanged
 * then sends the new state to one handler per switch. The brightness slider previews its level on
 * this window while it is dragged and, on release, stores that level and puts the window back at
 * the stored system brightness. Other rows share the app, open its store listing, or send a video
 * request through the Volley queue.
 */
package com.torvifen.app.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torvifen.app.R;
import com.torvifen.app.utils.AppKeys;
import com.torvifen.app.utils.ConvertUtils;
import com.torvifen.app.utils.MyFonts;
import com.torvifen.app.utils.VolleySingeleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Set to this activity in onCreate, so other classes can reach the current instance through
     * this static field; cleared in onDestroy.
     */
    public static Context mContext;
    LinearLayout wifiOnlyLayout, screenLockLayout, timeSetLayout, brightnessLayout, shareLayout, rateUsLayout, requestLayout;
    TextView sliderText, appClosingTimeView;
    SeekBar brightnessSeekBar;
    Switch screenLockSwitch, appClosingSwitch, wifiOnlySwitch;
    WindowManager.LayoutParams mAttributes;
    SharedPreferences preferences;
    SharedPreferences.Editor mEditor;
    private ContentResolver contentResolver;
    LayoutInflater inflater;
    /**
     * Lets onProgressChanged skip its first callback, so setting the slider from stored values
     * does not change the window brightness.
     */
    private boolean isFirstTime = true;
    /**
     * Keeps showNoSettingsPermissionDialog from stacking a second dialog while one is open.
     */
    private boolean isDialogShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mContext = this;
        Typeface typeface = MyFonts.getCustomFont(this);

        findViewById(R.id.toolbar_logo).setBackgroundResource(R.drawable.ic_settings);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        toolbarTitle.setText(getResources().getString(R.string.settings));
        toolbarTitle.setTypeface(typeface);


        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.toolbar_menu).setVisibility(View.INVISIBLE);

        screenLockLayout = (LinearLayout) findViewById(R.id.ll1);
        timeSetLayout = (LinearLayout) findViewById(R.id.ll2);
        wifiOnlyLayout = (LinearLayout) findViewById(R.id.ll3);
        brightnessLayout = (LinearLayout) findViewById(R.id.ll4);
        shareLayout = (LinearLayout) findViewById(R.id.ll5);
        rateUsLayout = (LinearLayout) findViewById(R.id.ll6);
        requestLayout = (LinearLayout) findViewById(R.id.ll7);

        brightnessSeekBar = (SeekBar) findViewById(R.id.slider);
        sliderText = (TextView) findViewById(R.id.slider_text);
        appClosingTimeView = (TextView) findViewById(R.id.appClosingTime);

        TextView textview1 = (TextView) findViewById(R.id.setting1);
        TextView textview2 = (TextView) findViewById(R.id.setting2);
        TextView textview3 = (TextView) findViewById(R.id.setting3);
        TextView textview4 = (TextView) findViewById(R.id.setting4);
        TextView textview5 = (TextView) findViewById(R.id.setting5);
        TextView textview6 = (TextView) findViewById(R.id.setting6);
        TextView textview7 = (TextView) findViewById(R.id.setting7);

        textview1.setTypeface(typeface);
        textview2.setTypeface(typeface);
        textview3.setTypeface(typeface);
        textview4.setTypeface(typeface);
        textview5.setTypeface(typeface);
        textview6.setTypeface(typeface);
        textview7.setTypeface(typeface);
        sliderText.setTypeface(typeface);
        appClosingTimeView.setTypeface(typeface);

        screenLockLayout.setOnClickListener(this);
        timeSetLayout.setOnClickListener(this);
        wifiOnlyLayout.setOnClickListener(this);
        brightnessLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        rateUsLayout.setOnClickListener(this);
        requestLayout.setOnClickListener(this);
        // Every value read or written on this screen lives in this private preference file.
        preferences = getSharedPreferences("Settings", MODE_PRIVATE);
        // The same LayoutParams object is changed and reapplied on each brightness update, and is
        // never rebuilt.
        mAttributes = getWindow().getAttributes();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // A range of 0 to 255 matches the system brightness scale, so dividing by 255f turns a
        // progress value into the 0 to 1 window brightness.
        brightnessSeekBar.setMax(255);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        inflater = getLayoutInflater();
        contentResolver = getContentResolver();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The switches are restored before saveBrightness runs, but their handlers use mEditor,
        // and saveBrightness is what creates it.
        initializeSwitches();

        saveBrightness();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mContext = null;
    }

    /**
     * Each switch is set from its stored value before this activity is attached as its listener,
     * so on the first resume the restore does not trigger the handlers. On later resumes the
     * listener is already attached, but setChecked only calls it when the state really changes.
     */
    private void initializeSwitches() {

        screenLockSwitch = (Switch) findViewById(R.id.switch1);
        appClosingSwitch = (Switch) findViewById(R.id.switch2);
        wifiOnlySwitch = (Switch) findViewById(R.id.switch3);


        screenLockSwitch.setChecked(preferences.getBoolean("Key_Screen_Lock", false));
        boolean setTimer = preferences.getBoolean("Key_Set_Timer", false);
        appClosingSwitch.setChecked(setTimer);
        Log.i("Alarm","setTimer is " +setTimer);
        int time = preferences.getInt("Key_Custom_Time", 0);
        // The minutes label shows only when the timer is on and a positive time is stored. For
        // example, Key_Set_Timer true with Key_Custom_Time 15 shows 15 in the minutes format, and
        // either a false flag or 0 hides it.
        if (setTimer && (time > 0)){
            appClosingTimeView.setTextColor(getResources().getColor(R.color.colorPrimary));
            appClosingTimeView.setText(getString(R.string.minutes_short_form,time));
            appClosingTimeView.setVisibility(View.VISIBLE);}
        else {
            appClosingTimeView.setVisibility(View.INVISIBLE);}

        wifiOnlySwitch.setChecked(preferences.getBoolean("Key_Wifi_Only", false));

        screenLockSwitch.setOnCheckedChangeListener(this);
        appClosingSwitch.setOnCheckedChangeListener(this);
        wifiOnlySwitch.setOnCheckedChangeListener(this);

        // The screen-lock row shows unless "show_lock_btn" is stored as false.
        screenLockLayout.setVisibility(preferences.getBoolean("show_lock_btn", true) ? View.VISIBLE : View.GONE);

    }

    /**
     * Stores the current system brightness on every resume, so onStopTrackingTouch can return the
     * window to it. The slider then shows the custom level if one was saved, otherwise the system
     * level.
     */
    private void saveBrightness() {
        try {
            contentResolver = getContentResolver();
            // mEditor is created before the system setting is read, so it exists even when the
            // read throws.
            mEditor = preferences.edit();
            int brightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
            mEditor.putInt("Key_System_Brightness",brightness);
            mEditor.apply();

            brightness = preferences.getInt("Key_Custom_Brightness", brightness);
            // setProgress fires onProgressChanged when the value differs, and isFirstTime makes
            // that first call only update the label.
            brightnessSeekBar.setProgress(brightness);
            sliderText.setText(ConvertUtils.getProgressInPercentage(brightness) + "%");

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        // The three switch rows only flip their switch, and the real work happens in
        // onCheckedChanged. The brightness row ll4 does nothing because the slider handles that
        // setting.
        switch (view.getId()) {
            case R.id.ll1:
                screenLockSwitch.setChecked(!screenLockSwitch.isChecked());
                break;
            case R.id.ll2:
                appClosingSwitch.setChecked(!appClosingSwitch.isChecked());
                break;
            case R.id.ll3:
                wifiOnlySwitch.setChecked(!wifiOnlySwitch.isChecked());
                break;
            case R.id.ll5:
                // Builds a plain-text share of the app's store link, with the app name as title
                // and subject, and lets the user pick the target app.
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                sharingIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_name));
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));

                String appLink = "http://play.google.com/store/apps/details?id=" + getPackageName();
                sharingIntent.putExtra(Intent.EXTRA_TEXT, appLink);
                sharingIntent.setType("text/plain");

                startActivity(Intent.createChooser(sharingIntent, "Share"));
                break;
            case R.id.ll6:
                // Opens this package's store listing in whatever app handles ACTION_VIEW for that
                // address.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);
                break;
            case R.id.ll4:
                break;
            case R.id.ll7:
                showRequestDialog();
                break;
        }
    }

    /**
     * Asks for the closing time in minutes. A positive number is stored through setAlarm. An empty
     * or non-positive entry, Cancel, or leaving the dialog with back or an outside tap, turns the
     * switch off, which calls timerStateChanged(false) and clears the stored time.
     */
    private void showSetTimerDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View dialogView = inflater.inflate(R.layout.dialog_time_set, null);
        alertDialog.setView(dialogView);
        final EditText editText = (EditText) dialogView.findViewById(R.id.dialog_app_closing_time);
        alertDialog.setTitle(getResources().getString(R.string.set_timer));
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The text is checked for emptiness before parsing, so an empty field goes to the
                // else branch and is not passed to parseInt.
                if (!editText.getText().toString().isEmpty() && (Integer.parseInt(editText.getText().toString()) > 0)) {

                    int closingTime = Integer.parseInt(editText.getText().toString());
                    appClosingTimeView.setText(getString(R.string.minutes_short_form,closingTime));
                    appClosingTimeView.setVisibility(View.VISIBLE);
                    setAlarm(closingTime);
                }else {
                    appClosingSwitch.setChecked(false);
                }
                    dialogInterface.dismiss();
                }
        });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                appClosingSwitch.setChecked(false);
            }
        });

        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                appClosingSwitch.setChecked(false);
            }
        }).show();
    }

    /**
     * Stores the time both in minutes and multiplied by 60, for example 15 gives Key_Custom_Time
     * 15 and Key_Exit_Time 900. Passing 0 stores 0 in both.
     */
    private void setAlarm(int closingTime) {
        mEditor = preferences.edit();
        mEditor.putInt("Key_Custom_Time", closingTime);
        mEditor.putInt("Key_Exit_Time",closingTime*60);
        mEditor.apply();

    }

    /**
     * The dialog cannot be dismissed by tapping outside or pressing back, so the user must choose
     * Send or Cancel.
     */
    private void showRequestDialog() {
        View dialogView = inflater.inflate(R.layout.dialog_request, null);

        AlertDialog.Builder requestDialog = new AlertDialog.Builder(this);
        requestDialog.setView(dialogView);

        final EditText titleText = (EditText) dialogView.findViewById(R.id.dialog_video_title);
        final EditText descText = (EditText) dialogView.findViewById(R.id.dialog_video_description);


        requestDialog.setTitle(R.string.request_video_title);
        requestDialog.setCancelable(false);
        requestDialog.setPositiveButton(R.string.send_request, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A request is sent when at least one of the two fields has non-blank text. If
                // both are blank, the dialog closes and nothing is sent.
                if (!titleText.getText().toString().trim().equals("") ||
                        !descText.getText().toString().trim().equals("")){
                    StringRequest request = new StringRequest(Request.Method.POST, AppKeys.REQUEST_URL,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.i("Request", "Request response " + response);
                                    // The response body is expected to be JSON with a "message"
                                    // field, which is shown as a toast. Text that does not parse
                                    // is only logged.
                                    if (response != null) {
                                        try {
                                            JSONObject object = new JSONObject(response);
                                            Toast.makeText(SettingsActivity.this,object.getString("message"),Toast.LENGTH_LONG).show();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(SettingsActivity.this,getString(R.string.error_on_sending_request),Toast.LENGTH_LONG).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            HashMap<String, String> map = new HashMap<>(2);
                            map.put("title", titleText.getText().toString());
                            map.put("link", descText.getText().toString());
                            return map;
                        }
                    };

                    // The request goes through the shared Volley queue, so its callbacks arrive
                    // after the dialog has closed and use this activity for their toasts.
                    VolleySingeleton.getmInstance(SettingsActivity.this).addToRequestQue(request);

                }
            }
        });
        requestDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // All three switches share this listener, and the view id chooses which preference handler
        // runs.
        switch (compoundButton.getId()) {
            case R.id.switch1:
                screenLockChanged(b);
                break;
            case R.id.switch2:
                timerStateChanged(b);
                break;
            case R.id.switch3:
                wifiStateChanged(b);
                break;
        }
    }

    /**
     * Writes through mEditor, which saveBrightness or setAlarm created earlier.
     */
    private void wifiStateChanged(boolean b) {
        mEditor.putBoolean("Key_Wifi_Only", b);
        mEditor.apply();
    }

    /**
     * Key_Set_Timer and Key_Set_Timer_Temp are written as true right away, because
     * showSetTimerDialog returns before the user answers. If the user cancels, the switch is
     * turned off, this method runs again with false, and both keys are overwritten.
     */
    private void timerStateChanged(boolean b) {
        if (b) {
            showSetTimerDialog();
            appClosingTimeView.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            appClosingTimeView.setVisibility(View.INVISIBLE);
            setAlarm(0);
        }
        mEditor.putBoolean("Key_Set_Timer", b);
        mEditor.putBoolean("Key_Set_Timer_Temp", b);
        Log.i("Alarm","Making timer "+ b);
        mEditor.apply();
    }

    private void screenLockChanged(boolean b) {
        Log.i("Switch", "Switch " + b);
        mEditor.putBoolean("Key_Screen_Lock", b);
        mEditor.apply();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        sliderText.setText(ConvertUtils.getProgressInPercentage(i) + getString(R.string.percentage_sign));
        if (!isFirstTime) {
            mAttributes.screenBrightness = seekBar.getProgress() / 255f;
            getWindow().setAttributes(mAttributes);
        }else {
            isFirstTime = false;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Offers to open the system screen that grants permission to write settings. That screen needs
     * API 23 or later, as the annotation on the click handler marks. Either button clears
     * isDialogShowing, so the dialog can be shown again later.
     */
    private void showNoSettingsPermissionDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.no_setting_write_permission));
        builder.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                startActivity(intent);
                isDialogShowing = false;
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                isDialogShowing = false;
            }
        });

        // The builder is created on every call, but it is only shown when no earlier dialog is
        // still open.
        if (!isDialogShowing) {
            builder.show();
            isDialogShowing = true;}
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A new editor is taken here because this can run before any other write on this screen.
        mEditor = preferences.edit();
        mEditor.putInt("Key_Custom_Brightness", seekBar.getProgress());
        mEditor.apply();
        Log.i("Brightness","Stop tracking custom brightness "+ seekBar.getProgress());
        // After the choice is saved, the window returns to the system brightness stored on resume,
        // or 100 if none was stored. For example, a system value of 200 gives 200/255, about 0.78,
        // so the chosen level only previews while dragging.
        mAttributes.screenBrightness = preferences.getInt("Key_System_Brightness",100) /255f;
        getWindow().setAttributes(mAttributes);
    }
}
