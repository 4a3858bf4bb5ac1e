/*
 * Splits an adspot into app id and ad unit. Every call initialises the network's SDK with the app
 * id before returning the ad unit.
 */
package com.taltator.addapptr.ad.networkhelpers;

import android.app.Application;

import com.nornera.android.ads.Ads;

/**
 * The network's adspots read "appId:adUnitId".
 */
public class InLocoHelper {

    /**
     * Initialises the network's SDK with the adspot's app id and returns its ad unit.
     *
     * @throws IllegalArgumentException when the adspot is not "appId:adUnitId"
     */
    public static String initAndExtractAdUnit(String adspotName, Application application) {
        // Limit -1 keeps a trailing empty part: "app:" yields an empty ad unit, while "app" and
        // "a:b:c" are rejected.
        String[] parts = adspotName.split(":", -1);
        if (parts.length != 2 || parts[0].isEmpty()) {
            throw new IllegalArgumentException("Malformed adspot " + adspotName + ", expected appId:adUnitId");
        }
        Ads.init(application, parts[0]);
        return parts[1];
    }
}
