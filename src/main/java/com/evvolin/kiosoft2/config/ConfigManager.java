/*
 * Writes to the "config" preferences file through the application instance, so it needs no context
 * but works only after MyApplication.onCreate; the AppConfig fields change only at the next load.
 */
package com.evvolin.kiosoft2.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvolin.kiosoft2.MyApplication;

/** Keeps the language choice on the device; AppConfig.load reads it back at start. */
public class ConfigManager {
  static final String SETTING_LANGUAGE = "setting_language";
  static final String CURRENT_LANGUAGE = "current_language";

  static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences("config", Context.MODE_PRIVATE);
  }

  public static void saveLanguage(String language) {
    // apply writes in the background and returns at once.
    prefs(MyApplication.getInstance()).edit().putString(SETTING_LANGUAGE, language).apply();
  }

  public static void saveCurrentLanguage(String language) {
    prefs(MyApplication.getInstance()).edit().putString(CURRENT_LANGUAGE, language).apply();
  }
}
