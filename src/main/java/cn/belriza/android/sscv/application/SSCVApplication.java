/*
 * Runs once per process before any activity starts. It sets up the preference store, the global
 * ImageLoader, and the WeChat and Weibo API handles that other classes read through the static
 * fields msgApi and mWeiboShareAPI.
 */
package cn.belriza.android.sscv.application;

import android.app.Application;

import cn.belriza.android.sscv.utils.PrefUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 应用入口，初始化存储、图片加载和分享接口
 */
public class SSCVApplication extends Application {
    /**
     * 微信 AppID / 微博 AppKey（占位值）
     */
    private static final String WX_APP_ID = "wx_app_id";
    private static final String WB_APP_KEY = "wb_app_key";

    /**
     * Null until onCreate runs; WXPayEntryActivity calls handleIntent on it.
     */
    public static IWXAPI msgApi;
    public static IWeiboShareAPI mWeiboShareAPI;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before any PrefUtils read or write, since those use the static preferences set
        // here.
        PrefUtils.init(this);
        // The adapters call ImageLoader.getInstance().displayImage, which throws before init.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // 注册到微信
        msgApi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        msgApi.registerApp(WX_APP_ID);
        // 注册到微博
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, WB_APP_KEY);
        mWeiboShareAPI.registerApp();
    }
}
