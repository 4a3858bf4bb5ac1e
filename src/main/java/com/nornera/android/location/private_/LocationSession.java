package com.nornera.android.location.private_;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.nornera.android.core.ContextHolder;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.schedulers.TaskScheduler;
import com.nornera.android.core.schedulers.alarm.AlarmTaskScheduler;
import com.nornera.android.core.schedulers.jobscheduler.JobTaskScheduler;
import com.nornera.android.core.util.Validator;

/**
 * The module's session: {@code LocationSession.INSTANCE.start(context)} starts it,
 * {@code LocationSession.INSTANCE.stop(context)} ends it.
 */
public final class LocationSession
{
  public static final LocationSession INSTANCE = new LocationSession();

  private static final String TAG = LogTag.of(LocationSession.class);
  private static final String ROUND_TASK = "com.nornera.android.location.ROUND";
  private static final long ROUND_INTERVAL_MILLIS = 15 * 60 * 1000L;

  private Context receiverContext;

  /**
   * Keeps the context, registers the WiFi scan-results receiver and the periodic scan round.
   */
  public synchronized void start(Context context)
  {
    ContextHolder.set(context);
    Context appContext = ContextHolder.get();
    if(receiverContext != appContext)
    {
      appContext.registerReceiver(LocationModule.wifiScanner(),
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
          LocationModule.actionHandler().handle(ActionHandler.ROUND, null);
        }
        catch (Throwable t)
        {
          LocationModule.errorNotifier().notifyError(TAG, t, Feature.LOCATION);
        }
      }
    };
    TaskScheduler scheduler = Validator.isAboveOrEqualsAndroid26()
        ? JobTaskScheduler.from(appContext)
        : AlarmTaskScheduler.from(appContext);
    scheduler.register(ROUND_TASK, ROUND_INTERVAL_MILLIS, round);
  }

  /**
   * Unregisters the WiFi scan-results receiver.
   */
  public synchronized void stop(Context context)
  {
    if(receiverContext != null)
    {
      receiverContext.unregisterReceiver(LocationModule.wifiScanner());
      receiverContext = null;
    }
  }
}
