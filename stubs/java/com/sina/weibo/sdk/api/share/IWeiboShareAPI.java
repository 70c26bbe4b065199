// Stand-in for the Weibo SDK (com.sina.weibo.sdk): a plain stand-in, written from the app's callers.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean sendRequest(Activity activity, BaseRequest request);

    /** Reads the Weibo app's result out of the intent and hands it to the handler; false when there is none. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
