package com.jelly.mango;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mango image viewer (not served by any registry): opens {@link MangoActivity}, a plain
 * full-screen viewer of the images set here, starting at the position set here.
 */
public class Mango {

    static List<MultiplexImage> images = new ArrayList<>();
    static int position;
    static ImageSelectListener listener;

    public static void setImages(List<MultiplexImage> list) {
        images = list;
    }

    public static void setPosition(int index) {
        position = index;
    }

    public static void setImageSelectListener(ImageSelectListener selectListener) {
        listener = selectListener;
    }

    public static void open(Context context) {
        context.startActivity(new Intent(context, MangoActivity.class));
    }
}
