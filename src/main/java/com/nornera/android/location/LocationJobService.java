package com.nornera.android.location;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.private_.EventStream;
import com.nornera.android.location.private_.bf;
import com.nornera.android.location.private_.cm;
import com.nornera.android.location.private_.cn;
import com.nornera.android.location.private_.cq;
import com.nornera.android.location.private_.dw;

public class LocationJobService extends JobService
{
  private static final String TAG = LogTag.of(LocationJobService.class);

  private EventStream eventStream;
  private ErrorNotifier errorNotifier;

  @Override
  public boolean onStartJob(JobParameters params)
  {

    try
    {
      eventStream = dw.f();
      errorNotifier = dw.a();

      cq.a.a(getApplicationContext());
      eventStream.post(new cm());
      dw.l().a("com.nornera.android.location.35P9UYOU7RMPTCR0VX7B", null);
      // true keeps the job running after onStartJob returns; it ends when cn is posted on stop or
      // on error.
      return true;
    }
    catch (Throwable t)
    {
      uncaughtException(t, params);
    }

    return false;
  }

  @Override
  public boolean onStopJob(JobParameters params)
  {
    try
    {
      cq.a.b(getApplicationContext());
      eventStream.post(new cn());
    }
    catch (Throwable t)
    {
      uncaughtException(t, params);
    }

    // false means the job is not rescheduled after it is stopped.
    return false;
  }

  private void uncaughtException(Throwable throwable, JobParameters params)
  {
    try
    {
      // With no event stream nothing else can end the job, so it is finished directly to release
      // the job slot.
      if(eventStream != null)
      {
        eventStream.post(new cn());
      }
      else
      {
        jobFinished(params, false);
      }

      errorNotifier.notifyError(TAG, throwable, bf.e);
    }
    catch (Throwable ignore)
    {
    }
  }
}
