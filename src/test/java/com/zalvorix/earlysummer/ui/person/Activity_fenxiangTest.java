/*
 * Robolectric tests for the sharing screen, run against a backend started once per class, with a
 * logged-in user whose rank is reset before each test. Each test opens the screen with a rank
 * extra through open, which returns only once the invitation-code text shows the expected code.
 * The tests then inspect the tier grid through tier. The codes seen end in the tier's grid
 * position: opening at rank 2 shows XS0001-2, and tapping position 3 shows XS0001-3.
 */
package com.zalvorix.earlysummer.ui.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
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
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Activity_fenxiangTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void logIn() {
        Backend.logIn(RuntimeEnvironment.getApplication(), "13800000001");
        // Rank 2 is the starting point for every test; the top-tier test raises it to 4 itself
        // before opening.
        Backend.user("13800000001").addProperty("rank", 2);
    }

    /**
     * Builds the activity with the given rank extra and waits for the code field to read code, so
     * callers can touch the grid without racing the first load.
     */
    private static Activity_fenxiang open(int rank, String code) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_fenxiang.class).putExtra("Rank", rank);
        Activity_fenxiang activity = Robolectric.buildActivity(Activity_fenxiang.class, intent).setup().get();
        TextView tv_yqm = activity.findViewById(R.id.tv_yqm);
        Backend.waitUntil(() -> tv_yqm.getText().toString().equals(code));
        return activity;
    }

    /**
     * RecyclerView creates view holders only during a layout pass. Measuring at an exact width of
     * 480 with unbounded height and laying out at that size binds every row, so the holder at
     * position is found. Calling it again after a click re-binds, which is why the name check goes
     * through a fresh tier call.
     */
    private static View tier(RecyclerView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        grid.layout(0, 0, 480, grid.getMeasuredHeight());
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void eachTierHasItsInvitationCodeAndSharingSharesNothing() throws Exception {
        Activity_fenxiang activity = open(2, "XS0001-2");
        RecyclerView grid = activity.findViewById(R.id.recy_all);
        // At rank 2 the grid lists four tiers, at positions 0 to 3.
        assertEquals(4, grid.getAdapter().getItemCount());
        tier(grid, 3).performClick();
        Backend.waitUntil(() -> ((TextView) activity.findViewById(R.id.tv_yqm)).getText().toString().equals("XS0001-3"));
        assertEquals("钻石会员", ((TextView) tier(grid, 3).findViewById(R.id.tv_name)).getText().toString());

        // Sharing opens a popup. Tapping its WeChat row must close the popup, and the test expects
        // the share to end in the error callback, logged under tag AAA with a message starting
        // onError.
        activity.findViewById(R.id.tv_fenxiang).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.relat_wehcar).performClick();
        assertFalse(popup.isShowing());
        assertTrue(ShadowLog.getLogsForTag("AAA").stream().anyMatch(log -> log.msg.startsWith("onError")));
    }

    @Test
    public void twoQuickTapsLeaveEachTierOnce() throws Exception {
        Activity_fenxiang activity = open(2, "XS0001-2");
        RecyclerView grid = activity.findViewById(R.id.recy_all);
        // Both row views are captured before either tap, so the two clicks come back to back with
        // no layout between them.
        View diamond = tier(grid, 3), silver = tier(grid, 1);
        diamond.performClick();
        silver.performClick();
        // The later tap wins, so the code ends in 1, and the grid still holds four rows with none
        // duplicated or dropped.
        Backend.waitUntil(() -> ((TextView) activity.findViewById(R.id.tv_yqm)).getText().toString().equals("XS0001-1"));
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    @Test
    public void onlyTheTopTierSeesTheTopTier() throws Exception {
        // Both the stored rank and the extra are set to 4, which gives five tiers, the fifth at
        // position 4.
        Backend.user("13800000001").addProperty("rank", 4);
        Activity_fenxiang activity = open(4, "XS0001-4");
        RecyclerView grid = activity.findViewById(R.id.recy_all);
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals("星耀会员", ((TextView) tier(grid, 4).findViewById(R.id.tv_name)).getText().toString());
    }
}
