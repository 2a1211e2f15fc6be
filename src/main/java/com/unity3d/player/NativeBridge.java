/*
 * Singleton that exposes device and app helpers to Unity: opening the store page, reading boot
 * time, country, user id and notch height, checking the WebView major version, opening the in-app
 * browser and copying text. init must run first, because most methods use the stored MainActivity.
 * Results are either returned directly or, for the WebView check, sent back asynchronously through
 * send2Unity.
 */
package com.unity3d.player;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.plugin.analytics.AnalyticsControl;
import com.calbetor.lib.base.NotchUtils;
import com.calbetor.lib.base.Tools;

public class  NativeBridge {
    private  static  NativeBridge mInstance;
    private MainActivity app;

    public void init(final MainActivity activity) {
        this.app = activity;

    }

    public static NativeBridge getInstance(){
        if(mInstance== null)
            mInstance = new NativeBridge();
        return mInstance;
    }


    public void JumpToMarketPlace(){
        JumpToMarketWithPackageName(app.getPackageName());
    }
    /**
     * Tries the market: scheme first; if no app handles it, the same package is opened as a Play
     * web page. If that also fails, the exception propagates.
     */
    public void JumpToMarketWithPackageName(String packageName){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            app.startActivity(intent);
        }catch (ActivityNotFoundException ae){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            app.startActivity(intent);
        }
    }


    public int GetBootTime(){
        // elapsedRealtime counts milliseconds since boot, including deep sleep; dividing by 1000
        // gives whole seconds, so 125999 ms returns 125.
        return (int) (SystemClock.elapsedRealtime()/1000);
    }

    public String GetVersionName(){
        // Fixed values returned to Unity; they are not read from the package manifest.
        return  "1.0.1";
    }
    public int GetVersionCode(){
        return 2;
    }

    public String GetSdkContry(){
        return Tools.getSysCountry();
    }
    public String getTDUserDistinctID(){
        Log.d("xxxx", "user id = " + AnalyticsControl.getUserId(app));
        return AnalyticsControl.getUserId(app);
    }
    public int getLiuhaiHeight(){
        // Uses only the integer before the first "/" of the margin string returned by NotchUtils;
        // a non-numeric first part throws NumberFormatException to the caller.
        return Integer.parseInt(NotchUtils.getDisplayMargin(app).split("/")[0]);
    }

    public void CheckWebviewVersion(){
        //记录一下webview的版本号。
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On devices below API 29, nothing is recorded and no callback is sent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        WebView webView = new WebView(app.getApplicationContext());
                        String webviewUserAgent = webView.getSettings().getUserAgentString();
                        JSONObject data = new JSONObject();
                        data.put("g_version", webviewUserAgent);
                        AnalyticsBridge.getInstance().sendEventPoint("g_webview", data.toString());
                        if (webviewUserAgent.indexOf("Chrome/") != -1){
                            // Skips the 7 characters of "Chrome/" and keeps the text up to the
                            // next space, then takes the major part; "Chrome/99.1.2 Mobile" yields
                            // "99". If no space follows, substring throws and the exception is
                            // only logged.
                            String afterChrome = webviewUserAgent.substring(webviewUserAgent.indexOf("Chrome/") + 7);
                            String version = afterChrome.substring(0, afterChrome.indexOf(" "));
                            String[] versionParts = version.split("\\.");
                            if(versionParts.length > 0) {
                                app.send2Unity("CheckWebviewVersionCallback", versionParts[0]);
                            }
                        }
                        webView.destroy();
                    }catch (Exception ex){
                        Log.d("wudi", ex.getMessage());

                    }
                }
            }
        });
    }

    public void OpenInAppUrl(String title, String url){
        Intent myIntent = new Intent(app, MyWebViewActivity.class);
        myIntent.putExtra(MyWebViewActivity.kMyWebViewTitleKey, title);
        myIntent.putExtra(MyWebViewActivity.kMyWebViewUrlKey, url);
        // NEW_TASK allows the activity to be started even when app is not the foreground task's
        // context.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(myIntent);
    }

    public void CopyToClipboard(String str) {
        // Empty text is ignored, so the clipboard keeps its previous content.
        if (str.isEmpty())
            return;
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", str);
        cm.setPrimaryClip(clipData);
    }
}
