package com.tapsdk.payment.example;

import com.tapsdk.payment.R;
import com.tapsdk.payment.SheetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example: ExampleActivity against the payment server stand-in started with
 * stubs/channels.json. Prints what the sheet shows once it has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        SheetHost host = new SheetHost(ExampleActivity.CLIENT_ID);
        host.waitUntil(R.id.v_bottom_bg, "shown");
        System.out.println(host.screen());
        host.server.stop();
    }
}
