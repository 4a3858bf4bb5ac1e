package com.nornera.android.core.schedulers.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.nornera.android.core.schedulers.TaskScheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Scheduler whose trigger is a repeating alarm to {@link AlarmHelperReceiver}.
 */
public final class AlarmTaskScheduler extends TaskScheduler
{
  private static final Map<String, Task> TASKS = new ConcurrentHashMap<>();

  private AlarmTaskScheduler(Context context)
  {
    super(context, TASKS);
  }

  public static AlarmTaskScheduler from(Context context)
  {
    return new AlarmTaskScheduler(context);
  }

  @Override
  protected void arm(Context context, String id, long intervalMillis)
  {
    Intent intent = new Intent(context, AlarmHelperReceiver.class)
        .setAction("com.nornera.android.core.AlarmTriggeredEvent");
    int flags = PendingIntent.FLAG_UPDATE_CURRENT
        | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
        SystemClock.elapsedRealtime() + intervalMillis, intervalMillis,
        PendingIntent.getBroadcast(context, 0, intent, flags));
  }
}
