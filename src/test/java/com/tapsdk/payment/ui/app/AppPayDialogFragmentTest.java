/*
 * Drives the sheet that ExampleActivity opens, through SheetHost. The tests check the listed
 * channels, row selection, load errors, closing, layout orientation and every pay path. Alipay
 * outcomes are set with PayTask.setResult and WeChat availability with
 * WXAPIFactory.setWechatInstalled; the @After method puts both back. WeChat app answers are fed
 * through WechatPayTaskImpl.onPayResp, and QR payments are completed with server.markPaid.
 */
package com.tapsdk.payment.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tapsdk.payment.R;
import com.tapsdk.payment.SheetHost;
import com.tapsdk.payment.example.ExampleActivity;
import com.tapsdk.payment.impl.wechat.WechatPayTaskImpl;
import com.tds.common.TapCommon;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The sheet as ExampleActivity shows it, against the payment server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPayDialogFragmentTest {

    /**
     * These are the first three lines of screen() for ExampleActivity's item: the name, the price
     * "6.00" shown with its currency sign, and the total line.
     */
    private static final String ITEM = "60 钻石\n￥ 6.00\n合计：￥ 6.00\n";

    private static SheetHost loaded() throws Exception {
        SheetHost host = new SheetHost(ExampleActivity.CLIENT_ID);
        // Waiting for v_bottom_bg to show is how these tests know the channel list has loaded.
        host.waitUntil(R.id.v_bottom_bg, "shown");
        return host;
    }

    @After
    public void resetBillingStandIns() {
        // These settings are set through static calls, so they are reset after every test to keep
        // one test's result from leaking into the next. "6001" makes the next Alipay pay a user
        // cancel.
        PayTask.setResult("6001", "用户中途取消");
        WXAPIFactory.setWechatInstalled(false);
    }

    @Test
    public void listsTheServersChannelsAndShowMoreRevealsFoldedOnes() throws Exception {
        SheetHost host = loaded();
        // Before the tap, the third row is hidden and the show-more line shows; after the tap,
        // both marks are gone and the first row stays selected.
        assertEquals(ITEM + "支付宝 [推荐] (selected)\n微信支付\n微信扫码支付 (hidden)\n(show more)", host.screen());
        host.tap(R.id.appPayShowMoreLinearLayout);
        assertEquals(ITEM + "支付宝 [推荐] (selected)\n微信支付\n微信扫码支付", host.screen());
    }

    @Test
    public void aTappedRowIsTheOnlySelectedOneAndASecondTapWithin500msIsIgnored() throws Exception {
        SheetHost host = loaded();
        host.tap(host.rows.getChildAt(1));
        // This performClick skips tap's 600 ms wait, so it comes within 500 ms of the previous
        // tap. FastClickHelper drops it, and row 1 stays selected.
        host.rows.getChildAt(0).performClick();
        assertEquals(ITEM + "支付宝 [推荐]\n微信支付 (selected)\n微信扫码支付 (hidden)\n(show more)", host.screen());
    }

    @Test
    public void loadErrorsShowTheirMessageAndATapRetries() throws Exception {
        // This server knows only "other-client", so it refuses the activity's client and the
        // non-network retry text shows. Once the server is stopped, the retry fails with an
        // IOException and the network text shows.
        SheetHost host = new SheetHost("other-client");
        host.waitUntil(R.id.appPayLoadingTextView, "加载失败，点击重试");
        host.server.stop();
        host.tap(R.id.appPayLoadingLayout);
        host.waitUntil(R.id.appPayLoadingTextView, "网络异常，点击重试");
    }

    @Test
    public void closeSendsUserCancelAndDismisses() throws Exception {
        SheetHost host = new SheetHost(ExampleActivity.CLIENT_ID);
        // The tap comes before the list loads. Idling the looper lets the callback and the
        // dismissal run.
        host.tap(R.id.appPayCloseImageView);
        ShadowLooper.idleMainLooper();
        assertEquals("userCancel", host.state(0));
        assertFalse(host.fragment.isAdded());
    }

    @Test
    public void portraitAndLandscapeLayouts() throws Exception {
        SheetHost host = new SheetHost(ExampleActivity.CLIENT_ID);
        LinearLayout root = host.sheet.findViewById(R.id.appPayRoot);
        assertEquals(LinearLayout.VERTICAL, root.getOrientation());
        Configuration landscape = new Configuration();
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change is called directly, and the root's orientation follows it from
        // vertical to horizontal.
        host.fragment.onConfigurationChanged(landscape);
        assertEquals(LinearLayout.HORIZONTAL, root.getOrientation());
    }

    @Test
    public void theSheetComesBackWhenTheActivityIsRecreated() {
        // This only checks that recreating the activity, whose onCreate shows the sheet again,
        // throws nothing.
        Robolectric.buildActivity(ExampleActivity.class).setup().recreate();
    }

    @Test
    public void alipayCancelErrorAndSuccess() throws Exception {
        SheetHost host = loaded();
        host.pay(0);
        host.waitUntil(R.id.tv_toast_message, "支付已取消");
        // Idling 1.5 seconds of main-looper time lets the cancel toast's timed hide run before the
        // next pay.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("hidden", host.state(R.id.fl_toast_loading));
        PayTask.setResult("4000", "系统繁忙");
        host.pay(0);
        host.waitUntil(R.id.tv_toast_message, "支付失败：系统繁忙");
        PayTask.setResult("9000", "");
        host.pay(0);
        // A "9000" result reports payComplete, and the sheet removes itself once the looper idles.
        host.waitUntil(0, "payComplete");
        ShadowLooper.idleMainLooper();
        assertFalse(host.fragment.isAdded());
    }

    @Test
    public void theSelectedRowsChannelPaysThroughWechat() throws Exception {
        SheetHost host = loaded();
        host.pay(1);
        // With WeChat reported as not installed, sendReq fails and the not-available text shows as
        // a failure.
        host.waitUntil(R.id.tv_toast_message, "支付失败：微信不可用，请安装微信后重试");
        WXAPIFactory.setWechatInstalled(true);
        host.pay(1);
        host.waitUntil(R.id.fl_toast_loading, "hidden");
        // A new BaseResp leaves errCode at Java's default of 0, which onPayResp maps to paid.
        WechatPayTaskImpl.onPayResp(new BaseResp());
        host.waitUntil(0, "payComplete");
    }

    @Test
    public void wechatQrCodeClosedThenPaid() throws Exception {
        SheetHost host = loaded();
        host.pay(2);
        host.waitUntil(R.id.fl_toast_loading, "hidden");
        // Cancelling the QR dialog removes its poll and reports a cancel. The second pay then
        // opens a fresh dialog.
        ShadowDialog.getLatestDialog().cancel();
        host.waitUntil(R.id.tv_toast_message, "支付已取消");
        host.pay(2);
        host.waitUntil(R.id.fl_toast_loading, "hidden");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap qrCode = ((BitmapDrawable) ((ImageView) layout.getChildAt(0)).getDrawable()).getBitmap();
        int size = qrCode.getWidth();
        int[] pixels = new int[size * size];
        qrCode.getPixels(pixels, 0, size, 0, 0, size, size);
        // zxing's reader reads codeUrl back out of the dialog's bitmap, so the rendered pixels
        // must decode.
        String codeUrl = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(size, size, pixels)))).getText();
        // The prefix is stripped and the rest is passed to markPaid, so the next poll sees PAID.
        host.server.markPaid(codeUrl.replace("weixin://wxpay/bizpayurl?pr=", ""));
        // Two seconds of looper time let the scheduled poll fire.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        host.waitUntil(0, "payComplete");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void orderRefusedThenServerDown() throws Exception {
        SheetHost host = loaded();
        // Changing clientId in the shared config makes the next order come from a client the
        // server refuses. The pay button uses the first row, which starts selected.
        TapCommon.getTapConfig().clientId = "other-client";
        host.tap(R.id.appPayBottomPayButton);
        host.waitUntil(R.id.tv_toast_message, "unknown client");
        host.server.stop();
        // With the server stopped, the order request fails with an IOException, so the presenter
        // calls showErrorAndRetry with true.
        host.tap(R.id.appPayBottomPayButton);
        host.waitUntil(R.id.appPayLoadingTextView, "网络异常，点击重试");
    }
}
