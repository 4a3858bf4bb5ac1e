// Stand-in for the ad network's SDK: the reward a rewarded ad grants.
package com.nornera.android.ads.rewarded;

public class Reward {
}
