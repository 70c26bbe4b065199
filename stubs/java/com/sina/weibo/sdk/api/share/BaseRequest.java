// Stand-in for the Weibo SDK (com.sina.weibo.sdk): a plain stand-in, written from the app's callers.
package com.sina.weibo.sdk.api.share;

/** A request handed to the Weibo app. */
public abstract class BaseRequest {
    public String transaction;
}
