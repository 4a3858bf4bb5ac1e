package com.nornera.android.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.nornera.android.core.util.Validator;
import com.nornera.android.location.private_.ActionHandler;

/**
 * Pending intents of the module.
 */
final class PendingIntents
{
  /**
   * The intent that brings a location update to {@link LocationService}; mutable so that
   * LocationManager can add the location.
   */
  static PendingIntent locationUpdate(Context context)
  {
    Intent intent = new Intent(context, LocationService.class)
        .setAction(ActionHandler.LOCATION_UPDATE);
    int flags = PendingIntent.FLAG_UPDATE_CURRENT
        | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
    return Validator.isAboveOrEqualsAndroid26()
        ? PendingIntent.getForegroundService(context, 0, intent, flags)
        : PendingIntent.getService(context, 0, intent, flags);
  }
}
