package com.nornera.android.core.private_;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Event stream: hands each posted event to its listeners.
 */
public class EventStream
{
  public interface Listener
  {
    void onEvent(Object event);
  }

  private final List<Listener> listeners = new CopyOnWriteArrayList<>();

  public void addListener(Listener listener)
  {
    listeners.add(listener);
  }

  public void post(Object event)
  {
    for (Listener listener : listeners)
    {
      listener.onEvent(event);
    }
  }
}
