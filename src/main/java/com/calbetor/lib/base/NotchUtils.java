/*
 * Reports and controls how an activity's window relates to a display cutout. On API 28 and above
 * it reads the cutout's safe insets from the decor view's root window insets and sets the window's
 * cutout layout mode. Other helpers look for a cutout by reflection on platform classes, system
 * properties and package features; they swallow failures and fall back to false or an unset
 * margin. Results travel as DisplayMarginSize objects, which getDisplayMargin flattens into a
 * "top/left/bottom/right" string. Inset reads need the window attached, because root insets are
 * null before that.
 */
package com.calbetor.lib.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class NotchUtils {
    /**
     * With true, content may extend into the cutout on the short edges; with false, the window is
     * kept out of the cutout area. The changed params only reach the window through the
     * setAttributes call at the end.
     */
    public static void useNotch(Activity activity, boolean isUse) {
        if (activity == null) {
            return;
        }
        // Below API 28 nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            if (isUse) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            } else {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }
            activity.getWindow().setAttributes(params);
        }
    }

    /**
     * The order is top/left/bottom/right, not clockwise: a cutout with a top inset of 90 and all
     * other insets 0 gives "90/0/0/0". A null activity gives "0/0/0/0". Below API 28 the string
     * comes from an unset DisplayMarginSize.
     */
    public static String getDisplayMargin(Activity activity) {
        if (activity == null) {
            return "0/0/0/0";
        }
        DisplayMarginSize marginSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            marginSize = getNotchSizeAtAndroidP(activity);
        } else {
            marginSize = new DisplayMarginSize();
        }
        return marginSize.getTop() + "/" + marginSize.getLeft() + "/" + marginSize.getBottom() + "/" + marginSize.getRight();
    }

    /**
     * Wraps the window's current params in a reflectively loaded LayoutParamsEx and calls its
     * addHwFlags with the flag value. Any exception, such as the class being absent on this
     * device, is ignored, so the method then does nothing.
     */
    public static void setFullScreenWindowLayoutInDisplayCutout(Activity activity) {
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        try {
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsEx = con.newInstance(params);
            Method method = layoutParamsExCls.getMethod("addHwFlags", Integer.TYPE);
            method.invoke(layoutParamsEx, 65536);
        } catch (Exception e) {
        }
    }

    /**
     * hasNotchInScreen is static, so the Class object passed to invoke is ignored as receiver. Any
     * Throwable, including a null result failing to unbox, makes the answer false.
     */
    public static boolean hasNotchAtEMUI(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (Boolean) get.invoke(hwNotchSizeUtil);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Only index 1 of the reflected int array is used, and only as the top inset. It is applied
     * only when the manifest meta-data "android.notch_support" is true. If reflection fails, ret
     * stays {0, 0}, so the top is set to 0 when the flag is on.
     */
    public static DisplayMarginSize getNotchSizeAtEMUI(Activity activity) {
        DisplayMarginSize result = new DisplayMarginSize();
        int[] ret = new int[]{0, 0};
        try {
            Class hwNotchSizeUtil = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(hwNotchSizeUtil);
        } catch (Exception e) {
            if (Tools.getMetaData(activity, "android.notch_support")) {
                result.setTop(ret[1]);
            }
            return result;
        } catch (Throwable e2) {
            if (Tools.getMetaData(activity, "android.notch_support")) {
                result.setTop(ret[1]);
            }
            return result;
        }
        if (Tools.getMetaData(activity, "android.notch_support")) {
            result.setTop(ret[1]);
        }
        return result;
    }

    public static boolean hasNotchAtOPPO(Activity activity) {
        boolean hasNotchInOPPO = false;
        try {
            hasNotchInOPPO = activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNotchInOPPO;
    }

    /**
     * The top value is a fixed 80 whenever the feature flag is present; it is not measured from
     * the display.
     */
    public static DisplayMarginSize getNotchSizeAtOPPO(Activity activity) {
        DisplayMarginSize result = new DisplayMarginSize();
        if (hasNotchAtOPPO(activity)) {
            result.setTop(80);
        }
        return result;
    }

    public static boolean hasNotchAtVIVO(Activity activity) {
        boolean hasNotchInVIVO = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            hasNotchInVIVO = (Boolean) ftFeature.getMethod("isFeatureSupport", Integer.TYPE).invoke(ftFeature, 32);
        } catch (Exception e) {
        }
        return hasNotchInVIVO;
    }

    /**
     * The top inset is a constant 27 dp, converted to pixels by Tools.dp2px for this activity's
     * density.
     */
    public static DisplayMarginSize getNotchSizeAtVIVO(Activity activity) {
        DisplayMarginSize result = new DisplayMarginSize();
        if (hasNotchAtVIVO(activity)) {
            result.setTop(Tools.dp2px(activity, 27.0f));
        }
        return result;
    }

    /**
     * Reads the hidden SystemProperties.getInt with a default of 0, so a missing property means no
     * notch. Only the exact value 1 counts.
     */
    public static boolean hasNotchAtMIUI(Activity activity) {
        int result = 0;
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method getInt = systemProperties.getDeclaredMethod("getInt", String.class, Integer.TYPE);
            result = (Integer) getInt.invoke(null, "ro.miui.notch", 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (result == 1) {
            return true;
        }
        return false;
    }

    /**
     * getIdentifier returns 0 when the dimen does not exist, so the resourceId > 0 test rejects
     * that case. The manifest meta-data "notch.config" must also be true before the height is
     * applied.
     */
    public static DisplayMarginSize getNotchSizeAtMIUI(Activity activity) {
        DisplayMarginSize result = new DisplayMarginSize();
        try {
            int resourceId = activity.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0 && Tools.getMetaData(activity, "notch.config")) {
                int notchHeight = activity.getResources().getDimensionPixelSize(resourceId);
                result.setTop(notchHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * When the decor view has no root insets yet (window not attached) or there is no cutout, the
     * result is returned unset. Flag 0 is written only when a cutout supplied real insets.
     */
    private static DisplayMarginSize getNotchSizeAtAndroidP(Activity activity) {
        DisplayMarginSize result = new DisplayMarginSize();
        DisplayCutout cutout = null;
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                cutout = windowInsets.getDisplayCutout();
                if (cutout != null) {
                    result.setTop(cutout.getSafeInsetTop());
                    result.setBottom(cutout.getSafeInsetBottom());
                    result.setLeft(cutout.getSafeInsetLeft());
                    result.setRight(cutout.getSafeInsetRight());
                    result.setFlag(0);
                }
            }
        }
        return result;
    }

    /**
     * Compares the real display size with the decor view size. In portrait, equal heights mean the
     * decor covers the whole screen, so the status bar height is used as the top; otherwise the
     * gap is used: a real height of 2340 and a decor height of 2250 give a top of 90. In
     * landscape, the side depends on whether the rotation is 90 (left) or 270 (right).
     */
    private static DisplayMarginSize getSafeSizeAndroidO(Activity activity) {
        DisplayMarginSize result = new DisplayMarginSize();
        int decorViewHeight = activity.getWindow().getDecorView().getHeight();
        int decorViewWidth = activity.getWindow().getDecorView().getWidth();
        Point point = new Point();
        int realHeight;
        int realWidth;
        // getRealSize includes system decoration areas and exists only from API 17; older devices
        // fall back to Tools.getWindowSize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activity.getWindowManager().getDefaultDisplay().getRealSize(point);
            realHeight = point.y;
            realWidth = point.x;
        } else {
            realHeight = Tools.getWindowSize(activity).height;
            realWidth = Tools.getWindowSize(activity).width;
        }
        if (hasNotchInScreen(activity)) {
            if (Tools.isPortrait(activity)) {
                if (realHeight == decorViewHeight) {
                    result.setTop(Tools.getStatusBarHeight(activity));
                    result.setFlag(0);
                } else if (realHeight != decorViewHeight) {
                    result.setTop(realHeight - decorViewHeight);
                }
            } else if (Tools.getRotaionMessage(activity) == Surface.ROTATION_90 && realWidth == decorViewWidth) {
                result.setLeft(Tools.getStatusBarHeight(activity));
                result.setFlag(0);
            } else if (Tools.getRotaionMessage(activity) == Surface.ROTATION_270 && realWidth == decorViewWidth) {
                result.setRight(Tools.getStatusBarHeight(activity));
                result.setFlag(0);
            } else if (Tools.getRotaionMessage(activity) == Surface.ROTATION_90 && realHeight != decorViewHeight) {
                result.setLeft(realWidth - decorViewWidth);
            } else if (Tools.getRotaionMessage(activity) == Surface.ROTATION_270 && realHeight != decorViewHeight) {
                result.setRight(realWidth - decorViewWidth);
            }
        }
        return result;
    }

    /**
     * On API 28 and above, the mere presence of a DisplayCutout decides. Below API 26 the answer
     * is false. On API 26 and 27 the three probes are inlined and ORed, and any failure in one
     * leaves that probe false.
     */
    private static boolean hasNotchInScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout cutout = null;
            View decorView = activity.getWindow().getDecorView();
            if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets == null) {
                    return false;
                }
                cutout = windowInsets.getDisplayCutout();
                if (cutout == null) {
                    return false;
                }
                return true;
            }
            return false;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        boolean hasNotchInOPPO = false;
        try {
            hasNotchInOPPO = activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
        }
        boolean hasNotchInVIVO = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            hasNotchInVIVO = (Boolean) ftFeature.getMethod("isFeatureSupport", Integer.TYPE).invoke(ftFeature, 32);
        } catch (Exception e2) {
        }
        boolean hasNotchInMIUI = false;
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method getInt = systemProperties.getMethod("getInt", String.class, Integer.TYPE);
            if ((Integer) getInt.invoke(null, "ro.miui.notch", 0) == 1) {
                hasNotchInMIUI = true;
            }
        } catch (Throwable th) {
        }
        if (hasNotchInOPPO || hasNotchInVIVO || hasNotchInMIUI) {
            return true;
        }
        return false;
    }
}
