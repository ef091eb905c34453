/*
 * Gives every item of a RecyclerView the same offsets on all four sides, read from the given map.
 */
package com.zalvorix.earlysummer.uitls;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

/**
 * Spacing around each item of a RecyclerView, in pixels, from the keys "top_decoration",
 * "bottom_decoration", "left_decoration" and "right_decoration" (a missing key is 0).
 */
public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The caller's map is kept as given, so changes to it show up the next time items are laid
     * out.
     */
    private final HashMap<String, Integer> spaces;

    public RecyclerViewSpacesItemDecoration(HashMap<String, Integer> spaces) {
        this.spaces = spaces;
    }

    private int space(String key) {
        Integer value = spaces.get(key);
        // Turning a missing key into 0 here avoids unboxing a null.
        return value == null ? 0 : value;
    }

    /**
     * The offsets do not depend on position, so two neighbouring items sit bottom plus top apart:
     * 10 and 10 give a 20 px gap.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.top = space("top_decoration");
        outRect.bottom = space("bottom_decoration");
        outRect.left = space("left_decoration");
        outRect.right = space("right_decoration");
    }
}
