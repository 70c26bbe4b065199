// Stand-in for the Weibo SDK (com.sina.weibo.sdk): a plain stand-in, written from the app's callers.
// Sharing is not rebuilt: a request is only kept (getLastRequest) so a test can see what was shared.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareAPIStub implements IWeiboShareAPI {

    private BaseRequest lastRequest;

    WeiboShareAPIStub() {
    }

    /** The last request handed to sendRequest (null if none). */
    public BaseRequest getLastRequest() {
        return lastRequest;
    }

    @Override
    public boolean registerApp() {
        return true;
    }

    @Override
    public boolean sendRequest(Activity activity, BaseRequest request) {
        lastRequest = request;
        return true;
    }

    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || !intent.hasExtra(WBConstants.Response.ERRCODE)) {
            return false;
        }
        BaseResponse resp = new BaseResponse();
        resp.errCode = intent.getIntExtra(WBConstants.Response.ERRCODE, WBConstants.ErrorCode.ERR_FAIL);
        resp.errMsg = intent.getStringExtra(WBConstants.Response.ERRMSG);
        resp.transaction = intent.getStringExtra(WBConstants.Response.TRANSACTION);
        handler.onResponse(resp);
        return true;
    }
}
