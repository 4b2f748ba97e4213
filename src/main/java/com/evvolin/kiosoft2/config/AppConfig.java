/*
 * Holds the settings as static fields that load fills from resources and the saved language; until
 * MyApplication.onCreate calls load, they keep the defaults written here.
 */
package com.evvolin.kiosoft2.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.utils.Utils;

/**
 * The app's settings: read at start from res/values/settings.xml, the language from what
 * ConfigManager saved on the device.
 */
public class AppConfig {
  public static String API_BASE_URL = "";
  public static String BRAND = "";
  public static boolean APP_IS_CAMPUS = false;
  public static String USER_ID = "";
  public static String LOCATION_CODE = "";
  public static String APP_SUPPORT_LANGUAGE = "";
  /** "auto" follows the system; else "en", "fr" or "es". */
  public static String APP_SETTING_LANGUAGE = "auto";
  /**
   * The last language in use as saved by ConfigManager, distinct from the setting, which may be
   * "auto".
   */
  public static String CURRENT_LANGUAGE = "en";

  public static void load(Context context) {
    Resources res = context.getResources();
    API_BASE_URL = res.getString(R.string.api_base_url);
    BRAND = res.getString(R.string.brand);
    APP_IS_CAMPUS = res.getBoolean(R.bool.is_campus);
    USER_ID = res.getString(R.string.user_id);
    LOCATION_CODE = res.getString(R.string.location_code);
    APP_SUPPORT_LANGUAGE = res.getString(R.string.support_language);
    SharedPreferences prefs = ConfigManager.prefs(context);
    // With nothing saved, the language setting is "auto".
    APP_SETTING_LANGUAGE = prefs.getString(ConfigManager.SETTING_LANGUAGE, "auto");
    // With nothing saved, the current language is the system's, for example "fr" on a
    // French-language phone.
    CURRENT_LANGUAGE = prefs.getString(ConfigManager.CURRENT_LANGUAGE, Utils.GetSysDefaultLanguage());
  }
}
