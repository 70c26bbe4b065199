package cn.belriza.android.sscv.utils;

/**
 * 检查视频是否被收藏
 */
public class CheckFav {
    /**
     * True when vid occurs anywhere in the stored "favs" string. An empty vid always matches
     * because indexOf("") is 0, and a null vid throws.
     */
    public static boolean isFav(String vid) {
        String favStr = PrefUtils.getStringData("favs", "");
        System.out.println(favStr);
        return favStr.indexOf(vid) >= 0;
    }
}
