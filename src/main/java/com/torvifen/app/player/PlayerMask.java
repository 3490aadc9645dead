/*
 * Runs as a service that keeps a lock overlay above the player as a system window added through
 * WindowManager. onCreate reads three flags from the Settings preferences, inflates lock_mask,
 * adds it as an overlay and starts in portrait mode. In full screen the lock button switches the
 * window between a wrap-content area, which lets touches reach the screen below, and a full-screen
 * one that swallows them. A static Timer and a main-thread Handler fade out the lock controls a
 * set time after they are shown, and onDestroy removes the window and cancels that timer.
 */
package com.torvifen.app.player;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvifen.app.R;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerMask extends Service implements View.OnClickListener {

    private static final String TAG = "Service";
    /**
     * Static, so one pending hide exists across instances; each new show cancels the last one.
     */
    private static Timer timer;
    public static Context mContext;
    ImageButton lockButton, rotateButton;
    private WindowManager.LayoutParams lockParams;
    private WindowManager mWindowManager;
    private View lockMaskView;
    LinearLayout lockLayout, timerLayout;
    private TextView timerText;
    /**
     * Read once in onCreate: whether full screen starts locked, whether the timer row shows, and
     * whether the lock controls show at all.
     */
    boolean isLockScreen, isSetTimer, isShowLock;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor prefEditor;

    @SuppressLint("HandlerLeak")
    private final Handler hideLockButtonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    lockLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            lockLayout.startAnimation(alphaAnimation);
        }
    };
    boolean isFullScreen = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("ResourceType")
    @Override
    public void onCreate() {
        Log.i(TAG, "Service Created");
        mContext = PlayerMask.this;

        sharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE);
        prefEditor = sharedPreferences.edit();

        isLockScreen = sharedPreferences.getBoolean("Key_Screen_Lock",false);
        isSetTimer = sharedPreferences.getBoolean("Key_Set_Timer", false);
        isShowLock = sharedPreferences.getBoolean("show_lock_btn", true);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        lockMaskView = inflater.inflate(R.layout.lock_mask, null, false);
        // Given a fixed id so onClick can tell a tap on the whole mask from a tap on its children.
        lockMaskView.setId(9999);
        lockMaskView.setOnClickListener(this);


        // From Android O an overlay window must use TYPE_APPLICATION_OVERLAY; earlier versions
        // take TYPE_PHONE. FLAG_NOT_FOCUSABLE lets key input go to the window below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lockParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            lockParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }

        lockParams.gravity = Gravity.START | Gravity.TOP;
        // 0 dp converts to 0 px at any density, so the window sits at the top-left corner.
        lockParams.x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
        lockParams.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (mWindowManager != null) {
            mWindowManager.addView(lockMaskView, lockParams);
        }

        lockLayout = lockMaskView.findViewById(R.id.lock_layout);


        lockButton =lockMaskView.findViewById(R.id.btn_lock);
        // onClick reads this tag to choose the toggle direction; both make-screen methods set it
        // together with isCurrentlyLocked.
        lockButton.setTag("UnLocked");
        timerText =lockMaskView.findViewById(R.id.tv_time_left);
        lockButton.setOnClickListener(this);

        lockLayout.setOnClickListener(this);

        timerLayout = lockMaskView.findViewById(R.id.timer_layout);
        // Has to run after every view is found, since it uses lockButton, lockLayout and
        // timerLayout.
        setForPortraitMode();
    }

    /**
     * Hides the lock button, shows the lock layout, shows the timer row only if isSetTimer, and
     * shrinks the window to its content.
     */
    public void setForPortraitMode() {
        isFullScreen = false;
        lockButton.setVisibility(View.GONE);
        lockLayout.setVisibility(View.VISIBLE);
        if(isSetTimer) {
            timerLayout.setVisibility(View.VISIBLE);
        } else{
            timerLayout.setVisibility(View.GONE);
        }
        makeScreenClickable(false);

    }

    /**
     * With isShowLock, enters full screen in the saved locked or unlocked state and shows the
     * controls for 5000 ms; otherwise it only hides the lock button.
     */
    public void setForFullScreen() {
        isFullScreen = true;
        if(isShowLock) {
            if (isLockScreen) {
                makeScreenNotClickable();
            } else {
                Log.i("Screen", "Making screen clickable first time");
                makeScreenClickable(true);
            }
            showAndHideLockButton(5000);

        } else{
            lockButton.setVisibility(View.GONE);
        }
    }

    public void updateTimerView(String time){
        timerText.setText(time);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(isAccessToWindow) {
            mWindowManager.removeViewImmediate(lockMaskView);
        }
        // A pending hide must not reach the removed view.
        if (timer != null) {
            timer.cancel();
        }
        mWindowManager = null;
        mContext = null;
        Log.i(TAG, "onDestroy");
    }

    @Override
    public void onClick(View view) {
        // A tap on the mask while the controls are hidden shows them for 3000 ms, and a tap while
        // they show hides them at once. The lock button toggles between locked and unlocked.
        switch (view.getId()) {
            case 9999:
                Log.i("Screen", "Container view clicked");
                if(lockLayout.getVisibility() == View.GONE){
                    showAndHideLockButton(3000);
                } else{
                    lockLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_lock:
                Log.i("Screen", "lock button clicked");
                if (lockButton.getTag().equals("Locked")) {
                    makeScreenClickable(isCurrentlyLocked);
                } else {
                    makeScreenNotClickable();
                }
                break;
            default:
                Log.i("Screen", "Default clicked");
                break;
        }
    }

    private void rotateToPortrait() {
    }

    private void rotateToLandscape() {
    }


    private boolean isCurrentlyLocked;

    public void makeScreenClickable(boolean isFirstTime) {
        if (mWindowManager != null) {
            isCurrentlyLocked = false;
            lockButton.setTag("UnLocked");
            lockButton.setImageResource(R.drawable.ic_unlocked);
            lockParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lockParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            if(isAccessToWindow) {
                mWindowManager.updateViewLayout(lockMaskView, lockParams);
            }
        }
    }

    private void makeScreenNotClickable() {
        if (mWindowManager != null) {
            isCurrentlyLocked = true;
            lockButton.setTag("Locked");
            lockButton.setImageResource(R.drawable.ic_locked);
            // FILL_PARENT makes the overlay cover the whole screen so every touch lands on the
            // mask; WRAP_CONTENT in makeScreenClickable shrinks it back.
            lockParams.width = WindowManager.LayoutParams.FILL_PARENT;
            lockParams.height = WindowManager.LayoutParams.FILL_PARENT;
            if(isAccessToWindow) {
                mWindowManager.updateViewLayout(lockMaskView, lockParams);
            }
        }

    }

    private boolean isAccessToWindow = true;
    /**
     * Cancels any pending hide before scheduling a new one, so the latest call wins. The message
     * is sent 250 ms early and the fade takes 500 ms: for 5000 the fade starts at 4750 ms and the
     * layout is gone at about 5250 ms. A hideAfter below 250 gives a negative delay, which
     * Timer.schedule rejects with IllegalArgumentException.
     */
    public void showAndHideLockButton(int hideAfter) {
        if(isShowLock) {
            lockLayout.setVisibility(View.VISIBLE);
            if (isFullScreen) {
                lockButton.setVisibility(View.VISIBLE);
            }
            if (timer != null) {
                timer.cancel();
            }
            // A cancelled Timer cannot take new tasks, so a fresh one is made each time.
            timer = new Timer();
            timer.schedule(new mainTask(), hideAfter - 250);
        }
    }

    private class mainTask extends TimerTask {
        public void run() {
            hideLockButtonHandler.sendEmptyMessage(0);
        }
    }

}
