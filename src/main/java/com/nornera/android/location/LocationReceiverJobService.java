/*
 * Job service for API 26 and up that takes the intent stored in the job's extras and passes it to
 * a ReceiverHandler. It returns false, so the job counts as done once onStartJob returns.
 */
package com.nornera.android.location;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import androidx.annotation.RequiresApi;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.private_.JobExtras;

@RequiresApi(26)
@ApiAccess
public class LocationReceiverJobService extends JobService
{
  private ReceiverHandler receiverHandler;

  @Override
  public boolean onStartJob(JobParameters params)
  {
    // The handler is created on the first job and reused for later jobs on the same service
    // instance.
    if(receiverHandler == null)
    {
      receiverHandler = ReceiverHandler.create();
    }
    Intent startIntent = JobExtras.getIntent(params);
    receiverHandler.handle(this, startIntent);

    return false;
  }

  @Override
  public boolean onStopJob(JobParameters params)
  {
    return false;
  }
}
