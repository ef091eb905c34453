package cn.jiguang.share.wechat;

/** Stand-in for JShare's WeChat Moments target (sharing is not rebuilt). */
public class WechatMoments {

    public static final String Name = "WechatMoments";
}
