/*
 * Exercises the system-message list, its detail screen and the handling of an expired login, with
 * each activity built under Robolectric against the Backend helper. openList logs a user in and
 * waits for the first page of ten rows. drag sends a down, move and up touch sequence to the
 * refresh layout to pull for a refresh or push up to load more. rows counts adapter items, and
 * title reads a row's title view to check text and read or unread colour.
 */
package com.zalvorix.earlysummer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvorix.earlysummer.Backend;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.ui.Logion.Loging_Mian;
import com.zalvorix.earlysummer.ui.person.perxon_xgmm;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.function.Supplier;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Activity_xtxxTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /**
     * Every test that uses this starts from a logged-in user and a list already holding its first
     * page of 10 items.
     */
    private Activity_xtxx openList() throws Exception {
        Backend.logIn(context, "13800000001");
        Activity_xtxx activity = Robolectric.buildActivity(Activity_xtxx.class).setup().get();
        Backend.waitUntil(() -> rows(activity) == 10);
        return activity;
    }

    private static int rows(Activity activity) {
        // Counts adapter items rather than child views, so rows not laid out on screen are counted
        // too.
        return ((RecyclerView) activity.findViewById(R.id.relat_all)).getAdapter().getItemCount();
    }

    /** Drags a finger over the refresh layout: down (dy > 0) refreshes, up loads more. */
    private static void drag(Activity activity, float dy) {
        // The refresh layout's first child is taken to be a NestedScrollView, and is scrolled to
        // the top for a pull down or to the bottom for a push up.
        NestedScrollView scroll = (NestedScrollView) ((android.view.ViewGroup) activity.findViewById(R.id.refreshLayout)).getChildAt(0);
        // Integer.MAX_VALUE / 2 is far past any content height; scrollTo clamps it to the bottom
        // without overflowing.
        scroll.scrollTo(0, dy > 0 ? 0 : Integer.MAX_VALUE / 2);
        View layout = activity.findViewById(R.id.refreshLayout);
        // All three events share one timestamp, so the gesture carries no time between its steps.
        long t = SystemClock.uptimeMillis();
        float y = 200;
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            // The finger goes down at y 200 and moves and lifts at 200 + dy: with dy = -300 it
            // ends at -100, a push up; with dy = 300 it ends at 500, a pull down.
            MotionEvent event = MotionEvent.obtain(t, t, step[0], 100, y + step[1] * dy, 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static TextView title(Activity activity, int row) {
        RecyclerView list = activity.findViewById(R.id.relat_all);
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_title);
    }

    @Test
    public void pagesTheMessagesWithLoadMoreAndPullToRefresh() throws Exception {
        Activity_xtxx activity = openList();
        assertEquals(View.GONE, activity.findViewById(R.id.linenr_no).getVisibility());
        assertEquals("订单发货通知", title(activity, 0).getText().toString());
        drag(activity, -300);
        // The second page adds 2 rows to the first 10; tv_ddl only shows once a further load finds
        // nothing more.
        Backend.waitUntil(() -> rows(activity) == 12);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_ddl).getVisibility());
        drag(activity, -300);
        Backend.waitUntil(() -> activity.findViewById(R.id.tv_ddl).getVisibility() == View.VISIBLE);
        assertEquals(12, rows(activity));
        // a pull empties the list while it reloads, and two pulls answered late show the first page once
        synchronized (StubServer.class) {
            drag(activity, 300);
            drag(activity, 300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.relat_all)).getChildCount());
        }
        Backend.waitUntil(() -> rows(activity) == 10);
        // Gives a late second reply time to arrive; if it were added, the list would hold 20 rows
        // instead of 10.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, rows(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_ddl).getVisibility());
    }

    @Test
    public void aMessagesDetailShowsItAndTheListThenShowsItRead() throws Exception {
        Activity_xtxx list = openList();
        // Unread titles are drawn in white and read ones in tv_888.
        int unread = context.getColor(R.color.white), read = context.getColor(R.color.tv_888);
        assertEquals(unread, title(list, 1).getCurrentTextColor());
        ((RecyclerView) list.findViewById(R.id.relat_all)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Row 1 carries message id "11", which the detail screen is opened with.
        assertEquals("11", intent.getStringExtra("id"));

        Actitiy_xtxx_xq detail = Robolectric.buildActivity(Actitiy_xtxx_xq.class, intent).setup().get();
        Backend.waitUntil(() -> ((TextView) detail.findViewById(R.id.tv_titles)).length() > 0);
        assertEquals("新品上架", ((TextView) detail.findViewById(R.id.tv_titles)).getText().toString());
        assertEquals("2024-05-21 10:00", ((TextView) detail.findViewById(R.id.tv_time)).getText().toString());
        ShadowWebView web = shadowOf((WebView) detail.findViewById(R.id.web_introduction));
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("这是第11条系统消息的内容"));
        // After the detail is shown, the list must still hold 10 rows and row 1 must be in the
        // read colour, while row 0 stays unread.
        Backend.waitUntil(() -> rows(list) == 10 && title(list, 1).getCurrentTextColor() == read);
        assertEquals(unread, title(list, 0).getCurrentTextColor());
    }

    @Test
    public void anExpiredLoginOnTheseCallsLeadsToTheLoginScreen() throws Exception {
        Intent detail = new Intent(context, Actitiy_xtxx_xq.class).putExtra("id", "12");
        // Each supplier builds a fresh screen, so the stale login below is stored again before
        // each one starts.
        for (Supplier<ActivityController<? extends Activity>> screen : List.<Supplier<ActivityController<? extends Activity>>>of(
                () -> Robolectric.buildActivity(Activity_xtxx.class).setup(),
                () -> Robolectric.buildActivity(Actitiy_xtxx_xq.class, detail).setup(),
                () -> Robolectric.buildActivity(perxon_xgmm.class).setup())) {
            // A token the server does not know, with uid "1", put in place just before the screen
            // sends its request.
            context.getSharedPreferences("isloading", Context.MODE_PRIVATE).edit()
                    .putString("token", "stale").putString("uid", "1").commit();
            ActivityController<? extends Activity> controller = screen.get();
            Activity activity = controller.get();
            if (activity instanceof perxon_xgmm) {
                // The password screen sends its request only when tv_bc is clicked, while the
                // other two send theirs on startup.
                activity.findViewById(R.id.tv_bc).performClick();
            }
            // peek leaves the intent queued, so the next line can still take it.
            Backend.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Loging_Mian.class.getName(), opened.getComponent().getClassName());
            assertEquals("登录已失效，请重新登录", opened.getStringExtra("msg"));
            // The expired login also empties the whole login file, not just the token.
            assertTrue(context.getSharedPreferences("isloading", Context.MODE_PRIVATE).getAll().isEmpty());
            // a closed screen hears no later broadcast
            controller.destroy();
        }
    }
}
