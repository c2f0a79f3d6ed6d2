package com.tapsdk.payment.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.payment.PurchaseCallback;
import com.tapsdk.payment.entities.CreateOrderResult;

/**
 * Pays one order through one channel. The result reaches the callback once, on the main thread,
 * and never after cancel().
 */
public abstract class AbsAppPayTask {

    protected final Activity activity;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PurchaseCallback callback;
    /** Set by cancel() and by the first result, on the main thread. */
    private boolean finished;

    public AbsAppPayTask(Activity activity) {
        this.activity = activity;
    }

    public void startPay(CreateOrderResult createOrderResult, PurchaseCallback callback) {
        this.callback = callback;
        pay(createOrderResult);
    }

    /** Starts the channel's payment, which ends in a call to finish. */
    protected abstract void pay(CreateOrderResult createOrderResult);

    public void cancel() {
        finished = true;
    }

    /** Any thread. 0: paid, 1: error, 2: cancelled by the user. */
    protected void finish(final int errorCode, final String errorMessage) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finished) return;
                finished = true;
                callback.onPurchaseUpdated(errorCode, errorMessage);
            }
        });
    }
}
