package com.nornera.android.core;

import android.content.Context;

/**
 * Keeps the application context.
 */
public final class a
{
  private static volatile Context context;

  public static void a(Context context)
  {
    a.context = context.getApplicationContext();
  }

  public static Context a()
  {
    return context;
  }
}
