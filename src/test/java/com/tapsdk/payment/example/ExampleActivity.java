/*
 * Sets up the SDK with a fixed client id and with the server URL passed in the intent. It then
 * shows the payment sheet for one item and prints which of the three outcomes the sheet reports.
 */
package com.tapsdk.payment.example;

import android.app.Activity;
import android.os.Bundle;

import com.tapsdk.payment.entities.BillingFlowParams;
import com.tapsdk.payment.ui.app.AppPayDialogFragment;
import com.tds.common.TapCommon;
import com.tds.common.TapConfig;

/**
 * A host app's activity: it sets up the SDK and opens the payment sheet for one item.
 */
public class ExampleActivity extends Activity {

    public static final String CLIENT_ID = "example-client";
    public static final String EXTRA_SERVER_URL = "serverUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TapConfig config = new TapConfig();
        config.clientId = CLIENT_ID;
        // The URL comes from the intent extra, so each test points the sheet at the server it
        // started. Without the extra, the URL is null.
        config.serverUrl = getIntent().getStringExtra(EXTRA_SERVER_URL);
        // init comes before the sheet is shown because the presenter reads serverUrl and clientId
        // from TapCommon.
        TapCommon.init(config);

        BillingFlowParams params = new BillingFlowParams();
        params.skuId = "gem_60";
        params.skuName = "60 钻石";
        params.priceAmount = "6.00";
        AppPayDialogFragment fragment = AppPayDialogFragment.newInstance(params);
        fragment.setAppPayCallback(new AppPayDialogFragment.AppPayCallback() {
            @Override
            public void payComplete() {
                System.out.println("payComplete");
            }

            @Override
            public void payFail(String errorMsg) {
                System.out.println("payFail: " + errorMsg);
            }

            @Override
            public void userCancel() {
                System.out.println("userCancel");
            }
        });
        // The sheet is shown under AppPayDialogFragment.TAG, the tag that SheetHost uses to find
        // the fragment.
        fragment.show(getFragmentManager(), AppPayDialogFragment.TAG);
    }
}
