/*
 * Reacts to the alarm-triggered broadcast by running the alarm task scheduler's due tasks on a
 * background task. The work uses the application context, captured before dispatch. Intents with
 * no action or with any other action do nothing, and any throwable raised while checking the
 * action or starting the background task is caught.
 */
package com.nornera.android.core.schedulers.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.private_.BackgroundTask;

@ApiAccess
public class AlarmHelperReceiver extends BroadcastReceiver
{

  private static final String TAG = LogTag.of(AlarmHelperReceiver.class);

  @Override
  public void onReceive(final Context context, Intent intent)
  {
    // This is declared final so the anonymous runnable can still use it after onReceive has
    // returned.
    final Context applicationContext = context.getApplicationContext();
    String action = intent.getAction();
    if(action != null)
    {
      try
      {
        // Other actions are ignored. Work is handed to a background task so onReceive returns
        // quickly on the main thread.
        if("com.nornera.android.core.AlarmTriggeredEvent".equals(action))
        {
          BackgroundTask.create().setRunnable(new Runnable()
          {
            @Override
            public void run()
            {
              AlarmTaskScheduler.from(applicationContext).runDueTasks();
            }
          }).start();
        }
      }
      catch (Throwable ignore)
      {
      }
    }
  }
}
