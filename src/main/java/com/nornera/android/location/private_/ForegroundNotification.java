package com.nornera.android.location.private_;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;

import androidx.annotation.RequiresApi;

/**
 * Puts a service in the foreground with a plain notification, and takes it out.
 */
@RequiresApi(26)
public final class ForegroundNotification
{
  private static final String CHANNEL_ID = "com.nornera.android.location";

  public static void start(Service service, int id)
  {
    NotificationManager notificationManager = service.getSystemService(NotificationManager.class);
    notificationManager.createNotificationChannel(
        new NotificationChannel(CHANNEL_ID, "Location", NotificationManager.IMPORTANCE_LOW));
    Notification notification = new Notification.Builder(service, CHANNEL_ID)
        .setSmallIcon(android.R.drawable.ic_menu_mylocation)
        .setContentTitle("Location")
        .build();
    service.startForeground(id, notification);
  }

  public static void stop(Service service)
  {
    service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
  }
}
