package com.zalvorix.earlysummer.uitls;

/** Guards buttons against repeated taps. */
public class Btn_Utils {

    private static final long MIN_DELAY_TIME = 1000;
    private static long lastClickTime;

    /** True when the tap may go ahead: the last one that went ahead was at least a second ago. */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_DELAY_TIME) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
