/*
 * Robolectric tests of the goods detail screen Detail_main against the stub backend: showing the
 * goods and their pictures, buying now, adding to the cart, and sending guests or expired logins
 * to the login screen. Each test opens the screen through open(), which waits for the goods name
 * to load. It then drives the spec chooser popup through popup() and choose() and checks the
 * started intent or the store's cart rows. The store's carts are saved before each test and put
 * back after it, and every controller kept in opened is destroyed then, so tests do not see each
 * other's cart changes.
 */
package com.zalvorix.earlysummer.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jelly.mango.MangoActivity;
import com.zalvorix.earlysummer.Backend;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.ui.Logion.Loging_Mian;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Detail_mainTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Deep copy of the store's carts, taken before each test; a plain reference would change along
     * with the store and restore nothing.
     */
    private JsonElement carts;
    /**
     * Static because the static open() records controllers here; it is cleared after each test so
     * destroyed screens are not destroyed again.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void backend() throws Exception {
        // Started once for the whole class; between tests only the carts are put back here.
        Backend.start();
    }

    @Before
    public void saveCarts() {
        carts = StubServer.store.data.get("carts").deepCopy();
    }

    @After
    public void restoreCarts() {
        // Replaces the whole carts member with the saved copy, dropping the rows the test added
        // and the counts it raised.
        StubServer.store.data.add("carts", carts);
        // Closed screens stop hearing the app's broadcasts.
        for (ActivityController<?> screen : opened) {
            screen.destroy();
        }
        opened.clear();
    }

    /** Opens the goods' detail and waits until it has loaded. */
    static Detail_main open(String id, String type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Detail_main.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        // setup() takes the activity through create, start and resume, so the screen has begun
        // loading before the wait.
        ActivityController<Detail_main> screen = Robolectric.buildActivity(Detail_main.class, intent).setup();
        opened.add(screen);
        Detail_main activity = screen.get();
        TextView name = activity.findViewById(R.id.tv_name);
        // The name is filled only once the goods have loaded, so an empty name means the detail is
        // not ready yet.
        Backend.waitUntil(() -> name.getText().length() > 0);
        return activity;
    }

    private static View popup() {
        // Fetched anew on each call, so a call made after the popup has closed fails the assertion
        // instead of acting on a hidden view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** Taps the value with this label in the spec chooser. */
    private static void choose(String label) {
        List<View> found = new ArrayList<>();
        // findViewsWithText wants an ArrayList, and the double cast passes this list through,
        // which works because found is one. The first match is tapped; a label the chooser does
        // not show throws IndexOutOfBoundsException at get(0).
        popup().findViewsWithText((ArrayList<View>) (List<?>) found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private Intent nextStarted(Detail_main activity) throws Exception {
        // peek does not consume the intent, so the wait leaves it in place; getNextStartedActivity
        // then takes it, and the next call sees only a later start.
        Backend.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Finds the cart line of user uid with this goods id and spec compose string, or returns null
     * when there is none.
     */
    private JsonObject cartRow(String uid, int goodsId, String compose) {
        for (JsonElement row : StubServer.store.data.getAsJsonObject("carts").getAsJsonArray(uid)) {
            JsonObject line = row.getAsJsonObject();
            if (line.get("goods_id").getAsInt() == goodsId && line.get("goods_compose").getAsString().equals(compose)) {
                return line;
            }
        }
        return null;
    }

    @Test
    public void showsTheGoodsAndOpensItsPicturesInTheViewer() throws Exception {
        Detail_main activity = open("5", "detal");
        assertEquals("纯棉夏日T恤", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("透气纯棉，清爽一夏", ((TextView) activity.findViewById(R.id.tv_cotent)).getText().toString());
        assertEquals("¥59.00", ((TextView) activity.findViewById(R.id.tv_price)).getText().toString());

        // The pager is the banner view's first child and holds one page per picture, two for goods
        // 5.
        ViewPager banner = (ViewPager) ((ViewGroup) activity.findViewById(R.id.bunner)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        // Runs pending main-thread work so the pager's page views exist before its first child is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        banner.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MangoActivity.class.getName(), opened.getComponent().getClassName());
        // The viewer is built from the intent the banner started and shows the same two pictures.
        ViewPager viewer = (ViewPager) ((ViewGroup) Robolectric.buildActivity(MangoActivity.class, opened).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, viewer.getAdapter().getCount());
    }

    @Test
    public void buysNowWithTheChosenSpecAndCount() throws Exception {
        Backend.logIn(context, "13800000001");
        Detail_main activity = open("5", "detal");
        activity.findViewById(R.id.tv_ligm).performClick();
        TextView price = popup().findViewById(R.id.sku_price);
        // Before any choice, the chooser shows the first value of each spec together with its
        // price.
        assertEquals("¥59.00  白色 M", price.getText().toString());
        choose("绿色");
        // Choosing another colour changes the price and keeps the size.
        assertEquals("¥69.00  绿色 M", price.getText().toString());
        // The count goes from 1 to 2, then to 3, then back to 2, which is the goods_number the
        // order receives.
        popup().findViewById(R.id.sku_add).performClick();
        popup().findViewById(R.id.sku_add).performClick();
        popup().findViewById(R.id.sku_reduce).performClick();
        popup().findViewById(R.id.sku_affirm).performClick();

        Intent order = nextStarted(activity);
        assertEquals(Detail_Order.class.getName(), order.getComponent().getClassName());
        assertEquals("1", order.getStringExtra("order_type"));
        assertEquals("1", order.getStringExtra("type"));
        assertEquals("5", order.getStringExtra("ids"));
        assertEquals("53", order.getStringExtra("goods_compose"));
        assertEquals("2", order.getStringExtra("goods_number"));
    }

    @Test
    public void buysNowAGoodsWithoutSpecsWithTheTypedCount() throws Exception {
        Backend.logIn(context, "13800000001");
        // Goods 6 has no specs, so the simple chooser with its pop_ ids opens and goods_compose
        // goes out empty.
        Detail_main activity = open("6", "detal");
        activity.findViewById(R.id.tv_ligm).performClick();
        assertEquals("¥25.50", ((TextView) popup().findViewById(R.id.layout_goods_param_price)).getText().toString());
        // Two adds from the starting count of 1 give a goods_number of 3.
        popup().findViewById(R.id.pop_add).performClick();
        popup().findViewById(R.id.pop_add).performClick();
        popup().findViewById(R.id.pop_affirm).performClick();

        Intent order = nextStarted(activity);
        assertEquals(Detail_Order.class.getName(), order.getComponent().getClassName());
        assertEquals("6", order.getStringExtra("ids"));
        assertEquals("", order.getStringExtra("goods_compose"));
        assertEquals("3", order.getStringExtra("goods_number"));
    }

    @Test
    public void addsToTheCartAndTellsTheCartScreens() throws Exception {
        Backend.logIn(context, "13800000002");
        List<Intent> heard = new ArrayList<>();
        // Plays the part of a cart screen; each successful add sends one "shop_sx" broadcast with
        // sx set to "yes".
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("shop_sx"));
        Detail_main activity = open("3", "detal");
        activity.findViewById(R.id.tv_add_gwc).performClick();
        choose("10kg");
        // One add raises the count to 2, and that is the count the new row holds.
        popup().findViewById(R.id.sku_add).performClick();
        popup().findViewById(R.id.sku_affirm).performClick();
        Backend.waitUntil(() -> "✓ 加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("yes", heard.get(0).getStringExtra("sx"));
        assertEquals(2, cartRow("2", 3, "32").get("goods_number").getAsInt());

        // The same goods and spec again raises the count of the same row.
        activity.findViewById(R.id.tv_add_gwc).performClick();
        choose("10kg");
        // No add this time, so a count of 1 goes onto the existing row: 2 + 1 = 3.
        popup().findViewById(R.id.sku_affirm).performClick();
        // Waits for the second broadcast, not the toast, because the latest toast already carries
        // the success text from the first add.
        Backend.waitUntil(() -> heard.size() == 2);
        assertEquals(3, cartRow("2", 3, "32").get("goods_number").getAsInt());
        assertEquals(1, StubServer.store.data.getAsJsonObject("carts").getAsJsonArray("2").size());
    }

    @Test
    public void opensWithAddToCartStartsTheAddAtOnce() throws Exception {
        Backend.logIn(context, "13800000001");
        // With type ADD_GWC, the add-to-cart chooser opens as soon as the goods load, without a
        // tap on tv_add_gwc.
        open("4", "ADD_GWC");
        popup().findViewById(R.id.pop_add).performClick();
        popup().findViewById(R.id.pop_gec_affirm).performClick();
        Backend.waitUntil(() -> "✓ 加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        // User 1's line for goods 4 already holds 1, so adding a count of 2 gives 1 + 2 = 3.
        assertEquals(3, cartRow("1", 4, "").get("goods_number").getAsInt());
    }

    @Test
    public void aCountOfNoneIsRefusedAndAnExpiredLoginIsSentToLogIn() throws Exception {
        Backend.logIn(context, "13800000001");
        Detail_main activity = open("4", "ADD_GWC");
        ((TextView) popup().findViewById(R.id.pop_num)).setText("0");
        popup().findViewById(R.id.pop_gec_affirm).performClick();
        Backend.waitUntil(() -> "! 请输入正确的数量".equals(ShadowToast.getTextOfLatestToast()));
        // The refused count of 0 stores nothing, and the line keeps its count of 1.
        assertEquals(1, cartRow("1", 4, "").get("goods_number").getAsInt());

        // Changing the token on the server leaves the app's stored token out of date, so the next
        // add leads to the login screen.
        Backend.user("13800000001").addProperty("token", "logged-in-elsewhere");
        activity.findViewById(R.id.tv_add_gwc).performClick();
        popup().findViewById(R.id.pop_gec_affirm).performClick();
        assertEquals(Loging_Mian.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void aGuestIsSentToLogIn() throws Exception {
        // Clearing this preferences file logs the app out before the screen opens.
        context.getSharedPreferences("isloading", Context.MODE_PRIVATE).edit().clear().commit();
        Detail_main activity = open("4", "ADD_GWC");
        // ADD_GWC starts the add at once, so a guest is sent to log in on opening, and again from
        // each of the two buttons.
        assertEquals(Loging_Mian.class.getName(), nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.tv_add_gwc).performClick();
        assertEquals(Loging_Mian.class.getName(), nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.tv_ligm).performClick();
        assertEquals(Loging_Mian.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void aCombinationTheGoodsLacksIsRefused() throws Exception {
        Backend.logIn(context, "13800000001");
        Detail_main activity = open("5", "detal");
        activity.findViewById(R.id.tv_add_gwc).performClick();
        choose("绿色");
        choose("L");
        // Green with L is not a combination that goods 5 has, so the price line shows that no such
        // spec exists.
        assertEquals("暂无此规格", ((TextView) popup().findViewById(R.id.sku_price)).getText().toString());
        popup().findViewById(R.id.sku_affirm).performClick();
        Backend.waitUntil(() -> "! 请选择规格".equals(ShadowToast.getTextOfLatestToast()));
        // User 1's carts keep their 6 rows, because the refused add stores nothing.
        assertEquals(6, StubServer.store.data.getAsJsonObject("carts").getAsJsonArray("1").size());
    }
}
