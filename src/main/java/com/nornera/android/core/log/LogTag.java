package com.nornera.android.core.log;

/**
 * Log tags.
 */
public final class LogTag
{
  public static String of(Class<?> type)
  {
    return type.getSimpleName();
  }
}
