package com.nornera.android.core.private_;

/**
 * Background work: {@code fm.m().a(runnable).b()} runs the runnable on a new background thread.
 */
public final class fm
{
  private Runnable runnable;

  public static fm m()
  {
    return new fm();
  }

  public fm a(Runnable runnable)
  {
    this.runnable = runnable;
    return this;
  }

  public void b()
  {
    new Thread(runnable, "nornera-worker").start();
  }
}
