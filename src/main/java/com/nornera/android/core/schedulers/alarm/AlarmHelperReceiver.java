package com.nornera.android.core.schedulers.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.d;
import com.nornera.android.core.private_.fm;

@ApiAccess
public class AlarmHelperReceiver extends BroadcastReceiver
{

  private static final String TAG = d.a(AlarmHelperReceiver.class);

  @Override
  public void onReceive(final Context context, Intent intent)
  {
    final Context applicationContext = context.getApplicationContext();
    String action = intent.getAction();
    if(action != null)
    {
      try
      {
        // Other actions are ignored. Work is handed to fm so onReceive returns quickly on the main
        // thread.
        if("com.nornera.android.core.AlarmTriggeredEvent".equals(action))
        {
          fm.m().a(new Runnable()
          {
            @Override
            public void run()
            {
              a.a(applicationContext).c();
            }
          }).b();
        }
      }
      catch (Throwable ignore)
      {
      }
    }
  }
}
