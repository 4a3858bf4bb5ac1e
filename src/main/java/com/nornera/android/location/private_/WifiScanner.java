package com.nornera.android.location.private_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.nornera.android.core.ContextHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts WiFi scans and, as the scan-results receiver, records their results.
 */
public class WifiScanner extends BroadcastReceiver
{
  public void startScan()
  {
    wifiManager(ContextHolder.get()).startScan();
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Scan results can only be read with the location permission.
    if(!Feature.LOCATION.isPermitted())
    {
      return;
    }
    JSONArray scan = new JSONArray();
    try
    {
      for (ScanResult result : wifiManager(context).getScanResults())
      {
        scan.put(new JSONObject().put("bssid", result.BSSID).put("ssid", result.SSID)
            .put("level", result.level));
      }
    }
    catch (JSONException ignored)
    {
    }
    LocationModule.preferences().edit().putString("scan", scan.toString()).apply();
  }

  private static WifiManager wifiManager(Context context)
  {
    return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
  }
}
