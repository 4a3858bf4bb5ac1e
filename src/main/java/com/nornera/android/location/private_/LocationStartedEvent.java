package com.nornera.android.location.private_;

/**
 * Event: the location module started.
 */
public class LocationStartedEvent
{
}
