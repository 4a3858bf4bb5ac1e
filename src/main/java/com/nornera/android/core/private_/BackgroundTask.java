package com.nornera.android.core.private_;

/**
 * Background work: {@code BackgroundTask.create().setRunnable(runnable).start()} runs the runnable
 * on a new background thread.
 */
public final class BackgroundTask
{
  private Runnable runnable;

  public static BackgroundTask create()
  {
    return new BackgroundTask();
  }

  public BackgroundTask setRunnable(Runnable runnable)
  {
    this.runnable = runnable;
    return this;
  }

  public void start()
  {
    new Thread(runnable, "nornera-worker").start();
  }
}
