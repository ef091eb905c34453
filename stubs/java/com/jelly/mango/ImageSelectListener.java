package com.jelly.mango;

/** Stand-in for the Mango image viewer (com.jelly.mango): told the position of the picture shown. */
public interface ImageSelectListener {
    void select(int position);
}
