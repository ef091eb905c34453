/*
 * Robolectric tests cover the Person_cz recharge screen and its Person_cz_next method chooser
 * against a stub backend. The chosen method is stored in the "Checkd" preferences under "checkd".
 * Choosing Alipay writes "1", and the screen labels "1" as Alipay and "2" as WeChat. Tests either
 * pick the method through the chooser or write the preference directly. Each recharge request adds
 * an order to the store's "recharges" array, so tests compare its size before and after, and check
 * that orders stay unpaid and the balance is unchanged.
 */
package com.zalvorix.earlysummer.ui.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvorix.earlysummer.Backend;
import com.zalvorix.earlysummer.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Person_czTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void logIn() {
        Backend.logIn(context, "13800000001");
    }

    private static int orders() {
        JsonArray orders = StubServer.store.data.getAsJsonArray("recharges");
        // The array is absent until the first order is stored, so that case counts as zero.
        return orders == null ? 0 : orders.size();
    }

    private static JsonObject lastOrder() {
        JsonArray orders = StubServer.store.data.getAsJsonArray("recharges");
        // Callers use this only after an order is known to exist; with no orders, the lookup
        // fails.
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    private Person_cz recharge(String money) {
        Person_cz activity = Robolectric.buildActivity(Person_cz.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_price)).setText(money);
        activity.findViewById(R.id.tv_qdcz).performClick();
        return activity;
    }

    @Test
    public void aChosenAlipayRechargeIsRequestedAndNotPaid() throws Exception {
        String balance = Backend.user("13800000001").get("balance").getAsString();
        Person_cz activity = Robolectric.buildActivity(Person_cz.class).setup().get();
        activity.findViewById(R.id.relat_cz).performClick();
        // The chooser is started for a result. The test builds it from the captured intent and
        // later passes its result code and intent back to the screen by hand.
        ShadowActivity.IntentForResult choose = shadowOf(activity).getNextStartedActivityForResult();
        Person_cz_next next = Robolectric.buildActivity(Person_cz_next.class, choose.intent).setup().get();
        next.findViewById(R.id.ck_chose_zfb).performClick();
        assertTrue(next.isFinishing());
        assertEquals(Person_cz_next.RESULT_CODE, shadowOf(next).getResultCode());
        // Tapping the Alipay option both returns RESULT_CODE and persists "1", which later screens
        // read.
        assertEquals("1", context.getSharedPreferences("Checkd", Context.MODE_PRIVATE).getString("checkd", ""));
        shadowOf(activity).receiveResult(choose.intent, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
        assertEquals("支付宝充值", ((TextView) activity.findViewById(R.id.tv_czfs)).getText().toString());

        ((EditText) activity.findViewById(R.id.edit_price)).setText("50");
        activity.findViewById(R.id.tv_qdcz).performClick();
        // The stub payment does not succeed, so the order is recorded with the requested payment
        // but is unpaid, the balance keeps its earlier value and the screen stays open.
        Backend.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject order = lastOrder();
        assertEquals("50", order.get("money").getAsString());
        assertEquals("1", order.get("pay_type").getAsString());
        assertEquals("AliapyPayment", order.get("pay_requested").getAsString());
        assertFalse(order.get("paid").getAsBoolean());
        assertEquals(balance, Backend.user("13800000001").get("balance").getAsString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aWechatRechargeIsRequestedAndNotPaid() throws Exception {
        context.getSharedPreferences("Checkd", Context.MODE_PRIVATE).edit().putString("checkd", "2").commit();
        int before = orders();
        Person_cz activity = recharge("30.5");
        assertEquals("微信充值", ((TextView) activity.findViewById(R.id.tv_czfs)).getText().toString());
        // The WeChat order is complete only once the server has attached a prepayid, so the wait
        // checks both a new order and that field.
        Backend.waitUntil(() -> orders() > before && lastOrder().has("prepayid"));
        assertEquals("30.5", lastOrder().get("money").getAsString());
        assertEquals("2", lastOrder().get("pay_type").getAsString());
        assertFalse(lastOrder().get("paid").getAsBoolean());
        // The sleep plus an always-true wait give any late callback time to run, so the check that
        // the screen stayed open is not made too early.
        Thread.sleep(200);
        Backend.waitUntil(() -> true);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRechargeWithoutMethodOrAmountIsNotMade() throws Exception {
        // Robolectric starts each test with empty preferences, so no method is chosen yet and a 20
        // recharge must create no order.
        int before = orders();
        Person_cz activity = recharge("20");
        Thread.sleep(200);
        Backend.waitUntil(() -> true);
        assertEquals(before, orders());
        assertFalse(activity.isFinishing());

        context.getSharedPreferences("Checkd", Context.MODE_PRIVATE).edit().putString("checkd", "1").commit();
        // With a method set but an empty amount, the screen shows the amount toast and finishes,
        // still without an order.
        Person_cz empty = recharge("");
        Backend.waitUntil(empty::isFinishing);
        assertEquals("! 请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
        assertEquals(before, orders());
    }
}
