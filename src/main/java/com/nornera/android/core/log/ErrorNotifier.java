package com.nornera.android.core.log;

import android.util.Log;

/**
 * Error notifier: logs an error with the tag of the class it happened in and its feature.
 */
public class ErrorNotifier
{
  public void notifyError(String tag, Throwable throwable, Object feature)
  {
    Log.e(tag, "Error in feature " + feature, throwable);
  }
}
