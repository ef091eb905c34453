package com.zalvorix.earlysummer.uitls;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Reports when the soft keyboard of an activity opens or closes, from the change of the
 * window's visible height. An activity has one listener at a time: setting one replaces the last.
 */
public class SoftKeyBoardListener {

    /** A change of the visible height smaller than this is not the keyboard. */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    private static final Map<View, WeakReference<ViewTreeObserver.OnGlobalLayoutListener>> LISTENERS = new WeakHashMap<>();

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    public static void setListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
        final View rootView = activity.getWindow().getDecorView();
        WeakReference<ViewTreeObserver.OnGlobalLayoutListener> previous = LISTENERS.get(rootView);
        if (previous != null && previous.get() != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(previous.get());
        }
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private int visibleHeight = visibleHeight(rootView);

            @Override
            public void onGlobalLayout() {
                int height = visibleHeight(rootView);
                if (visibleHeight - height > MIN_KEYBOARD_HEIGHT) {
                    listener.keyBoardShow(visibleHeight - height);
                    visibleHeight = height;
                } else if (height - visibleHeight > MIN_KEYBOARD_HEIGHT) {
                    listener.keyBoardHide(height - visibleHeight);
                    visibleHeight = height;
                }
            }
        };
        LISTENERS.put(rootView, new WeakReference<>(layoutListener));
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private static int visibleHeight(View rootView) {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        return rect.height();
    }
}
