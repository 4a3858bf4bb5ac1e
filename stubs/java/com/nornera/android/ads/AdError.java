// Stand-in for the ad network's SDK: why a load failed.
package com.nornera.android.ads;

public enum AdError {
    SDK_NOT_INITIALIZED,
    INVALID_AD_UNIT
}
