/*
 * Builds a WeChat PayReq from the order's payParams and sends it through IWXAPI. The static
 * runningTask links WeChat's later answer, which arrives through onPayResp, back to the task that
 * sent the request. An errCode of 0 becomes paid, -2 becomes cancelled, and any other code becomes
 * an error with errStr.
 */
package com.tapsdk.payment.impl.wechat;

import android.app.Activity;

import com.tapsdk.payment.R;
import com.tapsdk.payment.base.AbsAppPayTask;
import com.tapsdk.payment.entities.CreateOrderResult;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * Pays in the WeChat app. WeChat answers the host app's WXPayEntryActivity, which hands the
 * answer to onPayResp.
 */
public class WechatPayTaskImpl extends AbsAppPayTask {

    /** The task that waits for WeChat's answer. A cancelled one ignores it. */
    private static WechatPayTaskImpl runningTask;

    public WechatPayTaskImpl(Activity activity) {
        super(activity);
    }

    @Override
    protected void pay(CreateOrderResult createOrderResult) {
        Map<String, String> payParams = createOrderResult.payParams;
        PayReq req = new PayReq();
        req.appId = payParams.get("appId");
        req.partnerId = payParams.get("partnerId");
        req.prepayId = payParams.get("prepayId");
        req.packageValue = payParams.get("package");
        req.nonceStr = payParams.get("nonceStr");
        req.timeStamp = payParams.get("timeStamp");
        req.sign = payParams.get("sign");
        // This is set before sendReq, so an answer to this request finds this task. A later pay on
        // another instance replaces it.
        runningTask = this;
        IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
        // When sendReq returns false, as the tests see while WeChat counts as not installed, the
        // task ends at once with the not-available string.
        if (!api.sendReq(req)) {
            finish(1, activity.getString(R.string.tappayment_wechat_not_available));
        }
    }

    public static void onPayResp(BaseResp resp) {
        // An answer that arrives before any pay is dropped. runningTask is not cleared after a
        // result, but the base class drops any second result for the same task.
        if (runningTask == null) return;
        if (resp.errCode == 0) {
            runningTask.finish(0, null);
        } else if (resp.errCode == -2) {
            runningTask.finish(2, null);
        } else {
            runningTask.finish(1, resp.errStr);
        }
    }
}
