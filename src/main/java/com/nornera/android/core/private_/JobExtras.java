package com.nornera.android.core.private_;

import android.app.job.JobParameters;
import android.content.Intent;

import androidx.annotation.RequiresApi;

/**
 * Reads the intent a job carries in its transient extras.
 */
public final class JobExtras
{
  public static final String EXTRA_INTENT = "com.nornera.android.core.EXTRA_INTENT";

  @RequiresApi(26)
  public static Intent getIntent(JobParameters params)
  {
    return params.getTransientExtras().getParcelable(EXTRA_INTENT);
  }
}
