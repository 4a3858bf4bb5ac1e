package com.nornera.android.location.private_;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.nornera.android.core.schedulers.TaskScheduler;
import com.nornera.android.core.util.Validator;

/**
 * The module's session: {@code cq.a.a(context)} starts it, {@code cq.a.b(context)} ends it.
 */
public final class cq
{
  public static final cq a = new cq();

  private static final String TAG = com.nornera.android.core.log.d.a(cq.class);
  private static final String ROUND_TASK = "com.nornera.android.location.ROUND";
  private static final long ROUND_INTERVAL_MILLIS = 15 * 60 * 1000L;

  private Context receiverContext;

  /**
   * Keeps the context, registers the WiFi scan-results receiver and the periodic scan round.
   */
  public synchronized void a(Context context)
  {
    com.nornera.android.core.a.a(context);
    Context appContext = com.nornera.android.core.a.a();
    if(receiverContext != appContext)
    {
      appContext.registerReceiver(dw.j(),
          new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
      receiverContext = appContext;
    }

    Runnable round = new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          dw.l().a(ActionHandler.ROUND, null);
        }
        catch (Throwable t)
        {
          dw.a().a(TAG, t, bf.e);
        }
      }
    };
    TaskScheduler scheduler = Validator.isAboveOrEqualsAndroid26()
        ? com.nornera.android.core.schedulers.jobscheduler.a.a(appContext)
        : com.nornera.android.core.schedulers.alarm.a.a(appContext);
    scheduler.register(ROUND_TASK, ROUND_INTERVAL_MILLIS, round);
  }

  /**
   * Unregisters the WiFi scan-results receiver.
   */
  public synchronized void b(Context context)
  {
    if(receiverContext != null)
    {
      receiverContext.unregisterReceiver(dw.j());
      receiverContext = null;
    }
  }
}
