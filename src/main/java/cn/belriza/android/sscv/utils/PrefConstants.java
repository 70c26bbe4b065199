package cn.belriza.android.sscv.utils;

/**
 * 此类使用shared perferences存储的内容
 */
public class PrefConstants {
    /**
     * 上一次刷新时间
     */
    public static final String KEY_LAST_REFRESH_TIME = "last_refresh_time";
    /**
     * 工作列表
     */
    public static final String KEY_WORK_LIST = "work_list";

}
