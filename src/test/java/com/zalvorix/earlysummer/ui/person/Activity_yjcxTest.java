/*
 * Robolectric tests for the performance query screen. Two date rows each open a picker dialog, a
 * pull-to-refresh sends the chosen range, and the total appears in tv_price. choose sets a date
 * through the dialog, pullDown fakes the drag gesture, and shows waits for the expected total
 * after a refresh. The last test follows the gift-list link to the invited-users list.
 */
package com.zalvorix.earlysummer.ui.person;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvorix.earlysummer.Backend;
import com.zalvorix.earlysummer.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Activity_yjcxTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void logIn() {
        Backend.logIn(RuntimeEnvironment.getApplication(), "13800000001");
    }

    private static void choose(Activity_yjcx activity, int row, int year, int month, int day) {
        activity.findViewById(row).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
        picker.findViewById(R.id.tv_confirm).performClick();
    }

    /** Pulls the page down, as a finger does to refresh. */
    private static void pullDown(Activity_yjcx activity) {
        ViewGroup refresh = activity.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        // Down at y 100, then a move to y 250 ten milliseconds later, then up: a 150-pixel
        // downward drag that the refresh layout takes as a pull.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 250, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 250, 0));
    }

    private static void shows(Activity_yjcx activity, String money) throws Exception {
        TextView price = activity.findViewById(R.id.tv_price);
        // Clearing the total first means the wait cannot pass on the value left by the previous
        // query, for example when two ranges give the same sum.
        price.setText("");
        pullDown(activity);
        Backend.waitUntil(() -> price.getText().toString().equals(money));
    }

    @Test
    public void theTeamsPerformanceForAChosenRange() throws Exception {
        Activity_yjcx activity = Robolectric.setupActivity(Activity_yjcx.class);
        TextView price = activity.findViewById(R.id.tv_price);
        // With no range chosen, the first load shows 587.50. March 2024 alone shows 287.50, and
        // all of 2023 shows 0.00.
        Backend.waitUntil(() -> price.getText().toString().equals("587.50"));
        choose(activity, R.id.relat_start, 2024, 3, 1);
        choose(activity, R.id.relat_end, 2024, 3, 31);
        assertEquals("2024-03-01", ((TextView) activity.findViewById(R.id.tv_start_time)).getText().toString());
        shows(activity, "287.50");
        choose(activity, R.id.relat_start, 2023, 1, 1);
        choose(activity, R.id.relat_end, 2023, 12, 31);
        shows(activity, "0.00");
    }

    @Test
    public void aRangeThatEndsBeforeItStartsIsRefused() throws Exception {
        Activity_yjcx activity = Robolectric.setupActivity(Activity_yjcx.class);
        choose(activity, R.id.relat_start, 2024, 4, 1);
        // The end date comes before the start, so the refresh is refused with a toast instead of
        // running a query.
        choose(activity, R.id.relat_end, 2024, 3, 1);
        pullDown(activity);
        Backend.waitUntil(() -> "! 开始时间不能晚于结束时间".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theGiftListShowsTheInvitedUsers() throws Exception {
        Activity_yjcx activity = Robolectric.setupActivity(Activity_yjcx.class);
        activity.findViewById(R.id.relat_tgcj).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity_yjcx_next list = Robolectric.buildActivity(Activity_yjcx_next.class, next).setup().get();
        RecyclerView rows = list.findViewById(R.id.recy_all);
        Backend.waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        // RecyclerView binds rows only during layout, so measuring at width 480 and laying out is
        // needed before position 0 has a holder.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        rows.layout(0, 0, 480, rows.getMeasuredHeight());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        // The single invited user, with their join time and tier name.
        assertEquals("13800000002", ((TextView) row.findViewById(R.id.tv_zhanghao)).getText().toString());
        assertEquals("2024-02-20 09:30:00", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("普通会员", ((TextView) row.findViewById(R.id.tv_jb)).getText().toString());
    }
}
