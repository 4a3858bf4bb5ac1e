/*
 * Short-lived started service that turns two scan actions into one-shot scans on API 26 and up.
 * One action, when it carries a request id extra, starts a GPS request that delivers to a
 * location-update pending intent; the other starts a Wi-Fi scan. Each start command ends in
 * stopSelf, through the normal path or through uncaughtException, whether or not the feature is
 * permitted or the action matched. Each scan wraps itself in a brief foreground period under the
 * same notification id used in onCreate and onStartCommand.
 */
package com.nornera.android.location;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.nornera.android.core.ContextHolder;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.private_.Feature;
import com.nornera.android.location.private_.ForegroundNotification;
import com.nornera.android.location.private_.LocationModule;

/**
 * Responsible for receiving the triggered scan intents and starting the requested scans
 */
public class ScanService extends Service
{

  private static final String TAG = LogTag.of(ScanService.class);

  @Override
  public void onCreate()
  {
    super.onCreate();
    try
    {
      if(Validator.isAboveOrEqualsAndroid26())
      {
        ForegroundNotification.start(this, 465627);
        ForegroundNotification.stop(this);
      }
    }
    catch (Throwable t)
    {
      uncaughtException(t);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    try
    {
      if(Validator.isAboveOrEqualsAndroid26())
      {
        ForegroundNotification.start(this, 465627);
        ForegroundNotification.stop(this);
      }

      if(Feature.LOCATION.isPermitted())
      {
        if(intent != null)
        {
          String action = intent.getAction();
          if(action != null)
          {
            // Unknown actions fall through the switch, and the service still stops itself below.
            switch (action)
            {
              case "com.nornera.android.GVAWFFKB1OKC96ERUP83":
                // The GPS action is ignored below API 26 or when the request id extra is missing;
                // no request is made in either case.
                if(Validator.isAboveOrEqualsAndroid26() && intent
                    .hasExtra("com.nornera.android.88X1REHONT0JCNNXQ3F2"))
                {
                  startGpsScan(intent.getStringExtra("com.nornera.android.88X1REHONT0JCNNXQ3F2"));
                }
                break;
              case "com.nornera.android.6T201287QG4NYM8489DO":
                if(Validator.isAboveOrEqualsAndroid26())
                {
                  startWifiScan();
                }
                break;
            }
          }
        }
      }

      // This is reached after either scan call returns, because both scan methods catch their own
      // throwables.
      stopSelf();
    }
    catch (Throwable t)
    {
      uncaughtException(t);
    }

    return START_NOT_STICKY;
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent)
  {
    return null;
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

  @RequiresApi(api = 26)
  private void startWifiScan()
  {
    // Errors are swallowed and the finally block always takes the service out of the foreground,
    // even after a failed scan.
    try
    {
      ForegroundNotification.start(this, 465627);
      LocationModule.wifiScanner().startScan();
    }
    catch (Throwable ignored)
    {

    }
    finally
    {
      ForegroundNotification.stop(this);
    }

  }

  /**
   * Hands the request id, unchanged, and a location-update pending intent to the GPS requester
   * inside a foreground period that the finally block always ends.
   */
  @RequiresApi(api = 26)
  private void startGpsScan(String locationRequestId)
  {
    try
    {
      ForegroundNotification.start(this, 465627);
      // The pending intent comes from the app context held by ContextHolder, not from this service.
      PendingIntent locationIntent = PendingIntents.locationUpdate(ContextHolder.get());
      LocationModule.gpsRequester().request(locationRequestId, locationIntent);
    }
    catch (Throwable ignored)
    {

    }
    finally
    {
      ForegroundNotification.stop(this);
    }

  }

  private void uncaughtException(Throwable throwable)
  {
    try
    {
      LocationModule.errorNotifier().notifyError(TAG, throwable, Feature.LOCATION);
    }
    catch (Throwable ignore)
    {
    }
    // This runs outside the try, so the service still stops even when reporting the error throws.
    stopSelf();
  }
}
