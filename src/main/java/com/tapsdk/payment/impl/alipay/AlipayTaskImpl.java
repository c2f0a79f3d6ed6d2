/*
 * Pays an order through the Alipay SDK and maps the SDK's resultStatus to the task's codes: "9000"
 * becomes paid, "6001" becomes cancelled, and any other status becomes an error that carries the
 * result's memo.
 */
package com.tapsdk.payment.impl.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.tapsdk.payment.base.AbsAppPayTask;
import com.tapsdk.payment.entities.CreateOrderResult;

import java.util.Map;

public class AlipayTaskImpl extends AbsAppPayTask {

    public AlipayTaskImpl(Activity activity) {
        super(activity);
    }

    /** payV2 blocks until Alipay is done. */
    @Override
    protected void pay(final CreateOrderResult createOrderResult) {
        // A new thread keeps the blocking payV2 off the caller's thread; finish then posts the
        // result back to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(createOrderResult.payParams.get("orderInfo"), true);
                String resultStatus = result.get("resultStatus");
                if ("9000".equals(resultStatus)) {
                    finish(0, null);
                } else if ("6001".equals(resultStatus)) {
                    finish(2, null);
                } else {
                    finish(1, result.get("memo"));
                }
            }
        }).start();
    }
}
