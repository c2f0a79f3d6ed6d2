/*
 * Pays by WeChat QR code. pay builds the order's status URL, renders payParams' codeUrl as a
 * 480-pixel QR bitmap in a dialog, and schedules pollOrder on the main handler. Each poll GETs the
 * order through HttpHelper. On a status of PAID it dismisses the dialog and finishes as paid; any
 * other answer or a failure schedules the next poll two seconds later. Cancelling the dialog or
 * the task removes the pending poll. An answer to a request already in flight is dropped by the
 * isShowing check.
 */
package com.tapsdk.payment.impl.wechat;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tapsdk.payment.R;
import com.tapsdk.payment.base.AbsAppPayTask;
import com.tapsdk.payment.entities.CreateOrderResult;
import com.tapsdk.payment.utils.HttpHelper;
import com.tds.common.TapCommon;

import org.json.JSONObject;

/**
 * Shows the order's QR code for WeChat to scan, and asks the payment server every two seconds
 * whether the order is paid.
 */
public class WechatQrCodePayTaskImpl extends AbsAppPayTask {

    private static final long POLL_INTERVAL_MS = 2000L;
    private static final int QR_CODE_SIZE_PX = 480;

    private Dialog dialog;
    private String orderUrl;

    public WechatQrCodePayTaskImpl(Activity activity) {
        super(activity);
    }

    @Override
    protected void pay(CreateOrderResult createOrderResult) {
        // The poll target is serverUrl followed by "/orders/" and the orderId. The presenter POSTs
        // new orders to the same /orders path.
        orderUrl = TapCommon.getTapConfig().serverUrl + "/orders/" + createOrderResult.orderId;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView qrCodeImageView = new ImageView(activity);
        // qrCode throws IllegalArgumentException when zxing can't encode codeUrl, and this happens
        // before the dialog exists.
        qrCodeImageView.setImageBitmap(qrCode(createOrderResult.payParams.get("codeUrl")));
        layout.addView(qrCodeImageView);
        TextView hintTextView = new TextView(activity);
        hintTextView.setText(R.string.tappayment_wechat_qr_hint);
        layout.addView(hintTextView);

        dialog = new Dialog(activity);
        dialog.setContentView(layout);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // The poll is removed before the cancel is reported, so no later poll can go on to
                // report paid.
                mainHandler.removeCallbacks(pollOrder);
                finish(2, null);
            }
        });
        dialog.show();
        // The first poll waits a full interval. The dialog must be showing by then, because each
        // answer is dropped once it isn't.
        mainHandler.postDelayed(pollOrder, POLL_INTERVAL_MS);
    }

    /**
     * A failed poll waits for the next one. Once the dialog is closed, answers are dropped.
     */
    private final Runnable pollOrder = new Runnable() {
        @Override
        public void run() {
            HttpHelper.request(orderUrl, null, new HttpHelper.Callback() {
                @Override
                public void onResult(JSONObject result, Exception error) {
                    if (!dialog.isShowing()) return;
                    if (result != null && "PAID".equals(result.optString("status"))) {
                        dialog.dismiss();
                        finish(0, null);
                    } else {
                        // The next poll is scheduled from the answer rather than from run, so at
                        // most one request is in flight. A null result, an error or any status
                        // other than PAID all land here.
                        mainHandler.postDelayed(pollOrder, POLL_INTERVAL_MS);
                    }
                }
            });
        }
    };

    @Override
    public void cancel() {
        // super.cancel sets finished. The dismissal below does not fire the cancel listener, so it
        // reports nothing.
        super.cancel();
        mainHandler.removeCallbacks(pollOrder);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static Bitmap qrCode(String content) {
        BitMatrix matrix;
        try {
            // encode yields a 480 by 480 matrix. The loops turn each cell into one pixel, row by
            // row: cell (x, y) goes to index y * 480 + x, so (3, 1) lands at 483.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_CODE_SIZE_PX, QR_CODE_SIZE_PX);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        int[] pixels = new int[QR_CODE_SIZE_PX * QR_CODE_SIZE_PX];
        for (int y = 0; y < QR_CODE_SIZE_PX; y++) {
            for (int x = 0; x < QR_CODE_SIZE_PX; x++) {
                pixels[y * QR_CODE_SIZE_PX + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, QR_CODE_SIZE_PX, QR_CODE_SIZE_PX, Bitmap.Config.ARGB_8888);
    }
}
