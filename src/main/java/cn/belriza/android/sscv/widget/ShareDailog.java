/*
 * A share dialog built through its nested Builder. create inflates the share panel and attaches
 * click handlers: two send a WeChat webpage message, to a chat or to the timeline; one sends a
 * Weibo text message; two others only close the dialog. Each share handler sends its request first
 * and then dismisses the dialog. Both sends go through static API objects on SSCVApplication,
 * which must be set up before any share is tapped.
 */
package cn.belriza.android.sscv.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.belriza.android.sscv.R;
import cn.belriza.android.sscv.application.SSCVApplication;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/**
 * Has no behaviour of its own beyond Dialog; the panel and its handlers are set up in
 * Builder.create.
 */
public class ShareDailog extends Dialog {
    Context context;

    public ShareDailog(Context context) {
        super(context);
        this.context = context;

    }

    public ShareDailog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Holds the context used to inflate the panel and, for the Weibo share, cast to an Activity.
     */
    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Create the custom dialog
         */
        public ShareDailog create(final String videoname) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dailog with the custom Theme
            final ShareDailog dialog = new ShareDailog(context, R.style.dialog_tip);
            View layout = inflater.inflate(R.layout.dailog_share, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            // Flag 0 picks the chat scene in wechatShare; the timeline handler below passes 1.
            layout.findViewById(R.id.ll_share_wx).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 微信好友
                    wechatShare(0,videoname);
                    dialog.dismiss();
                }
            });
            layout.findViewById(R.id.ll_share_wxc).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 微信朋友圈
                    wechatShare(1,videoname);
                    dialog.dismiss();
                }
            });
            layout.findViewById(R.id.ll_share_wb).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    sendMultiMessage(videoname);
                    dialog.dismiss();
                }
            });
            // The root of the panel closes the dialog as well, so a tap on it outside the share
            // buttons dismisses without sharing.
            layout.findViewById(R.id.popup_rootview).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            layout.findViewById(R.id.ll_shareboard_cancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return dialog;
        }

        /**
         * flag 0 sends to a chat and any other value sends to the timeline; for example
         * wechatShare(1, "A") sends title 《A》 to the timeline. The message carries the fixed
         * webpage URL set below, not a link to the video.
         */
        final void wechatShare(int flag, String videoname) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://www.baidu.com";
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "《"+videoname+"》";
            msg.description = "我看了示例课堂的《"+videoname+"》，推荐给你！";
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is the current time in milliseconds, so two requests sent in the
            // same millisecond share an id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            // Requires SSCVApplication.msgApi to be set before this call.
            SSCVApplication.msgApi.sendReq(req);
        }

        /**
         * 分享文本类型的微博
         */
        final void sendMultiMessage(String videoname) {
            Log.d("ccsv", "weibo share");
            // 1. 初始化微博的分享消息
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            TextObject text = new TextObject();
            // The shared text holds the video name and a fixed download link; actionUrl is a
            // separate fixed link.
            text.text = "我看了示例课堂的《"+videoname+"》，推荐给你！http://203.0.113.10/app/download.html";
            text.actionUrl = "http://www.baidu.com";
            weiboMessage.textObject = text;

            // 2. 初始化从第三方到微博的消息请求
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            // The send below casts the Builder's context to Activity, so a Builder made with any
            // other Context throws ClassCastException on a Weibo share.
            request.multiMessage = weiboMessage;

            // 3. 发送请求消息到微博，唤起微博分享界面
            SSCVApplication.mWeiboShareAPI.sendRequest((Activity) context, request);

        }
    }
}
