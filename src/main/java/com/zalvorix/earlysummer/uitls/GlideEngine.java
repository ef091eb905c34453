package com.zalvorix.earlysummer.uitls;

import com.luck.picture.lib.engine.ImageEngine;

/** The image engine handed to PictureSelector; one for the whole app. */
public class GlideEngine implements ImageEngine {

    private static GlideEngine instance;

    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }
}
