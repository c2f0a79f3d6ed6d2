/*
 * Full-screen dialog where the player picks a payment channel for one purchase, creates an order
 * and runs that channel's payment task. It is the view half of a presenter pair: showPageLoading
 * asks AppPayPresenterImpl for channels, the answer arrives in convertChannelView or
 * showErrorAndRetry, the pay button calls createCNOrder, and the order comes back in
 * startChannelPay. That method starts an AbsAppPayTask, whose PurchaseCallback either reports
 * success and dismisses or shows a short toast. The panel sits beside empty space in landscape and
 * below it in portrait, with padding added for a display notch.
 */
package com.tapsdk.payment.ui.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.tapsdk.payment.PurchaseCallback;
import com.tapsdk.payment.R;
import com.tapsdk.payment.base.AbsAppPayTask;
import com.tapsdk.payment.entities.BillingFlowParams;
import com.tapsdk.payment.entities.ChannelData;
import com.tapsdk.payment.entities.CreateOrderResult;
import com.tapsdk.payment.impl.alipay.AlipayTaskImpl;
import com.tapsdk.payment.impl.wechat.WechatPayTaskImpl;
import com.tapsdk.payment.impl.wechat.WechatQrCodePayTaskImpl;
import com.tapsdk.payment.utils.FastClickHelper;
import com.tapsdk.payment.utils.TapPaymentLogger;
import com.tds.common.TapCommon;
import com.tds.common.notch.NotchTools;
import com.tds.common.widgets.dialog.FitsNotchScreenDialogFragment;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import tds.androidx.core.view.OnApplyWindowInsetsListener;
import tds.androidx.core.view.ViewCompat;
import tds.androidx.core.view.WindowInsetsCompat;

public class AppPayDialogFragment extends FitsNotchScreenDialogFragment implements IAppPayContract.IAppPayView {

