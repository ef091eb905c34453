package com.zalvorix.earlysummer.uitls.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.zalvorix.earlysummer.R;

import java.util.Calendar;

/**
 * A dialog for choosing a date between two moments; confirming hands the chosen day (at midnight) to
 * the callback. It offers days only: its callers ask for no time of day.
 */
public class CustomDatePicker {

    public interface Callback {
        void onTimeSelected(long timestamp);
    }

    private final Dialog dialog;
    private final DatePicker picker;
    private final long begin;
    private final long end;

    public CustomDatePicker(Context context, Callback callback, long beginTimestamp, long endTimestamp) {
        begin = beginTimestamp;
        end = endTimestamp;
        dialog = new Dialog(context, R.style.TransparentDialog);
        dialog.setContentView(R.layout.dialog_date_picker);
        picker = dialog.findViewById(R.id.date_picker);
        picker.setMinDate(begin);
        picker.setMaxDate(end);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            Calendar day = Calendar.getInstance();
            day.clear();
            day.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            callback.onTimeSelected(day.getTimeInMillis());
            dialog.dismiss();
        });
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    // The system's date picker has no time columns, looping or opening animation to switch.
    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
    }

    public void setScrollLoop(boolean canLoop) {
    }

    public void setCanShowAnim(boolean canShowAnim) {
    }

    /** Opens on the given date; on today (within the range) when the text is no date. */
    public void show(String dateStr) {
        long time = DateFormatUtils.str2Long(dateStr, false);
        if (time == 0) {
            time = System.currentTimeMillis();
        }
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(Math.max(begin, Math.min(end, time)));
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }
}
