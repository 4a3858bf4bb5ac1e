/*
 * Job service that keeps a location session open for as long as the system keeps the job running.
 * On start it opens the session, posts a started event and passes a fixed action to the module's
 * action handler. On stop it closes the session and posts a stopped event. A failure on either
 * path goes to uncaughtException. That method posts the stopped event if the event stream was
 * obtained, or else finishes the job directly, and then reports the error.
 */
package com.nornera.android.location;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.private_.EventStream;
import com.nornera.android.location.private_.Feature;
import com.nornera.android.location.private_.LocationModule;
import com.nornera.android.location.private_.LocationSession;
import com.nornera.android.location.private_.LocationStartedEvent;
import com.nornera.android.location.private_.LocationStoppedEvent;

public class LocationJobService extends JobService
{
  private static final String TAG = LogTag.of(LocationJobService.class);

  /**
   * This is set in onStartJob, and onStopJob and uncaughtException rely on it. If a failure
   * happens before it is assigned, it stays null and the job is finished through jobFinished
   * instead.
   */
  private EventStream eventStream;
  private ErrorNotifier errorNotifier;

  @Override
  public boolean onStartJob(JobParameters params)
  {

    try
    {
      eventStream = LocationModule.eventStream();
      errorNotifier = LocationModule.errorNotifier();

      LocationSession.INSTANCE.start(getApplicationContext());
      eventStream.post(new LocationStartedEvent());
      LocationModule.actionHandler()
          .handle("com.nornera.android.location.35P9UYOU7RMPTCR0VX7B", null);
      // true keeps the job running after onStartJob returns; it ends when the stopped event is
      // posted on stop or on error.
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
      LocationSession.INSTANCE.stop(getApplicationContext());
      eventStream.post(new LocationStoppedEvent());
    }
    catch (Throwable t)
    {
      uncaughtException(t, params);
    }

    // false: no reschedule is requested for a stopped location job.
    return false;
  }

  private void uncaughtException(Throwable throwable, JobParameters params)
  {
    try
    {
      if(eventStream != null)
      {
        eventStream.post(new LocationStoppedEvent());
      }
      else
      {
        jobFinished(params, false);
      }

      errorNotifier.notifyError(TAG, throwable, Feature.LOCATION);
    }
    catch (Throwable ignore)
    {
    }
  }
}
