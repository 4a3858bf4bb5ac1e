/*
 * Job service for API 26 and up that runs the job task scheduler's due tasks off the main thread
 * each time the system starts the job. After the tasks run, it reports the job as finished without
 * asking for a reschedule. onStopJob returns true, so a job the system stops early is asked to be
 * rescheduled.
 */
package com.nornera.android.core.schedulers.jobscheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import androidx.annotation.RequiresApi;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.private_.BackgroundTask;

@RequiresApi(26)
@ApiAccess
public class JobTriggeredService extends JobService
{

  private static final String TAG = LogTag.of(JobTriggeredService.class);

  @Override
  public boolean onStartJob(final JobParameters jobParameters)
  {
    try
    {
      final Context context = getApplicationContext();
      jobParameters.getTransientExtras()
          .getString("com.nornera.android.core.schedules.jobscheduler.EXTRA_JOB_DESCRIPTION");
      BackgroundTask.create().setRunnable(new Runnable()
      {
        @Override
        public void run()
        {
          JobTaskScheduler.from(context).runDueTasks();
          // false means no reschedule is requested. This runs on the background thread only after
          // runDueTasks has returned.
          jobFinished(jobParameters, false);
        }
      }).start();

    }
    catch (Throwable t)
    {
    }

    // true tells the system the job is still running; jobFinished is called from the runnable once
    // runDueTasks() returns.
    return true;
  }

  @Override
  public boolean onStopJob(JobParameters jobParameters)
  {
    return true;
  }
}
