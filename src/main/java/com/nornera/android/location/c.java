package com.nornera.android.location;

import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.ContextHolder;
import com.nornera.android.location.private_.bf;
import com.nornera.android.location.private_.dw;

/**
 * Receiver handler: hands a received intent's action and extras to the module's action handler.
 */
final class c
{
  static c a()
  {
    return new c();
  }

  void a(Context context, Intent intent)
  {
    ContextHolder.set(context);
    if(intent != null && bf.e.a())
    {
      dw.l().a(intent.getAction(), intent.getExtras());
    }
  }
}
