// Stand-in for the ad SDK's reward, which is not served here.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
