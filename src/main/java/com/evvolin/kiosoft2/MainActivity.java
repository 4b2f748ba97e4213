/*
 * Shows the room's machines and keeps the resident's "Notify me" choices on the device. initData
 * asks the server for the room, merges washers and dryers into one list, marks which machines are
 * still subscribed, and hands the list with the room to the two-column adapter. The stored labels
 * live under one key in their own SharedPreferences file; initData prunes them on each load, and
 * refreshLocalData adds or removes one label while setting or cancelling the AlarmManager alarm
 * that makes NotifyReceiver post the notification.
 */
package com.evvolin.kiosoft2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvolin.kiosoft2.RoomStatus.Constant;
import com.evvolin.kiosoft2.RoomStatus.NewCountDownTimerAdapter;
import com.evvolin.kiosoft2.RoomStatus.NotifyReceiver;
import com.evvolin.kiosoft2.RoomStatus.RoomStatesBean;
import com.evvolin.kiosoft2.RoomStatus.WasherBean;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.utils.CommonDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The launcher: the room's washers and dryers with their countdowns and "Notify me". */
public class MainActivity extends BaseActivity {
  /** Labels of the machines the resident is notified of, kept on the device. */
  private static final String SUBSCRIBED = "subscribed";
  public NewCountDownTimerAdapter adapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initFrame(R.layout.activity_main);
    mTitle.setText(getString(R.string.navi_roomstatus));
    mNavigationView.getMenu().findItem(R.id.nav_roomstatus).setChecked(true);

    RecyclerView list = findViewById(R.id.rs_list);
    list.setLayoutManager(new GridLayoutManager(this, 2));
    adapter = new NewCountDownTimerAdapter(this);
    adapter.bindAdapterToRecyclerView(list);
    initData(false);
  }

  @Override
  public void onDestroy() {
    adapter.destroy();
    super.onDestroy();
  }

  private SharedPreferences subscriptions() {
    return getSharedPreferences(SUBSCRIBED, Context.MODE_PRIVATE);
  }

  /** A copy of the labels kept on the device. */
  private Set<String> subscribed() {
    // Android forbids changing the set that getStringSet returns, so callers get a copy they may
    // edit and save back.
    return new HashSet<>(subscriptions().getStringSet(SUBSCRIBED, new HashSet<String>()));
  }

  /** Loads the room; refresh is true when a finished machine reloads it, without the overlay. */
  public void initData(boolean refresh) {
    if (!isNetworkAvailable()) {
      showCheckInternet();
      return;
    }
    if (!refresh) {
      progressBarOn();
    }
    WbApiModule.getRoomStatus(new Callback<RoomStatesBean>() {
      @Override
      public void onResponse(Call<RoomStatesBean> call, Response<RoomStatesBean> response) {
        // Retrofit leaves body null for an error status or an empty answer; both take the failure
        // path with a null throwable.
        RoomStatesBean room = response.body();
        if (room == null) {
          onFailure(call, null);
          return;
        }
        // The answer can arrive after the screen is gone, and then nothing is touched.
        if (isDestroyed()) {
          return;
        }
        progressBarOff();
        List<WasherBean> machines = new ArrayList<>(room.getData().getWashers());
        machines.addAll(room.getData().getDryers());
        Set<String> subscribed = subscribed();
        Set<String> kept = new HashSet<>();
        for (WasherBean bean : machines) {
          // Each machine's leftTime is counted from the moment this answer arrived, the start that
          // refreshLocalData adds it to.
          bean.setResponseTime(System.currentTimeMillis());
          // A machine stays subscribed only if its label was stored and its status text is not
          // "Available"; for example stored {A, B}, with A in use and B "Available", leaves A
          // subscribed, B not, and kept = {A}.
          bean.setSub(subscribed.contains(bean.getLableid()) && !"Available".equals(bean.getStatusText()));
          if (bean.getSub()) {
            kept.add(bean.getLableid());
          }
        }
        // The stored labels are replaced by kept, so labels of machines now available or missing
        // from the answer are dropped.
        subscriptions().edit().putStringSet(SUBSCRIBED, kept).apply();
        adapter.setNewData(machines, room);
      }

      @Override
      public void onFailure(Call<RoomStatesBean> call, Throwable t) {
        if (!isDestroyed()) {
          progressBarOff();
          showCheckInternet();
        }
      }
    }, AppConfig.LOCATION_CODE);
  }

  private void showCheckInternet() {
    CommonDialog.openSingleDialog(this, getString(R.string.err_refill_title), getString(R.string.check_internet));
  }

  /** True when five machines are already subscribed. */
  public boolean isBookFive() {
    return subscribed().size() >= 5;
  }

  /**
   * Keeps the subscription of list[index] and schedules its notification Constant.NotifyTime
   * before the machine ends (at once when nearlyDone), or cancels it.
   */
  public void refreshLocalData(List<WasherBean> list, int index, boolean isSub, boolean nearlyDone) {
    WasherBean bean = list.get(index);
    Set<String> subscribed = subscribed();
    AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent(this, NotifyReceiver.class).putExtra(NotifyReceiver.LABEL, bean.getLableid());
    // The label's hashCode is the request code, and FLAG_UPDATE_CURRENT keeps one PendingIntent
    // per label, so a new subscription replaces that machine's alarm and the cancel below finds
    // it; Android 12 and later demand a mutability flag such as FLAG_IMMUTABLE.
    PendingIntent pending = PendingIntent.getBroadcast(this, bean.getLableid().hashCode(), intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    if (isSub) {
      subscribed.add(bean.getLableid());
      // End time in epoch ms: responseTime 1,000,000 and leftTime "600" give 1,000,000 + 600 ×
      // 1000 = 1,600,000, and the alarm is set 300,000 ms earlier at 1,300,000; a leftTime that
      // isn't a whole number throws NumberFormatException.
      long end = bean.getResponseTime() + Long.parseLong(bean.getLeftTime()) * 1000;
      // nearlyDone fires the alarm at once; RTC_WAKEUP wakes the device, though set may deliver
      // somewhat late on newer Android.
      alarms.set(AlarmManager.RTC_WAKEUP, nearlyDone ? System.currentTimeMillis() : end - Constant.NotifyTime, pending);
    } else {
      subscribed.remove(bean.getLableid());
      alarms.cancel(pending);
    }
    subscriptions().edit().putStringSet(SUBSCRIBED, subscribed).apply();
  }
}
