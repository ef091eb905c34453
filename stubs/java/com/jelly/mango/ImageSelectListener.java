package com.jelly.mango;

/** Stand-in for Mango's listener: told the position of the image the viewer shows. */
public interface ImageSelectListener {
    void select(int position);
}
