/*
 * Checks, under Robolectric, that MainActivity's menu button opens the drawer and that the drawer
 * items and bottom-bar buttons start the expected screens and finish the current one.
 */
package com.evvolin.kiosoft2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evvolin.kiosoft2.RoomStatus.NewRoomStatusActivity;
import com.evvolin.kiosoft2.campus_servicerequest.CampusServiceRequestActivity;
import com.evvolin.kiosoft2.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {
  private MainActivity main;

  private void assertOpens(Class<?> screen, Runnable tap) {
    tap.run();
    // getNextStartedActivity removes the intent it returns, so each tap is checked only against
    // its own start.
    assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }

  private void assertItemOpens(Class<?> screen, int item) {
    // performIdentifierAction runs the navigation listener set by initFrame, as a tap on the item
    // would.
    assertOpens(screen, () -> main.mNavigationView.getMenu().performIdentifierAction(item, 0));
  }

  private void assertButtonOpens(Class<?> screen, int button) {
    assertOpens(screen, () -> main.findViewById(button).performClick());
  }

  @Test
  public void menuOpensTheDrawerAndEachItemItsScreen() {
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.mMenuBtn.performClick();
    // Robolectric draws nothing, so the drawer's slide is stepped by hand.
    DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
    // The drawer's scheduled animation steps run first, then one more scroll and idle let it
    // settle open.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    drawer.computeScroll();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(drawer.isDrawerOpen(GravityCompat.START));

    assertItemOpens(NewRoomStatusActivity.class, R.id.nav_roomstatus);
    // The test expects the campus screen, so it passes only when the is_campus setting loaded into
    // AppConfig is true.
    assertItemOpens(CampusServiceRequestActivity.class, R.id.nav_service_request);
    assertItemOpens(SettingsActivity.class, R.id.nav_settings);
    assertButtonOpens(MainActivity.class, R.id.bottom_home);
    assertButtonOpens(NewRoomStatusActivity.class, R.id.bottom_room_status);
    assertButtonOpens(CampusServiceRequestActivity.class, R.id.bottom_request_service);
    // openServiceRequest reads the flag on each tap, so changing it here sends the next tap to the
    // web screen.
    AppConfig.APP_IS_CAMPUS = false;
    assertButtonOpens(ServiceRequestWebActivity.class, R.id.bottom_request_service);
    // open finished the activity after each start.
    assertTrue(main.isFinishing());
  }
}
