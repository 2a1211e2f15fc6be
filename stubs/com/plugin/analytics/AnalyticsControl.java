// Stand-in for the analytics layer over ThinkingData, Firebase, Facebook and AppsFlyer (their
// servers can't be reached here). Each event is written to the log, tag "AnalyticsControl", as
// "<back end> <event> <parameters>". IDs are made once per install and kept in SharedPreferences.
// The install's attribution status is unknown (null) unless a test's own call sets it.
package com.plugin.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class AnalyticsControl {
    private static final String TAG = "AnalyticsControl";
    private static String publicEventProperties = "";
    private static String attributionStatus;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("analytics_control", Context.MODE_PRIVATE);
    }

    private static String installId(Context context, String key) {
        String id = prefs(context).getString(key, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString(key, id).apply();
        }
        return id;
    }

    private static void log(String backEnd, String event, Object params) {
        Log.d(TAG, backEnd + " " + event + " " + params);
    }

    public static String getUserId(Context context) {
        return prefs(context).getString("account_id", "");
    }

    public static void setUserId(Context context, String userId) {
        prefs(context).edit().putString("account_id", userId).apply();
    }

    public static String getUserDistinctId(Context context) {
        return installId(context, "distinct_id");
    }

    public static String getFirebaseUserId(Context context) {
        return installId(context, "firebase_user_id");
    }

    public static String getAttributionStatus() {
        return attributionStatus;
    }

    /** For tests: the attribution status the install reports, "Organic" or "Non-organic". */
    public static void setAttributionStatus(String status) {
        attributionStatus = status;
    }

    public static void setTDPublicEventProperties(Context context, String json) {
        publicEventProperties = json;
    }

    public static void setUserProperties(Context context, org.json.JSONObject properties) {
        log("ThinkingData", "user_set", properties);
    }

    public static void sendThinkingDataEvent(String event, Bundle params) {
        log("ThinkingData", event, params + " " + publicEventProperties);
    }

    public static void sendEvent(String event, String json) {
        log("ThinkingData", event, json + " " + publicEventProperties);
    }

    public static void sendFirebaseEvent(String event, Bundle params) {
        log("Firebase", event, params);
    }

    public static void sendFacebookEvent(String event, Bundle params) {
        log("Facebook", event, params);
    }

    public static void sendAppsFlyerEvent(Context context, String event, com.alibaba.fastjson.JSONObject params) {
        log("AppsFlyer", event, params);
    }

    public static void sendPurchaseEvent(Context context, double price, String currency, Map<String, Object> extra) {
        log("AppsFlyer", "af_purchase", price + " " + currency + " " + extra);
    }
}
