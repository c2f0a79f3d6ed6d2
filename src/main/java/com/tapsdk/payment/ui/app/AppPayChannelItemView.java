/*
 * A row view for one payment channel: it inflates its own layout, fills the name, an optional tag
 * and an icon from a ChannelData.ChannelBean, and keeps the bean's type code so the dialog's click
 * handler can read it back through getChannel.
 */
package com.tapsdk.payment.ui.app;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tapsdk.payment.R;
import com.tapsdk.payment.entities.ChannelData;

public class AppPayChannelItemView extends FrameLayout {

    /**
     * This is the type code from the last non-null bean that was bound, and stays null until then.
     */
    private String channel;

    public AppPayChannelItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_app_pay_channel, this, true);
    }

    public void updateViewFromChannelData(ChannelData.ChannelBean channelBean) {
        if (channelBean == null) {
            return;
        }
        channel = channelBean.type;
        ((TextView) findViewById(R.id.channelName)).setText(channelBean.text);
        TextView tv = findViewById(R.id.channelTag);
        // A null or empty tag removes the badge so it takes no space.
        if (TextUtils.isEmpty(channelBean.tag)) {
            tv.setVisibility(GONE);
        } else {
            tv.setVisibility(VISIBLE);
            tv.setText(channelBean.tag);
        }
        // Any other type code keeps the icon that the layout inflated.
        if ("WX_APP_PAY".equals(channel)) {
            ((ImageView) findViewById(R.id.channelIcon)).setImageResource(R.drawable.tappayment_app_pay_channel_wechat);
        } else if ("ALI_APP_PAY".equals(channel)) {
            ((ImageView) findViewById(R.id.channelIcon)).setImageResource(R.drawable.tappayment_app_pay_channel_alipay);
        } else if ("WX_NATIVE_PAY".equals(channel)) {
            ((ImageView) findViewById(R.id.channelIcon)).setImageResource(R.drawable.tappayment_app_pay_channel_wechat_qr);
        }
        // Folded rows start hidden; the dialog's show-more control reveals them.
        setVisibility(channelBean.folded ? GONE : VISIBLE);
    }

    public String getChannel() {
        return channel;
    }

}
