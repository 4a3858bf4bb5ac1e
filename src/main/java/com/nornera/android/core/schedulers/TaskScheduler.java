package com.nornera.android.core.schedulers;

import android.content.Context;
import android.os.SystemClock;

import java.util.Map;

/**
 * Keeps periodic tasks in memory and runs those that are due; each scheduler arms the platform
 * trigger that calls {@link #runDueTasks()}.
 */
public abstract class TaskScheduler
{
  private final Context context;
  private final Map<String, Task> tasks;

  protected TaskScheduler(Context context, Map<String, Task> tasks)
  {
    this.context = context.getApplicationContext();
    this.tasks = tasks;
  }

  /**
   * Registers (or replaces) the task with this id; it is first due after one interval.
   */
  public void register(String id, long intervalMillis, Runnable runnable)
  {
    tasks.put(id, new Task(intervalMillis, runnable));
    arm(context, id, intervalMillis);
  }

  /**
   * Runs the due tasks.
   */
  public void runDueTasks()
  {
    long now = SystemClock.elapsedRealtime();
    for (Task task : tasks.values())
    {
      if(task.dueAt <= now)
      {
        task.dueAt = now + task.intervalMillis;
        task.runnable.run();
      }
    }
  }

  /**
   * Arms the platform trigger to fire every interval.
   */
  protected abstract void arm(Context context, String id, long intervalMillis);

  protected static final class Task
  {
    private final long intervalMillis;
    private final Runnable runnable;
    private volatile long dueAt;

    private Task(long intervalMillis, Runnable runnable)
    {
      this.intervalMillis = intervalMillis;
      this.runnable = runnable;
      this.dueAt = SystemClock.elapsedRealtime() + intervalMillis;
    }
  }
}
