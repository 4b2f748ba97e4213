/*
 * Lets the user pick the app language from English, French and Spanish rows, each marked by a
 * check image. onResume works out the saved choice, resolving "auto" through the system locale,
 * and shows exactly one check mark. A row click calls switchLanguage, which updates AppConfig,
 * saves through ConfigManager and posts EventSwitchLanguage on EventBus. It then sends the choice
 * to the server, with languageCallback hiding the progress indicator. Two click paths exist: the
 * ButterKnife @OnClick rows are gated by the application's isSelectedLanguage flag, while the rb_
 * listeners set in onResume are not.
 */
package com.evvolin.kiosoft2;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvolin.kiosoft2.RoomStatus.NewRoomStatusActivity;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.models.SelectLanguageResponse;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.utils.Utils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class SettingsActivity extends BaseActivity {

  public static final String SETTING_SIMPLE_NAME = "SettingsActivity";
  @BindView(R.id.rb_follow_sys)
  public RadioButton rbSys;
  @BindView(R.id.ig_en)
  public ImageView imgEn;
  @BindView(R.id.ig_fr)
  public ImageView imgFr;
  @BindView(R.id.ig_sp)
  public ImageView imgSp;

  @BindView(R.id.rb_en)
  public LinearLayout rbEn;
  @BindView(R.id.rb_fr)
  public LinearLayout rbFr;
  @BindView(R.id.rb_sp)
  public LinearLayout rbSp;
  @BindView(R.id.ll_en_lang)
  public LinearLayout ll_en;
  @BindView(R.id.ll_fr_lang)
  public LinearLayout ll_fr;
  @BindView(R.id.ll_sp_lang)
  public LinearLayout ll_sp;
  public Bundle savedState;

  @Override
  public void onBackPressed() {
    // An open drawer is closed first. Otherwise the home screen starts (room status in campus
    // mode, main screen elsewhere), this activity finishes, and the default back handling still
    // runs.
    DrawerLayout drawer = findViewById(R.id.drawer_layout);

    if (drawer.isDrawerOpen(GravityCompat.START)) {
      drawer.closeDrawer(GravityCompat.START);
    } else {
      if (AppConfig.APP_IS_CAMPUS) {
        Intent intent = new Intent(this, NewRoomStatusActivity.class);
        startActivity(intent);
        finish();
      } else {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
      }
      super.onBackPressed();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    savedState = savedInstanceState;
    initFrame(R.layout.activity_setttings);
    mTitle.setText(getText(R.string.navi_language));

    mNavigationView.getMenu().findItem(R.id.nav_settings).setChecked(true);

    // Binding must follow initFrame, because the @BindView targets are required and must already
    // be inflated.
    ButterKnife.bind(this);
  }

  @OnClick({R.id.ll_en_lang, R.id.ll_fr_lang, R.id.ll_sp_lang, R.id.get_locals})
  public void onViewClicked(View view) {

    switch (view.getId()) {
      case R.id.ll_en_lang:
        // Clicks on the ll_ rows are ignored while the application flag is false.
        // languageCallback.onResponse sets it true.
        if (!MyApplication.getInstance().isSelectedLanguage)
          return;

        // Tapping the row that already shows its check mark sends no new request.
        if (imgEn.getVisibility() == View.VISIBLE) {
          return;
        }
        imgEn.setVisibility(View.VISIBLE);
        imgFr.setVisibility(View.GONE);
        imgSp.setVisibility(View.GONE);
        switchLanguage("en");
        break;
      case R.id.ll_fr_lang:
        if (!MyApplication.getInstance().isSelectedLanguage)
          return;

        if (imgFr.getVisibility() == View.VISIBLE) {
          return;
        }
        imgEn.setVisibility(View.GONE);
        imgFr.setVisibility(View.VISIBLE);
        imgSp.setVisibility(View.GONE);
        switchLanguage("fr");
        break;
      case R.id.get_locals:
        // Only reads the default LocaleList into a local string; nothing else changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          LocaleList ll = LocaleList.getDefault();
          String test = ll.toString();
        }
        break;
      case R.id.ll_sp_lang:
        if (!MyApplication.getInstance().isSelectedLanguage)
          return;

        if (imgSp.getVisibility() == View.VISIBLE) {
          return;
        }
        imgEn.setVisibility(View.GONE);
        imgFr.setVisibility(View.GONE);
        imgSp.setVisibility(View.VISIBLE);
        switchLanguage("es");
        break;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Hides any progress indicator that switchLanguage turned on and no callback has turned off
    // yet.
    progressBarOff();
  }

  @Override
  public void onResume() {
    super.onResume();

    // The Spanish row appears only when APP_SUPPORT_LANGUAGE contains "es".
    refreshSpanishVisibility();

    String sys_locale = Utils.GetSysDefaultLanguage();
    String set_language = AppConfig.APP_SETTING_LANGUAGE;

    Log.e("setting_acti_resume:", set_language);

    // With the setting "auto" and system locale "fr", the French mark shows. With an unmatched
    // locale such as "de", set_language stays "auto", which the switch below treats as English.
    if (AppConfig.APP_SETTING_LANGUAGE.equals("auto")) {
      switch (sys_locale) {
        case "en":
          set_language = "en";
          break;
        case "fr":
          set_language = "fr";
          break;
        case "es":
          set_language = "es";
          break;
        default: {
          break;
        }
      }
    } else {
      set_language = AppConfig.APP_SETTING_LANGUAGE;
    }

    imgEn.setVisibility(View.GONE);
    imgFr.setVisibility(View.GONE);
    imgSp.setVisibility(View.GONE);

    switch (set_language) {
      case "auto":
      case "en":
        imgEn.setVisibility(View.VISIBLE);
        imgFr.setVisibility(View.GONE);
        imgSp.setVisibility(View.GONE);
        break;
      case "fr":
        imgEn.setVisibility(View.GONE);
        imgFr.setVisibility(View.VISIBLE);
        imgSp.setVisibility(View.GONE);
        break;
      case "es":
        imgEn.setVisibility(View.GONE);
        imgFr.setVisibility(View.GONE);
        imgSp.setVisibility(View.VISIBLE);
        break;
      default: {
        break;
      }

    }

    // These listeners are reattached on each resume, replacing the previous ones, and do not check
    // isSelectedLanguage.
    rbEn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (imgEn.getVisibility() == View.VISIBLE) {
          return;
        }
        imgEn.setVisibility(View.VISIBLE);
        imgFr.setVisibility(View.GONE);
        imgSp.setVisibility(View.GONE);
        switchLanguage("en");
      }
    });

    rbFr.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {

        if (imgFr.getVisibility() == View.VISIBLE) {
          return;
        }
        imgEn.setVisibility(View.GONE);
        imgFr.setVisibility(View.VISIBLE);
        imgSp.setVisibility(View.GONE);
        switchLanguage("fr");
      }

    });

    rbSp.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {

        if (imgSp.getVisibility() == View.VISIBLE) {
          return;
        }
        imgEn.setVisibility(View.GONE);
        imgFr.setVisibility(View.GONE);
        imgSp.setVisibility(View.VISIBLE);
        switchLanguage("es");
      }

    });

  }

  public final void refreshSpanishVisibility() {
    if (AppConfig.APP_SUPPORT_LANGUAGE.contains("es")) {
      ll_sp.setVisibility(View.VISIBLE);
    } else {
      ll_sp.setVisibility(View.GONE);
    }
  }

  public final void switchLanguage(String new_language) {
    // Raises the application-wide IF_LANGUAGE_CHANGED flag before anything else changes.
    MyApplication.IF_LANGUAGE_CHANGED = true;

    if (mContext != null) {
      progressBarOn();
    }

    Log.e("0099", "updateUI: " +   new_language);
    // For "auto" the stored setting is left as is, so the steps below re-save and resend the
    // current value.
    switch (new_language) {
      case "auto":
        break;
      case "en":
        Utils.SwitchLanguage(MyApplication.getLanguageContext(), "en");
        AppConfig.APP_SETTING_LANGUAGE = "en";
        break;
      case "fr":
        Utils.SwitchLanguage(MyApplication.getLanguageContext(), "fr");
        AppConfig.APP_SETTING_LANGUAGE = "fr";
        break;
      case "es":
        Utils.SwitchLanguage(MyApplication.getLanguageContext(), "es");
        AppConfig.APP_SETTING_LANGUAGE = "es";
        break;
    }

    // The current and the configured language are kept equal, and both are saved through
    // ConfigManager.
    AppConfig.CURRENT_LANGUAGE = AppConfig.APP_SETTING_LANGUAGE;

    ConfigManager.saveLanguage(AppConfig.APP_SETTING_LANGUAGE);
    ConfigManager.saveCurrentLanguage(AppConfig.APP_SETTING_LANGUAGE);

    EventBus.getDefault().post(new EventSwitchLanguage());
    Log.e("setting_language", "set default language...");

    HashMap<String, String> param = new HashMap<>();
    param.put("user_id", AppConfig.USER_ID);

    // server-side language ids
    switch (AppConfig.CURRENT_LANGUAGE) {
      case "en":
        param.put("language", "1");
        break;
      case "fr":
        param.put("language", "2");
        break;
      case "es":
        param.put("language", "5");
        break;
    }

    // The server expects numeric language ids: "en" gives "1", "fr" gives "2" and "es" gives "5".
    // Any other current language sends only user_id.
    WbApiModule.selectLanguageRequest(languageCallback, param);
  }

  /**
   * onResponse sets isSelectedLanguage true and hides the progress indicator for any HTTP status,
   * but reads and logs the body only on 200. onFailure hides the indicator and prints the error,
   * leaving the flag unchanged.
   */
  public retrofit2.Callback<SelectLanguageResponse> languageCallback = new retrofit2.Callback<SelectLanguageResponse>() {
    public void onFailure(Call<SelectLanguageResponse> call, Throwable t) {
      if (mContext != null) {
        progressBarOff();
      }
      t.printStackTrace();
    }

    public void onResponse(Call<SelectLanguageResponse> call, Response<SelectLanguageResponse> response) {
      MyApplication.getInstance().isSelectedLanguage = true;

      if (mContext != null) {
        progressBarOff();
      }

      int status = response.code();

      Utils.getErrorFromResponse(response);

      if (status == 200) {
        SelectLanguageResponse responseBody = response.body();

        String msg = responseBody.getMessage();

        Log.e("setting_language", "status:" + responseBody.getStatus() + ", msg:" + msg);
      }
    }
  };

  /**
   * Carries no data; switchLanguage posts it so that its type alone tells EventBus subscribers the
   * language changed.
   */
  public static class EventSwitchLanguage {
  }
}
