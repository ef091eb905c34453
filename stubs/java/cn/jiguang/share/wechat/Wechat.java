package cn.jiguang.share.wechat;

/** Stand-in for JShare's WeChat chat target (sharing is not rebuilt). */
public class Wechat {

    public static final String Name = "Wechat";
}
