// Stand-in for the Weibo SDK (com.sina.weibo.sdk): a plain stand-in, written from the app's callers.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
    public String actionUrl;
}
