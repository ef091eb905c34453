package com.jelly.mango;

/** Stand-in for the Mango image viewer: told the index of the picture the viewer turns to. */
public interface ImageSelectListener {
    void select(int index);
}
