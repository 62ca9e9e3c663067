/*
 * Stand-in for AdMob's RewardItem (play-services-ads is not served).
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
