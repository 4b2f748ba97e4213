package com.evvolin.kiosoft2.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

import java.util.Locale;

import retrofit2.Response;

public class Utils {
  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  /** The system's language ("en", "fr", ...), whatever the app has switched to. */
  public static String GetSysDefaultLanguage() {
    return Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
  }

  /** Sets the locale of the context's resources, so that its strings come in that language. */
  public static void SwitchLanguage(Context context, String language) {
    Resources res = context.getResources();
    Configuration config = res.getConfiguration();
    config.setLocale(new Locale(language));
    res.updateConfiguration(config, res.getDisplayMetrics());
  }

  /** The server's "message" or "error" text of a failed response; empty when there is none. */
  public static String getErrorFromResponse(Response<?> response) {
    try {
      JSONObject json = new JSONObject(response.errorBody().string());
      return json.optString("message", json.optString("error"));
    } catch (Exception e) {
      return "";
    }
  }
}
