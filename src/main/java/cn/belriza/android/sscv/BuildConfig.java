package cn.belriza.android.sscv;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
