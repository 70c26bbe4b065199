// Stand-in for the Weibo SDK (com.sina.weibo.sdk): a plain stand-in, written from the app's callers.
package com.sina.weibo.sdk.api.share;

/** The share result that the Weibo app hands back (errCode: WBConstants.ErrorCode). */
public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
