package com.evvolin.kiosoft2;

import static com.evvolin.kiosoft2.TestApp.await;
import static com.evvolin.kiosoft2.TestApp.startStub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.evvolin.kiosoft2.RoomStatus.NewRoomStatusActivity;
import com.evvolin.kiosoft2.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
  private ApiStub stub;
  private SettingsActivity settings;

  @Before
  public void openFromTheDrawer() throws Exception {
    stub = startStub();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.mNavigationView.getMenu().performIdentifierAction(R.id.nav_settings, 0);
    Intent next = shadowOf(main).getNextStartedActivity();
    settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
  }

  @After
  public void stopStub() {
    stub.stop();
  }

  @Test
  @Config(qualifiers = "fr")
  public void spanishIsChosenShownSentAndKept() throws Exception {
    assertEquals(View.VISIBLE, settings.imgFr.getVisibility());
    assertEquals(View.GONE, settings.imgEn.getVisibility());

    NewRoomStatusActivity open = Robolectric.buildActivity(NewRoomStatusActivity.class).setup().get();
    settings.rbSp.performClick();
    assertEquals(View.VISIBLE, settings.imgSp.getVisibility());
    assertEquals(View.GONE, settings.imgFr.getVisibility());
    await(() -> "5".equals(stub.languages.get(AppConfig.USER_ID)));
    assertTrue(open.isDestroyed()); // redrawn in the new language
    NewRoomStatusActivity room = Robolectric.buildActivity(NewRoomStatusActivity.class).setup().get();
    assertEquals("Estado de la sala", room.mTitle.getText().toString());

    AppConfig.APP_SETTING_LANGUAGE = "auto";
    MyApplication.getInstance().onCreate();
    assertEquals("es", AppConfig.APP_SETTING_LANGUAGE);
    assertEquals("es", AppConfig.CURRENT_LANGUAGE);
  }

  @Test
  public void theCheckedRowDoesNothingAndSpanishNeedsItsSupport() {
    assertEquals(View.VISIBLE, settings.imgEn.getVisibility());
    settings.rbEn.performClick();
    assertEquals("auto", AppConfig.APP_SETTING_LANGUAGE);

    assertEquals(View.VISIBLE, settings.ll_sp.getVisibility());
    AppConfig.APP_SUPPORT_LANGUAGE = "en,fr";
    assertEquals(View.GONE, Robolectric.buildActivity(SettingsActivity.class).setup().get().ll_sp.getVisibility());
  }
}
