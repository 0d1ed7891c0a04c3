/*
 * Converts between dp and pixels using a density stored through setDensity, and reads density and
 * screen size from a Context's display metrics. Until a nonzero density is stored, dip2px and
 * px2dip use 1.5; the default variants always use 2.
 */
package com.solrivik.base.sys;

import android.content.Context;

public final class Density {
    private static final String CLASS = "Density";

    private static float density = 0;

    private static float defaultDensity = 1.5f;

    private Density() {

    }

    /**
     * getDensity does not store its result, so callers pass it here for dip2px and px2dip to use.
     */
    public static final void setDensity(float density) {
        Density.density = density;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }


    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px
     */
    public static int dip2px(float dpValue) {
        if (density == 0) {
            // Adding 0.5 before truncation rounds positive values to the nearest whole number: 3
            // dp at 1.5 gives 4.5 + 0.5, so 5 px.
            return (int) (defaultDensity * dpValue + 0.5f);
        }
        return (int) (density * dpValue + 0.5f);
    }

    /**
     * 默认的dip2px，按照密度为2计算
     */
    public static int defaultDip2Px(float dpValue) {
        return (int) (2 * dpValue + 0.5f);
    }

    public static int defaultPx2Dip(float px) {
        return (int) (px / 2 + 0.5f);
    }


    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(float pxValue) {
        if (density == 0) {
            return (int) (pxValue / defaultDensity + 0.5f);
        }

        return (int) (pxValue / density + 0.5f);
    }
}
