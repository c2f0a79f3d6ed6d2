/*
 * Loads the sheet's channel list and creates orders through HttpHelper, turning the JSON answers
 * into ChannelData and CreateOrderResult for the attached view. onAttach must come before any
 * request: createCNOrder does nothing without a view, and every answer checks the view before
 * touching it. Failures go to showErrorAndRetry with a flag that is true only for an IOException.
 * When the server refuses an order, its error text goes to showToastLoading instead.
 */
package com.tapsdk.payment.ui.app;

import android.net.Uri;

import com.tapsdk.payment.entities.BillingFlowParams;
import com.tapsdk.payment.entities.ChannelData;
import com.tapsdk.payment.entities.CreateOrderResult;
import com.tapsdk.payment.utils.HttpHelper;
import com.tds.common.TapCommon;
import com.tds.common.TapConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Talks to the payment server for the sheet. Answers reach the view on the main thread, and none
 * after onDetach.
 */
public class AppPayPresenterImpl implements IAppPayContract.IAppPayPresenter {

    private IAppPayContract.IAppPayView view;

    @Override
    public void onAttach(IAppPayContract.IAppPayView view) {
        this.view = view;
    }

    @Override
    public void onDetach() {
        view = null;
    }

    @Override
    public void getChannelData(BillingFlowParams billingFlowParams) {
        TapConfig config = TapCommon.getTapConfig();
        // Both values are URL-encoded, so a skuId such as "a b" goes out as a%20b.
        String url = config.serverUrl + "/channels?client_id=" + Uri.encode(config.clientId)
                + "&sku_id=" + Uri.encode(billingFlowParams.skuId);
        HttpHelper.request(url, null, new HttpHelper.Callback() {
            @Override
            public void onResult(JSONObject result, Exception error) {
                if (view == null) return;
                ChannelData channelData = new ChannelData();
                // The list starts empty, so a channel array of length zero reaches
                // convertChannelView as an empty, non-null list.
                channelData.channel = new ArrayList<>();
                try {
                    // Rethrowing the HttpHelper error sends it through the same catch as a parse
                    // failure. A missing channel array or type throws JSONException, which gives
                    // the non-network retry. text and tag default to "" and folded defaults to
                    // false.
                    if (error != null) throw error;
                    JSONArray channels = result.getJSONArray("channel");
                    for (int i = 0; i < channels.length(); i++) {
                        JSONObject item = channels.getJSONObject(i);
                        ChannelData.ChannelBean bean = new ChannelData.ChannelBean();
                        bean.type = item.getString("type");
                        bean.text = item.optString("text");
                        bean.tag = item.optString("tag");
                        bean.folded = item.optBoolean("folded");
                        channelData.channel.add(bean);
                    }
                } catch (Exception e) {
                    // The load stops at the first bad item, so no partial list is shown.
                    view.showErrorAndRetry(e instanceof IOException);
                    return;
                }
                view.convertChannelView(channelData);
            }
        });
    }

    /** Shows the spinner until the server answers, then hands the order to the view. */
    @Override
    public void createCNOrder(TapConfig tapConfig, BillingFlowParams billingFlowParams, String channel) {
        if (view == null) return;
        // The spinner goes up before the request, and the answer hides it before anything else.
        view.showToastLoading("");
        JSONObject body = new JSONObject();
        try {
            body.put("client_id", tapConfig.clientId).put("sku_id", billingFlowParams.skuId).put("channel", channel);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        HttpHelper.request(tapConfig.serverUrl + "/orders", body, new HttpHelper.Callback() {
            @Override
            public void onResult(JSONObject result, Exception error) {
                if (view == null) return;
                view.hideToastLoading();
                CreateOrderResult order = new CreateOrderResult();
                order.payParams = new HashMap<>();
                try {
                    // Each value is read with getString, so a number such as 123 arrives as "123".
                    // The map keeps the server's keys as they are, for the channel's pay task to
                    // read.
                    if (error != null) throw error;
                    order.orderId = result.getString("orderId");
                    order.orderChannel = result.getString("orderChannel");
                    JSONObject payParams = result.getJSONObject("payParams");
                    for (Iterator<String> keys = payParams.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        order.payParams.put(key, payParams.getString(key));
                    }
                } catch (HttpHelper.ServerException e) {
                    view.showToastLoading(e.getMessage());
                    return;
                } catch (Exception e) {
                    view.showErrorAndRetry(e instanceof IOException);
                    return;
                }
                // Only an order whose id, channel and every pay parameter were read reaches
                // startChannelPay.
                view.startChannelPay(order);
            }
        });
    }
}
