package com.nornera.android.location.private_;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.nornera.android.core.ContextHolder;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.ScanService;

import java.util.UUID;

/**
 * Handles the module's actions: starts a scan round, records location updates.
 */
public class ActionHandler
{
  static final String ROUND = "com.nornera.android.location.35P9UYOU7RMPTCR0VX7B";
  /**
   * The action of the intent that receives a location update.
   */
  public static final String LOCATION_UPDATE = "com.nornera.android.location.LOCATION_UPDATE";

  private static final String GPS_SCAN = "com.nornera.android.GVAWFFKB1OKC96ERUP83";
  private static final String WIFI_SCAN = "com.nornera.android.6T201287QG4NYM8489DO";
  private static final String REQUEST_ID = "com.nornera.android.88X1REHONT0JCNNXQ3F2";

  public void handle(String action, Bundle extras)
  {
    Context context = ContextHolder.get();
    if(ROUND.equals(action))
    {
      startScan(context, new Intent(context, ScanService.class).setAction(GPS_SCAN)
          .putExtra(REQUEST_ID, UUID.randomUUID().toString()));
      startScan(context, new Intent(context, ScanService.class).setAction(WIFI_SCAN));
    }
    else if(LOCATION_UPDATE.equals(action) && extras != null)
    {
      Location location = extras.getParcelable(LocationManager.KEY_LOCATION_CHANGED);
      if(location != null)
      {
        // The location answers the GPS request made last.
        SharedPreferences records = LocationModule.preferences();
        records.edit()
            .putString("latitude", String.valueOf(location.getLatitude()))
            .putString("longitude", String.valueOf(location.getLongitude()))
            .putString("request_id", records.getString(GpsRequester.PENDING_REQUEST_ID, null))
            .apply();
      }
    }
  }

  private static void startScan(Context context, Intent intent)
  {
    if(Validator.isAboveOrEqualsAndroid26())
    {
      context.startForegroundService(intent);
    }
    else
    {
      context.startService(intent);
    }
  }
}
