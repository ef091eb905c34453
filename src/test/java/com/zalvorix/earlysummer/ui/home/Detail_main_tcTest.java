/*
 * Robolectric tests of the member package flow against the stub backend: the package detail
 * Detail_main_tc, its sharing popup, the goods choice Activity_Tc_Xz and the package order
 * Detail_Order_Xz with its payment. Before each test the backend is restarted and the test buyer
 * is logged in. Screens come from open(), which records each controller so that close() can pause,
 * stop and destroy it after the test. The choice tests tap rows of the goods list and check the
 * price, the settle button and the goods_info JSON that settle() hands to the order screen.
 * order() builds an intent of that same form directly for the order tests.
 */
package com.zalvorix.earlysummer.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvorix.earlysummer.Backend;
import com.zalvorix.earlysummer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.backend.StubServer;

/** Member packages: the detail, sharing, choosing the goods, and the package order. */
@RunWith(RobolectricTestRunner.class)
public class Detail_main_tcTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One list per test instance, so each test starts with it empty; close() does not clear it, so
     * the bounds test clears it by hand when it closes screens partway through.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Each test starts from the seed data: paying changes the buyer's rank and balance. */
    @Before
    public void logIn() throws Exception {
        Backend.start();
        Backend.logIn(context, "13800000001");
    }

    /** Screens left open would still hear the next test's payment broadcast. */
    @After
    public void close() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Detail_main_tc detail(String id) throws Exception {
        Detail_main_tc activity = open(Detail_main_tc.class, new Intent(context, Detail_main_tc.class).putExtra("id", id));
        // The name is set once the package has loaded, so the wait ends when the detail is ready.
        Backend.waitUntil(() -> !text(activity, R.id.tv_name).isEmpty());
        return activity;
    }

    /** The goods choice as the package detail opens it. */
    private Activity_Tc_Xz choice(String id) throws Exception {
        Detail_main_tc detail = detail(id);
        detail.findViewById(R.id.tv_ligm).performClick();
        // The choice screen is opened from the intent the detail started, so it gets the detail's
        // extras just as the app passes them.
        Activity_Tc_Xz activity = open(Activity_Tc_Xz.class, shadowOf(detail).getNextStartedActivity());
        ListView list = activity.findViewById(R.id.list_shopping_cart);
        RecyclerView plans = activity.findViewById(R.id.recy_fangan);
        // Waits for all six goods and at least one preset plan, then idles so the list rows are
        // laid out before tap() reads them by child index.
        Backend.waitUntil(() -> list.getAdapter().getCount() == 6 && plans.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tap(Activity activity, int position, int id) {
        ListView list = activity.findViewById(R.id.list_shopping_cart);
        // position is a child index of the list, so it names a row only while the rows from the
        // top are laid out, as they are after choice().
        list.getChildAt(position).findViewById(id).performClick();
        // Runs the main-thread work the click posted, such as the refreshed price line, before the
        // test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 结算: the order screen's intent. */
    private static Intent settle(Activity_Tc_Xz activity) throws Exception {
        Activi_GwcTest.later();
        activity.findViewById(R.id.tv_settlement).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Fails the test unless the settle button started the package order screen.
        assertEquals(Detail_Order_Xz.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * goods_info takes the same JSON array form of goods ids and counts that settle() returns.
     */
    private static Intent order(String packageId, String goodsInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("goods_info", goodsInfo);
        bundle.putString("package_id", packageId);
        return new Intent(RuntimeEnvironment.getApplication(), Detail_Order_Xz.class).putExtras(bundle);
    }

    @Test
    public void thePackageDetailShowsThePackageAndOpensTheGoodsChoiceWithItsBounds() throws Exception {
        Detail_main_tc activity = detail("2");
        assertEquals("钻石会员套餐", text(activity, R.id.tv_name));
        assertEquals("购买即成为钻石会员，可到店自提", text(activity, R.id.tv_cotent));
        assertEquals("¥599.00", text(activity, R.id.tv_price));
        activity.findViewById(R.id.tv_ligm).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Tc_Xz.class.getName(), next.getComponent().getClassName());
        Activity_Tc_Xz choice = open(Activity_Tc_Xz.class, next);
        // The title and text come from package 2: goods worth 600.00 to 900.00 for the package
        // price of 599.00.
        assertEquals("钻石会员", text(choice, R.id.tv_title));
        assertEquals("购买钻石会员可选购价值最低600.00元到最高900.00元的商品，实付价格为套餐价599.00元~~", text(choice, R.id.tv_cotent));
    }

    @Test
    public void sharingOpensThePopupAndTellsThatNothingWasShared() throws Exception {
        Detail_main_tc activity = detail("1");
        View share = activity.findViewById(R.id.img_fx);
        // The share listener is set only after loading, so the click waits for it.
        Backend.waitUntil(share::hasOnClickListeners);
        share.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.relat_qq).performClick();
        // Tapping QQ closes the popup, and with no real share done, the app logs "onError" under
        // the tag AAAA.
        assertFalse(popup.isShowing());
        assertTrue(ShadowLog.getLogsForTag("AAAA").stream().anyMatch(log -> log.msg.equals("onError")));
    }

    @Test
    public void aPresetPlanChoosesItsGoodsAndCounts() throws Exception {
        Activity_Tc_Xz activity = choice("2");
        RecyclerView plans = activity.findViewById(R.id.recy_fangan);
        // Checking the first plan selects its goods together with their counts.
        plans.getChildAt(0).findViewById(R.id.linenr_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // unchecked and checked again, a goods keeps the plan's count
        tap(activity, 0, R.id.ck_chose);
        tap(activity, 0, R.id.ck_chose);
        // 10 x 39.90 + 8 x 29.90
        assertEquals("¥638.2", text(activity, R.id.tv_show_price));
        assertEquals("结算(2)", text(activity, R.id.tv_settlement));
        assertTrue(activity.findViewById(R.id.tv_settlement).isEnabled());
        JsonArray info = JsonParser.parseString(settle(activity).getExtras().getString("goods_info")).getAsJsonArray();
        // JsonArray equality depends on order, so goods 1 must also come before goods 4.
        assertEquals(JsonParser.parseString("[{\"goods_id\":\"1\",\"goods_number\":\"8\"},{\"goods_id\":\"4\",\"goods_number\":\"10\"}]"), info);
    }

    @Test
    public void goodsChosenByHandMustBeWorthBetweenTheLowestAndHighestValue() throws Exception {
        Activity_Tc_Xz activity = choice("1");
        TextView settlement = activity.findViewById(R.id.tv_settlement);
        // a goods with specs is checked only once a spec is chosen
        tap(activity, 1, R.id.ck_chose);
        // The goods at position 1 has specs and none has been chosen, so the tap is refused with a
        // toast.
        assertEquals("! 请选择规格", ShadowToast.getTextOfLatestToast());
        tap(activity, 5, R.id.ck_chose);
        tap(activity, 5, R.id.iv_add);
        // The goods at position 5 is counted twice: 2 x 25.50 = 51.0, leaving 150.00 - 51.0 = 99.0
        // short of the lowest value.
        assertEquals("¥51.0", text(activity, R.id.tv_show_price));
        assertEquals("请选购最低150.00元商品，还差99.0元~~", text(activity, R.id.tv_haicha));
        assertFalse(settlement.isEnabled());

        tap(activity, 1, R.id.relat_xgg);
        PopupWindow sku = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The second chip of the second spec group in the popup.
        View chip250 = ((android.view.ViewGroup) ((android.view.ViewGroup) sku.getContentView().findViewById(R.id.sku_groups)).getChildAt(1)).getChildAt(1);
        chip250.performClick();
        sku.getContentView().findViewById(R.id.sku_affirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 298.00 + 2 x 25.50 is more than 300.00
        assertFalse(sku.isShowing());
        assertEquals("✕ 超过套餐可选金额，请取消一部分商品", ShadowToast.getTextOfLatestToast());
        // Both goods now count: 298.0 + 51.0 = 349.0, which is 49.0 over the highest value, so
        // settling stays off.
        assertEquals("请选购最高300.00元商品，已超过49.0元~~", text(activity, R.id.tv_haicha));
        assertFalse(settlement.isEnabled());

        tap(activity, 5, R.id.ck_chose);
        // Unchecking position 5 leaves 298.0, which is inside 150.00 to 300.00, so settling is
        // enabled.
        assertEquals("已选价值为298.0元商品 赶紧结算吧~~~", text(activity, R.id.tv_haicha));
        assertTrue(settlement.isEnabled());
        JsonArray info = JsonParser.parseString(settle(activity).getExtras().getString("goods_info")).getAsJsonArray();
        // Only the goods with a spec carries goods_compose.
        assertEquals(JsonParser.parseString("[{\"goods_id\":\"2\",\"goods_number\":\"1\",\"goods_compose\":\"22\"}]"), info);
    }

    @Test
    public void reloadedGoodsAreChosenAgainFromNothing() throws Exception {
        Activity_Tc_Xz activity = choice("1");
        tap(activity, 5, R.id.ck_chose);
        tap(activity, 1, R.id.relat_xgg);
        // Confirming without tapping a chip is accepted and checks position 1, so two goods are
        // chosen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sku_affirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("结算(2)", text(activity, R.id.tv_settlement));
        // the goods page added to the cart: the goods are loaded again
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("shop_sx").putExtra("sx", "yes"));
        ListView list = activity.findViewById(R.id.list_shopping_cart);
        Backend.waitUntil(() -> list.getAdapter().getCount() == 6);
        shadowOf(Looper.getMainLooper()).idle();
        // The reload drops every choice, leaving a count of 0 and settling off.
        assertEquals("结算(0)", text(activity, R.id.tv_settlement));
        assertFalse(activity.findViewById(R.id.tv_settlement).isEnabled());
        // The reloaded row has lost its spec, so it again needs one before it can be checked.
        tap(activity, 1, R.id.ck_chose);
        assertEquals("! 请选择规格", ShadowToast.getTextOfLatestToast());
        assertEquals("结算(0)", text(activity, R.id.tv_settlement));
    }

    @Test
    public void thePackageOrderIsPickedUpAndPaidByBalanceAndRaisesTheRank() throws Exception {
        Detail_Order_Xz activity = open(Detail_Order_Xz.class,
                order("2", "[{\"goods_id\":\"4\",\"goods_number\":\"10\"}, {\"goods_id\":\"1\",\"goods_number\":\"8\"}]"));
        // the package price and express freight
        Backend.waitUntil(() -> text(activity, R.id.tv_all_price).equals("¥607.00"));
        assertEquals("共2件商品 小计：", text(activity, R.id.tv_xiaoji));
        // Package 2 allows self-pickup, so the pickup choice is shown alongside the address.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rbMan).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rela_address).getVisibility());
        activity.findViewById(R.id.rbMan).performClick();
        // Self-pickup drops the freight: 607.00 - 8.00 = 599.00, which is the package price.
        Backend.waitUntil(() -> text(activity, R.id.tv_all_price).equals("¥599.00"));
        // The order the screen placed; its fields are read again after each payment attempt below.
        JsonObject order = Backend.lastOrder();
        assertEquals(2, order.get("distribution_type").getAsInt());

        // Alipay is handed the signed order without any key, and answers not paid
        activity.findViewById(R.id.tv_tjdd).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.linner_zfb).performClick();
        Backend.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed payment leaves the order unpaid, with status 0.
        assertEquals(0, order.get("status").getAsInt());
        activity.findViewById(R.id.tv_tjdd).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.linenr_yue).performClick();
        // Paying from the balance goes through the confirm dialog's button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        Backend.waitUntil(activity::isFinishing);
        assertEquals(1, order.get("status").getAsInt());
        // Taking 599.00 from the buyer's balance leaves 401.00, so it held 1000.00 before.
        assertEquals("401.00", Backend.user("13800000001").get("balance").getAsString());
        // Paying for package 2 raises the buyer to rank 3.
        assertEquals(3, Backend.user("13800000001").get("rank").getAsInt());
        Intent success = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Sucsse.class.getName(), success.getComponent().getClassName());
        assertEquals("599.00", success.getExtras().getString("order_price"));
        // once only
        shadowOf(Looper.getMainLooper()).idle();
        // After the queue is idled, no second success screen has been started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theStandInRefusesGoodsOutsideThePackageBoundsAndKeepsAHigherRank() throws Exception {
        // The count of stored orders, used to show that the refused order adds none.
        int orders = StubServer.store.data.getAsJsonArray("orders").size();
        Detail_Order_Xz refused = open(Detail_Order_Xz.class, order("1", "[{\"goods_id\":\"6\",\"goods_number\":\"2\"}]"));
        // Goods 6 twice falls outside package 1's bounds, so the screen shows the bounds in a
        // toast and finishes.
        Backend.waitUntil(refused::isFinishing);
        assertEquals("所选商品价值须在150.00元到300.00元之间", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, StubServer.store.data.getAsJsonArray("orders").size());
        // close() leaves the list filled, so it is cleared here; otherwise @After would close
        // these screens a second time.
        close();
        opened.clear();

        // a package without self-pickup; its rank (1) is below the buyer's (2)
        Detail_Order_Xz activity = open(Detail_Order_Xz.class, order("1", "[{\"goods_id\":\"6\",\"goods_number\":\"6\"}]"));
        Backend.waitUntil(() -> text(activity, R.id.tv_all_price).equals("¥205.00"));
        // Package 1 has no self-pickup, so that choice is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rbMan).getVisibility());
        activity.findViewById(R.id.tv_tjdd).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.linenr_yue).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        Backend.waitUntil(activity::isFinishing);
        // The buyer's rank stays 2 after paying.
        assertEquals(2, Backend.user("13800000001").get("rank").getAsInt());
    }
}
