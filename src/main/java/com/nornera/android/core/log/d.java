package com.nornera.android.core.log;

/**
 * Log tags.
 */
public final class d
{
  public static String a(Class<?> type)
  {
    return type.getSimpleName();
  }
}
