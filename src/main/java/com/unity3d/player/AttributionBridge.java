/*
 * Maps the analytics layer's attribution status to a number, through a singleton that is made on
 * first use.
 */
package com.unity3d.player;

import com.plugin.analytics.AnalyticsControl;

/**
 * The install's attribution as the analytics layer reports it.
 */
public class AttributionBridge {
    private static AttributionBridge mInstance;

    public static AttributionBridge getInstance() {
        if (mInstance == null) {
            mInstance = new AttributionBridge();
        }
        return mInstance;
    }

    /**
     * 1 for a non-organic (campaign) install, 0 for organic or not yet known.
     */
    public int getCompType() {
        // Only the exact text "Non-organic" counts. Calling equals on the literal makes a null
        // status give 0 instead of throwing.
        return "Non-organic".equals(AnalyticsControl.getAttributionStatus()) ? 1 : 0;
    }
}
