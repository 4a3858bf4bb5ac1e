package com.nornera.android.core.schedulers.jobscheduler;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import com.nornera.android.core.schedulers.TaskScheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Scheduler whose trigger is a periodic job run by {@link JobTriggeredService}.
 */
@RequiresApi(26)
public final class JobTaskScheduler extends TaskScheduler
{
  private static final int JOB_ID = 465628;
  private static final Map<String, Task> TASKS = new ConcurrentHashMap<>();

  private JobTaskScheduler(Context context)
  {
    super(context, TASKS);
  }

  public static JobTaskScheduler from(Context context)
  {
    return new JobTaskScheduler(context);
  }

  @Override
  protected void arm(Context context, String id, long intervalMillis)
  {
    Bundle extras = new Bundle();
    extras.putString("com.nornera.android.core.schedules.jobscheduler.EXTRA_JOB_DESCRIPTION", id);
    JobScheduler jobScheduler =
        (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    jobScheduler.schedule(
        new JobInfo.Builder(JOB_ID, new ComponentName(context, JobTriggeredService.class))
            .setPeriodic(intervalMillis)
            .setTransientExtras(extras)
            .build());
  }
}
