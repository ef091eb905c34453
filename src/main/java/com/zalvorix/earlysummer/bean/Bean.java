package com.zalvorix.earlysummer.bean;

/** The element type of a list that Activity_khxx declares and never fills. */
public class Bean {
}
