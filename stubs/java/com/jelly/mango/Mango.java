package com.jelly.mango;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mango image viewer (com.jelly.mango, not served by any registry): a plain
 * full-screen viewer of the set pictures, opened at the set position; swiping turns the pictures
 * (the listener is told the index), a tap closes it.
 */
public class Mango {

    private static List<MultiplexImage> images = new ArrayList<>();
    private static int position;
    private static ImageSelectListener listener;

    public static void setImages(List<MultiplexImage> images) {
        Mango.images = images;
    }

    public static void setPosition(int position) {
        Mango.position = position;
    }

    public static void setImageSelectListener(ImageSelectListener listener) {
        Mango.listener = listener;
    }

    public static void open(Context context) throws Exception {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final List<MultiplexImage> shown = new ArrayList<>(images);
        final ImageSelectListener selectListener = listener;
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return shown.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int index) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(container.getContext()).load(shown.get(index).getOriginalPath()).into(image);
                image.setOnClickListener(v -> dialog.dismiss());
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int index, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                if (selectListener != null) {
                    selectListener.select(index);
                }
            }
        });
        pager.setCurrentItem(position);
        dialog.setContentView(pager);
        dialog.show();
    }
}
