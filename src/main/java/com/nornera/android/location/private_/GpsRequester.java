package com.nornera.android.location.private_;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

import com.nornera.android.core.ContextHolder;

/**
 * Asks LocationManager for one GPS update.
 */
public class GpsRequester
{
  static final String PENDING_REQUEST_ID = "pending_request_id";

  /**
   * Keeps the request id, for the location that answers it, and asks for one GPS update to be
   * sent to the intent.
   */
  public void request(String requestId, PendingIntent locationIntent)
  {
    Context context = ContextHolder.get();
    LocationModule.preferences().edit().putString(PENDING_REQUEST_ID, requestId).apply();
    LocationManager locationManager =
        (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationIntent);
  }
}
