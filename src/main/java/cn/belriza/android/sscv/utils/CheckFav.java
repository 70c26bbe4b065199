package cn.belriza.android.sscv.utils;

/**
 * 检查视频是否被收藏
 */
public class CheckFav {
    /**
     * True when vid is one of the ids in the stored "favs" text, the JSON array the backend
     * answered (e.g. [101,110]); a part of an id, such as 10 there, does not match.
     */
    public static boolean isFav(String vid) {
        String favStr = PrefUtils.getStringData("favs", "");
        System.out.println(favStr);
        return ("," + favStr.replaceAll("[\\[\\]\"\\s]", "") + ",").indexOf("," + vid + ",") >= 0;
    }
}
