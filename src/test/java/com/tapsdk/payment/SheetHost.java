package com.tapsdk.payment;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.payment.example.ExampleActivity;
import com.tapsdk.payment.ui.app.AppPayDialogFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import paymentserver.PaymentServer;

/**
 * Opens ExampleActivity's payment sheet against a payment server stand-in that knows the given
 * client and offers stubs/channels.json, and records the sheet's callbacks.
 */
public class SheetHost {

    public final List<String> calls = new ArrayList<>();
    public final PaymentServer server;
    public final AppPayDialogFragment fragment;
    /** Kept, since the fragment has no view after it is dismissed. */
    public final View sheet;
    public final LinearLayout rows;

    public SheetHost(String serverClientId) throws Exception {
        server = new PaymentServer(serverClientId, new String(Files.readAllBytes(Paths.get("stubs/channels.json")), "UTF-8"));
        Intent intent = new Intent().putExtra(ExampleActivity.EXTRA_SERVER_URL, server.start());
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        fragment = (AppPayDialogFragment) activity.getFragmentManager().findFragmentByTag(AppPayDialogFragment.TAG);
        fragment.setAppPayCallback(new AppPayDialogFragment.AppPayCallback() {
            @Override
            public void payComplete() {
                calls.add("payComplete");
            }

            @Override
            public void payFail(String errorMsg) {
                calls.add("payFail " + errorMsg);
            }

            @Override
            public void userCancel() {
                calls.add("userCancel");
            }
        });
        sheet = fragment.getView();
        rows = sheet.findViewById(R.id.appPayChannelLinearLayout);
    }

    /** Taps more than 500 ms after the last tap, so that the sheet takes it. */
    public void tap(View view) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
    }

    public void tap(int id) {
        tap(sheet.findViewById(id));
    }

    public void pay(int row) {
        tap(rows.getChildAt(row));
        tap(R.id.appPayBottomPayButton);
    }

    /** Runs the main looper until state(id) is expected, for ten seconds at most. */
    public void waitUntil(int id, String expected) throws InterruptedException {
        for (int i = 0; !expected.equals(state(id)); i++) {
            assertTrue("waited for " + expected + ", have " + state(id), i < 500);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The callbacks so far for id 0, else "hidden", a text view's text, or "shown". */
    public String state(int id) {
        View view = id == 0 ? null : sheet.findViewById(id);
        if (view == null) return String.join(",", calls);
        if (!view.isShown()) return "hidden";
        return view instanceof TextView ? ((TextView) view).getText().toString() : "shown";
    }

    /** The item, its price, the total line, each channel row, and "show more" when it shows. */
    public String screen() {
        String screen = state(R.id.appPaySKUTitleTextView) + "\n" + state(R.id.appPaySKUPriceTextView) + "\n"
                + state(R.id.appPayBottomPriceTextView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView tag = row.findViewById(R.id.channelTag);
            screen += "\n" + ((TextView) row.findViewById(R.id.channelName)).getText()
                    + (tag.getVisibility() == View.VISIBLE ? " [" + tag.getText() + "]" : "")
                    + (row.isSelected() ? " (selected)" : "")
                    + (row.getVisibility() == View.VISIBLE ? "" : " (hidden)");
        }
        return screen + (sheet.findViewById(R.id.appPayShowMoreLinearLayout).isShown() ? "\n(show more)" : "");
    }
}
