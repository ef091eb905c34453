/*
 * Cycles a single line of text through a list, sliding each new text in from below, and reports
 * taps with the position of the text on screen. Because it is a TextSwitcher, it builds two text
 * views through makeView and alternates between them. A self-reposting runnable advances the
 * position every stillTime ms, from startAutoScroll until stopAutoScroll. currentId is shared by
 * that runnable, the click listener and setTextList.
 */
package com.zalvorix.earlysummer.uitls;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

/**
 * A one-line ticker: shows the texts of its list in turn, each sliding in from below, and reports a
 * tap with the position of the text shown.
 */
public class VerticalTextview extends TextSwitcher implements ViewSwitcher.ViewFactory {
    /**
     * Holds its own copy of the texts, so later changes to the caller's list do not reach it.
     */
    private final ArrayList<String> textList = new ArrayList<>();
    private float textSize = 14;
    private int padding;
    private int textColor;
    /**
     * Milliseconds each text stays before the next one slides in.
     */
    private long stillTime = 3000;
    /** The position of the text shown, -1 while the list is empty. */
    private int currentId = -1;
    private OnItemClickListener itemClickListener;
    /**
     * Advances only when there are two or more texts, wrapping with the modulo: with 3 texts,
     * position 2 goes to 0. It always posts itself again, so the loop continues until its
     * callbacks are removed.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (textList.size() > 1) {
                currentId = (currentId + 1) % textList.size();
                setText(textList.get(currentId));
            }
            postDelayed(this, stillTime);
        }
    };

    public VerticalTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The factory must be set before any text is shown, because the switcher builds its two
        // views through makeView.
        setFactory(this);
        setOnClickListener(v -> {
            // A tap reports nothing while the list is empty.
            if (itemClickListener != null && currentId >= 0) {
                itemClickListener.onItemClick(currentId);
            }
        });
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // New views take the current style, so setText(size, padding, colour) works whether it is
        // called before or after the views exist.
        style(textView);
        return textView;
    }

    private void style(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setPadding(padding, padding, padding, padding);
        // A colour of 0 means no colour was set, and the view keeps its default text colour.
        if (textColor != 0) {
            textView.setTextColor(textColor);
        }
    }

    /** Text size in sp, padding in px and colour of the texts. */
    public void setText(float textSize, int padding, int textColor) {
        this.textSize = textSize;
        this.padding = padding;
        this.textColor = textColor;
        // Restyles the views that already exist, because makeView styles only the views it
        // creates.
        for (int i = 0; i < getChildCount(); i++) {
            style((TextView) getChildAt(i));
        }
    }

    public void setTextStillTime(long time) {
        // Applies from the next delay that gets posted.
        stillTime = time;
    }

    public void setAnimTime(long animDuration) {
        // Incoming text moves from one own height below (y factor 1) to its place (0); outgoing
        // text moves from 0 to one height above (-1), so the texts scroll upward.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(animDuration);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(animDuration);
        setInAnimation(in);
        setOutAnimation(out);
    }

    /** Replaces the texts and shows the first. */
    public void setTextList(ArrayList<String> titles) {
        textList.clear();
        textList.addAll(titles);
        currentId = textList.isEmpty() ? -1 : 0;
        // setCurrentText swaps without animation, so a new list appears at once, and an empty list
        // shows blank.
        setCurrentText(textList.isEmpty() ? "" : textList.get(0));
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void startAutoScroll() {
        // Removing first keeps repeated calls from running two loops at once.
        removeCallbacks(next);
        postDelayed(next, stillTime);
    }

    public void stopAutoScroll() {
        removeCallbacks(next);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
