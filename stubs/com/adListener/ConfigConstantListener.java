// Stand-in for the ad network's remote config listener (ad services are not rebuilt here).
package com.adListener;

public interface ConfigConstantListener {
    void onConfigConstantReceived();
}
