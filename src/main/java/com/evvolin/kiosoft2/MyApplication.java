package com.evvolin.kiosoft2;

import android.app.Application;
import android.content.Context;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.utils.Utils;

public class MyApplication extends Application {
  private static MyApplication instance;
  /** Set when the resident switches the language in SettingsActivity. */
  public static boolean IF_LANGUAGE_CHANGED = false;
  /** Lets a test automation inspect the web pages (WebView debugging). */
  public boolean IS_AUTOMATION = false;
  /** Whether the language rows take taps; set again when the server answers a choice. */
  public boolean isSelectedLanguage = true;

  public static MyApplication getInstance() {
    return instance;
  }

  /** The context whose locale the language setting switches. */
  public static Context getLanguageContext() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    AppConfig.load(this);
    if (!AppConfig.APP_SETTING_LANGUAGE.equals("auto")) {
      Utils.SwitchLanguage(this, AppConfig.APP_SETTING_LANGUAGE);
    }
  }
}
