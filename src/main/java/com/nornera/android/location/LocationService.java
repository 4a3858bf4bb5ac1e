/*
 * Started service that keeps a location session open from creation to destruction. onCreate starts
 * the session and posts a started event, and onDestroy stops it and posts a stopped event. On each
 * start command where the location feature is permitted, it stores the application context in
 * ContextHolder and passes the intent's action and extras to the module's action handler. A
 * failure in any of these callbacks goes to uncaughtException.
 */
package com.nornera.android.location;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.nornera.android.core.ContextHolder;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.private_.EventStream;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.private_.Feature;
import com.nornera.android.location.private_.ForegroundNotification;
import com.nornera.android.location.private_.LocationModule;
import com.nornera.android.location.private_.LocationSession;
import com.nornera.android.location.private_.LocationStartedEvent;
import com.nornera.android.location.private_.LocationStoppedEvent;

@SuppressLint("Registered")
public class LocationService extends Service
{

  private static final String TAG = LogTag.of(LocationService.class);

  /**
   * This is assigned in onCreate. If onCreate fails first, it stays null, and later posts throw;
   * the surrounding catch blocks send that throwable to uncaughtException, which then stops the
   * service.
   */
  private EventStream eventStream;

  @Override
  public void onCreate()
  {
    super.onCreate();
    try
    {
      // On API 26 and later the service goes into the foreground under a fixed notification id and
      // straight out again; this is repeated on every start command.
      if(Validator.isAboveOrEqualsAndroid26())
      {
        ForegroundNotification.start(this, 465626);
        ForegroundNotification.stop(this);
      }

      eventStream = LocationModule.eventStream();
      LocationSession.INSTANCE.start(getApplicationContext());
      eventStream.post(new LocationStartedEvent());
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
        ForegroundNotification.start(this, 465626);
        ForegroundNotification.stop(this);
      }

      // When the location feature is not permitted, the stopped event is posted and the service
      // stops itself rather than handling the intent.
      if(Feature.LOCATION.isPermitted())
      {
        // The application context is stored before dispatch. ScanService builds its location
        // pending intent from ContextHolder.get() and does not set the value itself.
        ContextHolder.set(getApplicationContext());
        if(intent != null)
        {
          String action = intent.getAction();
          if(action != null)
          {
            LocationModule.actionHandler().handle(action, intent.getExtras());
          }
        }
      }
      else
      {
        eventStream.post(new LocationStoppedEvent());
        stopSelf();
      }
    }
    catch (Throwable t)
    {
      uncaughtException(t);
    }

    // START_NOT_STICKY: if the process is killed, the service is not recreated until another start
    // command arrives.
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
    try
    {
      LocationSession.INSTANCE.stop(getApplicationContext());
      eventStream.post(new LocationStoppedEvent());
    }
    catch (Throwable t)
    {
      uncaughtException(t);
    }

    super.onDestroy();
  }

  private void uncaughtException(Throwable throwable)
  {
    try
    {
      // The stopped event is posted when a stream exists. Without one, the service can only stop
      // itself.
      if(eventStream != null)
      {
        eventStream.post(new LocationStoppedEvent());
      }
      else
      {
        stopSelf();
      }

      LocationModule.errorNotifier().notifyError(TAG, throwable, Feature.LOCATION);
    }
    catch (Throwable ignore)
    {
    }
  }
}
