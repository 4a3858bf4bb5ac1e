package com.nornera.android.location;

import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.ContextHolder;
import com.nornera.android.location.private_.Feature;
import com.nornera.android.location.private_.LocationModule;

/**
 * Receiver handler: hands a received intent's action and extras to the module's action handler.
 */
final class ReceiverHandler
{
  static ReceiverHandler create()
  {
    return new ReceiverHandler();
  }

  void handle(Context context, Intent intent)
  {
    ContextHolder.set(context);
    if(intent != null && Feature.LOCATION.isPermitted())
    {
      LocationModule.actionHandler().handle(intent.getAction(), intent.getExtras());
    }
  }
}
