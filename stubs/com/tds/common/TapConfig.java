// Stand-in for the common library's TapConfig: only what this library reads.
package com.tds.common;

public class TapConfig {
    public String clientId;
    /** The payment server's base URL. */
    public String serverUrl;
}
