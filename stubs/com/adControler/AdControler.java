// Stand-in for the ad network's controller (ad services are not rebuilt here). It serves no ads:
// the banner reports adLoadFailed, and an ad is ready only when a test's own call marks it so.
// The remote config is "{}" unless a test's own call sets one.
package com.adControler;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.adListener.BannerAdListener;
import com.adListener.ConfigConstantListener;
import com.adListener.RewardedVideoListener;

public class AdControler {
    private static ConfigConstantListener configConstantListener;
    private static RewardedVideoListener rewardedAdListener;
    private static String configConstant = "{}";
    private static boolean rewardVideoReady = false;
    private static boolean interstitialReady = false;

    public static void init(Activity activity, RelativeLayout layout, boolean showBanner, BannerAdListener listener) {
        if (showBanner) {
            // The banner's place; no ad fills it.
            layout.addView(new View(activity));
        }
        listener.adLoadFailed();
    }

    public static void start() {
        if (configConstantListener != null) {
            configConstantListener.onConfigConstantReceived();
        }
    }

    public static String getConfigConstant() {
        return configConstant;
    }

    public static void setConfigConstantListener(ConfigConstantListener listener) {
        configConstantListener = listener;
    }

    public static void setRewardedAdListener(RewardedVideoListener listener) {
        rewardedAdListener = listener;
    }

    public static boolean isRewardVideoReady() {
        return rewardVideoReady;
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showRewardVideo() {
        showRewardVideoWithAdScene(null);
    }

    public static void showRewardVideoWithAdScene(String scene) {
        boolean shown = rewardVideoReady;
        rewardVideoReady = false;
        if (rewardedAdListener == null) {
            return;
        }
        if (shown) {
            rewardedAdListener.rewaredVideoCompleted();
        } else {
            rewardedAdListener.rewardVideoFailed();
        }
    }

    public static boolean showInterstitialADWithAdScene(String scene) {
        boolean shown = interstitialReady;
        interstitialReady = false;
        return shown;
    }

    /** For tests: the remote config that start() reports. */
    public static void setConfigConstant(String config) {
        configConstant = config;
    }

    /** For tests: marks the next rewarded video and interstitial as ready or not. */
    public static void setAdsReady(boolean rewardVideo, boolean interstitial) {
        rewardVideoReady = rewardVideo;
        interstitialReady = interstitial;
    }
}
