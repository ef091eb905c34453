/*
 * Drives the cloud-warehouse screens in Robolectric: stock and choosing counts, the take-out order
 * and its payment, in and out records, and a take-out order's detail. Checks read and change the
 * backend's stored users, orders and warehouse rows directly, so each assertion compares screen
 * results with the data behind them. Every screen opened through start is registered in a shared
 * list and destroyed after the test, so no screen is left running into the next test. Tests log in
 * as the first account before they start.
 */
package com.zalvorix.earlysummer.ui.person.yuncang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zalvorix.earlysummer.Backend;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.ui.home.Activi_GwcTest;
import com.zalvorix.earlysummer.ui.person.wdkh.CustomersTest;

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

/** The cloud warehouse: stock, taking goods out, in and out records, a take-out order's detail. */
@RunWith(RobolectricTestRunner.class)
public class YunCangTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /**
     * Shared by all tests; filled by start and emptied by closeScreens after every test.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Opens a screen; each is closed after the test, so its receivers hear no later test's broadcasts. */
    static <T extends Activity> T start(ActivityController<T> screen) {
        opened.add(screen);
        return screen.setup().get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) {
            // Walks each screen through pause, stop and destroy in lifecycle order, so its
            // receivers are unregistered before the next test.
            screen.pause().stop().destroy();
        }
        // Cleared so the next test does not try to destroy screens that are already gone.
        opened.clear();
    }

    @Before
    public void logIn() {
        Backend.logIn(context, "13800000001");
    }

    /**
     * Reads the count for a goods id straight from the backend's warehouse data in the array under
     * "1", not from any screen; returns -1 when no entry has that id.
     */
    static int stock(int row) {
        for (com.google.gson.JsonElement goods : StubServer.store.data.getAsJsonObject("warehouse").getAsJsonArray("1")) {
            if (goods.getAsJsonObject().get("id").getAsInt() == row) {
                return goods.getAsJsonObject().get("goods_number").getAsInt();
            }
        }
        return -1;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void confirm() {
        // Clicks the sure button of the most recent alert dialog, then runs the main looper so the
        // work that click posts happens before the test goes on.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> screen, Bundle extras) {
        // Wraps the bundle in an intent and opens the screen through start, so it is closed after
        // the test.
        return start(Robolectric.buildActivity(screen, new Intent().putExtras(extras)));
    }

    /**
     * Both values go in as ints; the detail screen is opened with this order id and status.
     */
    static Bundle extras(int orderId, int status) {
        Bundle bundle = new Bundle();
        bundle.putInt("order_id", orderId);
        bundle.putInt("Status", status);
        return bundle;
    }

    @Test
    public void choosesGoodsAndCountsAndGoesOnToTheTakeOut() throws Exception {
        Activity_YunCang activity = start(Robolectric.buildActivity(Activity_YunCang.class));
        ListView list = activity.findViewById(R.id.list_shopping_cart);
        Backend.waitUntil(() -> list.getCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The first row shows goods id 1, whose count starts at the whole stock.
        View row = list.getChildAt(0);
        assertEquals("有机红富士苹果", text(row, R.id.tv_commodity_name));
        int stock = stock(1);
        assertEquals(String.valueOf(stock), text(row, R.id.item_num_tv));
        // Nothing chosen: refused.
        activity.findViewById(R.id.tv_settlement).performClick();
        assertEquals("请选择需要购买的商品", ShadowToast.getTextOfLatestToast());
        // Choosing the row selects it at its full stock count, so the add just below goes past the
        // stock.
        row.findViewById(R.id.ck_chose).performClick();
        // The count starts at the whole stock and cannot pass it.
        row.findViewById(R.id.iv_add).performClick();
        assertEquals("! 超过最大提现数量", ShadowToast.getTextOfLatestToast());
        // Reads the first child again so the next click goes to the row view the list shows now.
        row = list.getChildAt(0);
        row.findViewById(R.id.iv_sub).performClick();
        // One goods chosen, now at stock - 1.
        assertEquals("已选(1)", text(activity.getWindow().getDecorView(), R.id.tv_sc_yx));
        // A second tap within a second is ignored.
        Thread.sleep(1100);
        activity.findViewById(R.id.tv_settlement).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(YunCang_Order.class.getName(), next.getComponent().getClassName());
        // The goods are passed as a JSON string with id and count both as strings; with a stock of
        // 6 the count is "5".
        assertEquals("[{\"id\":\"1\",\"goods_number\":\"" + (stock - 1) + "\"}]", next.getStringExtra("goods_info"));

        YunCang_Order order = start(Robolectric.buildActivity(YunCang_Order.class, next));
        RecyclerView goods = order.findViewById(R.id.recy_order);
        Backend.waitUntil(() -> goods.getAdapter().getItemCount() == 1);
        assertEquals("共" + (stock - 1) + "件商品", text(order.getWindow().getDecorView(), R.id.tv_xiaoji));
        order.findViewById(R.id.tv_tjdd).performClick();
        // The order screen passes the take-out on with order_type "5", the chosen goods id in ids
        // and the count as a String.
        Bundle take = shadowOf(order).getNextStartedActivity().getExtras();
        assertEquals("5", take.getString("order_type"));
        assertEquals("1", take.getString("ids"));
        assertEquals(String.valueOf(stock - 1), take.getString("goods_number"));

        // The take-out is confirmed to the default address and its freight paid from the balance.
        Detail_Order_YunCang confirm = start(Robolectric.buildActivity(Detail_Order_YunCang.class, new Intent().putExtras(take)));
        View screen = confirm.getWindow().getDecorView();
        // Waits for the ¥10.00 freight total, the sign that the confirm screen has loaded its
        // prices and address.
        Backend.waitUntil(() -> text(screen, R.id.tv_all_price).equals("¥10.00"));
        assertEquals("小夏", text(screen, R.id.details_address_name));
        // The balance is read before paying so the freight can be checked as a difference.
        String balance = Backend.user("13800000001").get("balance").getAsString();
        confirm.findViewById(R.id.tv_tjdd).performClick();
        // Paying opens a popup window; linenr_yue is the balance option in it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.linenr_yue).performClick();
        Backend.waitUntil(() -> "! 支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // Taking stock - 1 out leaves exactly 1, whatever the starting stock was; for example 6 -
        // 5 = 1.
        assertEquals(1, stock(1));
        // BigDecimal keeps the two-decimal scale, so "100.00" - "10.00" gives "90.00", matching
        // the stored string, where double arithmetic could give "90.0".
        assertEquals(new java.math.BigDecimal(balance).subtract(new java.math.BigDecimal("10.00")).toPlainString(),
                Backend.user("13800000001").get("balance").getAsString());
    }

    @Test
    public void aTypedCountShowsInTheLabelOnceTheKeyboardCloses() throws Exception {
        Activity_YunCang activity = start(Robolectric.buildActivity(Activity_YunCang.class));
        ListView list = activity.findViewById(R.id.list_shopping_cart);
        Backend.waitUntil(() -> list.getCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the count label swaps it for an edit field in the same row.
        list.getChildAt(0).findViewById(R.id.item_num_tv).performClick();
        // Activi_GwcTest.keyboard simulates the soft keyboard opening and, below, closing; the
        // typed value is expected to be applied when it closes.
        Activi_GwcTest.keyboard(activity, true);
        ((EditText) list.getChildAt(0).findViewById(R.id.item_num)).setText("1");
        Activi_GwcTest.keyboard(activity, false);
        View row = list.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.item_num).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_num_tv).getVisibility());
        assertEquals("1", text(row, R.id.item_num_tv));
    }

    @Test
    public void refusesToTakeOutMoreThanTheStock() throws Exception {
        Bundle bundle = new Bundle();
        // Asks for 99 of goods id 2, more than the stock held, so the order screen refuses while
        // loading.
        bundle.putString("goods_info", "[{\"id\":\"2\",\"goods_number\":\"99\"}]");
        open(YunCang_Order.class, bundle);
        Backend.waitUntil(() -> "! 云南古树普洱茶 云仓库存不足".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Tab 0 is the in-records fragment and any other tab the out-records one; both lay out their
     * list under recy_maijin. Returns null until the fragment has its view.
     */
    private static RecyclerView records(Activity_crjl activity, int tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == (tab == 0 ? Fragment_Maijin.class : Fragment_Tichu.class) && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recy_maijin);
            }
        }
        return null;
    }

    /**
     * Matches a laid-out row by its full time label; returns null if no drawn row has that time.
     */
    private static View recordAt(RecyclerView list, String time) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tv_time).equals("提货时间：" + time)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aReloadRefusedForAnExpiredLoginLeavesNoStaleRows() throws Exception {
        Activity_YunCang stock = start(Robolectric.buildActivity(Activity_YunCang.class));
        ListView list = stock.findViewById(R.id.list_shopping_cart);
        Activity_crjl records = start(Robolectric.buildActivity(Activity_crjl.class));
        Backend.waitUntil(() -> list.getCount() == 2
                && records(records, 0) != null && records(records, 0).getChildCount() == 2);
        // Logged in on another device.
        Backend.user("13800000001").addProperty("token", "elsewhere");
        CustomersTest.pullDown(stock.findViewById(R.id.refreshLayout));
        CustomersTest.pullDown(records.findViewById(R.id.refreshLayout));
        // Waits for the login-expired toast and for the records screen to start another activity;
        // only the records screen is checked for that.
        Backend.waitUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast())
                && shadowOf(records).peekNextStartedActivity() != null);
        // Both lists must be emptied, not left showing the rows from before the refusal.
        assertEquals(0, list.getCount());
        assertEquals(0, records(records, 0).getChildCount());
    }

    @Test
    public void afterTheScreenTurnsOneRecordsTabShows() throws Exception {
        ActivityController<Activity_crjl> screen = Robolectric.buildActivity(Activity_crjl.class);
        start(screen).findViewById(R.id.rbWman).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity as a configuration change does; the tab
        // chosen just before is the out-records tab.
        Activity_crjl turned = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Counts record fragments that are not hidden; a fragment restored by the manager plus a
        // newly added one would both count and make this 2.
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream()
                .filter(tab -> (tab instanceof Fragment_Maijin || tab instanceof Fragment_Tichu) && !tab.isHidden()).count());
    }

    @Test
    public void showsInAndOutRecordsAndCancelsATakeOut() throws Exception {
        Activity_crjl activity = start(Robolectric.buildActivity(Activity_crjl.class));
        // Tab 0 is created at start; the wait also covers the moment before its view exists.
        Backend.waitUntil(() -> records(activity, 0) != null && records(activity, 0).getAdapter().getItemCount() == 2);
        View in = records(activity, 0).getChildAt(0);
        assertEquals("提货数量：6", text(in, R.id.tv_num));
        assertEquals("合计：¥691.20", text(in, R.id.tv_hj));
        // Switches to the out-records tab, whose fragment and rows appear only after their own
        // load.
        activity.findViewById(R.id.rbWman).performClick();
        Backend.waitUntil(() -> records(activity, 1) != null
                && recordAt(records(activity, 1), "2024-05-16 09:05:00") != null);
        // Rows are found by time label rather than position, so the assertions do not depend on
        // their order.
        View out = recordAt(records(activity, 1), "2024-05-16 09:05:00");
        assertEquals("待发货", text(out, R.id.tv_zt));
        assertEquals("已完成", text(recordAt(records(activity, 1), "2024-05-15 09:05:00"), R.id.tv_zt));

        // Cancelling puts the goods back into the stock and the freight back into the balance.
        int stock = stock(2);
        String balance = Backend.user("13800000001").get("balance").getAsString();
        out.findViewById(R.id.tv_dfh_qxdd).performClick();
        assertEquals("确定取消订单吗？", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.tv_title));
        confirm();
        // The cancelled order leaves the list; the backend then holds it as status 5.
        Backend.waitUntil(() -> recordAt(records(activity, 1), "2024-05-16 09:05:00") == null);
        assertEquals(5, Backend.order(116).get("status").getAsInt());
        assertEquals(stock + 1, stock(2));
        // Same two-decimal BigDecimal arithmetic as in the take-out test, but adding the refunded
        // freight.
        assertEquals(new java.math.BigDecimal(balance).add(new java.math.BigDecimal("10.00")).toPlainString(),
                Backend.user("13800000001").get("balance").getAsString());
    }

    @Test
    public void takeOutDetailChangesTheAddressConfirmsReceiptAndTracksTheParcel() throws Exception {
        // Order 113 opened with Status 1 shows the change-address action.
        Activity_Mj_Xq waiting = open(Activity_Mj_Xq.class, extras(113, 1));
        // The copy button's click listener is only set once the detail has loaded.
        Backend.waitUntil(() -> waiting.findViewById(R.id.tv_fz).hasOnClickListeners());
        waiting.findViewById(R.id.tv_dfh_xgdz).performClick();
        Intent pick = shadowOf(waiting).getNextStartedActivity();
        assertEquals("Detail", pick.getExtras().getString("Type"));
        // Delivers the picked address id as the result of the address picker just started, as if
        // that screen returned it.
        shadowOf(waiting).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("address_id", "2"));
        assertEquals("确定修改地址吗？", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.tv_title));
        confirm();
        Backend.waitUntil(() -> text(waiting.getWindow().getDecorView(), R.id.details_address_name).equals("夏妈妈"));
        // The new consignee's phone is checked on the backend order, not just on screen.
        assertEquals("13900000009", Backend.order(113).get("consignee_phone").getAsString());


        // Order 114 with Status 2 shows the track-parcel and confirm-receipt actions.
        Activity_Mj_Xq shipped = open(Activity_Mj_Xq.class, extras(114, 2));
        View screen = shipped.getWindow().getDecorView();
        Backend.waitUntil(() -> text(screen, R.id.tv_ddbh).equals("订单编号：XS202405140114"));
        assertEquals("小夏", text(screen, R.id.details_address_name));
        assertEquals("广东省深圳市南山区科技园路1号", text(screen, R.id.details_address));
        shipped.findViewById(R.id.tv_ckwl).performClick();
        Intent track = shadowOf(shipped).getNextStartedActivity();
        assertEquals(YunCang_ckwl.class.getName(), track.getComponent().getClassName());
        // The parcel tracker receives the order id as an int.
        assertEquals(114, track.getExtras().getInt("order_id"));
        shipped.findViewById(R.id.tv_qrsh).performClick();
        confirm();
        // Confirming receipt closes the screen, and the backend then holds the order as status 3.
        Backend.waitUntil(shipped::isFinishing);
        assertEquals(3, Backend.order(114).get("status").getAsInt());
        // Confirming again (a stale screen) is refused with the stand-in's word.
        Activity_Mj_Xq stale = open(Activity_Mj_Xq.class, extras(114, 2));
        Backend.waitUntil(() -> stale.findViewById(R.id.tv_fz).hasOnClickListeners());
        stale.findViewById(R.id.tv_qrsh).performClick();
        confirm();
        Backend.waitUntil(() -> "! 订单尚未发货".equals(ShadowToast.getTextOfLatestToast()));
    }
}
