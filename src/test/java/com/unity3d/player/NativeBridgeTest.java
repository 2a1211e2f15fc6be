/*
 * Robolectric tests that call NativeBridge and its sibling bridges as Unity's scripts would,
 * through the inherited activity and controller. Each test then checks what leaves the app:
 * started intents, the clipboard, shared preferences, and the lists that the inherited unity() and
 * analytics(...) helpers give. Results rest on the stubs' static defaults; for example, the store
 * stub has no server config, so its config request fails.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.TextView;

import com.plugin.analytics.AnalyticsControl;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboWebSettings;

public class NativeBridgeTest extends BridgeTestBase {
    private NativeBridge bridge;

    @Before
    public void bridge() {
        bridge = NativeBridge.getInstance();
    }

    @Test
    public void startInitialisesEveryBridgeAndDestroyShutsPayDown() {
        assertEquals(activity.findViewById(android.R.id.content), activity.getRelativeLayout().getParent());
        assertFalse(AnalyticsBridge.getInstance().GetTDUserId().isEmpty());
        // The distinct ID stays empty until LoginTD sets it, as the last test shows.
        assertEquals("", NativeBridge.getInstance().getTDUserDistinctID());
        AdsBridge.getInstance().SetTDPublicEventProperties("{}");
        GooglePay3Bridge.getInstance().InitPaySDK();
        assertEquals(Collections.singletonList("OnPlaydayyServerConfigFailCallback()"), unity());

        // GooglePay.requestServerData returns at once when no listener is set. If destroy had left
        // the pay listener in place, the stub would answer with a second fail callback and the
        // size would be 2.
        controller.pause().stop().destroy();
        GooglePay3Bridge.getInstance().RequestPlaydayyServerData();
        assertEquals(1, unity().size());
    }

    @Test
    public void storePageFallsBackToHttpsWithoutStoreApp() {
        bridge.JumpToMarketPlace();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.unity3d.player", market.getDataString());

        String https = "https://play.google.com/store/apps/details?id=com.example.game";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(https)), browser);
        // From here, startActivity throws ActivityNotFoundException for an intent that nothing
        // resolves. Only the https intent has the fake browser behind it, so the bridge's fallback
        // is the one recorded.
        shadowOf(activity.getApplication()).checkActivities(true);
        bridge.JumpToMarketWithPackageName("com.example.game");
        assertEquals(https, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void appAndDeviceFacts() {
        // Robolectric's clock stands still unless a test moves it, so both reads agree; for
        // example, 125000 ms since boot gives 125 s.
        assertEquals(SystemClock.elapsedRealtime() / 1000, bridge.GetBootTime());
        assertEquals("1.0.1", bridge.GetVersionName());
        assertEquals(2, bridge.GetVersionCode());
        // The de-rDE qualifier sets the locale, so the country comes back as DE.
        assertEquals("DE", bridge.GetSdkContry());
    }

    @Test
    public void notchHeightIsTopMargin() {
        assertEquals(0, bridge.getLiuhaiHeight());
    }

    @Test
    public void webviewVersionGoesToAnalyticsAndChromeMajorToUnity() {
        // With the default user agent nothing reaches Unity, but the version still goes out as one
        // ThinkingData g_webview event.
        bridge.CheckWebviewVersion();
        assertEquals(1, analytics("ThinkingData g_webview").size());
        assertTrue(unity().isEmpty());

        // Chrome/131.0.6778.135 gives the major version 131, the number before the first dot,
        // which is what Unity receives.
        RoboWebSettings.setDefaultUserAgentOverride("Mozilla/5.0 (Linux; Android 15; wv) AppleWebKit/537.36"
                + " (KHTML, like Gecko) Version/4.0 Chrome/131.0.6778.135 Mobile Safari/537.36");
        // The override is static, so finally clears it even if the call throws; otherwise later
        // tests would inherit this user agent.
        try {
            bridge.CheckWebviewVersion();
        } finally {
            RoboWebSettings.setDefaultUserAgentOverride(null);
        }
        // Index 1, because the first call already logged one g_webview entry.
        assertTrue(analytics("ThinkingData g_webview").get(1).contains("Chrome/131.0.6778.135"));
        assertEquals(Collections.singletonList("CheckWebviewVersionCallback(131)"), unity());
    }

    @Test
    public void inAppPageLoadsHttpsUrlWithTitleAndButtonReturnsToGame() {
        bridge.OpenInAppUrl("Help", "example.org/help");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), intent.getComponent().getClassName());

        // Robolectric does not launch the recorded intent itself, so the page is built from it
        // here.
        MyWebViewActivity page = Robolectric.buildActivity(MyWebViewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.mywebview);
        assertEquals("https://example.org/help", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Help", ((TextView) page.findViewById(R.id.WebViewText)).getText().toString());
        page.findViewById(R.id.imageButton).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // An empty URL still opens the page, and its button still leads back to MainActivity.
        bridge.OpenInAppUrl("Help", "");
        MyWebViewActivity blank = Robolectric.buildActivity(MyWebViewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        blank.findViewById(R.id.imageButton).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(blank).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clipboardKeepsTextWhenGivenEmptyText() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        bridge.CopyToClipboard("invite-code-42");
        // An empty string must not overwrite what is already on the clipboard.
        bridge.CopyToClipboard("");
        assertEquals("invite-code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void loginTdMakesFirebaseIdTheAccountId() {
        AnalyticsBridge analyticsBridge = AnalyticsBridge.getInstance();
        assertFalse(analyticsBridge.IsLoginTd());
        String distinctId = analyticsBridge.GetTDUserId();
        analyticsBridge.LoginTD();
        String firebaseId = RemoteBridge.getInstance().getFireBaseUserId();
        assertEquals(firebaseId, bridge.getTDUserDistinctID());
        // The stub's getUserId reads the account_id entry of the analytics_control preferences, so
        // LoginTD must have stored the Firebase ID there.
        assertEquals(firebaseId, AnalyticsControl.getUserId(activity));
        assertTrue(analyticsBridge.IsLoginTd());
        assertEquals(distinctId, analyticsBridge.GetTDUserId());
        // The stub makes these two IDs as separate random UUIDs under their own keys, so they
        // differ.
        assertNotEquals(distinctId, firebaseId);
        assertEquals(1, analytics("ThinkingData native_launch").size());
    }
}
