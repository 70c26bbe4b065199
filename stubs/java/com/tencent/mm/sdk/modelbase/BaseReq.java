// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk): a plain stand-in, written from the app's callers.
package com.tencent.mm.sdk.modelbase;

/** A request handed to WeChat. */
public abstract class BaseReq {
    public String transaction;
}
