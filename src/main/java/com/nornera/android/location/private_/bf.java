package com.nornera.android.location.private_;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * The location feature: {@link #e} is permitted when the app holds ACCESS_FINE_LOCATION.
 */
public final class bf
{
  public static final bf e = new bf();

  public boolean a()
  {
    Context context = com.nornera.android.core.a.a();
    return context != null && context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
        Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
  }

  @Override
  public String toString()
  {
    return "location";
  }
}
