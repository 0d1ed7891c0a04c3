/*
 * Static helpers around ShareSDK: init prepares the SDK with a context, and showShare fills a
 * one-key share panel with a link, text and image and shows it.
 */
package com.solrivik.sharesdk;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

public class ShareManager {

    private static ShareManager mManager = null;

    private static boolean isInitial = false;

    private ShareManager() {

    }
    
    public static final synchronized void init(Context context) {
        ShareSDK.initSDK(context);
        isInitial = true;
    }
    
    public static void showShare(Context context, String title, String linkUrl, String imagePath, String text) {
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(linkUrl);
        // text是分享文本
        oks.setText(text);
        // 本地图片用setImagePath，网络图片用setImageUrl
        if (imagePath != null && imagePath.trim().length() > 0 && !imagePath.startsWith("http://") && !imagePath.startsWith("https://")) {
            oks.setImagePath(imagePath);
        } else {
            oks.setImageUrl(imagePath);
        }
        // linkUrl is reused as title link, share link and site link, and text as comment and site
        // name.
        oks.setUrl(linkUrl);
        // comment是我对这条分享的评论
        oks.setComment(text);
        // site是分享此内容的网站名称
        oks.setSite(text);
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(linkUrl);
        oks.show(context);
    }
}
