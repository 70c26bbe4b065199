// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): a plain billing stand-in, written from the
// app's callers. It answers UNPAID (6001, cancelled) unless a test calls setNextPayPaid(true); a paid answer
// first tells the merchant's backend, as Alipay's server does, at the order's notify_url.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

    private static boolean nextPayPaid = false;

    public PayTask(Activity activity) {
    }

    /** For tests only: the next payV2 answers paid (9000) instead of cancelled. */
    public static synchronized void setNextPayPaid(boolean paid) {
        nextPayPaid = paid;
    }

    private static synchronized boolean takeNextPayPaid() {
        boolean paid = nextPayPaid;
        nextPayPaid = false;
        return paid;
    }

    /** Runs on the caller's (background) thread; answers resultStatus, memo and result. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (!takeNextPayPaid()) {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
            return result;
        }
        String orderId = find(orderInfo, "out_trade_no");
        notifyPaid(param(orderInfo, "notify_url"), orderId, param(orderInfo, "sign"));
        result.put("resultStatus", "9000");
        result.put("memo", "");
        result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\","
                + "\"out_trade_no\":\"" + orderId + "\",\"trade_no\":\"stub" + orderId + "\","
                + "\"total_amount\":\"" + find(orderInfo, "total_amount") + "\"},\"sign\":\"stub\"}");
        return result;
    }

    // 支付宝服务器通知商户后台：订单已付
    private static void notifyPaid(String notifyUrl, String orderId, String sign) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
            conn.setDoOutput(true);
            conn.getOutputStream().write(("out_trade_no=" + URLEncoder.encode(orderId, "UTF-8")
                    + "&sign=" + URLEncoder.encode(sign, "UTF-8")).getBytes("UTF-8"));
            conn.getResponseCode();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 订单串里的参数 key=value
    private static String param(String orderInfo, String key) {
        Matcher m = Pattern.compile("(?:^|&)" + key + "=([^&]*)").matcher(orderInfo);
        return m.find() ? m.group(1) : "";
    }

    // 从 biz_content 里取 "key":"value"
    private static String find(String orderInfo, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(orderInfo);
        return m.find() ? m.group(1) : "";
    }
}
