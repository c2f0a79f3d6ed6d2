/*
 * Pairs the payment sheet's view with its presenter. The presenter loads channels and creates
 * orders; the view shows loading states, the channel list and errors with a retry, and it starts
 * the channel's pay task with the created order.
 */
package com.tapsdk.payment.ui.app;

import com.tapsdk.payment.entities.BillingFlowParams;
import com.tapsdk.payment.entities.ChannelData;
import com.tapsdk.payment.entities.CreateOrderResult;
import com.tds.common.TapConfig;

public interface IAppPayContract {

    interface IAppPayView {
        void showToastLoading(String message);

        void hideToastLoading();

        void showPageLoading();

        void hidePageLoading();

        void convertChannelView(ChannelData channelData);

        /**
         * isNetworkError is true for an IOException. It is false for an answer that is refused or
         * can't be read.
         */
        void showErrorAndRetry(boolean isNetworkError);

        void startChannelPay(CreateOrderResult createOrderResult);
    }

    interface IAppPayPresenter {
        void onAttach(IAppPayView view);

        void onDetach();

        void getChannelData(BillingFlowParams billingFlowParams);

        void createCNOrder(TapConfig tapConfig, BillingFlowParams billingFlowParams, String channel);
    }
}
