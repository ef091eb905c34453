package com.luck.picture.lib.entity;

/** Stand-in for PictureSelector 2.x's picked medium: the file the picked image was copied to. */
public class LocalMedia {

    private final String compressPath;

    public LocalMedia(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
