/*
 * Robolectric tests cover the Person_wdqb wallet screen against stub data. They check the shown
 * balance, paging the first entry type by pulling up (5 entries, then 7, then a "no more" footer)
 * and switching type with the rbMan and rbWman buttons. They also check the detail dialog a tapped
 * entry opens. pullUp fakes the gesture with raw touch events, and row forces a layout so rows
 * exist to read.
 */
package com.zalvorix.earlysummer.ui.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

@RunWith(RobolectricTestRunner.class)
public class Person_wdqbTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void logIn() {
        Backend.logIn(RuntimeEnvironment.getApplication(), "13800000001");
    }

    /** Scrolls the list to its end and pulls up, as a finger does to load more. */
    static void pullUp(ViewGroup refreshLayout) {
        // Scrolling the first child far past any content puts the list at its end. The finger then
        // moves from y 300 to y 150, a 150 px upward drag that the refresh layout treats as load
        // more.
        refreshLayout.getChildAt(0).scrollTo(0, 100000);
        long t = SystemClock.uptimeMillis();
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 150, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 150, 0));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // Measuring at an exact 480 px width with unbounded height and laying out at that size
        // binds view holders for the rows. findViewHolderForAdapterPosition only finds laid-out
        // rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theBalanceAndTheEntriesOfEachTypeArePaged() throws Exception {
        Person_wdqb activity = Robolectric.buildActivity(Person_wdqb.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recy_yy);
        Backend.waitUntil(() -> list.getAdapter().getItemCount() == 5);
        assertEquals(Backend.user("13800000001").get("balance").getAsString(),
                ((TextView) activity.findViewById(R.id.tv_wdye)).getText().toString());
        assertEquals("余额充值", text(row(list, 0), R.id.tv_name));
        assertEquals("+500.00", text(row(list, 0), R.id.tv_price));

        ViewGroup refresh = activity.findViewById(R.id.refreshLayout);
        pullUp(refresh);
        // The second page adds two entries (5 to 7). A further pull adds none and only shows the
        // footer, so the count stays 7.
        Backend.waitUntil(() -> list.getAdapter().getItemCount() == 7);
        assertEquals("+200.00", text(row(list, 6), R.id.tv_price));
        View noMore = activity.findViewById(R.id.tv_ddl);
        assertEquals(View.GONE, noMore.getVisibility());
        pullUp(refresh);
        Backend.waitUntil(() -> noMore.getVisibility() == View.VISIBLE);
        assertEquals(7, list.getAdapter().getItemCount());

        activity.findViewById(R.id.rbWman).performClick();
        // The other type has between one and four entries, all with negative amounts. Switching
        // type must hide the footer again.
        Backend.waitUntil(() -> list.getAdapter().getItemCount() > 0 && list.getAdapter().getItemCount() < 5);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            assertTrue(text(row(list, i), R.id.tv_price).startsWith("-"));
        }
        assertEquals(View.GONE, noMore.getVisibility());
    }

    @Test
    public void aQuickSwitchBackShowsOnlyTheChosenTypesEntries() throws Exception {
        Person_wdqb activity = Robolectric.buildActivity(Person_wdqb.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recy_yy);
        Backend.waitUntil(() -> list.getAdapter().getItemCount() == 5);
        activity.findViewById(R.id.rbWman).performClick();
        activity.findViewById(R.id.rbMan).performClick();
        // Waiting for at least 5 and then asserting exactly 5 catches stale entries from the
        // abandoned rbWman request being added to the rbMan list.
        Backend.waitUntil(() -> list.getAdapter().getItemCount() >= 5);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("+500.00", text(row(list, 0), R.id.tv_price));
    }

    @Test
    public void tappingAnEntryShowsItsDetails() throws Exception {
        Person_wdqb activity = Robolectric.buildActivity(Person_wdqb.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recy_yy);
        Backend.waitUntil(() -> list.getAdapter().getItemCount() == 5);
        // Row 1 is the reward entry. Its dialog puts the amount and time on two lines, and
        // btn_sure closes it.
        row(list, 1).performClick();
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("推广奖励", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("金额：+66.60\n时间：2024-03-08 12:12:00",
                ((TextView) dialog.findViewById(R.id.tv_cotent)).getText().toString());
        dialog.findViewById(R.id.btn_sure).performClick();
        assertFalse(dialog.isShowing());
    }
}
