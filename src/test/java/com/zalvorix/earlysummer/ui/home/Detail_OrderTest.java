/*
 * Robolectric tests for the Detail_Order confirm-order screen. The screen is opened as "buy now"
 * (type 1) or from the cart (type 2), and the stub server prices the order. The tests check the
 * quoted totals, discount and freight, self-pickup, choosing another address, paying by balance,
 * refused payments, missing specs and an expired login. open() logs in, builds the extras and
 * records the controller. quoted() also waits for the total to arrive. The server-side order and
 * the user's balance are then read straight from the stub store.
 */
package com.zalvorix.earlysummer.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvorix.earlysummer.Backend;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.ui.Logion.Loging_Mian;
import com.zalvorix.earlysummer.ui.person.MyDeliveryAddressActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Detail_OrderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every controller opened in a test, including the address list and success screens, so
     * close() destroys them all.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /** Screens left open would still hear the next test's payment broadcast. */
    @After
    public void close() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /** The order screen as goods detail ("buy now", type 1) or the cart (type 2) opens it. */
    private Detail_Order open(String phone, String type, String ids, String compose, String number) {
        // A null phone keeps the login already stored, which lets the expired-login test plant a
        // stale token before opening.
        if (phone != null) {
            Backend.logIn(context, phone);
        }
        Bundle bundle = new Bundle();
        // These helpers always use order_type 1 with an empty LiBao extra; only the gift page's
        // claim uses anything else.
        bundle.putString("order_type", "1");
        bundle.putString("type", type);
        bundle.putString("ids", ids);
        bundle.putString("goods_compose", compose);
        bundle.putString("goods_number", number);
        bundle.putString("LiBao", "");
        ActivityController<Detail_Order> controller = Robolectric.buildActivity(Detail_Order.class,
                new Intent(context, Detail_Order.class).putExtras(bundle)).setup();
        opened.add(controller);
        return controller.get();
    }

    private Detail_Order quoted(String phone, String type, String ids, String compose, String number) throws Exception {
        Detail_Order activity = open(phone, type, ids, compose, number);
        // The total label stays empty until the server's quote has been shown.
        Backend.waitUntil(() -> !text(activity, R.id.tv_all_price).isEmpty());
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static BigDecimal balance(String phone) {
        // Read as BigDecimal so amounts compare exactly. BigDecimal.equals also compares scale, so
        // 901.00 and 901.0 differ.
        return Backend.user(phone).get("balance").getAsBigDecimal();
    }

    private static JsonObject defaultAddress(String uid) {
        // Returns user uid's first address with is_default equal to 1, or null if there is none.
        for (JsonElement each : StubServer.store.data.getAsJsonObject("addresses").getAsJsonArray(uid)) {
            if (each.getAsJsonObject().get("is_default").getAsInt() == 1) {
                return each.getAsJsonObject();
            }
        }
        return null;
    }

    /** 提交订单, then a choice of the pay popup. */
    private static void pay(Activity activity, int choice) {
        activity.findViewById(R.id.tv_tjdd).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(choice).performClick();
        // Picking any choice closes the pay popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void goodsBoughtNowArePricedWithDiscountFreightAndTheDefaultAddress() throws Exception {
        // Goods id 1, bought now with no spec, two units.
        Detail_Order activity = quoted("13800000001", "1", "1", "", "2");
        assertEquals("确认订单", text(activity, R.id.tv_title));
        RecyclerView rows = activity.findViewById(R.id.recy_order);
        // The recycler lays out its rows after the quote, so the test waits for the single row.
        Backend.waitUntil(() -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("有机红富士苹果", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("¥29.90", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("x2", ((TextView) row.findViewById(R.id.tv_num)).getText().toString());
        // With no spec chosen, the row's spec label is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.goods_size).getVisibility());
        // 59.80 of goods, 10% off for rank 2, express 8.00
        assertEquals("-¥ 5.98", text(activity, R.id.tv_yh));
        assertEquals("快递：¥8.00", text(activity, R.id.tv_yf));
        assertEquals("共1件商品 小计：", text(activity, R.id.tv_xiaoji));
        // 59.80 − 5.98 + 8.00 = 61.82.
        assertEquals("¥61.82", text(activity, R.id.tv_all_price_xj));
        assertEquals("¥61.82", text(activity, R.id.tv_all_price));
        // Express delivery (rbWman) is selected by default.
        assertTrue(((CheckBox) activity.findViewById(R.id.rbWman)).isChecked());
        JsonObject address = defaultAddress("1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rela_address).getVisibility());
        assertEquals(address.get("consignee_name").getAsString(), text(activity, R.id.details_address_name));
        // The address line is province, city, area and street run together with no separator.
        assertEquals(address.get("pro_name").getAsString() + address.get("city_name").getAsString()
                + address.get("area_name").getAsString() + address.get("address").getAsString(), text(activity, R.id.details_address));
        JsonObject order = Backend.lastOrder();
        // Quoting already stores an unpaid order (status 0) for user 1 at the quoted price.
        assertEquals(0, order.get("status").getAsInt());
        assertEquals(1, order.get("uid").getAsInt());
        assertEquals("61.82", order.get("order_price").getAsString());
    }

    @Test
    public void cartRowsBecomeOneOrderWithTheirSpecs() throws Exception {
        Detail_Order activity = quoted("13800000001", "2", "1,2", "", "");
        assertEquals("共2件商品 小计：", text(activity, R.id.tv_xiaoji));
        // 2 x 59.00 (5kg) + 39.90 = 157.90, 15.79 off, freight the highest of the two: 12.00
        assertEquals("¥154.11", text(activity, R.id.tv_all_price));
        assertEquals("快递：¥12.00", text(activity, R.id.tv_yf));
        RecyclerView rows = activity.findViewById(R.id.recy_order);
        Backend.waitUntil(() -> rows.getChildCount() == 2);
        TextView spec = rows.getChildAt(0).findViewById(R.id.goods_size);
        assertEquals("5kg", spec.getText().toString());
        assertEquals(View.VISIBLE, spec.getVisibility());
    }

    @Test
    public void submittingBeforeTheOrderIsPricedDoesNothing() throws Exception {
        Detail_Order activity;
        // the stand-in answers once the test lets go of it
        synchronized (StubServer.class) {
            // While the test holds the StubServer lock, the quote cannot arrive. Submitting then
            // opens no pay popup.
            activity = open("13800000001", "1", "1", "", "2");
            activity.findViewById(R.id.tv_tjdd).performClick();
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        }
        Backend.waitUntil(() -> !text(activity, R.id.tv_all_price).isEmpty());
        // Once the quote has arrived, submitting shows the popup, and tv_qx closes it again.
        pay(activity, R.id.tv_qx);
    }

    @Test
    public void selfPickupReQuotesTheSameOrderWithoutFreight() throws Exception {
        Detail_Order activity = quoted("13800000001", "1", "1", "", "2");
        // The order count is taken before switching delivery, to show that re-quoting creates no
        // new order.
        int orders = StubServer.store.data.getAsJsonArray("orders").size();
        activity.findViewById(R.id.rbMan).performClick();
        // Self-pickup drops the 8.00 express fee: 61.82 − 8.00 = 53.82.
        Backend.waitUntil(() -> text(activity, R.id.tv_all_price).equals("¥53.82"));
        assertEquals("快递：¥0.00", text(activity, R.id.tv_yf));
        assertEquals(View.GONE, activity.findViewById(R.id.relat_psfs).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rela_address).getVisibility());
        assertEquals(orders, StubServer.store.data.getAsJsonArray("orders").size());
        // The same order is updated: distribution_type 2 for self-pickup, and 1 again after
        // switching back to express.
        assertEquals(2, Backend.lastOrder().get("distribution_type").getAsInt());

        activity.findViewById(R.id.rbWman).performClick();
        Backend.waitUntil(() -> text(activity, R.id.tv_all_price).equals("¥61.82"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rela_address).getVisibility());
        assertEquals(1, Backend.lastOrder().get("distribution_type").getAsInt());
    }

    @Test
    public void anotherAddressPickedFromTheListIsQuotedIntoTheOrder() throws Exception {
        // Goods id 4, one unit.
        Detail_Order activity = quoted("13800000001", "1", "4", "", "1");
        activity.findViewById(R.id.rela_address).performClick();
        // Tapping the address opens the address list for a result, tagged with Type=Detail.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MyDeliveryAddressActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals("Detail", asked.intent.getExtras().getString("Type"));

        ActivityController<MyDeliveryAddressActivity> list = Robolectric.buildActivity(MyDeliveryAddressActivity.class, asked.intent).setup();
        opened.add(list);
        ListView rows = list.get().findViewById(R.id.lv_delivery_address);
        Backend.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        // Chooses an address other than the default: index 1 if the default sits at index 0,
        // otherwise index 0. The == compare works because defaultAddress returns the element from
        // this same array.
        int other = defaultAddress("1") == StubServer.store.data.getAsJsonObject("addresses").getAsJsonArray("1").get(0) ? 1 : 0;
        JsonObject chosen = StubServer.store.data.getAsJsonObject("addresses").getAsJsonArray("1").get(other).getAsJsonObject();
        // Builds that row's view straight from the adapter and taps its linner_xz, which sets the
        // list screen's result.
        rows.getAdapter().getView(other, null, rows).findViewById(R.id.linner_xz).performClick();
        // The list screen's result code and intent are handed back to the order screen as its
        // activity result.
        shadowOf(activity).receiveResult(asked.intent, shadowOf(list.get()).getResultCode(), shadowOf(list.get()).getResultIntent());

        Backend.waitUntil(() -> text(activity, R.id.details_address_name).equals(chosen.get("consignee_name").getAsString()));
        // Re-quoting stores the chosen address id and phone on the server-side order.
        assertEquals(chosen.get("id").getAsString(), Backend.lastOrder().get("address_id").getAsString());
        assertEquals(chosen.get("consignee_phone").getAsString(), Backend.lastOrder().get("consignee_phone").getAsString());
    }

    @Test
    public void balancePaysTheTotalAndTheSuccessScreenShowsIt() throws Exception {
        // Goods id 2 with spec 22, one unit. The order object is read again after paying to see
        // its new status.
        Detail_Order activity = quoted("13800000001", "1", "2", "22", "1");
        JsonObject order = Backend.lastOrder();
        BigDecimal before = balance("13800000001");
        pay(activity, R.id.linenr_yue);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定支付？", ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        ask.findViewById(R.id.btn_sure).performClick();
        // A successful balance payment finishes the order screen.
        Backend.waitUntil(activity::isFinishing);

        // The balance falls by exactly 268.20, the quoted total.
        assertEquals(before.subtract(new BigDecimal("268.20")), balance("13800000001"));
        assertEquals(1, order.get("status").getAsInt());
        Intent success = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Sucsse.class.getName(), success.getComponent().getClassName());
        assertEquals(order.get("id").getAsInt(), success.getExtras().getInt("order_id"));
        // Distribution_type 1 is passed because express was the delivery chosen.
        assertEquals(1, success.getExtras().getInt("Distribution_type"));
        ActivityController<Activity_Sucsse> shown = Robolectric.buildActivity(Activity_Sucsse.class, success).setup();
        opened.add(shown);
        assertEquals("¥268.20", text(shown.get(), R.id.tv_price));
        // tv_fh closes the success screen.
        shown.get().findViewById(R.id.tv_fh).performClick();
        assertTrue(shown.get().isFinishing());
    }

    @Test
    public void tooLittleBalanceShowsTheMessageAndPaysNothing() throws Exception {
        Detail_Order activity = quoted("13800000002", "1", "1", "", "1");
        // For user 2, relat_dz_no is shown on the quoted order.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relat_dz_no).getVisibility());
        BigDecimal before = balance("13800000002");
        pay(activity, R.id.linenr_yue);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        Backend.waitUntil(() -> "! 余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, balance("13800000002"));
        assertEquals(0, Backend.lastOrder().get("status").getAsInt());
        // After the refusal, the order stays unpaid and the screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void alipayAndWechatPayAreAskedForButNothingIsPaid() throws Exception {
        Detail_Order activity = quoted("13800000001", "1", "4", "", "1");
        BigDecimal before = balance("13800000001");
        pay(activity, R.id.linner_zfb);
        Backend.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // Both failures show the same text, so the toast record is cleared. Otherwise the second
        // wait would pass at once on the first toast.
        ShadowToast.reset();
        pay(activity, R.id.linner_wechar);
        Backend.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Backend.lastOrder().get("status").getAsInt());
        assertEquals(before, balance("13800000001"));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void goodsWithSpecsBoughtWithoutOneCloseTheScreenWithTheReason() throws Exception {
        // Goods id 3 with an empty spec. Plain open() is used, because no total ever arrives
        // before the screen closes.
        Detail_Order activity = open("13800000001", "1", "3", "", "1");
        int orders = StubServer.store.data.getAsJsonArray("orders").size();
        Backend.waitUntil(activity::isFinishing);
        assertEquals("请选择商品规格", ShadowToast.getTextOfLatestToast());
        // No order is stored for the refused goods.
        assertEquals(orders, StubServer.store.data.getAsJsonArray("orders").size());
    }

    @Test
    public void anExpiredLoginLeadsToTheLoginScreen() throws Exception {
        Backend.logIn(context, "13800000001");
        // The token is overwritten after logging in. open(null) then keeps this stale login, and
        // the server rejects it.
        context.getSharedPreferences("isloading", Context.MODE_PRIVATE).edit().putString("token", "stale").commit();
        Detail_Order stale = open(null, "1", "1", "", "1");
        // The redirect follows an asynchronous answer. peek waits without consuming, and the next
        // call takes the intent.
        Backend.waitUntil(() -> shadowOf(stale).peekNextStartedActivity() != null);
        Intent login = shadowOf(stale).getNextStartedActivity();
        assertEquals(Loging_Mian.class.getName(), login.getComponent().getClassName());
        // The login screen is given the reason as its msg extra.
        assertEquals("登录已失效，请重新登录", login.getExtras().getString("msg"));
    }
}
