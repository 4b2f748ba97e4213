package com.evvolin.kiosoft2.utils;

import com.evvolin.kiosoft2.config.AppConfig;

/** The operator brand the app is built for, from the "brand" setting. */
public class AppDict {
  public static boolean isCoinamatic() {
    return "coinamatic".equals(AppConfig.BRAND);
  }

  public static boolean isCleanCash() {
    return "cleancash".equals(AppConfig.BRAND);
  }
}
