/*
 * Handles each incoming Firebase message: it saves the title and body from the data payload
 * through SessionHandler and posts a notification that opens DashboardActivity. The notification
 * uses a channel that is created on Android O and later. When the screen is off, two wake locks
 * with a ten-second timeout wake the device.
 */
package com.quadevio.c2f_notify.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.quadevio.c2f_notify.DashboardActivity;
import com.quadevio.c2f_notify.R;
import com.quadevio.c2f_notify.SessionHandler;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class PushNotificationService extends FirebaseMessagingService {
    private SessionHandler session;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        session=new SessionHandler(getApplicationContext());
        // Only the data payload is read; a missing title or body comes back as null and is saved
        // and shown that way.
        Map<String, String> data= remoteMessage.getData();
        String title=data.get("title");
        String nBody=data.get("body");
        Log.d("TEST","Title:"+title+", Body:"+nBody);
        // Setting the flag makes SessionHandler.getNotificationData return this title and body
        // until deleteNotificationData is called, and each message overwrites the previous one.
        session.saveNotificationData(true,title,nBody);
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every message, and
        // CLEAR_TOP brings back an existing DashboardActivity rather than stacking another.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = "Default";
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.icon_png)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.icon_png))
                        .setContentTitle(data.get("title"))
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setVibrate(new long[] {100, 800})
                        .setLights(Color.RED, 3000, 3000)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentText(data.get("body"))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Channels exist from API 26 onward; creating a channel whose id already exists keeps its
        // current importance, so calling this for each message does not change it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Default channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        // Because the id is fixed at 0, a new message replaces the notification on screen instead
        // of adding a second one.
        manager.notify(0, builder.build());

        // Wake the screen briefly if it is off
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        Log.e("screen on........", ""  + isScreenOn);
        if (!isScreenOn) {
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,"myApp:MyLock");
            // The 10000 ms timeout releases the lock by itself, and ON_AFTER_RELEASE keeps the
            // screen on for a short while after that.
            wl.acquire(10000);
            PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"myApp:mycpuMyCpuLock");

            wl_cpu.acquire(10000);
        }
    }
}
