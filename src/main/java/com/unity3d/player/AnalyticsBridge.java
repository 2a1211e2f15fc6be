/*
 * Singleton that turns JSON strings from the game into analytics calls on AnalyticsControl.
 * sendEventPoint sends each event to ThinkingData and Firebase, and sendAeoEvent also sends it to
 * Facebook and AppsFlyer. Two converters build the Bundles: getEventBundle uses org.json and
 * always returns a bundle, while jsonString2Bundle uses fastjson, returns null for null or empty
 * text, and skips null values. init must set the activity before any method that passes app along.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.plugin.analytics.AnalyticsControl;

import java.util.Iterator;
import java.util.Map;

public class AnalyticsBridge {
    private String TAG = "wudi";
    private static AnalyticsBridge mInstance;

    private Activity app;

    public static AnalyticsBridge getInstance(){
        if (mInstance == null) {
            mInstance = new AnalyticsBridge();
        }
        return mInstance;
    }

    public AnalyticsBridge()
    {

    }

    public void init(Activity activity)
    {
        this.app = activity;
    }

    /**
     * ThinkingData always receives a bundle, empty if data is malformed. Firebase is called only
     * when data is non-empty, because jsonString2Bundle returns null otherwise.
     */
    public void sendEventPoint(String key,String data)
    {
        Log.d(TAG,"sendEventPoint key = "+key + " data = "+data);
        sendThinkingDataEvent(key,data);

        Bundle bundle = jsonString2Bundle(data);
        if( bundle != null ){
            AnalyticsControl.sendFirebaseEvent(key, bundle);
        }
    }
    //thinkingdata firebase facebook appsflyer
    public void sendAeoEvent(String key,String data)
    {
        sendThinkingDataEvent(key,data);
        Bundle bundle = jsonString2Bundle(data);
        if( bundle != null ){
            AnalyticsControl.sendFirebaseEvent(key, bundle);
            //facebook
            AnalyticsControl.sendFacebookEvent(key,bundle);
        }
        //AppFlyer
        JSONObject obj = JSON.parseObject(data);
        // Unlike the bundle converters, this parse is not guarded. Malformed data makes fastjson
        // throw out of this method after the ThinkingData, Firebase and Facebook calls have been
        // made.
        if(obj != null)
        {
            AnalyticsControl.sendAppsFlyerEvent(app,key,obj);
        }

    }

    /**
     * If data is not valid JSON, the user properties are left unchanged and nothing is logged.
     */
    public void setUserProperty(String data)
    {
        org.json.JSONObject json = null;
        try {
            json = new org.json.JSONObject(data);
            AnalyticsControl.setUserProperties(app,json);
            Log.d(TAG,"user property = " + data);
        } catch (JSONException | org.json.JSONException e) {
        }

    }

    public void sendThinkingDataEvent(String key,String data)
    {
        AnalyticsControl.sendThinkingDataEvent(key,getEventBundle(data));
    }


    /**
     * org.json yields Integer, Long or Double for numbers; every other value, including booleans
     * and nested objects, is stored as its string form. For example,
     * {"lvl":3,"score":1.5,"ok":true} gives int lvl 3, double score 1.5 and string ok "true".
     * Malformed JSON gives an empty bundle rather than an exception.
     */
    private Bundle getEventBundle(String data)
    {
        Bundle bundle = new Bundle();
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(data);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = jsonObject.opt(key);
                if (value instanceof Double) {
                    bundle.putDouble(key, Double.parseDouble(value.toString()));
                } else if (value instanceof Long) {
                    bundle.putLong(key, Long.parseLong(value.toString()));
                } else if (value instanceof Integer) {
                    bundle.putInt(key, Integer.parseInt(value.toString()));
                } else if (value instanceof String) {
                    bundle.putString(key, String.valueOf(value));
                }  else {
                    bundle.putString(key, String.valueOf(value));
                }
            }
        } catch (Exception e) {
        }
        return bundle;
    }

    /**
     * Null values are dropped, and any unmatched type, such as a nested object or a BigDecimal, is
     * stored via toString. A parse failure prints the stack trace and returns the empty bundle,
     * which is still non-null.
     */
    private Bundle jsonString2Bundle(String aEvent) {
        if (aEvent == null || aEvent.isEmpty()) {
            return null;
        }
        Bundle bundle = new Bundle();
        try {
            try {
                Map<String, Object> jsonMap = JSON.parseObject(aEvent != null ? aEvent : "");
                for (String key : jsonMap.keySet()) {
                    Object value = jsonMap.get(key);
                    if (value != null) {
                        if (value instanceof Integer) {
                            bundle.putInt(key, Integer.valueOf(value.toString()));
                        } else if (value instanceof Long) {
                            bundle.putLong(key, Long.valueOf(value.toString()));
                        } else if (value instanceof Float) {
                            bundle.putFloat(key, Float.valueOf(value.toString()));
                        } else if (value instanceof Double) {
                            bundle.putDouble(key, Double.valueOf(value.toString()));
                        } else {
                            bundle.putString(key, value.toString());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e){
        }

        return bundle;
    }

    /**
     * price must be numeric text: "4.99" becomes 4.99, and anything unparsable throws
     * NumberFormatException to the caller.
     */
    public void SendPurchaseEvent(String price ,String currency)
    {
        double value = Double.parseDouble(price);
        AnalyticsControl.sendPurchaseEvent(app,value,currency,null);
    }

    public void SetTDPublicEventProperties(String properties)
    {
        AnalyticsControl.setTDPublicEventProperties(app,properties);
    }

    public String GetTDUserId()
    {
        return AnalyticsControl.getUserDistinctId(app.getApplicationContext());
    }

    /**
     * The user counts as logged in when AnalyticsControl reports a non-empty user id.
     */
    public boolean IsLoginTd()
    {
        return !AnalyticsControl.getUserId(app).equals("");
    }

    /**
     * Uses the Firebase user id from RemoteBridge as the ThinkingData user id, then records a
     * native_launch event with empty data.
     */
    public void LoginTD()
    {
        String firebaseId =RemoteBridge.getInstance().getFireBaseUserId();
        AnalyticsControl.setUserId(app,firebaseId);
        AnalyticsControl.sendEvent("native_launch","");
    }

}
