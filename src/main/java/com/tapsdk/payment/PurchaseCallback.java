package com.tapsdk.payment;

/**
 * Result of a pay task: errorCode 0 is paid, 1 is an error (described by errorMessage), 2 is
 * cancelled.
 */
public interface PurchaseCallback {
    void onPurchaseUpdated(int errorCode, String errorMessage);
}
