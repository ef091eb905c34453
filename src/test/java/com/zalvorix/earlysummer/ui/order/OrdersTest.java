/*
 * Exercises the order screens against the stub backend: my orders and a customer's orders in six
 * status tabs, the order detail with its pay, cancel, refund and address actions, the payment
 * success screen and parcel tracking. Screens are opened through start, which records each
 * controller in the static opened list so closeScreens can take them down after every test. open
 * builds the intent used by the detail and tracking screens from order_id, Status and
 * Distribution_type extras. Every test first logs in as the first user. Several tests change
 * stored orders, balances or warehouse stock through Backend or StubServer.store, so later tests
 * in the same run see those changes unless a test puts the data back.
 */
package com.zalvorix.earlysummer.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvorix.earlysummer.Backend;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.adapter.MyFragmentAdapter;
import com.zalvorix.earlysummer.ui.Logion.Loging_Mian;
import com.zalvorix.earlysummer.ui.home.Activity_Sucsse;
import com.zalvorix.earlysummer.ui.order_kf.Activity_Kehu_Myorder;
import com.zalvorix.earlysummer.ui.order_kf.Activity_kehu_xq;
import com.zalvorix.earlysummer.ui.person.MyDeliveryAddressActivity;
import com.zalvorix.earlysummer.ui.person.yuncang.YunCang_ckwl;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.StubServer;

