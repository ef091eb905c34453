/*
 * Drives the customer list, its search screen, one customer's details and the certificate screens
 * in Robolectric against a backend started once for the class. Each test logs in by phone number,
 * and a later logIn switches which account every following request uses, even within one test. The
 * helpers read rows and cells from the recy_all list, type a word and press Enter, and pull the
 * refresh layout. Most waits go through Backend.waitUntil, which polls a condition, because the
 * screens load their data asynchronously.
 */
package com.zalvorix.earlysummer.ui.person.wdkh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvorix.earlysummer.Backend;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.ui.order_kf.Activity_Kehu_Myorder;
import com.zalvorix.earlysummer.ui.person.wdzs.Activity_Sqzs;
import com.zalvorix.earlysummer.ui.person.wdzs.Activity_sqzs_serch;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My customers (list, rank filter, search, one customer) and the authorization certificate. */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

    /**
     * Application context, handed to Backend.logIn so the login is stored where the screens under
     * test read it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once before any test in the class, so every test shares one backend and its data.
        Backend.start();
    }

    @Before
    public void logIn() {
        // Every test starts as the first account; a test that needs the second account calls logIn
        // again, which replaces this login.
        Backend.logIn(context, "13800000001");
    }

    static int rows(Activity activity) {
        // Counts adapter items, not laid-out child views, so it includes rows that are scrolled
        // off screen; the expired-login test uses getChildCount instead to see what is actually
        // drawn.
        return ((RecyclerView) activity.findViewById(R.id.recy_all)).getAdapter().getItemCount();
    }

    /**
     * Casts the found view to TextView, so an id that is missing or is not a TextView fails the
     * test at once.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String cell(Activity activity, int row, int id) {
        RecyclerView list = activity.findViewById(R.id.recy_all);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // only reads rows currently on screen.
        return text(list.findViewHolderForAdapterPosition(row).itemView, id);
    }

    /**
     * Types a word into the search field and sends only the down half of an Enter press; no
     * ACTION_UP is dispatched.
     */
    static void enter(Activity activity, String word) {
        EditText edit = activity.findViewById(R.id.edit_serch);
        edit.requestFocus();
        // Tells Robolectric that the field is the activity's current focus, so getCurrentFocus()
        // on the activity returns it.
        shadowOf(activity).setCurrentFocus(edit);
        edit.setText(word);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void pagesFiltersByRankAndOpensACustomer() throws Exception {
        // The second account has 11 customers, so the first page holds 10 and one is left for the
        // next page.
        Backend.logIn(context, "13800000002");
        Activity_wdkh activity = Robolectric.buildActivity(Activity_wdkh.class).setup().get();
        Backend.waitUntil(() -> rows(activity) == 10);
        assertEquals("11", text(activity.getWindow().getDecorView(), R.id.tv_total_number));
        assertEquals("夏至", cell(activity, 0, R.id.tv_name));
        assertEquals("手机号：13800000003", cell(activity, 0, R.id.tv_phone));
        // Pulling up loads the second page.
        NestedScrollView scroll = (NestedScrollView) ((android.view.ViewGroup) activity.findViewById(R.id.refreshLayout)).getChildAt(0);
        // NestedScrollView.scrollTo clamps to its scroll range, so a huge y simply lands at the
        // bottom of the content.
        scroll.scrollTo(0, Integer.MAX_VALUE / 2);
        long t = SystemClock.uptimeMillis();
        // Each step is {action, factor}, and y = 200 - factor * 300: DOWN at 200, then MOVE and UP
        // at -100, an upward drag of 300 px that asks for the next page.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            activity.findViewById(R.id.refreshLayout).dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, 200 - step[1] * 300, 0));
        }
        Backend.waitUntil(() -> rows(activity) == 11);

        // The rank filter: the popup lists 全部会员 and the ranks; 星耀会员 leaves one customer.
        activity.findViewById(R.id.linenr_hysx).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ListView list = findList(popup.getWindow().getDecorView());
        // Lets the dialog's list lay out its items before they are counted and clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // One entry for all members plus five ranks, so position 5 is the last rank.
        assertEquals(6, list.getCount());
        shadowOf(list).performItemClick(5);
        Backend.waitUntil(() -> rows(activity) == 1);
        assertEquals("星耀会员", text(activity.getWindow().getDecorView(), R.id.tv_dengji));
        assertEquals("清明", cell(activity, 0, R.id.tv_name));

        // One customer's details, then that customer's unpaid orders.
        Backend.logIn(context, "13800000001");
        RecyclerView customers = activity.findViewById(R.id.recy_all);
        customers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.relat_tz).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The id arrives as a String extra and the rank as an int; a screen reading the wrong type
        // would get null or 0.
        assertEquals("7", open.getExtras().getString("id"));
        assertEquals(4, open.getExtras().getInt("Rank"));
        Activity_khxx star = Robolectric.buildActivity(Activity_khxx.class, open).setup().get();
        // Pairs each tier icon id with the drawable it must show; with Rank 4 all four icons are
        // expected visible.
        int[][] tiers = {{R.id.img_by, R.mipmap.by}, {R.id.img_hj, R.mipmap.hj}, {R.id.img_zs, R.mipmap.zs},
                {R.id.img_xy, R.mipmap.xy}};
        for (int[] tier : tiers) {
            ImageView icon = star.findViewById(tier[0]);
            assertEquals(View.VISIBLE, icon.getVisibility());
            // getCreatedFromResId reports the resource the drawable was inflated from, so this
            // checks the exact mipmap and not just that an image is set.
            assertEquals(tier[1], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Built from a hand-made intent, so it does not depend on the customer clicked above.
        Activity_khxx khxx = Robolectric.buildActivity(Activity_khxx.class,
                new Intent().putExtra("id", "2").putExtra("Rank", 0)).setup().get();
        Backend.waitUntil(() -> text(khxx.getWindow().getDecorView(), R.id.tv_name).equals("初秋"));
        View screen = khxx.getWindow().getDecorView();
        assertEquals("6", text(screen, R.id.tv_number));
        assertEquals("1", text(screen, R.id.tv_dfk_number));
        assertEquals("4/次", text(screen, R.id.tv_xf_number));
        khxx.findViewById(R.id.relat_dfk).performClick();
        Intent orders = shadowOf(khxx).getNextStartedActivity();
        assertEquals(Activity_Kehu_Myorder.class.getName(), orders.getComponent().getClassName());
        // Index 1 selects the unpaid tab of the order list; the customer id is passed on as the
        // same String.
        assertEquals(1, orders.getExtras().getInt("index"));
        assertEquals("2", orders.getExtras().getString("id"));
    }

    /** Pulls the list down, as a finger does to refresh. */
    public static void pullDown(View refreshLayout) {
        long t = SystemClock.uptimeMillis();
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 250, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 250, 0));
    }

    @Test
    public void aReloadRefusedForAnExpiredLoginLeavesNoStaleRows() throws Exception {
        // Loads both screens under the second account, changes that account's token on the server,
        // then makes each screen reload with the token it already holds.
        Backend.logIn(context, "13800000002");
        Activity_wdkh list = Robolectric.buildActivity(Activity_wdkh.class).setup().get();
        Activity_wdkh_serch search = Robolectric.buildActivity(Activity_wdkh_serch.class).setup().get();
        Backend.waitUntil(() -> rows(list) == 10 && rows(search) == 10);
        // Logged in on another device.
        Backend.user("13800000002").addProperty("token", "elsewhere");
        pullDown(list.findViewById(R.id.refreshLayout));
        enter(search, "夏");
        // Each screen starts another activity once it sees the refusal; peek leaves the intent
        // queued rather than consuming it.
        Backend.waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null
                && shadowOf(search).peekNextStartedActivity() != null);
        // getChildCount counts drawn rows, so this fails if the previous list is still shown after
        // the refusal.
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recy_all)).getChildCount());
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.recy_all)).getChildCount());
    }

    @Test
    public void aRankChosenWhileARefreshIsPendingShowsOnlyItsCustomers() throws Exception {
        Backend.logIn(context, "13800000002");
        Activity_wdkh activity = Robolectric.buildActivity(Activity_wdkh.class).setup().get();
        // Also waits for the filter's click listener, which is only present once the screen has
        // finished loading.
        Backend.waitUntil(() -> rows(activity) == 10 && activity.findViewById(R.id.linenr_hysx).hasOnClickListeners());
        activity.findViewById(R.id.linenr_hysx).performClick();
        ListView ranks = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        pullDown(activity.findViewById(R.id.refreshLayout));
        shadowOf(ranks).performItemClick(5);
        // Waits for either outcome, so a wrong result (all 11 rows) fails the assertion below
        // instead of timing out.
        Backend.waitUntil(() -> rows(activity) == 1 || rows(activity) == 11);
        assertEquals(1, rows(activity));
    }

    /**
     * Depth-first search in child order that returns the first ListView found, or null when the
     * tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void searchesCustomersByAWord() throws Exception {
        // Against the second account's customers, one character matches two names, and they come
        // back in the order asserted below.
        Backend.logIn(context, "13800000002");
        Activity_wdkh_serch activity = Robolectric.buildActivity(Activity_wdkh_serch.class).setup().get();
        Backend.waitUntil(() -> rows(activity) == 10);
        enter(activity, "夏");
        Backend.waitUntil(() -> rows(activity) == 2);
        assertEquals("夏至", cell(activity, 0, R.id.tv_name));
        assertEquals("立夏", cell(activity, 1, R.id.tv_name));
        enter(activity, "没有这个人");
        // A word that matches nobody shows the empty view, and the list is also left with no
        // items.
        Backend.waitUntil(() -> activity.findViewById(R.id.linner_no).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(activity));
    }

    @Test
    public void showsMyCertificateFullScreenAndLooksOneUp() throws Exception {
        Activity_Sqzs mine = Robolectric.buildActivity(Activity_Sqzs.class).setup().get();
        View image = mine.findViewById(R.id.img_tp);
        // The image only gets a click listener once the certificate has loaded, so the listener
        // doubles as a loaded signal.
        Backend.waitUntil(image::hasOnClickListeners);
        assertEquals(View.GONE, mine.findViewById(R.id.linner_no).getVisibility());
        image.performClick();
        // Clicking the image opens the full-screen image viewer activity.
        assertEquals(com.jelly.mango.MangoActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        mine.findViewById(R.id.tv_churu).performClick();
        assertEquals(Activity_sqzs_serch.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());

        Activity_sqzs_serch search = Robolectric.buildActivity(Activity_sqzs_serch.class).setup().get();
        enter(search, "无此证书");
        Backend.waitUntil(() -> "! 未查询到相关证书".equals(ShadowToast.getTextOfLatestToast()));
        // A search that finds nothing must leave the image without a click listener, so there is
        // nothing to open.
        assertTrue(!search.findViewById(R.id.img_tp).hasOnClickListeners());
        enter(search, "夏至");
        Backend.waitUntil(() -> search.findViewById(R.id.img_tp).hasOnClickListeners());

        // Someone without a certificate is told so.
        Backend.logIn(context, "13800000002");
        Activity_Sqzs none = Robolectric.buildActivity(Activity_Sqzs.class).setup().get();
        Backend.waitUntil(() -> none.findViewById(R.id.linner_no).getVisibility() == View.VISIBLE);
        assertEquals("暂无授权证书", text(none.getWindow().getDecorView(), R.id.tv_no));
    }
}
