// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk): a plain stand-in, written from the app's callers.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** Receives the results that handleIntent reads from WeChat's intent. */
public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
