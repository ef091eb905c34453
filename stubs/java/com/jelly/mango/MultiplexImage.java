package com.jelly.mango;

/**
 * Stand-in for the Mango image viewer's (com.jelly.mango, served by no registry) image entry: its
 * url and its kind (1 a picture).
 */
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

    public int getType() {
        return type;
    }
}
