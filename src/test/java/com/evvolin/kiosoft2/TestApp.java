package com.evvolin.kiosoft2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evvolin.kiosoft2.config.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.ApiStub;

/** Test helpers: the API stand-in, the app's start, the main looper run until a condition holds. */
public class TestApp {
  /** Starts the stand-in with these rooms (stubs/rooms.txt when none) and points the app at it. */
  public static ApiStub startStub(String... rooms) throws IOException {
    Path data = Paths.get("stubs/rooms.txt");
    if (rooms.length > 0) {
      data = Files.createTempFile("rooms", ".txt");
      Files.write(data, String.join("\n", rooms).getBytes(StandardCharsets.UTF_8));
    }
    ApiStub stub = new ApiStub(0, data);
    AppConfig.API_BASE_URL = "http://localhost:" + stub.port() + "/";
    return stub;
  }

  /** Starts the launcher and taps the given view of its frame; returns the screen that opens. */
  public static <T extends Activity> T openFromLauncher(int viewId, Class<T> screen) {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(viewId).performClick();
    Intent next = shadowOf(main).getNextStartedActivity();
    return Robolectric.buildActivity(screen, next).setup().get();
  }

  public static void await(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 45000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
  }

  public static String dialogMessage() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    return dialog == null ? null : text(dialog.getWindow().getDecorView(), android.R.id.message);
  }

  public static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }
}
