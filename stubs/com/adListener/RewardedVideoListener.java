// Stand-in for the ad network's rewarded video listener (ad services are not rebuilt here).
package com.adListener;

public interface RewardedVideoListener {
    void rewaredVideoCompleted();

    void rewaredVideoReady();

    void rewardVideoFailed();
}
