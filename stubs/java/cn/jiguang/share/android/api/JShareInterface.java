package cn.jiguang.share.android.api;

/**
 * Stand-in for JShare (not served by any registry; sharing is not rebuilt): every share reports back
 * at once that nothing was shared.
 */
public class JShareInterface {

    private static final int ACTION_SHARE = 9;
    private static final int NOT_SHARED = 40001;

    public static void share(String platformName, ShareParams params, PlatActionListener listener) {
        listener.onError(new Platform(platformName), ACTION_SHARE, NOT_SHARED,
                new UnsupportedOperationException("sharing to " + platformName + " is not available here"));
    }
}
