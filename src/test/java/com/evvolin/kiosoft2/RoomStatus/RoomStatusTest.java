package com.evvolin.kiosoft2.RoomStatus;

import static com.evvolin.kiosoft2.TestApp.await;
import static com.evvolin.kiosoft2.TestApp.dialogMessage;
import static com.evvolin.kiosoft2.TestApp.startStub;
import static com.evvolin.kiosoft2.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvolin.kiosoft2.MainActivity;
import com.evvolin.kiosoft2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class RoomStatusTest {
    private ApiStub stub;

    @After
    public void stopStub() {
        stub.stop();
    }

    private static MainActivity start(int rows) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> main.adapter.getItemCount() == rows);
        return main;
    }

    /** The card or header at an adapter position, bound by the screen's adapter. */
    private static View card(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.rs_list);
        RecyclerView.ViewHolder holder = main.adapter.createViewHolder(list, main.adapter.getItemViewType(position));
        main.adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void roomShowsMachinesAndNotifyMeIsKept() throws Exception {
        stub = startStub();
        MainActivity main = start(8);
        assertEquals("2 of 3 available", text(card(main, 0), R.id.rs_ws_available));
        assertEquals("1 of 3 available", text(card(main, 4), R.id.rs_ws_available));
        View washer = card(main, 2);
        assertEquals("WASHER #2", text(washer, R.id.rs_ws_name));
        assertEquals("In Use", text(washer, R.id.rs_ws_status));
        assertEquals("36min left", text(washer, R.id.rs_ws_lefttime));

        washer.findViewById(R.id.rs_ws_sub).performClick();
        assertEquals("Cancel", text(washer, R.id.rs_ws_sub));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        long expected = System.currentTimeMillis() + (35 * 60 + 45) * 1000L - Constant.NotifyTime;
        assertTrue(Math.abs(alarm.getTriggerAtMs() - expected) < 40000);
        alarm.operation.send();
        await(() -> shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).size() == 1);

        MainActivity restarted = start(8);
        View again = card(restarted, 2);
        assertEquals("Cancel", text(again, R.id.rs_ws_sub));
        again.findViewById(R.id.rs_ws_sub).performClick();
        assertEquals("Notify me", text(again, R.id.rs_ws_sub));
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void headersFillARowAndDryersFollowTheirHeader() throws Exception {
        stub = startStub();
        MainActivity main = start(8);
        GridLayoutManager grid = (GridLayoutManager) ((RecyclerView) main.findViewById(R.id.rs_list)).getLayoutManager();
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(3));
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(4));
        assertEquals(View.GONE, card(main, 0).findViewById(R.id.item_top_if).getVisibility());
        assertEquals(View.VISIBLE, card(main, 4).findViewById(R.id.item_top_if).getVisibility());
        assertEquals("WASHER #3", text(card(main, 3), R.id.rs_ws_name));
        assertEquals("DRYER #1", text(card(main, 5), R.id.rs_ws_name));
        assertEquals("13min left", text(card(main, 5), R.id.rs_ws_lefttime));
        assertEquals("Out of order", text(card(main, 7), R.id.rs_ws_status));
    }

    @Test
    public void aSixthSubscriptionIsRefusedButCancelIsNot() throws Exception {
        StringBuilder rooms = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            rooms.append("LOC001 washer ").append(i).append(" 10").append(i).append(" ABC10").append(i).append(" inuse 40\n");
        }
        stub = startStub(rooms.toString());
        MainActivity main = start(8);
        for (int position = 1; position <= 5; position++) {
            card(main, position).findViewById(R.id.rs_ws_sub).performClick();
        }
        View sixth = card(main, 6);
        sixth.findViewById(R.id.rs_ws_sub).performClick();
        assertEquals("Each resident can book 5 machines at most.", ShadowToast.getTextOfLatestToast());
        assertEquals("Notify me", text(sixth, R.id.rs_ws_sub));

        View first = card(main, 1);
        first.findViewById(R.id.rs_ws_sub).performClick();
        assertEquals("Notify me", text(first, R.id.rs_ws_sub));
        sixth.findViewById(R.id.rs_ws_sub).performClick();
        assertEquals("Cancel", text(sixth, R.id.rs_ws_sub));
    }

    @Test
    public void aMachineWhoseTimeRanOutShowsAvailableOnTap() throws Exception {
        stub = startStub("LOC001 washer 1 101 ABC101 inuse 0.05");
        MainActivity main = start(3);
        View washer = card(main, 1);
        Thread.sleep(3500);
        washer.findViewById(R.id.rs_ws_sub).performClick();
        assertEquals("Available", text(washer, R.id.rs_ws_status));
        ImageView icon = washer.findViewById(R.id.rs_ws_icon);
        assertEquals(R.drawable.ic_washer_avail, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("Machine #101 is completed.", dialogMessage());
    }

    // The adapter counts bound in-use machines down every 30 s, so these wait for its next tick.
    @Test
    public void aFinishedMachineReloadsTheRoomOnline() throws Exception {
        stub = startStub("LOC001 washer 1 101 ABC101 inuse 0.4");
        MainActivity main = start(3);
        assertEquals("0 of 1 available", text(card(main, 0), R.id.rs_ws_available));
        await(() -> "Available".equals(text(card(main, 1), R.id.rs_ws_status)));
        assertEquals("1 of 1 available", text(card(main, 0), R.id.rs_ws_available));
    }

    @Test
    public void aFinishedMachineIsOutOfOrderOffline() throws Exception {
        stub = startStub("LOC001 washer 1 101 ABC101 inuse 0.4");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        await(() -> main.adapter.getItemCount() == 3);
        await(() -> "Out of order".equals(text(card(main, 1), R.id.rs_ws_status)));
        assertEquals(main.getString(R.string.check_internet), dialogMessage());
    }
}
