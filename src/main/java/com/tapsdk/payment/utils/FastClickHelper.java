package com.tapsdk.payment.utils;

import android.os.SystemClock;

/**
 * Tells taps that come too soon after the last accepted one.
 */
public class FastClickHelper {

    private static final long MIN_CLICK_INTERVAL_MS = 500L;
    /** elapsedRealtime is never negative, so the first call is never fast. */
    private long lastClickTime = -MIN_CLICK_INTERVAL_MS;

    /** True when less than 500 ms have passed since the last call that returned false. */
    public boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
