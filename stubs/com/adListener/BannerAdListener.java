// Stand-in for the ad network's banner listener (ad services are not rebuilt here).
package com.adListener;

public interface BannerAdListener {
    void adLoadSuccess();

    void adLoadFailed();
}
