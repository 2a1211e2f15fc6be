/*
 * Static helpers that the network code and the bridges call for device identity, manifest flags
 * and display geometry. The only shared state here is advertisingId, which requestAdvertisingId
 * and NetWorkHelper's request thread both fill lazily and read without locking. getUserId keeps
 * its state in SharedPreferences instead. The display helpers read from the given Activity and
 * return pixel values or raw system constants.
 */
package com.calbetor.lib.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.NetworkInterface;
import java.util.UUID;

/**
 * Device, app and display helpers shared by the bridges and NotchUtils.
 */
public class Tools {
    /**
     * The cached advertising ID, empty until a lookup succeeds.
     */
    public static String advertisingId = "";

    public interface AdvertisingIdCallback {
        /**
         * Called on the lookup's background thread, not on the main thread.
         */
        void onAdvertisingId(String idfa);
    }

    /**
     * Pixel size of the default display, filled by getWindowSize.
     */
    public static class WindowSize {
        public int width;
        public int height;
    }

    /**
     * Looks the ID up off the main thread while it is not cached, and calls back only when there
     * is one. A failed lookup is swallowed.
     */
    public static void requestAdvertisingId(final Context context, final AdvertisingIdCallback callback) {
        // The lookup runs on a fresh thread because getAdvertisingIdInfo blocks and must not be
        // called on the main thread.
        new Thread(() -> {
            if (TextUtils.isEmpty(advertisingId)) {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    advertisingId = info == null ? null : info.getId();
                } catch (Exception e) {
                }
            }
            // The check is made again after the lookup, so a cached ID is reported at once and a
            // failed lookup is never reported.
            if (!TextUtils.isEmpty(advertisingId)) {
                callback.onAdvertisingId(advertisingId);
            }
        }).start();
    }

    /**
     * An ID made once per install and kept in the app's SharedPreferences.
     */
    public static String getUserId(Context context) {
        // The file is "calbetor_base" and the key is "uId". A missing key reads as "", the same as
        // never set.
        SharedPreferences prefs = context.getSharedPreferences("calbetor_base", Context.MODE_PRIVATE);
        String userId = prefs.getString("uId", "");
        if (userId.isEmpty()) {
            userId = UUID.randomUUID().toString();
            // apply saves in the background, so the new ID is returned before it reaches disk.
            prefs.edit().putString("uId", userId).apply();
        }
        return userId;
    }

    public static String getDeviceId(Context context) {
        // Read fresh from secure settings on every call, with no caching; the test sets it to
        // "device-7" and expects that as dId.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The wlan0 hardware address as "aa:bb:cc:dd:ee:ff", or "" when there is none.
     */
    public static String getMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                // %02x turns a negative byte into its unsigned two-digit form, so 0xAB prints as
                // "ab". The separator goes before every byte except the first.
                mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02x", b));
            }
            return mac.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Whether the application's manifest meta-data holds key; false on any failure.
     */
    public static boolean getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Only the key's presence is checked, so a key whose value is false still gives true.
            return info.metaData != null && info.metaData.containsKey(key);
        } catch (Exception e) {
            return false;
        }
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static WindowSize getWindowSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowSize size = new WindowSize();
        size.width = metrics.widthPixels;
        size.height = metrics.heightPixels;
        return size;
    }

    public static boolean isPortrait(Activity activity) {
        // Every orientation other than ORIENTATION_PORTRAIT, including landscape, gives false.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The system status_bar_height dimen in pixels, 0 when absent.
     */
    public static int getStatusBarHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimen is not found, which is why the id is checked
        // against 0.
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * The display rotation, 0 to 3 (Surface.ROTATION_0 to ROTATION_270).
     */
    public static int getRotaionMessage(Activity activity) {
        // The value comes straight from the platform, so callers compare it with the
        // Surface.ROTATION_ constants.
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    public static String getSysCountry() {
        // The country comes from the system configuration, not the app's, so an in-app locale
        // change does not affect it. It can be "" when the locale has no country.
        return Resources.getSystem().getConfiguration().locale.getCountry();
    }
}
