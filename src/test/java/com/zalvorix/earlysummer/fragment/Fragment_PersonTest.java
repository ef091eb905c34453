/*
 * Drives the person tab of MainActivity and the screens it opens under Robolectric, with the
 * Backend helper and the StubServer store supplying users, orders and game flags. Each test logs a
 * user in or leaves them logged out, then opens the tab through personTab or showPersonTab. Those
 * click the tab and wait until no LoadingDialog is showing. The test then reads views, clicks rows
 * and checks the intents queued on the activity. Every activity started through start is recorded
 * in opened and destroyed in close after each test. The last test walks from a first run through
 * login, a purchase paid from balance and the order list.
 */
package com.zalvorix.earlysummer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvorix.earlysummer.Backend;
import com.zalvorix.earlysummer.MainActivity;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.YouXi_Web;
import com.zalvorix.earlysummer.ui.Activity_xtxx;
import com.zalvorix.earlysummer.ui.Logion.Loging_Mian;
import com.zalvorix.earlysummer.ui.Person_shezhi;
import com.zalvorix.earlysummer.ui.home.Detail_Order;
import com.zalvorix.earlysummer.ui.home.Detail_main;
import com.zalvorix.earlysummer.ui.order.Activity_Myorder;
import com.zalvorix.earlysummer.ui.person.Activity_Smrz;
import com.zalvorix.earlysummer.ui.person.Activity_fenxiang;
import com.zalvorix.earlysummer.ui.person.Activity_wdht;
import com.zalvorix.earlysummer.ui.person.Activity_yjcx;
import com.zalvorix.earlysummer.ui.person.MyDeliveryAddressActivity;
import com.zalvorix.earlysummer.ui.person.Person_Grxx;
import com.zalvorix.earlysummer.ui.person.Person_wdqb;
import com.zalvorix.earlysummer.ui.person.wdkh.Activity_wdkh;
import com.zalvorix.earlysummer.ui.person.wdzs.Activity_Sqzs;
import com.zalvorix.earlysummer.ui.person.yuncang.Activity_YunCang;
import com.zalvorix.earlysummer.adapter.MyFragmentAdapter;
import com.zalvorix.earlysummer.uitls.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import stub.backend.StubServer;

/** The "我的" tab in the main screen, and the whole app from a fresh start. */
@RunWith(RobolectricTestRunner.class)
public class Fragment_PersonTest {

    /**
     * The Robolectric application context, which also owns the SharedPreferences files the app
     * reads its login state from.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every controller built by start, in start order; close destroys each one, so no screen from
     * one test outlives it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The main screen under test, set by personTab or directly by the fresh-start test;
     * showPersonTab and next both read it.
     */
    private MainActivity main;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Grants storage and camera up front, so screens that check these permissions at startup
        // go straight on instead of stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Marks the first run as done, so the first-run dialog does not open over the screens; the
        // fresh-start test sets it back to true.
        context.getSharedPreferences("isFist", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
    }

