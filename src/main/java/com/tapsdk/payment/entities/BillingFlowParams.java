package com.tapsdk.payment.entities;

/**
 * The one item that the payment sheet is opened for.
 */
public class BillingFlowParams implements java.io.Serializable {
    public String skuId;
    public String skuName;
    /** Shown as given: "6.00" shows as "￥ 6.00". */
    public String priceAmount;
}
