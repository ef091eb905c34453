package com.jelly.mango;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mango image viewer (com.jelly.mango, served by no registry): open() shows the
 * picture at the set position full screen on black; a tap on it closes the viewer.
 */
public class Mango {
    private static List<MultiplexImage> images = new ArrayList<>();
    private static int position;
    private static ImageSelectListener listener;

    public static void setImages(List<MultiplexImage> list) {
        images = list;
    }

    public static void setPosition(int at) {
        position = at;
    }

    public static void setImageSelectListener(ImageSelectListener selectListener) {
        listener = selectListener;
    }

    public static void open(Context context) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(context);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(context).load(images.get(position).getPath()).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(image);
        dialog.show();
        if (listener != null) {
            listener.select(position);
        }
    }
}
