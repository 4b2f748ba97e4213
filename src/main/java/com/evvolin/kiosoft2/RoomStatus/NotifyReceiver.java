/*
 * Turns an alarm's broadcast into a notification for the machine named by its LABEL extra, on a
 * channel it creates before posting.
 */
package com.evvolin.kiosoft2.RoomStatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.evvolin.kiosoft2.R;

/** Posts the notification that a subscribed machine is about to finish (MainActivity.refreshLocalData). */
public class NotifyReceiver extends BroadcastReceiver {
    public static final String LABEL = "label";
    private static final String CHANNEL = "machines";

    @Override
    public void onReceive(Context context, Intent intent) {
        String label = intent.getStringExtra(LABEL);
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Creating a channel that already exists changes only its name, so running this on each
        // broadcast keeps the channel in place before the first post.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.navi_roomstatus)).build());
        // The id is the label's hashCode, so a second alert for the same machine replaces the
        // first instead of stacking.
        manager.notify(label.hashCode(), new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_washer_inuse)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Machine #" + label + " will complete soon")
                .setAutoCancel(true)
                .build());
    }
}
