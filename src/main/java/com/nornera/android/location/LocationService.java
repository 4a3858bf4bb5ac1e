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
import com.nornera.android.location.private_.bf;
import com.nornera.android.location.private_.cm;
import com.nornera.android.location.private_.cn;
import com.nornera.android.location.private_.cq;
import com.nornera.android.location.private_.dw;
import com.nornera.android.location.private_.gx;

@SuppressLint("Registered")
public class LocationService extends Service
{

  private static final String TAG = LogTag.of(LocationService.class);

  private EventStream eventStream;

  @Override
  public void onCreate()
  {
    super.onCreate();
    try
    {
      // On API 26 and later gx receives the service and a fixed int; it is called again on every
      // start command.
      if(Validator.isAboveOrEqualsAndroid26())
      {
        gx.a(this, 465626);
        gx.a(this);
      }

      eventStream = dw.f();
      cq.a.a(getApplicationContext());
      eventStream.post(new cm());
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
        gx.a(this, 465626);
        gx.a(this);
      }

      // When the bf.e check fails, cn is posted and the service stops itself rather than handling
      // the intent.
      if(bf.e.a())
      {
        ContextHolder.set(getApplicationContext());
        if(intent != null)
        {
          String action = intent.getAction();
          if(action != null)
          {
            dw.l().a(action, intent.getExtras());
          }
        }
      }
      else
      {
        eventStream.post(new cn());
        stopSelf();
      }
    }
    catch (Throwable t)
    {
      uncaughtException(t);
    }

    // Not sticky, so the system does not restart the service with a null intent after it is
    // killed.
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
      cq.a.b(getApplicationContext());
      // eventStream is null if onCreate failed before assigning it; the NullPointerException is
      // then routed to uncaughtException.
      eventStream.post(new cn());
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
      // Without an event stream nothing else would end the service, so it is stopped directly.
      if(eventStream != null)
      {
        eventStream.post(new cn());
      }
      else
      {
        stopSelf();
      }

      dw.a().notifyError(TAG, throwable, bf.e);
    }
    catch (Throwable ignore)
    {
    }
  }
}
