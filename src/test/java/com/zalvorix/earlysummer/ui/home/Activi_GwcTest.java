/*
 * Robolectric tests for the Activi_Gwc cart screen, and one for the older Activity_Gwc, against
 * the stub server's cart data for logged-in users 1 and 2. The tests cover paging five rows at a
 * time, selection totals with the member discount, count changes saved to the server, deleting in
 * manage mode and by sliding a row, checking out, reloads triggered by broadcasts, and the guest
 * overlay. Before and after each test the shared carts tree is copied and restored, because tests
 * add and delete rows in the live store. The open helper waits for the asynchronous load to reach
 * the expected row count, then idles the main looper so rows are laid out before row() reads them.
 */
package com.zalvorix.earlysummer.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import stub.backend.StubServer;

/** The cart screen (Activi_Gwc); the cart tab Fragment_Gwc runs the same code and is tested through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class Activi_GwcTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private JsonElement carts;
    private ActivityController<? extends Activity> screen;
    private Activity activity;
    private ListView list;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void saveCarts() {
        // deepCopy matters here: a plain reference would change along with the live store and
        // could not restore it.
        carts = StubServer.store.data.get("carts").deepCopy();
    }

    @After
    public void restoreCarts() {
        // JsonObject.add with an existing key replaces the member, so the whole carts tree goes
        // back to the saved copy.
        StubServer.store.data.add("carts", carts);
        // A closed screen stops hearing the app's broadcasts.
        screen.destroy();
    }

    private void open(int rows) throws Exception {
        open(Activi_Gwc.class, rows);
    }

    private void open(Class<? extends Activity> type, int rows) throws Exception {
        screen = Robolectric.buildActivity(type).setup();
        activity = screen.get();
        list = activity.findViewById(R.id.list_shopping_cart);
        // Rows load asynchronously. This polls until the adapter holds exactly the expected
        // number; a guest passes 0.
        Backend.waitUntil(() -> list.getAdapter().getCount() == rows);
        // Idling lets the ListView create its child views, which row() and tap() read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        // getChildAt indexes only the visible children, so the adapter position is shifted by the
        // first visible one. For example, position 2 with the list scrolled by one is child 1.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private void tap(int position, int id) {
        row(position).findViewById(id).performClick();
        // Runs whatever the click posted to the main thread before the test asserts on the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A drag on the refresh layout: dy > 0 pulls down (refresh), dy < 0 pushes up (load more). */
    static void drag(View layout, float dy) {
        // All three events share the same down time and are 10 ms apart. The finger goes down at
        // (100, 300) and ends at y = 300 + dy, so dy = -200 ends at y = 100.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
    }

    /** The soft keyboard opens or closes: the window's visible height shrinks or grows back. */
    public static void keyboard(Activity activity, boolean open) {
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // Opening subtracts 600 pixels from the display height and closing adds them back, so
        // calls must come in open/close pairs. Dispatching a global layout lets the screen's
        // layout listener notice the change.
        display.setHeight(ShadowDisplay.getDefaultDisplay().getHeight() + (open ? -600 : 600));
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen's guard against fast repeated taps (a second, by the wall clock) pass the next one. */
    static void later() throws InterruptedException {
        // 1100 ms is one second plus a 100 ms margin.
        Thread.sleep(1100);
    }

    private JsonObject cartRow(int id) {
        // Searches user 1's cart rows in the live store by id and returns null once a row is
        // deleted, which the delete tests assert.
        for (JsonElement row : StubServer.store.data.getAsJsonObject("carts").getAsJsonArray("1")) {
            if (row.getAsJsonObject().get("id").getAsInt() == id) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void showsTheCartFivePerPageAndLoadsTheRest() throws Exception {
        Backend.logIn(context, "13800000001");
        open(5);
        assertEquals("五常稻花香大米", ((TextView) row(0).findViewById(R.id.tv_commodity_name)).getText().toString());
        assertEquals("5kg", ((TextView) row(0).findViewById(R.id.goods_size)).getText().toString());
        assertEquals("¥59.00", ((TextView) row(0).findViewById(R.id.tv_commodity_price)).getText().toString());
        assertEquals(View.GONE, row(1).findViewById(R.id.relat_jlb).getVisibility());
        // Pushing up loads page two. Six rows exist for user 1, so page two adds one row.
        drag(activity.findViewById(R.id.refreshLayout), -200);
        Backend.waitUntil(() -> list.getAdapter().getCount() == 6);
        // A further push finds nothing more: tv_ddl becomes visible and the count stays at six.
        drag(activity.findViewById(R.id.refreshLayout), -200);
        Backend.waitUntil(() -> activity.findViewById(R.id.tv_ddl).getVisibility() == View.VISIBLE);
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void selectedRowsGiveTheTotalAndTheMemberDiscount() throws Exception {
        Backend.logIn(context, "13800000001");
        open(5);
        tap(0, R.id.ck_chose);
        tap(1, R.id.ck_chose);
        // 2 × 59.00 + 1 × 39.90 = 157.9; rank 2 pays 0.9 of it: 157.9 − 142.11 = 15.79 off.
        assertEquals("结算(2)", text(R.id.tv_settlement));
        // The total drops trailing zeros (157.9), while the discount label below keeps two
        // decimals.
        assertEquals("¥157.9", text(R.id.tv_show_price));
        assertEquals("会员优惠 ¥ 15.79", text(R.id.tv_hyyy));
        // Select-all covers the five loaded rows.
        activity.findViewById(R.id.ck_all).performClick();
        assertEquals("结算(5)", text(R.id.tv_settlement));
    }

    @Test
    public void aNonMemberSeesNoDiscount() throws Exception {
        // Gives user 2 a deep copy of user 1's cart row 2, so user 2's cart has exactly one row;
        // @After removes it again.
        StubServer.store.data.getAsJsonObject("carts").getAsJsonArray("2").add(cartRow(2).deepCopy());
        Backend.logIn(context, "13800000002");
        open(1);
        tap(0, R.id.ck_chose);
        assertEquals("¥39.9", text(R.id.tv_show_price));
        // With no discount, the label shows the freight notice instead, and the separate tv_bhyf
        // label stays hidden.
        assertEquals("不含运费", text(R.id.tv_hyyy));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_bhyf).getVisibility());
    }

    @Test
    public void changesACountAndSavesIt() throws Exception {
        Backend.logIn(context, "13800000001");
        open(5);
        tap(0, R.id.ck_chose);
        // Plus raises row 1's count from 2 to 3, and the test polls the store until it is saved.
        // The selected total becomes 3 × 59.00 = 177.0.
        tap(0, R.id.iv_add);
        Backend.waitUntil(() -> cartRow(1).get("goods_number").getAsInt() == 3);
        assertEquals("¥177.0", text(R.id.tv_show_price));
        tap(0, R.id.iv_sub);
        Backend.waitUntil(() -> cartRow(1).get("goods_number").getAsInt() == 2);
        // Row 2 already has a count of 1. After tapping minus, the stored count is still 1.
        tap(1, R.id.iv_sub);
        assertEquals(1, cartRow(2).get("goods_number").getAsInt());
    }

    @Test
    public void savesATypedCountAndShowsItInTheLabelOnceTheKeyboardCloses() throws Exception {
        Backend.logIn(context, "13800000001");
        open(5);
        // Tapping the count label swaps it for an edit field.
        tap(0, R.id.item_num_tv);
        // The count is typed while the keyboard is open. Closing the keyboard is what saves it and
        // swaps the label back in.
        keyboard(activity, true);
        ((EditText) row(0).findViewById(R.id.item_num)).setText("4");
        keyboard(activity, false);
        Backend.waitUntil(() -> cartRow(1).get("goods_number").getAsInt() == 4);
        assertEquals(View.GONE, row(0).findViewById(R.id.item_num).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.item_num_tv).getVisibility());
        assertEquals("4", ((TextView) row(0).findViewById(R.id.item_num_tv)).getText().toString());
    }

    @Test
    public void deletesTheSelectedRowsInManageMode() throws Exception {
        Backend.logIn(context, "13800000001");
        open(5);
        // The header button switches to manage mode. Its label changes to 完成, and the settlement
        // button then deletes instead of checking out.
        activity.findViewById(R.id.bt_header_right).performClick();
        assertEquals("完成", text(R.id.bt_header_right));
        // Each settlement tap is preceded by later(), so the repeat-tap guard lets it through.
        later();
        activity.findViewById(R.id.tv_settlement).performClick();
        assertEquals("请选择需要删除的商品", ShadowToast.getTextOfLatestToast());
        tap(1, R.id.ck_chose);
        tap(2, R.id.ck_chose);
        assertEquals("已选(2)", text(R.id.tv_sc_number));
        later();
        activity.findViewById(R.id.tv_settlement).performClick();
        // Manage-mode deletion is confirmed with the dialog's relat_sure view.
        ShadowDialog.getLatestDialog().findViewById(R.id.relat_sure).performClick();
        Backend.waitUntil(() -> "✓ 删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(cartRow(2));
        assertNull(cartRow(3));
        // Six rows minus the two deleted leave four, which all fit on one page of five.
        Backend.waitUntil(() -> list.getAdapter().getCount() == 4);
        // After the delete, the selection is cleared, the selected-count label is hidden and
        // relat_no_hy is shown.
        assertEquals("结算(0)", text(R.id.tv_settlement));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_sc_number).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relat_no_hy).getVisibility());
    }

    /** Activity_Gwc, an older copy of the cart screen. */
    @Test
    public void theOlderCartScreenForgetsTheSelectionOnReloadAndShowsPageOneAfterADelete() throws Exception {
        Backend.logIn(context, "13800000001");
        open(Activity_Gwc.class, 5);
        tap(0, R.id.ck_chose);
        // Pulling down reloads the first page, and the older screen drops the earlier selection.
        drag(activity.findViewById(R.id.refreshLayout), 200);
        Backend.waitUntil(() -> list.getAdapter().getCount() == 5);
        assertEquals("结算(0)", text(R.id.tv_settlement));
        later();
        activity.findViewById(R.id.tv_settlement).performClick();
        // The older screen's toast text starts with "! ", unlike Activi_Gwc's.
        assertEquals("! 请选择需要购买的商品", ShadowToast.getTextOfLatestToast());

        // Page two is loaded before deleting, so the reload after the delete must come back with
        // the first page alone: 6 − 2 = 4 rows.
        drag(activity.findViewById(R.id.refreshLayout), -200);
        Backend.waitUntil(() -> list.getAdapter().getCount() == 6);
        activity.findViewById(R.id.bt_header_right).performClick();
        tap(1, R.id.ck_chose);
        tap(2, R.id.ck_chose);
        later();
        activity.findViewById(R.id.tv_settlement).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.relat_sure).performClick();
        Backend.waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("结算(0)", text(R.id.tv_settlement));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_sc_number).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relat_no_hy).getVisibility());
    }

    @Test
    public void deletesARowBySlidingIt() throws Exception {
        Backend.logIn(context, "13800000001");
        open(5);
        // del is the button revealed by sliding a row. Its dialog confirms with btn_sure, not the
        // manage-mode relat_sure.
        tap(0, R.id.del);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        Backend.waitUntil(() -> "✓ 删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(cartRow(1));
    }

    @Test
    public void checksOutTheSelectedRows() throws Exception {
        Backend.logIn(context, "13800000001");
        open(5);
        // With nothing selected, checking out only shows a toast.
        later();
        activity.findViewById(R.id.tv_settlement).performClick();
        assertEquals("请选择需要购买的商品", ShadowToast.getTextOfLatestToast());
        tap(0, R.id.ck_chose);
        tap(2, R.id.ck_chose);
        later();
        activity.findViewById(R.id.tv_settlement).performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(Detail_Order.class.getName(), order.getComponent().getClassName());
        assertEquals("1", order.getStringExtra("order_type"));
        assertEquals("2", order.getStringExtra("type"));
        // The selected cart ids are joined with commas in row order: positions 0 and 2 hold cart
        // ids 1 and 3.
        assertEquals("1,3", order.getStringExtra("ids"));
        // a quick second tap opens nothing, not the delete confirmation either
        activity.findViewById(R.id.tv_settlement).performClick();
        // No dialog may have been shown at all, so null is allowed. Either way, no dialog with
        // relat_sure appears.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNull(shown == null ? null : shown.findViewById(R.id.relat_sure));
    }

    @Test
    public void aReloadForgetsTheOldSelection() throws Exception {
        Backend.logIn(context, "13800000001");
        open(5);
        tap(0, R.id.ck_chose);
        // A sucss broadcast with wechar=yes makes the screen reload its cart. The reload clears
        // the selection, so checkout then has nothing to buy and opens no screen.
        Intent paid = new Intent("sucss");
        paid.putExtra("wechar", "yes");
        LocalBroadcastManager.getInstance(context).sendBroadcast(paid);
        Backend.waitUntil(() -> list.getAdapter().getCount() == 5);
        assertEquals("结算(0)", text(R.id.tv_settlement));
        later();
        activity.findViewById(R.id.tv_settlement).performClick();
        assertEquals("请选择需要购买的商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aGuestSeesTheLoginOverlayAndLoggingInFillsTheCart() throws Exception {
        // Clearing the isloading preferences makes the screen open as a guest with an empty list.
        context.getSharedPreferences("isloading", Context.MODE_PRIVATE).edit().clear().commit();
        open(0);
        View overlay = activity.findViewById(R.id.relat_no_dl);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        assertEquals(Loging_Mian.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The login is stored first and then announced with a Loging_DL broadcast carrying Dl=yes.
        // The screen reloads, fills five rows and hides the overlay.
        Backend.logIn(context, "13800000001");
        Intent login = new Intent("Loging_DL");
        login.putExtra("Dl", "yes");
        LocalBroadcastManager.getInstance(context).sendBroadcast(login);
        Backend.waitUntil(() -> list.getAdapter().getCount() == 5);
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
