package com.jelly.mango;

/** Stand-in for the Mango image viewer (not served by any registry): one picture to show, by its URL. */
public class MultiplexImage {

    private final String originalPath;
    private final int type;

    public MultiplexImage(String originalPath, int type) {
        this.originalPath = originalPath;
        this.type = type;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public int getType() {
        return type;
    }
}
