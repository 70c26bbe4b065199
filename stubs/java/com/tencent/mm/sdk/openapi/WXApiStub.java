// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk): a plain stand-in, written from the app's callers.
// Sharing is not rebuilt: a request is only kept (getLastReq) so a test can see what was shared.
// Billing: a PayReq answers UNPAID (errCode -2, cancelled) unless a test calls setNextPayPaid(true); a paid
// answer first tells the merchant's backend, as WeChat's server does (notifyUrl).
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXApiStub implements IWXAPI {

    /** Intent extras of the pay result that "WeChat" hands to the app's WXPayEntryActivity. */
    public static final String EXTRA_ERRCODE = "_wxpay_errcode";
    public static final String EXTRA_ERRSTR = "_wxpay_errstr";
    public static final String EXTRA_PREPAYID = "_wxpay_prepayid";

    /** Where WeChat's server reports a paid order (registered with the prepay order; here one setting). */
    public static String notifyUrl = "http://api.example:8081/sscv/payNotify";

    private static boolean nextPayPaid = false;

    private final Context context;
    private BaseReq lastReq;

    WXApiStub(Context context, String appId) {
        this.context = context.getApplicationContext();
    }

    /** For tests only: the next PayReq answers paid (errCode 0) instead of cancelled. */
    public static synchronized void setNextPayPaid(boolean paid) {
        nextPayPaid = paid;
    }

    private static synchronized boolean takeNextPayPaid() {
        boolean paid = nextPayPaid;
        nextPayPaid = false;
        return paid;
    }

    /** The last request handed to sendReq (null if none). */
    public BaseReq getLastReq() {
        return lastReq;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        lastReq = req;
        if (req instanceof PayReq) {
            // 像微信一样打开 <包名>.wxapi.WXPayEntryActivity 并带上支付结果
            final boolean paid = takeNextPayPaid();
            final PayReq pay = (PayReq) req;
            String pkg = context.getPackageName();
            final Intent intent = new Intent();
            intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_ERRCODE, paid ? 0 : -2);
            intent.putExtra(EXTRA_ERRSTR, paid ? "" : "用户取消");
            intent.putExtra(EXTRA_PREPAYID, pay.prepayId);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (paid) {
                        notifyPaid(pay.prepayId, pay.sign);
                    }
                    context.startActivity(intent);
                }
            }).start();
        }
        return true;
    }

    // 微信服务器通知商户后台：订单已付
    private static void notifyPaid(String prepayId, String sign) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
            conn.setDoOutput(true);
            conn.getOutputStream().write(("out_trade_no=" + URLEncoder.encode(prepayId, "UTF-8")
                    + "&sign=" + URLEncoder.encode(sign, "UTF-8")).getBytes("UTF-8"));
            conn.getResponseCode();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, -1);
        resp.errStr = intent.getStringExtra(EXTRA_ERRSTR);
        resp.prepayId = intent.getStringExtra(EXTRA_PREPAYID);
        handler.onResp(resp);
        return true;
    }
}
