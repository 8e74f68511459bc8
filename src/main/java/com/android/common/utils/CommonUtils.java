/*
 * Debounces repeated actions with one process-wide timestamp that every caller shares.
 */
package com.android.common.utils;

public class CommonUtils {
    private static final long FAST_CLICK_INTERVAL = 1000;
    private static long lastClickTime;

    /** 距上次调用不足间隔时返回true */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // A rejected call leaves lastClickTime unchanged. If a call is accepted at 5000, a call at
        // 5600 is fast and one at 6000 is not.
        if (now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
