// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk): a plain stand-in, written from the app's callers.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
    /** Type of a WeChat pay result (PayResp.getType()). */
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