    public static final String TAG = "AppPayDialogFragment";
    /**
     * Holds the last orientation applied by updateOrientation. -1 matches no orientation constant,
     * so the first call from onStart always lays out the panels.
     */
    private int lastOrientation = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up and wired in onViewCreated, not here.
        return inflater.inflate(R.layout.tappayment_app_pay, container, false);
    }

    /**
     * The host listener may stay null, so every call site checks it first.
     */
    private AppPayCallback appPayCallback;

    public void setAppPayCallback(AppPayCallback appPayCallback) {
        this.appPayCallback = appPayCallback;
    }

    public interface AppPayCallback {
        /**
         * 支付完成.
         */
        void payComplete();

        /**
         * 支付时出现异常.
         *
         * @param errorMsg 错误描述
         */
        void payFail(String errorMsg);

        /**
         * 用户关闭页面.
         */
        void userCancel();
    }

    /**
     * Created in onViewCreated and detached in onDestroyView; callers null-check it because
     * callbacks can arrive outside that span.
     */
    private AppPayPresenterImpl mPresenter;
    /**
     * Set by newInstance and read again from the arguments in onCreate, because only the arguments
     * bundle survives when the system recreates the fragment.
     */
    private BillingFlowParams billingFlowParams;
    /**
     * The channel task for the current order. At most one exists at a time, because
     * startChannelPay cancels the old one first and onDestroyView cancels it on teardown.
     */
    private AbsAppPayTask payTask;

    private LinearLayout appPayRoot;
    private Space appPaySpace;
    private FrameLayout appPayMain;
    private LinearLayout loadingLayout;
    private ImageView loadingImageView;
    private TextView loadingTextView;
    private FrameLayout appPayTitleBarLayout;

    private FrameLayout contentFrameLayout;
    private Animation rotationAnimation;

    /**
     * The params go into the field and also into the arguments bundle. The bundle copy is what
     * onCreate reads.
     */
    public static AppPayDialogFragment newInstance(BillingFlowParams billingFlowParams) {
        AppPayDialogFragment fragment = new AppPayDialogFragment();
        fragment.billingFlowParams = billingFlowParams;
        Bundle arguments = new Bundle();
        arguments.putSerializable("billingFlowParams", billingFlowParams);
        fragment.setArguments(arguments);
        return fragment;
    }

    private LinearLayout channelLinearLayout;
    private LinearLayout appPayShowMoreLinearLayout;
    private View vBottomBg;
    private FrameLayout flToastLoading;
    private TextView tvToastMessage;
    private FrameLayout flLoadingRoot;
    private ImageView ivToastLoading;
    /**
     * The type code sent with createCNOrder. It is set to the first row's type when channels are
     * bound and replaced when the user taps another row.
     */
    private String currentSelectedChannel;
    // 防重复点击
    private FastClickHelper fastClickHelper = new FastClickHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingFlowParams = (BillingFlowParams) getArguments().getSerializable("billingFlowParams");
        setStyle(STYLE_NORMAL, R.style.TDSThemeAppPayFullscreen);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is attached once per fragment instance, with this fragment as its view.
        if (mPresenter == null) {
            mPresenter = new AppPayPresenterImpl();
            mPresenter.onAttach(this);
        }
        appPayRoot = view.findViewById(R.id.appPayRoot);
        appPaySpace = view.findViewById(R.id.appPaySpace);
        appPayMain = view.findViewById(R.id.appPayMain);
        ImageView closeImageView = view.findViewById(R.id.appPayCloseImageView);
        loadingLayout = view.findViewById(R.id.appPayLoadingLayout);
        loadingImageView = view.findViewById(R.id.appPayLoadingImageView);
        loadingTextView = view.findViewById(R.id.appPayLoadingTextView);
        appPayTitleBarLayout = view.findViewById(R.id.appPayTitleBarLayout);
        contentFrameLayout = view.findViewById(R.id.appPayContentLayout);

        TextView skuTitleTextView = view.findViewById(R.id.appPaySKUTitleTextView);
        TextView skuPriceTextView = view.findViewById(R.id.appPaySKUPriceTextView);
        vBottomBg = view.findViewById(R.id.v_bottom_bg);

        channelLinearLayout = view.findViewById(R.id.appPayChannelLinearLayout);
        appPayShowMoreLinearLayout = view.findViewById(R.id.appPayShowMoreLinearLayout);
        flToastLoading = view.findViewById(R.id.fl_toast_loading);
        tvToastMessage = view.findViewById(R.id.tv_toast_message);
        flLoadingRoot = view.findViewById(R.id.fl_loading_root);
        ivToastLoading = view.findViewById(R.id.iv_toast_loading);
        /* 此处拦截，防止穿透点击将弹窗关闭 */
        flToastLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fastClickHelper.isFastClick();
            }
        });
        TextView bottomPriceTextView = view.findViewById(R.id.appPayBottomPriceTextView);
        Button bottomPayButton = view.findViewById(R.id.appPayBottomPayButton);

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancellation is reported before dismissing, so the host hears of it even if
                // dismissal fails and is only logged.
                if (appPayCallback != null) {
                    appPayCallback.userCancel();
                }
                dismissIfShowing();
            }
        });
        bottomPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result from isFastClick drops the tap, so a quick double tap cannot
                // create two orders.
                if (fastClickHelper.isFastClick()) return;
                // Without a selected channel the button does nothing, for example when the server
                // list has no supported codes.
                if (!TextUtils.isEmpty(currentSelectedChannel) && mPresenter != null) {
                    mPresenter.createCNOrder(TapCommon.getTapConfig(),
                            billingFlowParams,
                            currentSelectedChannel
                    );
                }
            }
        });
        appPayShowMoreLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fastClickHelper.isFastClick()) return;
                // Reveals every row, including rows hidden because their bean was folded. The
                // control then stays gone until convertChannelView rebuilds the list.
                appPayShowMoreLinearLayout.setVisibility(View.GONE);
                for (int i = 0; i < channelLinearLayout.getChildCount(); i++) {
                    channelLinearLayout.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
        });
        // Loaded here because showPageLoading, called a few lines below, starts this animation.
        rotationAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.tappayment_app_loading_anim);
        skuTitleTextView.setText(billingFlowParams.skuName);
        skuPriceTextView.setText(generatePriceString());
        // 生成价格富文本
        String total = getResources().getString(R.string.tappayment_app_pay_price_total);
        SpannableString ss = new SpannableString(total + generatePriceString());
        // Any failure while styling is swallowed, and the text is shown with whatever spans were
        // already applied.
        try {
            // The spans split at total.length(). Characters before it get the 12sp dark label
            // style, and characters from it to the end get the bold 16sp accent price style.
            ss.setSpan(new AbsoluteSizeSpan(12, true), 0, total.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, total.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), total.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(16, true), total.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#00D9C5")), total.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
        }
        bottomPriceTextView.setText(ss);
        // The loading area doubles as a retry button: after showErrorAndRetry it shows an error,
        // and tapping it requests the channels again.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fastClickHelper.isFastClick()) return;
                showPageLoading();
            }
        });
        // The first channel request starts as soon as the views exist.
        showPageLoading();
        // System insets are consumed here and replaced by notch padding that fitNotchScreenPadding
        // works out from the display rotation.
        ViewCompat.setOnApplyWindowInsetsListener(contentFrameLayout, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                fitNotchScreenPadding();
                return WindowInsetsCompat.CONSUMED;
            }
        });
    }

    /**
     * Cached notch height in pixels; -1 means it has not been measured yet.
     */
    private int notchBarHeight = -1;

    @Override
    public void onStart() {
        super.onStart();
        // Failures while applying the orientation are ignored so the dialog still opens.
        try {
            updateOrientation(getResources().getConfiguration().orientation);
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // updateOrientation skips all work when the orientation is unchanged, so repeated
        // configuration callbacks cost little.
        updateOrientation(newConfig.orientation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the page spinner so its animation does not outlive the fragment.
        loadingImageView.clearAnimation();
    }

    /**
     * Created on the first call to showToastLoading; onDestroyView removes its pending hide.
     */
    private MyHandler myHandler;

    /**
     * Landscape puts the space and the panel side by side, each with zero width and weight 0.5, so
     * each takes half the width, and the panel gets a rounded-corner background. Portrait stacks
     * them with zero height, so the space takes 40% and the panel 60% of the height, on a flat
     * background.
     */
    private void updateOrientation(int orientation) {
        if (orientation == lastOrientation) {
            return;
        }
        lastOrientation = orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            appPayRoot.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams spaceLayoutParams = (LinearLayout.LayoutParams) appPaySpace.getLayoutParams();
            spaceLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            spaceLayoutParams.width = 0;
            spaceLayoutParams.weight = 0.5f;
            appPaySpace.setLayoutParams(spaceLayoutParams);

            LinearLayout.LayoutParams mainLayoutParams = (LinearLayout.LayoutParams) appPayMain.getLayoutParams();
            mainLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            mainLayoutParams.width = 0;
            mainLayoutParams.weight = 0.5f;
            appPayMain.setLayoutParams(mainLayoutParams);
            appPayMain.setBackgroundResource(R.drawable.shape_white_left_round_bg);
        } else {
            appPayRoot.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams spaceLayoutParams = (LinearLayout.LayoutParams) appPaySpace.getLayoutParams();
            spaceLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            spaceLayoutParams.height = 0;
            spaceLayoutParams.weight = 0.4f;
            appPaySpace.setLayoutParams(spaceLayoutParams);

            LinearLayout.LayoutParams mainLayoutParams = (LinearLayout.LayoutParams) appPayMain.getLayoutParams();
            mainLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            mainLayoutParams.height = 0;
            mainLayoutParams.weight = 0.6f;
            appPayMain.setLayoutParams(mainLayoutParams);
            appPayMain.setBackgroundColor(Color.parseColor("#FAFAFA"));
        }
        // Window animations can only change once the dialog exists. Earlier calls still update the
        // layout and skip this part.
        Dialog dialog = getDialog();
        if (dialog == null) return;
        Window window = dialog.getWindow();
        if (window == null) return;
        try {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                window.setWindowAnimations(R.style.AppPaySlideLeftRightAnim);
            } else {
                window.setWindowAnimations(R.style.AppPaySlideUpDownAnim);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only ROTATION_270 and ROTATION_180 get notch padding, on the right and bottom edges. Other
     * rotations, or a view not yet attached to a display, get zero padding. Example: a 90-pixel
     * notch at ROTATION_270 gives padding (0, 0, 90, 0) to the content and to the title bar.
     */
    private void fitNotchScreenPadding() {
        if (contentFrameLayout != null) {
            Rect statusBarPadding = new Rect();
            Rect curPaddingRect = new Rect(contentFrameLayout.getPaddingLeft(), contentFrameLayout.getPaddingTop(),
                    contentFrameLayout.getPaddingRight(), contentFrameLayout.getPaddingBottom());
            Display display = contentFrameLayout.getDisplay();
            if (display != null) {
                switch (display.getRotation()) {
                    case Surface.ROTATION_270:
                        statusBarPadding = new Rect(0, 0, getNotchBarHeight(), 0);
                        break;
                    case Surface.ROTATION_180:
                        statusBarPadding = new Rect(0, 0, 0, getNotchBarHeight());
                        break;
                    default:
                        statusBarPadding = new Rect(0, 0, 0, 0);
                }
            }

            // Padding is written only when it differs from the content view's current padding,
            // which avoids a relayout on every insets pass. The title bar gets the same values.
            if (!curPaddingRect.equals(statusBarPadding)) {
                contentFrameLayout.setPadding(statusBarPadding.left, statusBarPadding.top, statusBarPadding.right, statusBarPadding.bottom);
                if (appPayTitleBarLayout != null) {
                    appPayTitleBarLayout.setPadding(statusBarPadding.left, statusBarPadding.top, statusBarPadding.right, statusBarPadding.bottom);
                }
            }
        }
    }


    /**
     * Measures the notch once from the activity window through NotchTools and caches it. With no
     * activity or window, or a -1 result, the height becomes 0 and that 0 is cached, so it is not
     * measured again.
     */
    private int getNotchBarHeight() {
        if (notchBarHeight == -1) {
            Activity activity = getActivity();
            if (activity != null) {
                Window window = activity.getWindow();
                if (window != null) {
                    notchBarHeight = NotchTools.getFullScreenTools().getNotchHeight(window);
                }
            }
        }

        if (notchBarHeight == -1) {
            notchBarHeight = 0;
        }
        return notchBarHeight;
    }

    /**
     * 生成价格字符串.
     *
     * @return 价格字符串.
     */
    private String generatePriceString() {
        // The price is appended unformatted; for example, a priceAmount of 6 gives "￥ 6".
        return "￥ " + billingFlowParams.priceAmount;
    }

    /**
     * An empty message shows a spinner that stays until hideToastLoading is called. A non-empty
     * message shows text only and hides itself after 1500 ms through the handler. In both cases
     * the overlay absorbs taps.
     */
    @Override
    public void showToastLoading(String message) {
        if (myHandler == null) {
            myHandler = new MyHandler(this);
        }
        flToastLoading.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(message)) {
            tvToastMessage.setVisibility(View.GONE);
            flLoadingRoot.setVisibility(View.VISIBLE);
            // Loaded here if the field was not set yet, so startAnimation always gets an
            // animation.
            if (rotationAnimation == null) {
                rotationAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.tappayment_app_loading_anim);
            }
            ivToastLoading.startAnimation(rotationAnimation);
        } else {
            tvToastMessage.setText(message);
            tvToastMessage.setVisibility(View.VISIBLE);
            flLoadingRoot.setVisibility(View.GONE);
            // 延迟关闭提示
            myHandler.postDelayed(hideToastLoadingRunnable, 1500L);
        }
    }

    /**
     * Kept as a single field so onDestroyView can remove exactly this pending callback.
     */
    private final Runnable hideToastLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            hideToastLoading();
        }
    };

    @Override
    public void hideToastLoading() {
        // Only the spinner toast animates, so a text toast skips the cancel and just hides the
        // overlay.
        Animation animation = ivToastLoading.getAnimation();
        if (animation != null) {
            animation.cancel();
            ivToastLoading.clearAnimation();
        }
        flToastLoading.setVisibility(View.GONE);
    }


    @Override
    public void showPageLoading() {
        // Each call also sends a new channel request, so the retry tap reloads the list. The
        // result arrives through convertChannelView or showErrorAndRetry.
        loadingLayout.setVisibility(View.VISIBLE);
        contentFrameLayout.setVisibility(View.GONE);
        vBottomBg.setVisibility(View.GONE);
        loadingTextView.setText(R.string.tappayment_loading);
        loadingImageView.setImageResource(R.drawable.tappayment_app_loading);
        loadingImageView.startAnimation(rotationAnimation);
        if (mPresenter != null) {
            mPresenter.getChannelData(billingFlowParams);
        }
    }

    @Override
    public void hidePageLoading() {
        loadingLayout.setVisibility(View.GONE);
        contentFrameLayout.setVisibility(View.VISIBLE);
        vBottomBg.setVisibility(View.VISIBLE);
        loadingImageView.clearAnimation();
    }

    @Override
    public void convertChannelView(ChannelData channelData) {
        // Rebuilds the list from scratch. Rows are made only for the three supported type codes,
        // in server order. If any of them is folded, the show-more control appears.
        hidePageLoading();
        boolean hasChannelItemViewFolded = false;
        appPayShowMoreLinearLayout.setVisibility(View.GONE);
        channelLinearLayout.removeAllViews();
        List<String> acceptableChannels = Arrays.asList("ALI_APP_PAY", "WX_APP_PAY", "WX_NATIVE_PAY");
        for (int i = 0; i < channelData.channel.size(); i++) {
            ChannelData.ChannelBean bean = channelData.channel.get(i);
            if (acceptableChannels.contains(bean.type)) {
                AppPayChannelItemView channelItemView = new AppPayChannelItemView(getActivity());
                channelItemView.updateViewFromChannelData(bean);
                channelLinearLayout.addView(channelItemView);
                if (!hasChannelItemViewFolded) {
                    hasChannelItemViewFolded = bean.folded;
                }
                // The default pick is tied to index 0 of the server list, so it applies only when
                // that first entry is one of the supported codes.
                if (i == 0) {
                    channelItemView.setSelected(true);
                    currentSelectedChannel = bean.type;
                }
                channelItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fastClickHelper.isFastClick()) return;
                        // Tapping the row that is already selected changes nothing.
                        if (v.isSelected()) return;
                        if (v instanceof AppPayChannelItemView) {
                            currentSelectedChannel = ((AppPayChannelItemView) v).getChannel();
                        }
                        // Afterwards exactly one row is selected: the one that was tapped.
                        for (int i = 0; i < channelLinearLayout.getChildCount(); i++) {
                            View childAt = channelLinearLayout.getChildAt(i);
                            childAt.setSelected(childAt == v);
                        }
                    }
                });
            }
        }
        // The control is shown only when at least one supported row started hidden.
        if (hasChannelItemViewFolded) {
            appPayShowMoreLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showErrorAndRetry(boolean isNetworkError) {
        // Replaces the spinner with a retry icon and a message that depends on whether the failure
        // was a network error. The loading area's click listener then calls showPageLoading. The
        // bottom background keeps whatever visibility it had.
        loadingLayout.setVisibility(View.VISIBLE);
        contentFrameLayout.setVisibility(View.GONE);
        loadingTextView.setText(isNetworkError ? R.string.tappayment_network_error_safe_retry : R.string.tappayment_loading_error_retry);
        loadingImageView.clearAnimation();
        loadingImageView.setImageResource(R.drawable.tappayment_app_retry);
    }

    @Override
    public void startChannelPay(CreateOrderResult createOrderResult) {
        // Cancels any earlier task first, so two channel flows never run at once.
        if (createOrderResult != null) {
            if (payTask != null) {
                payTask.cancel();
                payTask = null;
            }
            // The three cases match the codes that convertChannelView accepts. Any other code
            // leaves payTask null, and no payment starts.
            switch (createOrderResult.orderChannel) {
                case "ALI_APP_PAY":
                    payTask = new AlipayTaskImpl(getActivity());
                    break;
                case "WX_APP_PAY":
                    payTask = new WechatPayTaskImpl(getActivity());
                    break;
                case "WX_NATIVE_PAY":
                    payTask = new WechatQrCodePayTaskImpl(getActivity());
                    break;
                default:
                    break;
            }
            if (payTask != null) {
                payTask.startPay(createOrderResult, new PurchaseCallback() {
                    @Override
                    public void onPurchaseUpdated(int errorCode, String errorMessage) {
                        // 0: 成功, 2: 用户取消, 1: 出错
                        if (errorCode == 0) {
                            // On success the host is told and the dialog closes. Cancel and error
                            // only show a 1500 ms text toast and leave the dialog open, so the
                            // user can try again or pick another channel. Other codes are ignored.
                            if (appPayCallback != null) {
                                appPayCallback.payComplete();
                            }
                            dismissIfShowing();
                        } else if (2 == errorCode) {
                            showToastLoading(getResources().getString(R.string.tappayment_pay_cancel));
                        } else if (1 == errorCode) {
                            // The reason is appended only when present: an errorMessage of
                            // "timeout" gives the error label + "：timeout", and an empty one adds
                            // nothing.
                            showToastLoading(getResources().getString(R.string.tappayment_pay_error) + (TextUtils.isEmpty(errorMessage) ? "" : "：" + errorMessage));
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs on the looper of the thread that creates it, and holds the fragment only through a weak
     * reference. Message code 1 hides the toast.
     */
    static class MyHandler extends Handler {
        private final WeakReference<AppPayDialogFragment> mDialogRef;

        public MyHandler(AppPayDialogFragment appPayDialogFragment) {
            mDialogRef = new WeakReference<>(appPayDialogFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppPayDialogFragment appPayDialogFragment = mDialogRef.get();
            if (appPayDialogFragment == null) return;
            if (msg.what == 1) {
                appPayDialogFragment.hideToastLoading();
            }
        }
    }

    /**
     * dismissAllowingStateLoss avoids the exception raised when dismissing after state is saved,
     * and any other failure is logged instead of thrown.
     */
    private void dismissIfShowing() {
        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
            TapPaymentLogger.e(e.getMessage());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the running payment, detaches the presenter and drops the pending toast hide, so
        // no callback touches views that no longer exist.
        if (payTask != null) {
            payTask.cancel();
            payTask = null;
        }
        if (mPresenter != null) {
            mPresenter.onDetach();
        }
        if (myHandler != null) {
            myHandler.removeCallbacks(hideToastLoadingRunnable);
        }
    }
}
