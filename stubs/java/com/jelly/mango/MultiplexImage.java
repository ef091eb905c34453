package com.jelly.mango;

/** Stand-in for Mango's image entry: an image's address and its kind (1: a picture). */
public class MultiplexImage {

    private final String path;
    private final int type;

    public MultiplexImage(String path, int type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }
}
