/*
 * Singleton that connects a MainActivity to AdControler and forwards ad and config events to Unity
 * through send2Unity. init must run first: it stores the activity, requests the advertising id
 * asynchronously, and registers the config listener. Start depends on that stored activity: it
 * initialises and starts AdControler on the UI thread and registers the rewarded-video listener.
 * Until their callbacks fire, the getters return the initial values "" and false.
 */
package com.unity3d.player;

import android.util.Log;

import com.adControler.AdControler;
import com.adListener.BannerAdListener;
import com.adListener.ConfigConstantListener;
import com.adListener.RewardedVideoListener;
import com.plugin.analytics.AnalyticsControl;
import com.calbetor.lib.base.Tools;

public class AdsBridge {
    private MainActivity app;
    private String mIdfa = "";
    private static AdsBridge mInstance;
    private boolean isRecieveRemoteConfig = false;

    /**
     * Creates the shared instance on first call; every later call returns that same object.
     */
    public static AdsBridge getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new AdsBridge();
        }
        return mInstance;
    }

    public void init(MainActivity activity)
    {
        app = activity;
        // The id arrives later in this callback, so GetIdfa returns "" until it does.
        Tools.requestAdvertisingId(app,(String idfa)-> {
            mIdfa = idfa;
        });
        AdControler.setConfigConstantListener(new ConfigConstantListener() {
            @Override
            public void onConfigConstantReceived() {
                // The flag is set before the config is forwarded, so a poll of
                // GetIsRecieveRemoteConfig made after the Unity callback already sees true.
                isRecieveRemoteConfig = true;
                Log.d("wudi",AdControler.getConfigConstant());
                app.send2Unity("ConfigConstantCallBack",AdControler.getConfigConstant());
            }
        });

    }

    public void Start()
    {
        //adcontroler init
        app.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                AdControler.init(app, app.getRelativeLayout(), true, new BannerAdListener() {
                    @Override
                    public void adLoadSuccess() {
                    }

                    @Override
                    public void adLoadFailed() {

                    }
                });
                AdControler.start();
            }
        });
        //激励视频回调
        AdControler.setRewardedAdListener(new RewardedVideoListener() {
            @Override
            public void rewaredVideoCompleted() {
                app.send2Unity("OnRewaredVideoComplete");
            }

            @Override
            public void rewaredVideoReady() {

            }

            @Override
            public void rewardVideoFailed() {
                app.send2Unity("OnRewaredVideoFailed");
            }
        });
    }


    /**
     * Only the literal text "null" selects the call without a scene. A null reference throws
     * NullPointerException at equals.
     */
    public  void ShowRewardVideo(String scene)
    {
        if(!scene.equals("null"))
        {
            AdControler.showRewardVideoWithAdScene(scene);
        }
        else
        {
            AdControler.showRewardVideo();
        }
    }

    public boolean ShowInterstitialADWithScene(String scene)
    {
        return AdControler.showInterstitialADWithAdScene(scene);
    }

    public void SetTDPublicEventProperties(String properties)
    {
        AnalyticsControl.setTDPublicEventProperties(app,properties);
    }

    public String GetIdfa()
    {
        return mIdfa;
    }

    public boolean GetIsRecieveRemoteConfig()
    {
        return isRecieveRemoteConfig;
    }

    public String GetRemoteConfig()
    {
        return AdControler.getConfigConstant();
    }

    /**
     * Delegates to AttributionBridge's shared instance.
     */
    public int getCompaignType()
    {
       return AttributionBridge.getInstance().getCompType();
    }

    public boolean isRewardVideoReady()
    {
        return AdControler.isRewardVideoReady();
    }

    public boolean isInterstitialReady()
    {
        return AdControler.isInterstitialReady();
    }
}
