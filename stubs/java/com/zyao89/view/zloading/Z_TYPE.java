package com.zyao89.view.zloading;

/** Stand-in for the ZLoading library (not served by any registry): the spinner kinds the app names. */
public enum Z_TYPE {
    CIRCLE, STAR_LOADING
}
