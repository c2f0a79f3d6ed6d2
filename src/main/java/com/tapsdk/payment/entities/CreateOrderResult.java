package com.tapsdk.payment.entities;

import java.util.Map;

/**
 * An order that the payment server created, with what the channel's pay task needs.
 */
public class CreateOrderResult {
    public String orderId;
    public String orderChannel;
    public Map<String, String> payParams;
}
