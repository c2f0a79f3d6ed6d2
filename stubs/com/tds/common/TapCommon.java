// Stand-in for the common library's TapCommon: holds the host app's configuration.
package com.tds.common;

public class TapCommon {

    private static TapConfig tapConfig;

    public static void init(TapConfig config) {
        tapConfig = config;
    }

    public static TapConfig getTapConfig() {
        return tapConfig;
    }
}