/** My orders, their detail and actions, parcel tracking, and a customer's orders. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Application context, used here for login, the clipboard and shared preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /**
     * Static so the static start helper can record controllers; closeScreens empties it after each
     * test.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Opens a screen; each is closed after the test, so its receivers hear no later test's broadcasts. */
    static <T extends Activity> T start(ActivityController<T> screen) {
        opened.add(screen);
        // setup() creates, starts and resumes the activity before get() returns it.
        return screen.setup().get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) {
            // Pausing and stopping before destroying walks each screen back down its lifecycle in
            // order, from the resumed state setup left it in.
            screen.pause().stop().destroy();
        }
        opened.clear();
    }

    @Before
    public void logIn() {
        // Runs before each test; a test that switches to another user logs back in as this one
        // before going on.
        Backend.logIn(context, "13800000001");
    }

    /**
     * Reads a TextView under any root; callers pass list rows, a dialog's decor view or a screen's
     * decor view.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void confirm(String question) {
        // The dialog is the latest one the shadow recorded, so confirm must follow the click that
        // opens it; the title is checked against the expected question before the sure button is
        // clicked.
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals(question, text(dialog, R.id.tv_title));
        dialog.findViewById(R.id.btn_sure).performClick();
        // Idling the main looper runs the work posted by the sure click before the caller checks
        // the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the tab at this position, once its fragment has its view. */
    static RecyclerView tab(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.vp_goods);
        // The fragment's view stays null until the pager has created it, so this returns null and
        // callers wait for a non-null list.
        View view = ((MyFragmentAdapter) pager.getAdapter()).getItem(position).getView();
        return view == null ? null : view.findViewById(R.id.recy_all);
    }

    static View row(RecyclerView list, String orderSn) {
        // The null check lets row be called on a tab that does not exist yet and return null; only
        // rows currently laid out as children are searched, matched on their order-number label.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tv_order_bh).equals("订单编号：" + orderSn)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static <T extends Activity> T open(Class<T> screen, int orderId, int status, int distribution) {
        Bundle bundle = new Bundle();
        bundle.putInt("order_id", orderId);
        bundle.putInt("Status", status);
        bundle.putInt("Distribution_type", distribution);
        // Status and Distribution_type are passed through as given, e.g.
        // open(Activity_order_xq.class, 101, 0, 1) opens order 101 with status 0 and distribution
        // type 1.
        return start(Robolectric.buildActivity(screen, new Intent().putExtras(bundle)));
    }

    /** Each tab lists only the orders of its status, for my orders and for a customer's. */
    private void checkTabs(Activity activity, String[] statuses) throws Exception {
        ViewPager pager = activity.findViewById(R.id.vp_goods);
        // There are six tabs, so statuses needs six entries; a null entry, used for the first tab,
        // accepts any status text.
        for (int i = 0; i < 6; i++) {
            pager.setCurrentItem(i);
            final int at = i;
            // The wait needs both the fragment's view and at least one row, so the check only gets
            // past a tab that has at least one order for this user.
            Backend.waitUntil(() -> tab(activity, at) != null && tab(activity, at).getChildCount() > 0);
            RecyclerView list = tab(activity, i);
            for (int r = 0; r < list.getChildCount(); r++) {
                String status = text(list.getChildAt(r), R.id.tv_zt);
                // The shown status is used as the assertion message, so a failing row reports what
                // it displayed.
                assertTrue(status, statuses[i] == null || statuses[i].equals(status));
            }
        }
    }

    @Test
    public void myOrdersInSixTabsOfTheirStatus() throws Exception {
        // index 3 must preselect the fourth tab.
        Activity_Myorder activity = start(Robolectric.buildActivity(Activity_Myorder.class, new Intent().putExtra("index", 3)));
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tab_goods)).getSelectedTabPosition());
        checkTabs(activity, new String[]{null, "待付款", "待发货", "待收货", "已完成", "云仓库"});
        // The first row of the last tab must carry its own nested goods list with at least one
        // item.
        View row = tab(activity, 5).getChildAt(0);
        RecyclerView goods = row.findViewById(R.id.recy_all);
        assertTrue(goods.getAdapter().getItemCount() > 0);
    }

    /** Drags a finger over a tab's list: down (dy > 0) refreshes, up loads more. */
    static void drag(RecyclerView list, float dy) {
        // The cast assumes the list sits two levels below a NestedScrollView, and the touches go
        // to that scroll view's parent.
        NestedScrollView scroll = (NestedScrollView) list.getParent().getParent();
        // A downward drag starts from the top; an upward one scrolls to a far offset, which
        // NestedScrollView clamps to its bottom.
        scroll.scrollTo(0, dy > 0 ? 0 : Integer.MAX_VALUE / 2);
        long t = SystemClock.uptimeMillis();
        // Sends down at y 200, then move and up at 200 + dy, all with the same timestamp; e.g. dy
        // 300 ends the finger at y 500, and dy -300 ends it at y -100.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            ((View) scroll.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, 200 + step[1] * dy, 0));
        }
    }

    /** The same drag while the phone is off the network, until the failure shows. */
    static void dragOffline(RecyclerView list, float dy) throws Exception {
        // Toasts are reset first so the wait cannot match a failure toast left by an earlier step;
        // the backend is put back online before returning so the caller's next request can
        // succeed.
        Backend.offline();
        ShadowToast.reset();
        drag(list, dy);
        Backend.waitUntil(() -> "✕ 网络加载失败".equals(ShadowToast.getTextOfLatestToast()));
        Backend.online();
    }

    /** Opened without extras, my orders show the first tab; a refresh that fails leaves no old rows on show, in any tab. */
    @Test
    public void opensWithoutExtrasAndAFailedRefreshLeavesNoOldRows() throws Exception {
        // Without an index extra the first tab must be selected.
        Activity_Myorder mine = start(Robolectric.buildActivity(Activity_Myorder.class));
        assertEquals(0, ((TabLayout) mine.findViewById(R.id.tab_goods)).getSelectedTabPosition());
        // The orders screen for customer 2 is open at the same time, and each tab of both screens
        // gets the same check.
        Activity_Kehu_Myorder customers = start(Robolectric.buildActivity(Activity_Kehu_Myorder.class, new Intent().putExtra("id", "2")));
        for (Activity activity : new Activity[]{mine, customers}) {
            for (int i = 0; i < 6; i++) {
                ((ViewPager) activity.findViewById(R.id.vp_goods)).setCurrentItem(i);
                final int at = i;
                Backend.waitUntil(() -> tab(activity, at) != null);
                // A successful refresh fills the tab first, so the offline refresh that follows
                // has rows it could leave on show.
                drag(tab(activity, i), 300);
                Backend.waitUntil(() -> tab(activity, at).getChildCount() > 0);
                dragOffline(tab(activity, i), 300);
                // Idling lets the failure handling finish before the row count is checked.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(0, tab(activity, i).getChildCount());
            }
        }
    }

    /** A load-more that fails asks for the same page the next time, in my orders and a customer's. */
    @Test
    public void aFailedLoadMoreIsAskedForAgain() throws Exception {
        Activity_Myorder mine = start(Robolectric.buildActivity(Activity_Myorder.class, new Intent().putExtra("index", 0)));
        // The first page of tab 0 holds ten orders; after the failed load-more, a second upward
        // drag must bring the count to 18, i.e. eight more.
        Backend.waitUntil(() -> tab(mine, 0) != null && tab(mine, 0).getAdapter().getItemCount() == 10);
        dragOffline(tab(mine, 0), -300);
        drag(tab(mine, 0), -300);
        Backend.waitUntil(() -> tab(mine, 0).getAdapter().getItemCount() == 18);
        // Ten more of each of customer 2's orders: eleven in each tab of a status.
        JsonArray orders = StubServer.store.data.getAsJsonArray("orders"), kept = orders.deepCopy();
        // kept is a deep copy taken before anything is added, so the loop adds to orders without
        // iterating the array it grows, and the untouched copy is put back at the end.
        for (JsonElement order : kept) {
            // Only orders with uid 2 get copies; for any other order the loop condition is false
            // on its first check.
            for (int n = 1; order.getAsJsonObject().get("uid").getAsInt() == 2 && n <= 10; n++) {
                JsonObject copy = order.getAsJsonObject().deepCopy();
                // Each copy's id is raised by 1000 per copy and n is appended to its order number,
                // so order 201 yields ids 1201 through 10201 and numbers ending in 1 through 10.
                copy.addProperty("id", copy.get("id").getAsInt() + 1000 * n);
                copy.addProperty("order_sn", copy.get("order_sn").getAsString() + n);
                orders.add(copy);
            }
        }
        Activity_Kehu_Myorder customer = start(Robolectric.buildActivity(Activity_Kehu_Myorder.class, new Intent().putExtra("id", "2")));
        // Tab 0 is skipped here; each of tabs 1 to 5 starts with ten rows and must reach eleven
        // only after the retried load-more.
        for (int i = 1; i < 6; i++) {
            ((ViewPager) customer.findViewById(R.id.vp_goods)).setCurrentItem(i);
            final int at = i;
            Backend.waitUntil(() -> tab(customer, at) != null && tab(customer, at).getAdapter().getItemCount() == 10);
            dragOffline(tab(customer, i), -300);
            drag(tab(customer, i), -300);
            Backend.waitUntil(() -> tab(customer, at).getAdapter().getItemCount() == 11);
        }
        // Putting the copy back replaces the padded array, which removes the added orders for
        // later tests.
        StubServer.store.data.add("orders", kept);
    }

    @Test
    public void cancelsRefundsAndConfirmsFromTheList() throws Exception {
        Activity_Myorder activity = start(Robolectric.buildActivity(Activity_Myorder.class, new Intent().putExtra("index", 1)));
        ViewPager pager = activity.findViewById(R.id.vp_goods);
        // Each step gives the tab, order number, action button id, expected question, order id and
        // the status the order must end with; e.g. cancelling in tab 1 must leave order 102 at
        // status 5.
        Object[][] steps = {{1, "XS202405020102", R.id.tv_dfk_qxdd, "确定取消吗？", 102, 5},
                {2, "XS202405030103", R.id.tv_dfh_tk, "确定申请退款吗？", 103, 4},
                {3, "XS202405050105", R.id.tv_dsh_qrsh, "确定收到货物吗？", 105, 3}};
        for (Object[] step : steps) {
            int at = (Integer) step[0];
            String sn = (String) step[1];
            pager.setCurrentItem(at);
            // Waiting for the row also waits for the tab's fragment, since row returns null while
            // the list is missing.
            Backend.waitUntil(() -> row(tab(activity, at), sn) != null);
            row(tab(activity, at), sn).findViewById((Integer) step[2]).performClick();
            confirm((String) step[3]);
            // The acted-on row must be gone from its tab before the stored status is checked.
            Backend.waitUntil(() -> row(tab(activity, at), sn) == null);
            assertEquals(step[5], Backend.order((Integer) step[4]).get("status").getAsInt());
        }
    }

    @Test
    public void detailCopiesTheNumberAndPaysByBalance() throws Exception {
        Activity_order_xq activity = open(Activity_order_xq.class, 101, 0, 1);
        View screen = activity.getWindow().getDecorView();
        // A click listener on tv_fz is the sign that the detail has loaded; the test waits for it
        // before reading the screen.
        Backend.waitUntil(() -> activity.findViewById(R.id.tv_fz).hasOnClickListeners());
        assertEquals("待付款", text(screen, R.id.tv_zt));
        // The price is read from the store before paying, to check the balance deduction and the
        // price passed to the success screen.
        String price = Backend.order(101).get("order_price").getAsString();
        activity.findViewById(R.id.tv_fz).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("订单编号：XS202405010101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Alipay answers not paid; the balance pays.
        activity.findViewById(R.id.tv_dfk_qfk).performClick();
        // The payment choices appear in a popup window, found as the latest popup through the
        // application's shadow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.linner_zfb).performClick();
        Backend.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed payment must leave the order at status 0.
        assertEquals(0, Backend.order(101).get("status").getAsInt());
        String balance = Backend.user("13800000001").get("balance").getAsString();
        activity.findViewById(R.id.tv_dfk_qfk).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.linenr_yue).performClick();
        Backend.waitUntil(activity::isFinishing);
        assertEquals(1, Backend.order(101).get("status").getAsInt());
        // BigDecimal keeps the expected balance exact: for example 500.00 less 99.00 gives 401.00,
        // compared as plain text with the stored balance.
        assertEquals(new java.math.BigDecimal(balance).subtract(new java.math.BigDecimal(price)).toPlainString(),
                Backend.user("13800000001").get("balance").getAsString());
        // The next started screen must receive the paid price as its order_price extra.
        Intent success = shadowOf(activity).getNextStartedActivity();
        assertEquals(price, success.getExtras().getString("order_price"));
    }

    @Test
    public void theSuccessScreenLeadsToThePaidOrder() {
        // Only extras are set; the tv_ckdd click must pass order 103, Status 1 and the same
        // distribution type on to the detail screen.
        Bundle bundle = new Bundle();
        bundle.putString("order_price", "49.00");
        bundle.putInt("order_id", 103);
        bundle.putInt("Distribution_type", 1);
        Activity_Sucsse success = start(Robolectric.buildActivity(Activity_Sucsse.class, new Intent().putExtras(bundle)));
        success.findViewById(R.id.tv_ckdd).performClick();
        Intent detail = shadowOf(success).getNextStartedActivity();
        assertEquals(Activity_order_xq.class.getName(), detail.getComponent().getClassName());
        assertEquals(103, detail.getExtras().getInt("order_id"));
        assertEquals(1, detail.getExtras().getInt("Status"));
        assertEquals(1, detail.getExtras().getInt("Distribution_type"));
    }

    @Test
    public void detailCancelsChangesTheAddressRefundsAndCancelsBackToTheWarehouse() throws Exception {
        // Order 118 has status 0; cancelling must move it to status 5 and finish the screen.
        Activity_order_xq unpaid = open(Activity_order_xq.class, 118, 0, 1);
        Backend.waitUntil(() -> unpaid.findViewById(R.id.tv_fz).hasOnClickListeners());
        unpaid.findViewById(R.id.tv_dfk_qxdd).performClick();
        confirm("确定取消吗？");
        Backend.waitUntil(unpaid::isFinishing);
        assertEquals(5, Backend.order(118).get("status").getAsInt());

        Activity_order_xq waiting = open(Activity_order_xq.class, 104, 1, 1);
        Backend.waitUntil(() -> waiting.findViewById(R.id.tv_fz).hasOnClickListeners());
        waiting.findViewById(R.id.tv_dfh_xgdz).performClick();
        // The address button must start the address list with Type set to Detail; receiveResult
        // then returns address 2 as if it had been picked, which brings up the confirm dialog.
        Intent pick = shadowOf(waiting).getNextStartedActivity();
        assertEquals(MyDeliveryAddressActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("Detail", pick.getExtras().getString("Type"));
        shadowOf(waiting).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("address_id", "2"));
        confirm("确定修改地址吗？");
        Backend.waitUntil(() -> text(waiting.getWindow().getDecorView(), R.id.details_address).equals("浙江省杭州市西湖区文三路8号"));
        assertEquals("夏妈妈", Backend.order(104).get("consignee_name").getAsString());
        // With status 1 and distribution type 1 the button offers a refund, and after confirming
        // the stored status must become 4.
        assertEquals("申请退款", text(waiting.getWindow().getDecorView(), R.id.tv_dfh_tk));
        waiting.findViewById(R.id.tv_dfh_tk).performClick();
        confirm("确定申请退款吗？");
        Backend.waitUntil(() -> Backend.order(104).get("status").getAsInt() == 4);

        // A take-out order from the warehouse is cancelled back into it.
        int stock = StubServer.store.data.getAsJsonObject("warehouse").getAsJsonArray("1").get(0).getAsJsonObject().get("goods_number").getAsInt();
        // stock is the first entry under warehouse key 1 before the cancel; for order 112 the same
        // button reads as a cancel and must return one unit, giving stock + 1.
        Activity_order_xq takeOut = open(Activity_order_xq.class, 112, 1, 1);
        Backend.waitUntil(() -> takeOut.findViewById(R.id.tv_fz).hasOnClickListeners());
        assertEquals("取消订单", text(takeOut.getWindow().getDecorView(), R.id.tv_dfh_tk));
        takeOut.findViewById(R.id.tv_dfh_tk).performClick();
        confirm("确定取消吗？取消后退回到云仓库？");
        Backend.waitUntil(takeOut::isFinishing);
        assertEquals(5, Backend.order(112).get("status").getAsInt());
        assertEquals(stock + 1, StubServer.store.data.getAsJsonObject("warehouse").getAsJsonArray("1").get(0).getAsJsonObject().get("goods_number").getAsInt());

        // A paid cloud-warehouse order is closed, its goods staying in the warehouse.
        Activity_order_xq unpaidCloud = open(Activity_order_xq.class, 117, 0, 2);
        // Order 117 with distribution type 2 is paid from the balance first, then reopened with
        // status 1 so it can be cancelled.
        Backend.waitUntil(() -> unpaidCloud.findViewById(R.id.tv_fz).hasOnClickListeners());
        unpaidCloud.findViewById(R.id.tv_yck_qfk).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.linenr_yue).performClick();
        Backend.waitUntil(unpaidCloud::isFinishing);
        Activity_order_xq cloud = open(Activity_order_xq.class, 117, 1, 2);
        Backend.waitUntil(() -> cloud.findViewById(R.id.tv_fz).hasOnClickListeners());
        cloud.findViewById(R.id.tv_yck_qxdd).performClick();
        confirm("确定取消吗？取消后退回到云仓库");
        Backend.waitUntil(cloud::isFinishing);
        assertEquals(5, Backend.order(117).get("status").getAsInt());
        // The third entry under warehouse key 1 must be goods 3, holding three units after the
        // cancel.
        JsonObject rice = StubServer.store.data.getAsJsonObject("warehouse").getAsJsonArray("1").get(2).getAsJsonObject();
        assertEquals("3", rice.get("goods_id").getAsString());
        assertEquals(3, rice.get("goods_number").getAsInt());
    }

    @Test
    public void tracksAParcelFromTheList() throws Exception {
        Activity_Myorder activity = start(Robolectric.buildActivity(Activity_Myorder.class, new Intent().putExtra("index", 3)));
        // Order 106 sits in the fourth tab; its track button must start the tracking screen with
        // order_id 106.
        Backend.waitUntil(() -> row(tab(activity, 3), "XS202405060106") != null);
        row(tab(activity, 3), "XS202405060106").findViewById(R.id.tv_dsh_ckwl).performClick();
        Intent track = shadowOf(activity).getNextStartedActivity();
        assertEquals(106, track.getExtras().getInt("order_id"));
        // The started intent is reused to open the tracking screen, so that screen gets the same
        // extras.
        YunCang_ckwl screen = start(Robolectric.buildActivity(YunCang_ckwl.class, track));
        RecyclerView entries = screen.findViewById(R.id.recy_all);
        // Two tracking entries are expected; idling lets the rows lay out before the first one's
        // text is read.
        Backend.waitUntil(() -> entries.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("快件已在【深圳南山营业点】装车，准备发往下一站", text(entries.getChildAt(0), R.id.tv_name));
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recy_img)).getAdapter().getItemCount());
        // An order not shipped has no parcel to track.
        YunCang_ckwl none = open(YunCang_ckwl.class, 101, 0, 1);
        // Opened for order 101 at status 0, the tracking screen must show a toast and make tv_no
        // visible.
        Backend.waitUntil(() -> "! 暂无物流信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_no).getVisibility());
    }

    @Test
    public void aCustomersOrdersInSixTabsAndOneOrdersDetail() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putInt("index", 0);
        bundle.putString("id", "2");
        // The index and customer id 2 share one bundle, which is reused later with index 2.
        Activity_Kehu_Myorder activity = start(Robolectric.buildActivity(Activity_Kehu_Myorder.class, new Intent().putExtras(bundle)));
        checkTabs(activity, new String[]{null, "待付款", "待发货", "待收货", "已完成", "云仓库"});
        ((ViewPager) activity.findViewById(R.id.vp_goods)).setCurrentItem(3);
        // Idling after the tab switch lays out its rows before row looks for them; checkTabs has
        // already loaded every tab, so no wait is needed here.
        shadowOf(Looper.getMainLooper()).idle();
        View row = row(tab(activity, 3), "XS202405220203");
        // tv_cjlr must show 11.80 for this order.
        assertEquals("差价利润：¥11.80", text(row, R.id.tv_cjlr));
        row.findViewById(R.id.linner_next).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_kehu_xq.class.getName(), detail.getComponent().getClassName());
        // Here order_id travels as a string, unlike the int extra that open passes to the detail
        // screen for my own orders.
        assertEquals("203", detail.getExtras().getString("order_id"));
        Activity_kehu_xq screen = start(Robolectric.buildActivity(Activity_kehu_xq.class, detail));
        View view = screen.getWindow().getDecorView();
        Backend.waitUntil(() -> text(view, R.id.tv_ddbh).equals("订单编号：XS202405220203"));
        assertEquals("初秋", text(view, R.id.details_address_name));
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_fhsj).getVisibility());

        // The customer pays an order: 128.00 less what I pay at my 黄金会员 discount (0.9).
        Backend.logIn(context, "13800000002");
        // The second user is given a balance of 200.00, enough for the payment from their side to
        // go through.
        Backend.user("13800000002").addProperty("balance", "200.00");
        Activity_order_xq unpaid = open(Activity_order_xq.class, 201, 0, 1);
        Backend.waitUntil(() -> unpaid.findViewById(R.id.tv_fz).hasOnClickListeners());
        unpaid.findViewById(R.id.tv_dfk_qfk).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.linenr_yue).performClick();
        Backend.waitUntil(unpaid::isFinishing);
        // Logs back in as the first user before opening customer 2's list from that user's side.
        Backend.logIn(context, "13800000001");
        // Reusing the bundle with index 2 opens the list on its third tab, where the paid order
        // must now appear.
        bundle.putInt("index", 2);
        Activity_Kehu_Myorder paid = start(Robolectric.buildActivity(Activity_Kehu_Myorder.class, new Intent().putExtras(bundle)));
        Backend.waitUntil(() -> row(tab(paid, 2), "XS202405200201") != null);
        // 12.80 = 128.00 − 128.00 × 0.9 = 128.00 − 115.20.
        assertEquals("差价利润：¥12.80", text(row(tab(paid, 2), "XS202405200201"), R.id.tv_cjlr));
    }

    @Test
    public void refusesAnActionTheOrderNoLongerAllowsAndSendsAnExpiredLoginToLogIn() throws Exception {
        // The screen still shows 待发货 for an order that is done by now.
        Activity_order_xq stale = open(Activity_order_xq.class, 107, 1, 1);
        Backend.waitUntil(() -> stale.findViewById(R.id.tv_fz).hasOnClickListeners());
        // The screen was opened with status 1, so it offers a refund, but order 107 is stored at
        // status 3; the refund must be refused with a toast and the status must stay 3.
        stale.findViewById(R.id.tv_dfh_tk).performClick();
        confirm("确定申请退款吗？");
        Backend.waitUntil(() -> "! 该订单不能申请退款".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, Backend.order(107).get("status").getAsInt());

        // An expired token is written to the isloading preferences; the list must then start the
        // login screen, which is checked with peek so the intent stays queued.
        context.getSharedPreferences("isloading", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
        Activity_Myorder list = start(Robolectric.buildActivity(Activity_Myorder.class, new Intent().putExtra("index", 0)));
        Backend.waitUntil(() -> {
            Intent next = shadowOf(list).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(Loging_Mian.class.getName());
        });
    }
}
