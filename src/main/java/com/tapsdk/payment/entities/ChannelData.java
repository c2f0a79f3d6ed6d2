package com.tapsdk.payment.entities;

import java.util.List;

/**
 * The payment channels that the payment server offers, in its order.
 */
public class ChannelData {
    public List<ChannelBean> channel;

    public static class ChannelBean {
        public String type;
        public String text;
        public String tag;
        /** Hidden until "show more" is tapped. */
        public boolean folded;
    }
}
