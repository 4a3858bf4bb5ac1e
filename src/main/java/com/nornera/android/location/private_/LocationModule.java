package com.nornera.android.location.private_;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.nornera.android.core.ContextHolder;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.private_.EventStream;
import com.nornera.android.location.LocationService;

/**
 * The location module's single instances.
 */
public final class LocationModule
{
  private static final ErrorNotifier ERROR_NOTIFIER = new ErrorNotifier();
  private static final EventStream EVENT_STREAM = new EventStream();
  private static final WifiScanner WIFI_SCANNER = new WifiScanner();
  private static final ActionHandler ACTION_HANDLER = new ActionHandler();
  private static final GpsRequester GPS_REQUESTER = new GpsRequester();

  static
  {
    // The module's listener: the stopped event stops LocationService.
    EVENT_STREAM.addListener(new EventStream.Listener()
    {
      @Override
      public void onEvent(Object event)
      {
        Context context = ContextHolder.get();
        if(event instanceof LocationStoppedEvent && context != null)
        {
          context.stopService(new Intent(context, LocationService.class));
        }
      }
    });
  }

  public static ErrorNotifier errorNotifier()
  {
    return ERROR_NOTIFIER;
  }

  public static EventStream eventStream()
  {
    return EVENT_STREAM;
  }

  public static WifiScanner wifiScanner()
  {
    return WIFI_SCANNER;
  }

  public static ActionHandler actionHandler()
  {
    return ACTION_HANDLER;
  }

  public static GpsRequester gpsRequester()
  {
    return GPS_REQUESTER;
  }

  /**
   * The module's records.
   */
  static SharedPreferences preferences()
  {
    return ContextHolder.get()
        .getSharedPreferences("com.nornera.android.location", Context.MODE_PRIVATE);
  }
}
