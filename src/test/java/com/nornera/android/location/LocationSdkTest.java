package com.nornera.android.location;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.nornera.android.core.private_.JobExtras;
import com.nornera.android.core.schedulers.alarm.AlarmHelperReceiver;
import com.nornera.android.core.schedulers.jobscheduler.JobTriggeredService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LocationSdkTest
{
  private static final String GPS = "com.nornera.android.GVAWFFKB1OKC96ERUP83";
  private static final String WIFI = "com.nornera.android.6T201287QG4NYM8489DO";
  private static final String ID = "com.nornera.android.88X1REHONT0JCNNXQ3F2";
  private static final String UPDATE = "com.nornera.android.location.LOCATION_UPDATE";

  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void grant()
  {
    shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
  }

  @Test
  public void locationServiceRecordsUpdateAndStopsWithoutPermission()
  {
    Robolectric.buildService(LocationService.class, update(52.25, 21.0)).create().startCommand(0, 1);
    assertEquals("52.25", records().getString("latitude", null));
    assertEquals("21.0", records().getString("longitude", null));

    shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
    LocationService service = Robolectric.buildService(LocationService.class, update(1, 2)).create()
        .startCommand(0, 2).get();
    assertTrue(shadowOf(service).isStoppedBySelf());
    assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    assertEquals("52.25", records().getString("latitude", null));
  }

  @Test
  public void locationJobStartsRoundAndStopEndsSession()
  {
    LocationJobService job = Robolectric.buildService(LocationJobService.class).create().get();
    assertTrue(job.onStartJob(params(null)));
    assertRound();
    Intent results = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    assertTrue(shadowOf(app).hasReceiverForIntent(results));

    assertFalse(job.onStopJob(params(null)));
    assertFalse(shadowOf(app).hasReceiverForIntent(results));
  }

  @Test
  public void scanServiceAsksGpsUpdateAndScansWifi()
  {
    Robolectric.buildService(LocationJobService.class).create().get().onStartJob(params(null));
    Intent gps = nextStartedService();
    Intent wifi = nextStartedService();
    LocationManager locationManager = app.getSystemService(LocationManager.class);

    assertTrue(shadowOf(scan(new Intent(app, ScanService.class).setAction(GPS))).isStoppedBySelf());
    assertTrue(shadowOf(locationManager).getLocationUpdatePendingIntents(LocationManager.GPS_PROVIDER).isEmpty());
    scan(gps);
    assertEquals(1, shadowOf(locationManager).getLocationUpdatePendingIntents(LocationManager.GPS_PROVIDER).size());
    shadowOf(locationManager).simulateLocation(location(48.5, 2.25));
    Intent update = nextStartedService();
    assertEquals(LocationService.class.getName(), update.getComponent().getClassName());
    Robolectric.buildService(LocationService.class, update).create().startCommand(0, 1);
    assertEquals("48.5", records().getString("latitude", null));
    assertEquals(gps.getStringExtra(ID), records().getString("request_id", null));

    shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Collections.singletonList(
        ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "", -40, 2412)));
    assertTrue(shadowOf(scan(wifi)).isStoppedBySelf());
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(records().getString("scan", "").contains("00:11:22:33:44:55"));

    assertTrue(shadowOf(scan(new Intent(app, ScanService.class).setAction("other"))).isStoppedBySelf());
    assertNull(nextStartedService());
  }

  @Test
  public void receiverJobHandsCarriedIntentToActionHandler()
  {
    Bundle extras = new Bundle();
    extras.putParcelable(JobExtras.EXTRA_INTENT, update(-33.5, 151.25));
    LocationReceiverJobService job = Robolectric.buildService(LocationReceiverJobService.class).create().get();
    assertFalse(job.onStartJob(params(extras)));
    assertEquals("-33.5", records().getString("latitude", null));
  }

  @Test
  public void alarmRunsDueRoundBeforeApi26() throws Exception
  {
    int sdk = Build.VERSION.SDK_INT;
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
    try
    {
      Robolectric.buildService(LocationService.class).create();
      ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
      ShadowSystemClock.advanceBy(Duration.ofMillis(alarm.interval));

      new AlarmHelperReceiver().onReceive(app, new Intent("other"));
      assertNull(nextStartedService());
      alarm.operation.send();
      assertRound();
    }
    finally
    {
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }
  }

  @Test
  public void jobTriggerRunsRoundOnceDue()
  {
    Robolectric.buildService(LocationJobService.class).create().get().onStartJob(params(null));
    shadowOf(app).clearStartedServices();
    JobInfo trigger = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
    JobTriggeredService service = Robolectric.buildService(JobTriggeredService.class).create().get();

    assertTrue(service.onStartJob(params(trigger.getTransientExtras())));
    for (int i = 0; i < 200 && !shadowOf(service).getIsJobFinished(); i++)
    {
      idle();
    }
    assertNull(shadowOf(app).peekNextStartedService());

    ShadowSystemClock.advanceBy(Duration.ofMillis(trigger.getIntervalMillis()));
    service.onStartJob(params(trigger.getTransientExtras()));
    assertRound();
  }

  private void assertRound()
  {
    Intent gps = nextStartedService();
    assertEquals(GPS, gps.getAction());
    assertNotNull(gps.getStringExtra(ID));
    assertEquals(WIFI, nextStartedService().getAction());
  }

  private ScanService scan(Intent intent)
  {
    return Robolectric.buildService(ScanService.class, intent).create().startCommand(0, 1).get();
  }

  /** The next started service; waits for work done on a background thread. */
  private Intent nextStartedService()
  {
    for (int i = 0; i < 200 && shadowOf(app).peekNextStartedService() == null; i++)
    {
      idle();
    }
    return shadowOf(app).getNextStartedService();
  }

  private static void idle()
  {
    shadowOf(Looper.getMainLooper()).idle();
    try
    {
      Thread.sleep(5);
    }
    catch (InterruptedException e)
    {
      throw new AssertionError(e);
    }
  }

  private SharedPreferences records()
  {
    return app.getSharedPreferences("com.nornera.android.location", 0);
  }

  private Intent update(double latitude, double longitude)
  {
    return new Intent(app, LocationService.class).setAction(UPDATE)
        .putExtra(LocationManager.KEY_LOCATION_CHANGED, location(latitude, longitude));
  }

  private static Location location(double latitude, double longitude)
  {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    return location;
  }

  private static JobParameters params(Bundle transientExtras)
  {
    return new JobParameters(null, null, 7, null, transientExtras, null, 0, false, false, false, null, null, null);
  }
}
