package com.evvolin.kiosoft2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The README's start: in the host (Robolectric), launches the manifest's launcher activity
 * against the API server of the settings and prints the texts its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {
  @Test
  @SuppressWarnings("unchecked")
  public void start() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
    Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
    TestApp.await(() -> screen.findViewById(R.id.base_progress).getVisibility() == View.GONE);
    shadowOf(Looper.getMainLooper()).idle();
    print(screen.getWindow().getDecorView());
  }

  private static void print(View view) {
    if (view instanceof TextView && view.getGlobalVisibleRect(new Rect()) && ((TextView) view).length() > 0) {
      System.out.println(((TextView) view).getText());
    }
    if (view instanceof ViewGroup && view.isShown()) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
