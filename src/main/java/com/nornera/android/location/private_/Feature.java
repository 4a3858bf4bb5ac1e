package com.nornera.android.location.private_;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.nornera.android.core.ContextHolder;

/**
 * The location feature: {@link #LOCATION} is permitted when the app holds ACCESS_FINE_LOCATION.
 */
public final class Feature
{
  public static final Feature LOCATION = new Feature();

  public boolean isPermitted()
  {
    Context context = ContextHolder.get();
    return context != null && context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
        Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
  }

  @Override
  public String toString()
  {
    return "location";
  }
}
