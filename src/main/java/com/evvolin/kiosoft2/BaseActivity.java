/*
 * Builds the shared screen frame around each subclass's own layout and routes the drawer and
 * bottom-bar taps to other screens. onCreate applies the stored language and registers the
 * activity with EventBus, onDestroy unregisters it, and onSwitchLanguage recreates the screen when
 * a language change is posted. A subclass must call initFrame before it touches the toolbar,
 * drawer or bottom-bar fields or the progress overlay, because those views exist only once
 * activity_base is set. Each navigation starts the target screen and finishes the current one, so
 * screens replace each other rather than pile up on the back stack.
 */
package com.evvolin.kiosoft2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evvolin.kiosoft2.RoomStatus.NewRoomStatusActivity;
import com.evvolin.kiosoft2.campus_servicerequest.CampusServiceRequestActivity;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.utils.Utils;
import com.google.android.material.navigation.NavigationView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The frame of every screen: toolbar with the menu button, navigation drawer, bottom bar and
 * progress overlay around the screen's own layout (initFrame).
 */
public class BaseActivity extends AppCompatActivity {
  public Context mContext;
  public Toolbar toolbar;
  public TextView mTitle;
  public ImageView mTitleImg;
  public ImageView mMenuBtn;
  public NavigationView mNavigationView;
  /**
   * These and the fields above stay null until initFrame fills them from activity_base.
   */
  public TextView bottom_home_tv, bottom_room_status_tv, bottom_request_service_tv;
  public ImageView bottom_home_img, bottom_room_status_img, bottom_request_service_img;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = this;
    // each screen takes the chosen language, also after a configuration change
    if (!AppConfig.APP_SETTING_LANGUAGE.equals("auto")) {
      Utils.SwitchLanguage(this, AppConfig.APP_SETTING_LANGUAGE);
    }
    // EventBus throws when it registers a class with no public @Subscribe method, and
    // onSwitchLanguage gives every subclass one.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDestroy() {
    // Unregistering before destruction keeps a later language event from reaching a destroyed
    // screen.
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  /** Redraws the screen in the language just chosen. */
  @Subscribe
  public void onSwitchLanguage(SettingsActivity.EventSwitchLanguage event) {
    recreate();
  }

  public void initFrame(int layout) {
    setContentView(R.layout.activity_base);
    // The screen's own layout is inflated straight into the frame's base_content container and
    // attached at once.
    getLayoutInflater().inflate(layout, findViewById(R.id.base_content), true);
    toolbar = findViewById(R.id.toolbar);
    mTitle = findViewById(R.id.actionbar_title);
    mTitleImg = findViewById(R.id.actionbar_title_img);
    mMenuBtn = findViewById(R.id.actionbar_menu_icon);
    mNavigationView = findViewById(R.id.nav_view);
    bottom_home_tv = findViewById(R.id.bottom_home_tv);
    bottom_home_img = findViewById(R.id.bottom_home_img);
    bottom_room_status_tv = findViewById(R.id.bottom_room_status_tv);
    bottom_room_status_img = findViewById(R.id.bottom_room_status_img);
    bottom_request_service_tv = findViewById(R.id.bottom_request_service_tv);
    bottom_request_service_img = findViewById(R.id.bottom_request_service_img);

    final DrawerLayout drawer = findViewById(R.id.drawer_layout);
    mMenuBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        drawer.openDrawer(GravityCompat.START);
      }
    });
    // The drawer closes first, then the item's screen opens; any item other than room status and
    // settings falls through to the service request, and returning true marks the tapped item as
    // selected.
    mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
      @Override
      public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);
        if (item.getItemId() == R.id.nav_roomstatus) {
          open(NewRoomStatusActivity.class);
        } else if (item.getItemId() == R.id.nav_settings) {
          open(SettingsActivity.class);
        } else {
          openServiceRequest();
        }
        return true;
      }
    });
    // Home opens a new MainActivity even from MainActivity itself, since open always starts a
    // screen and then finishes the current one.
    findViewById(R.id.bottom_home).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        open(MainActivity.class);
      }
    });
    findViewById(R.id.bottom_room_status).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        open(NewRoomStatusActivity.class);
      }
    });
    findViewById(R.id.bottom_request_service).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openServiceRequest();
      }
    });
  }

  private void openServiceRequest() {
    // The flag is read on each tap, so a change to AppConfig.APP_IS_CAMPUS applies to the next tap
    // without rebuilding the frame.
    open(AppConfig.APP_IS_CAMPUS ? CampusServiceRequestActivity.class : ServiceRequestWebActivity.class);
  }

  private void open(Class<?> screen) {
    startActivity(new Intent(this, screen));
    // The screen that was left is finished, so the back button can't return to it.
    finish();
  }

  public void progressBarOn() {
    // The overlay lives in activity_base, so these two calls work only after initFrame.
    findViewById(R.id.base_progress).setVisibility(View.VISIBLE);
  }

  public void progressBarOff() {
    findViewById(R.id.base_progress).setVisibility(View.GONE);
  }

  public boolean isNetworkAvailable() {
    return Utils.isNetworkAvailable(this);
  }
}
