// Stand-in for the WeChat open SDK's WXAPIFactory. There is no WeChat app here: sendReq returns
// false unless a test says with setWechatInstalled that WeChat is installed.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

    private static boolean wechatInstalled;

    public static void setWechatInstalled(boolean installed) {
        wechatInstalled = installed;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                return wechatInstalled;
            }
        };
    }
}
