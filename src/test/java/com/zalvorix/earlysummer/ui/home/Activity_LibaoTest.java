/*
 * Robolectric tests for the Activity_Libao gift package page: showing the package, buying it by
 * balance after a failed Alipay attempt, claiming the day's free gift through a Detail_Order
 * screen, and sending a guest to log in. page() opens the screen and waits until the package name
 * has loaded. bought() pays through the pay popup and waits for the buy button to read 已购买. Every
 * screen a test opens goes into the opened list, and @After takes each one through pause, stop and
 * destroy.
 */
package com.zalvorix.earlysummer.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvorix.earlysummer.Backend;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.ui.Logion.Loging_Mian;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The gift package page: buying the package, and claiming the free gift of the day. */
@RunWith(RobolectricTestRunner.class)
public class Activity_LibaoTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every controller opened in the current test, including Detail_Order screens, so close() can
     * tear them all down.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Each test starts from the seed data: nobody has bought the gift package. */
    @Before
    public void backend() throws Exception {
        Backend.start();
    }

    /** Screens left open would still hear the next test's payment broadcast. */
    @After
    public void close() {
        for (ActivityController<?> controller : opened) {
            // Screens are taken through the lifecycle in order: pause, then stop, then destroy.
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

    private Activity_Libao page() throws Exception {
        Activity_Libao activity = open(Activity_Libao.class, new Intent(context, Activity_Libao.class));
        // The name label is empty until the server's package data arrives.
        Backend.waitUntil(() -> !text(activity, R.id.tv_name).isEmpty());
        return activity;
    }

    /** The pay popup's balance choice, confirmed. */
    private static void payByBalance(Activity activity, int submit) throws Exception {
        // The popup shown before the click is remembered, so the wait below passes only on a new
        // popup, not on one left from an earlier payment attempt.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        activity.findViewById(submit).performClick();
        // the gift page asks for its order first
        Backend.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        // linenr_yue picks balance payment, and btn_sure confirms the dialog that follows.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.linenr_yue).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
    }

    /** Buys the gift package through the page; the page then shows it bought. */
    private Activity_Libao bought() throws Exception {
        Activity_Libao activity = page();
        payByBalance(activity, R.id.tv_ligm);
        Backend.waitUntil(() -> text(activity, R.id.tv_ligm).equals("已购买"));
        return activity;
    }

    @Test
    public void thePageShowsThePackageItsGiftAndThatItIsNotBought() throws Exception {
        Backend.logIn(context, "13800000001");
        Activity_Libao activity = page();
        assertEquals("夏日礼包", text(activity, R.id.tv_name));
        assertEquals("买礼包，每天免费领一件好物", text(activity, R.id.tv_introduce));
        assertEquals("¥99.00", text(activity, R.id.tv_price));
        assertEquals("遮阳草帽", text(activity, R.id.tv_hd_name));
        assertEquals("25.50", text(activity, R.id.tv_hd_price));
        assertEquals("活动结束时间：即日起2030-12-31", text(activity, R.id.tv_time));
        // The gift list holds exactly one item.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recy_lp)).getAdapter().getItemCount());
        assertEquals("立即购买", text(activity, R.id.tv_ligm));
        assertTrue(activity.findViewById(R.id.tv_ligm).isEnabled());
        // Before buying, the claim button only shows a toast.
        activity.findViewById(R.id.tv_linqu).performClick();
        assertEquals("! 请先购买礼包", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyingThePackageByBalanceShowsItBought() throws Exception {
        Backend.logIn(context, "13800000001");
        // Alipay is handed the signed order without any key, and answers not paid
        Activity_Libao unpaid = page();
        unpaid.findViewById(R.id.tv_ligm).performClick();
        Backend.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // Alipay is chosen on the first page, and the wait is for 支付失败. The buy button keeps its
        // 立即购买 label.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.linner_zfb).performClick();
        Backend.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("立即购买", text(unpaid, R.id.tv_ligm));
        Activity_Libao activity = bought();
        assertFalse(activity.findViewById(R.id.tv_ligm).isEnabled());
        assertEquals("免费领取", text(activity, R.id.tv_linqu));
        // 901.00 is what remains after the 99.00 price; the failed Alipay attempt took nothing.
        assertEquals("901.00", Backend.user("13800000001").get("balance").getAsString());
        Intent success = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Sucsse.class.getName(), success.getComponent().getClassName());
        // The success screen receives the paid price as an order_price string.
        assertEquals("99.00", success.getExtras().getString("order_price"));
    }

    @Test
    public void todaysFreeGiftIsClaimedOnceAsAGiftOrder() throws Exception {
        Backend.logIn(context, "13800000001");
        Activity_Libao activity = bought();
        // Consumes the success-screen intent left by bought(), so the next call returns the claim.
        shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.tv_linqu).performClick();
        Intent claim = shadowOf(activity).getNextStartedActivity();
        assertEquals(Detail_Order.class.getName(), claim.getComponent().getClassName());
        // A claim opens the order screen with order_type 4, goods id 6 and the LiBao extra.
        assertEquals("4", claim.getExtras().getString("order_type"));
        assertEquals("6", claim.getExtras().getString("ids"));
        assertEquals("LiBao", claim.getExtras().getString("LiBao"));

        // The order screen is opened with the claim intent itself and registered for teardown.
        Detail_Order order = open(Detail_Order.class, claim);
        // The gift order costs ¥0.00 and hides the delivery choice and the self-pickup option.
        Backend.waitUntil(() -> text(order, R.id.tv_all_price).equals("¥0.00"));
        assertEquals(View.GONE, order.findViewById(R.id.relat_xzpsfs).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.rbMan).getVisibility());
        payByBalance(order, R.id.tv_tjdd);
        // The gift page, still open, learns of the payment and changes its claim button to 今日已领取.
        Backend.waitUntil(() -> text(activity, R.id.tv_linqu).equals("今日已领取"));
        assertFalse(activity.findViewById(R.id.tv_linqu).isEnabled());
        // The balance is unchanged, because the gift order is free.
        assertEquals("901.00", Backend.user("13800000001").get("balance").getAsString());

        // a second claim the same day is refused
        Detail_Order again = open(Detail_Order.class, claim);
        // A second order screen for the same claim closes itself and toasts the reason.
        Backend.waitUntil(again::isFinishing);
        assertEquals("今日已领取", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGuestWhoBuysIsSentToLogIn() throws Exception {
        // Clearing the isloading preferences makes the page open as a guest.
        context.getSharedPreferences("isloading", Context.MODE_PRIVATE).edit().clear().commit();
        Activity_Libao activity = page();
        activity.findViewById(R.id.tv_ligm).performClick();
        assertEquals(Loging_Mian.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
