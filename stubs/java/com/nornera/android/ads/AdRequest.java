// Stand-in for the ad network's SDK: an ad request.
package com.nornera.android.ads;

public class AdRequest {
    private String adUnitId;

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
