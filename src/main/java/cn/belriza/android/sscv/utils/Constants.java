/*
 * Holds the app-wide constants: the Intent extra keys and the two origin flags that travel with
 * them, the server base address, the storage directory names, and the share of heap allowed for
 * the image cache. SD_APP_DIR is worked out once, when this class is first initialized, by calling
 * BaseUtils. DEVICE_TOKEN is the only member that is not final, so code can set it at run time.
 */
package cn.belriza.android.sscv.utils;

/**
 * 全局使用的常量
 */
public class Constants {
    /**
     * app标识符
     */
    public static final String ALIAS_TYPE = "sscv";

    /**
     * 是否为调试模式
     */
    public static final boolean DEBUG = true;

    /**
     * 应用在存储卡上的根目录
     */
    public static final String SD_APP_DIR = BaseUtils.getAppSdRootPath();

    /**
     * 文件存储根目录名
     */
    public static final String SD_ROOT_PATH = "sscv";

    /**
     * 文件目录名
     */
    public static final String SD_FILE_PATH = "file";

    /**
     * 服务器地址
     */
    public static final String SERVICEURL = "http://service.example:8081/sscv/";

    public static final String C_C = "ai";
    public static final String C_FA = "fac";
    public static final String C_XI = "xi";
    public static final String C_GONG = "gong";

    /**
     * Intent内视频信息的key
     */
    public static final String DETAIL = "detail";
    /**
     * Intent内ID信息的key
     */
    public static final String ID = "id";
    /**
     * Intent内列表信息的key
     */
    public static final String DATA = "data";
    /**
     * Intent内判断信息是从哪里来的
     */
    public static final String FROM = "from";
    /**
     * 来自"我的"
     */
    public static final int FROM_MINE = 0;
    /**
     * 来自其他页面
     */
    public static final int FROM_OTHERS = 1;

    /**
     * 0.125 is one eighth of the app's maximum heap; with a 64 MB heap that leaves 8 MB for
     * images.
     */
    public static final int SDK_PAY_FLAG = 1;

    /**
     * 每个应用程序可用的最大内存的百分比，用来存放图片等
     */
    public static final float IMAGE_CACHE_HEAP_PERCENTAGE = 0.125f;

    /**
     * 设备的唯一编码
     */
    public static String DEVICE_TOKEN = "";

}
