package com.zalvorix.earlysummer.uitls.datepicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates as the pickers show and send them: "yyyy-MM-dd", or "yyyy-MM-dd HH:mm" with the time. */
public class DateFormatUtils {

    private static SimpleDateFormat format(boolean withTime) {
        return new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.CHINA);
    }

    /** The date's milliseconds, or 0 when the text is not such a date. */
    public static long str2Long(String dateStr, boolean withTime) {
        try {
            return format(withTime).parse(dateStr).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String long2Str(long timestamp, boolean withTime) {
        return format(withTime).format(new Date(timestamp));
    }
}
