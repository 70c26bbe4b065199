// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk): a plain stand-in, written from the app's callers.
package com.tencent.mm.sdk.modelbase;

/** A result that WeChat hands back to the app. */
public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();
}
