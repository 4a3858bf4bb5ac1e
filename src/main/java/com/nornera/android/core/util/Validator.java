package com.nornera.android.core.util;

import android.os.Build;

public final class Validator
{
  public static boolean isAboveOrEqualsAndroid26()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
  }
}
