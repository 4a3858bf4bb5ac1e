// Stand-in for the ad network's SDK: the banner types.
package com.nornera.android.ads;

public enum AdType {
    DISPLAY_BANNER_SMALL,
    DISPLAY_BANNER_MEDIUM_RECTANGLE
}
