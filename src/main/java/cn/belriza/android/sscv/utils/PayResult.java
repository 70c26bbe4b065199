/*
 * Copies the two keys out of the raw result map; either field is null when its key is absent.
 */
package cn.belriza.android.sscv.utils;

import java.util.Map;

/**
 * 支付宝支付结果（payV2 返回的 resultStatus、result）
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
