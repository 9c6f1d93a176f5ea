// Stand-in for Google Play services' com.google.android.gms.common.api.CommonStatusCodes (the
// status codes a Status carries), with the codes the app reads.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int TIMEOUT = 15;

    protected CommonStatusCodes() {
    }
}
