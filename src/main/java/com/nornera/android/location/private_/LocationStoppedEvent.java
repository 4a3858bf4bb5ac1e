package com.nornera.android.location.private_;

/**
 * Event: the location module stopped.
 */
public class LocationStoppedEvent
{
}
