package com.nornera.android.core;

import android.content.Context;

/**
 * Keeps the application context.
 */
public final class ContextHolder
{
  private static volatile Context context;

  public static void set(Context context)
  {
    ContextHolder.context = context.getApplicationContext();
  }

  public static Context get()
  {
    return context;
  }
}
