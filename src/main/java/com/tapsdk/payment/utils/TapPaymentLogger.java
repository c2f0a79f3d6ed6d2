/*
 * Logs an error under the TapPayment tag; a null message is logged as "null".
 */
package com.tapsdk.payment.utils;

import android.util.Log;

public class TapPaymentLogger {

    private static final String TAG = "TapPayment";

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