    @After
    public void close() {
        // A closed screen stops hearing the app's broadcasts.
        for (ActivityController<?> screen : opened) {
            screen.destroy();
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views and first requests exist when this returns.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /**
     * Replaces main with a new MainActivity on each call, then selects the person tab on it.
     */
    private View personTab() throws Exception {
        main = start(MainActivity.class, new Intent());
        return showPersonTab();
    }

    /** The view of the "我的" tab, once it is chosen and its user's data has been asked for and answered. */
    private View showPersonTab() throws Exception {
        main.findViewById(R.id.tab_person).performClick();
        // Runs the main looper's queued tasks, so the fragment switch started by the click has
        // happened before the wait below.
        shadowOf(Looper.getMainLooper()).idle();
        // A showing LoadingDialog is taken as a request still in flight, so this waits until none
        // of the shown dialogs is a LoadingDialog that is still up.
        Backend.waitUntil(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof LoadingDialog && shown.isShowing()) {
                    return false;
                }
            }
            return true;
        });
        // Returns the view of the first Fragment_Person the fragment manager holds, or null when
        // the click added none.
        for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Fragment_Person) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static String text(View view, int id) {
        // Throws a ClassCastException if the view is not a TextView, and a NullPointerException if
        // no view has that id.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The shown dialog that holds this view. */
    private static View dialogWith(int id) {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(id) != null) {
                // Returns the dialog's decor view so callers can look up its other views by id;
                // null when no showing dialog contains the id.
                return shown.getWindow().getDecorView();
            }
        }
        return null;
    }

    private Intent next() {
        // Robolectric removes the intent from the queue as it returns it, so each call yields the
        // next started activity once, and null when none is left.
        return shadowOf(main).getNextStartedActivity();
    }

    private static int orders(int status) {
        int count = 0;
        // Counts the orders of the user with uid 1 and the given status in the StubServer store;
        // for example, two such orders with status 1 and one of another user give orders(1) == 2.
        for (JsonElement order : StubServer.store.data.getAsJsonArray("orders")) {
            JsonObject o = order.getAsJsonObject();
            count += o.get("uid").getAsInt() == 1 && o.get("status").getAsInt() == status ? 1 : 0;
        }
        return count;
    }

    private static void broadcast(String action, String extra) {
        Intent intent = new Intent(action);
        // The receivers in these tests are given the extra name; its value is always "yes".
        intent.putExtra(extra, "yes");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
    }

    @Test
    public void loggedInShowsTheUserCountsAndRankAndReloadsOnBroadcasts() throws Exception {
        Backend.logIn(context, "13800000001");
        View tab = personTab();
        Backend.waitUntil(() -> text(tab, R.id.tv_name).equals("小夏"));
        assertEquals("1995-06-01", text(tab, R.id.tv_brisday));
        assertEquals(View.GONE, tab.findViewById(R.id.tv_wdl).getVisibility());
        // Badge ids indexed by order status: status 0 goes with tv_dfk_number, 1 with
        // tv_dfh_number and 2 with tv_dsh_number.
        int[] badges = {R.id.tv_dfk_number, R.id.tv_dfh_number, R.id.tv_dsh_number};
        for (int status = 0; status < 3; status++) {
            int count = orders(status);
            TextView badge = tab.findViewById(badges[status]);
            assertEquals(count == 0 ? View.GONE : View.VISIBLE, badge.getVisibility());
            // When the count is 0 both sides are "", so only the badge's visibility is checked;
            // otherwise its text must be the count, e.g. "3".
            assertEquals(count == 0 ? "" : String.valueOf(count), count == 0 ? "" : badge.getText().toString());
        }
        // The unread system-message count and the rank icon come from the logged-in user's data in
        // the stub store.
        assertEquals("12", text(tab, R.id.tv_xtxx_number));
        assertEquals(R.mipmap.hj, shadowOf(((ImageView) tab.findViewById(R.id.img_vip)).getDrawable()).getCreatedFromResId());
        assertEquals("未实名", text(tab, R.id.tv_smrz));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_wqs).getVisibility());
        Backend.waitUntil(() -> text(tab, R.id.tv_bah).equals("浙ICP备2024000001号-1"));

        // a profile change elsewhere reloads the tab
        Backend.user("13800000001").addProperty("nickname", "夏至");
        broadcast("XGZl", "Xg");
        Backend.waitUntil(() -> text(tab, R.id.tv_name).equals("夏至"));
        // logging out elsewhere turns it to its logged-out mode
        context.getSharedPreferences("isloading", Context.MODE_PRIVATE).edit().clear().commit();
        broadcast("Loging_TC", "Tc");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_wdl).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.linner_ydl).getVisibility());
        // and the orders row asks to log in
        tab.findViewById(R.id.relat_wddd).performClick();
        // A logged-out click starts no screen; instead it shows a dialog holding btn_qx.
        assertNull(next());
        assertNotNull(dialogWith(R.id.btn_qx));
    }

    @Test
    public void eachRowOpensItsScreenWithTheExtrasItReads() throws Exception {
        Backend.logIn(context, "13800000001");
        View tab = personTab();
        Backend.waitUntil(() -> text(tab, R.id.tv_name).equals("小夏"));
        // Each pair is a row's view id and the activity its click must start; next() takes the
        // intent from the queue, so each check sees only its own click.
        Object[][] rows = {{R.id.relat_smrz, Activity_Smrz.class}, {R.id.relat_shezhi, Person_shezhi.class},
                {R.id.linner_wdqb, Person_wdqb.class}, {R.id.linenr_wdyc, Activity_YunCang.class},
                {R.id.relat_wdkh, Activity_wdkh.class}, {R.id.relat_xtxx, Activity_xtxx.class},
                {R.id.relat_sqzs, Activity_Sqzs.class}, {R.id.relat_yjcx, Activity_yjcx.class}};
        for (Object[] row : rows) {
            tab.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), next().getComponent().getClassName());
        }
        int[] orderRows = {R.id.relat_wddd, R.id.relat_dfk, R.id.relat_dfh, R.id.relat_dsh, R.id.relat_ywc};
        // Each order row opens Activity_Myorder on the tab given by its place in this array:
        // relat_wddd gives index 0, relat_dfk 1, relat_dfh 2, relat_dsh 3 and relat_ywc 4.
        for (int index = 0; index < orderRows.length; index++) {
            tab.findViewById(orderRows[index]).performClick();
            Intent orders = next();
            assertEquals(Activity_Myorder.class.getName(), orders.getComponent().getClassName());
            assertEquals(index, orders.getIntExtra("index", -1));
        }
        tab.findViewById(R.id.relat_shdz).performClick();
        Intent addresses = next();
        assertEquals(MyDeliveryAddressActivity.class.getName(), addresses.getComponent().getClassName());
        assertEquals("Person", addresses.getStringExtra("Type"));
        tab.findViewById(R.id.relat_grxx).performClick();
        Intent profile = next();
        assertEquals(Person_Grxx.class.getName(), profile.getComponent().getClassName());
        // The profile screen gets the whole user object as a Serializable extra, so the nickname
        // is read back through UserBean.
        assertEquals("小夏", ((com.zalvorix.earlysummer.bean.UserBean) profile.getSerializableExtra("User")).getData().getNickname());
        tab.findViewById(R.id.relat_wdht).performClick();
        Intent contract = next();
        assertEquals(Activity_wdht.class.getName(), contract.getComponent().getClassName());
        assertEquals(0, contract.getIntExtra("Is_sign", -1));
        tab.findViewById(R.id.relat_yqzc).performClick();
        Intent invite = next();
        assertEquals(Activity_fenxiang.class.getName(), invite.getComponent().getClassName());
        assertEquals(2, invite.getIntExtra("Rank", -1));

        // each screen opens on its data
        Person_wdqb wallet = start(Person_wdqb.class, new Intent());
        Backend.waitUntil(() -> text(wallet.getWindow().getDecorView(), R.id.tv_wdye).equals("1000.00"));
    }

    @Test
    public void loggedOutThePromptLeadsToLoginAndLoggingInFillsTheTab() throws Exception {
        // No login is set up here, so the tab loads in its logged-out layout.
        View tab = personTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_wdl).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.linner_ydl).getVisibility());
        assertEquals(R.mipmap.zwdl, shadowOf(((ImageView) tab.findViewById(R.id.img_vip)).getDrawable()).getCreatedFromResId());
        tab.findViewById(R.id.linner_wdqb).performClick();
        // The wallet row shows a login prompt instead of opening the wallet; confirming it opens
        // Loging_Mian with an empty msg.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("您还没有登录，确定去登录？", text(prompt.getWindow().getDecorView(), R.id.tv_title));
        prompt.findViewById(R.id.btn_sure).performClick();
        Intent login = next();
        assertEquals(Loging_Mian.class.getName(), login.getComponent().getClassName());
        assertEquals("", login.getStringExtra("msg"));

        // The login is stored directly and then announced by the Loging_DL broadcast, so the tab's
        // reload, not the login screen, fills in the user.
        Backend.logIn(context, "13800000002");
        broadcast("Loging_DL", "Dl");
        Backend.waitUntil(() -> text(tab, R.id.tv_name).equals("初秋"));
        assertEquals(View.GONE, tab.findViewById(R.id.tv_wdl).getVisibility());
        tab.findViewById(R.id.linner_wdqb).performClick();
        assertEquals(Person_wdqb.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void contactUsShowsThePhoneWechatAndItsQrCode() throws Exception {
        Backend.logIn(context, "13800000001");
        View tab = personTab();
        // The contact row only gets its click listener after its data arrives, so the wait keeps
        // the click from doing nothing.
        Backend.waitUntil(() -> tab.findViewById(R.id.relat_lxwm).hasOnClickListeners());
        tab.findViewById(R.id.relat_lxwm).performClick();
        View dialog = dialogWith(R.id.tv_tel);
        assertEquals("400-800-1234", text(dialog, R.id.tv_tel));
        assertEquals("chuxia_kefu", text(dialog, R.id.tv_wechar));
        dialog.findViewById(R.id.btn_sure).performClick();
        // Once the confirm button is clicked, no showing dialog holds tv_tel any more.
        assertNull(dialogWith(R.id.tv_tel));
    }

    @Test
    public void thePromptToCompleteTheProfileCanBeSilenced() throws Exception {
        Backend.logIn(context, "13800000001");
        View tab = personTab();
        Backend.waitUntil(() -> text(tab, R.id.tv_name).equals("小夏"));
        // After the user's data loads, the latest dialog is the prompt to complete the profile; it
        // shows the contract status.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("未签署", text(prompt.getWindow().getDecorView(), R.id.tv_hetong));
        ((CheckBox) prompt.findViewById(R.id.check_box)).setChecked(true);
        prompt.findViewById(R.id.tv_wanshan).performClick();
        assertEquals(Activity_Smrz.class.getName(), next().getComponent().getClassName());
        assertEquals("1", context.getSharedPreferences("Tishi", Context.MODE_PRIVATE).getString("Tishi", ""));

        // the next reload shows it no more
        ShadowDialog.reset();
        Backend.user("13800000001").addProperty("nickname", "夏至");
        broadcast("XGZl", "Xg");
        Backend.waitUntil(() -> text(tab, R.id.tv_name).equals("夏至"));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNull(shown.findViewById(R.id.tv_wanshan));
        }
    }

    @Test
    public void atRankThreeThePromptAlsoShowsTheRealNameStatusAndKeepsItsWidth() throws Exception {
        // This user's data makes the prompt also show its real-name row.
        Backend.logIn(context, "13800000005");
        View tab = personTab();
        Backend.waitUntil(() -> text(tab, R.id.tv_name).equals("芒种"));
        View prompt = dialogWith(R.id.tv_shiming);
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.relat_smrz).getVisibility());
        assertEquals("未认证", text(prompt, R.id.tv_shiming));
        assertEquals("未签署", text(prompt, R.id.tv_hetong));
        assertEquals("未实名", text(tab, R.id.tv_smrz));
        View root = (View) prompt.findViewById(R.id.relat_smrz).getParent();
        // The dialog root must be 280dp wide in pixels: at density 1.0 that is 280, at density 2.0
        // it is 560.
        assertEquals(Math.round(280 * context.getResources().getDisplayMetrics().density), root.getWidth());
    }

    @Test
    public void theGameEntryShowsWhenTheGameIsOpenAndOpensItsPage() throws Exception {
        Backend.logIn(context, "13800000001");
        View tab = personTab();
        ImageView game = tab.findViewById(R.id.img_youxi);
        // The game icon only turns visible once the game data says the game is open.
        Backend.waitUntil(() -> game.getVisibility() == View.VISIBLE);
        game.performClick();
        Intent page = next();
        assertEquals(YouXi_Web.class.getName(), page.getComponent().getClassName());
        assertEquals("https://game.example/img/game.html?id=1&token=xiaduo_1", page.getStringExtra("url"));
        // Opens the game page with that intent, so its setup runs and close destroys it.
        start(YouXi_Web.class, page);

        // Turns the game off in the stub store; the Loging_TC broadcast makes the tab reload and
        // hide the icon.
        StubServer.store.data.getAsJsonObject("game").addProperty("is_game", 0);
        broadcast("Loging_TC", "Tc");
        Backend.waitUntil(() -> game.getVisibility() == View.GONE);
    }

    @Test
    public void fromAFreshStartLogInBuyByBalanceAndFindTheOrderAwaitingShipment() throws Exception {
        // Sets the first run back on, so MainActivity opens with the first-run dialog, which the
        // next click agrees to.
        context.getSharedPreferences("isFist", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", true).commit();
        main = start(MainActivity.class, new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        RecyclerView goods = main.findViewById(R.id.recy_more);
        Backend.waitUntil(() -> goods.getChildCount() > 0);

        // Reuses the main screen started above rather than opening a new one, so the goods list
        // and the tab belong to the same activity.
        View tab = showPersonTab();
        tab.findViewById(R.id.relat_grxx).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        // Confirming the login prompt queues the login intent, which is then started as a real
        // activity to fill in and submit.
        Loging_Mian login = start(Loging_Mian.class, next());
        ((EditText) login.findViewById(R.id.edit_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edit_mima)).setText("123456");
        login.findViewById(R.id.btn_logiong).performClick();
        // The login screen finishing shows the login went through; the tab then reloads with the
        // user's name.
        Backend.waitUntil(login::isFinishing);
        Backend.waitUntil(() -> text(tab, R.id.tv_name).equals("小夏"));

        main.findViewById(R.id.tab_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opens the detail screen from the first goods row, then takes its started intent from
        // main's queue.
        goods.getChildAt(0).findViewById(R.id.linner_next).performClick();
        Detail_main detail = start(Detail_main.class, next());
        Backend.waitUntil(() -> text(detail.getWindow().getDecorView(), R.id.tv_name).length() > 0);
        detail.findViewById(R.id.tv_ligm).performClick();
        PopupWindow sku = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View affirm = sku.getContentView().findViewById(R.id.pop_affirm);
        (affirm != null ? affirm : sku.getContentView().findViewById(R.id.sku_affirm)).performClick();
        // The order screen is started from the detail activity's own queue, since detail, not
        // main, started it.
        Detail_Order order = start(Detail_Order.class, shadowOf(detail).getNextStartedActivity());
        Backend.waitUntil(() -> text(order.getWindow().getDecorView(), R.id.tv_all_price).length() > 0);
        // The order is read before paying so its price and number can be checked after; the
        // balance is read from the stub store just before.
        JsonObject placed = Backend.lastOrder();
        BigDecimal before = new BigDecimal(Backend.user("13800000001").get("balance").getAsString());
        order.findViewById(R.id.tv_tjdd).performClick();
        // Picks the balance option in the payment popup, then confirms the payment dialog.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.linenr_yue).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        Backend.waitUntil(order::isFinishing);
        // BigDecimal.equals also compares scale, so the stored balance must keep the same decimal
        // places: "1000.00" minus "99.00" must be stored as "901.00", not "901.0".
        assertEquals(before.subtract(new BigDecimal(placed.get("order_price").getAsString())),
                new BigDecimal(Backend.user("13800000001").get("balance").getAsString()));

        main.findViewById(R.id.tab_person).performClick();
        // relat_dfh opens the order list at index 2, the tab for orders awaiting shipment.
        tab.findViewById(R.id.relat_dfh).performClick();
        Activity_Myorder orders = start(Activity_Myorder.class, next());
        androidx.viewpager.widget.ViewPager pager = orders.findViewById(R.id.vp_goods);
        // The order number as a row shows it, with its label in front.
        String sn = "订单编号：" + placed.get("order_sn").getAsString();
        Backend.waitUntil(() -> {
            // The fragment's view is null until the pager creates that page, so the loop waits
            // through both null checks until a row shows the order.
            View page = ((MyFragmentAdapter) pager.getAdapter()).getItem(2).getView();
            RecyclerView list = page == null ? null : page.findViewById(R.id.recy_all);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (text(list.getChildAt(i), R.id.tv_order_bh).equals(sn)) {
                    return true;
                }
            }
            return false;
        });
    }
}
