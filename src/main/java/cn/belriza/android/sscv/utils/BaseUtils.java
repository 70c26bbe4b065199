/*
 * Static helpers for the current local time as text and for the app's root folder on external
 * storage.
 */
package cn.belriza.android.sscv.utils;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 常用工具方法
 */
public class BaseUtils {
    /**
     * 当前时间，格式 yyyy-MM-dd HH:mm:ss（播放记录按此文本排序）
     */
    public static String getFormatTime() {
        // Zero-padded, fixed-width fields from year down to second make text order match time
        // order.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * 应用在存储卡上的根目录
     */
    public static String getAppSdRootPath() {
        return Environment.getExternalStorageDirectory() + "/" + Constants.SD_ROOT_PATH;
    }
}
