package com.luck.picture.lib.engine;

/**
 * Stand-in for PictureSelector 2.x's image loader type. The stand-in leaves drawing the images to the
 * system's picker, so it asks nothing of the engine.
 */
public interface ImageEngine {
}
