/*
 * Central string constants: the names of SharedPreferences files, the keys saved in them, and the
 * server endpoint addresses the app requests.
 */
package com.torvifen.app.utils;

public class AppKeys {

    public static final String FIRST_LAUNCH_PREFERENCES = "First_Launch";
    public static final String SETTINGS_PREFERENCES = "Settings";
    /**
     * Stored key strings are what persisted data is saved under, so changing one leaves values
     * written under the old string unreachable.
     */
    public static final String KEY_IS_RESUMED = "Key_Is_Resumed";
    public static final String KEY_IS_FIRST_LAUNCH = "Key_Is_First_Launch";
    public static final String KEY_ORIGINAL_EXIT_TIME = "Key_Custom_Time";
    public static final String KEY_CUSTOM_BRIGHTNESS = "Key_Custom_Brightness";
    /**
     * VideoListActivity stores the device brightness it reads at start under this key in the
     * Settings preferences file.
     */
    public static final String KEY_SYSTEM_BRIGHTNESS = "Key_System_Brightness";
    public static final String KEY_USE_BRIGHTNESS = "Key_Use_Brightness";
    public static final String KEY_MENU = "Key_Menu";
    public static final String KEY_SCREEN_LOCK = "Key_Screen_Lock";
    public static final String KEY_EXIT_TIME = "Key_Exit_Time";
    public static final String KEY_SET_TIMER = "Key_Set_Timer";
    public static final String KEY_SET_TIMER_TEMP = "Key_Set_Timer_Temp";
    public static final String KEY_WIFI_ONLY = "Key_Wifi_Only";
    public static final String KEY_CAN_DRAW = "Key_Can_Draw";
    public static final String KEY_CATEGORY = "Key_Category";
    public static final String KEY_EXIT_AD = "Key_Exit_Ad";

    public static final String PROPERTIES_URL = "http://video-server.example/api/v1/properties";
    public static final String MENU_URL = "http://video-server.example/api/v1/menu";
    public static final String REPORT_URL = "http://video-server.example/api/v1/report";
    public static final String REQUEST_URL = "http://video-server.example/api/v1/request";
    public static final String EXIT_DIALOG_AD = "http://video-server.example/api/v1/advertisement";
    /**
     * Name of the preferences file VideoListActivity opens as dataPref, kept apart from the
     * Settings file.
     */
    public static final String DATA_PREFERENCE = "Stored_data";

}
