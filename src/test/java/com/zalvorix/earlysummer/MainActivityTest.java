/*
 * Drives MainActivity against StubServer's seed data: switching tabs, the cart tab's totals and
 * checkout, the guest overlay, the first-run agreement dialog and the update dialog. The backend
 * starts once per class; before each test the versions and carts arrays are deep-copied, the login
 * preferences cleared and the agreement marked as accepted, and after it those arrays are put back
 * and the screen destroyed. Every test therefore has to call open(), which sets the screen that
 * close() destroys, and a test that changes the agreement flag does so before open().
 */
package com.zalvorix.earlysummer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvorix.earlysummer.fragment.Fragment_Gwc;
import com.zalvorix.earlysummer.fragment.Fragment_Home;
import com.zalvorix.earlysummer.ui.Logion.Loging_Mian;
import com.zalvorix.earlysummer.ui.home.Detail_Order;
import com.zalvorix.earlysummer.ui.person.Person_fwxy;
import com.zalvorix.earlysummer.uitls.VerticalTextview;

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
import org.robolectric.shadows.ShadowToast;

import stub.backend.StubServer;

/** The main screen: its tabs, the cart tab's jobs, the first-run agreement and the update check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> screen;
    private MainActivity activity;
    private JsonElement versions;
    private JsonElement carts;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void agreed() {
        // A deep copy is needed because tests change these arrays in place, as release() adds to
        // versions; close() puts the copies back so the next test sees the seed again.
        versions = StubServer.store.data.get("versions").deepCopy();
        carts = StubServer.store.data.get("carts").deepCopy();
        // Clearing the login makes every test a guest unless it calls Backend.logIn first, which
        // the overlay test relies on.
        context.getSharedPreferences("isloading", Context.MODE_PRIVATE).edit().clear().commit();
        agree(true);
    }

    @After
    public void close() {
        // JsonObject.add replaces the member of the same name, so the saved copy takes the place
        // of whatever the test left there.
        StubServer.store.data.add("versions", versions);
        StubServer.store.data.add("carts", carts);
        // A closed screen stops hearing the app's broadcasts.
        screen.destroy();
    }

    private void agree(boolean agreed) {
        // isFirstRun is the inverse of agreed: true makes MainActivity show the agreement dialog
        // when it opens.
        context.getSharedPreferences("isFist", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", !agreed).commit();
    }

    private void open() throws Exception {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        // the home page's first answer
        VerticalTextview ticker = activity.findViewById(R.id.tv_tongzhi);
        // The ticker's text comes from the home page answer, so this wait ends only once that
        // answer has been applied on the main looper.
        Backend.waitUntil(() -> ((TextView) ticker.getCurrentView()).getText().length() > 0);
    }

    /** The tab's fragment, or null while it has not been added (Glide adds fragments of its own). */
    private Fragment tab(Class<?> type) {
        // Matching by type rather than by position skips fragments of other owners, and the null
        // result lets a test prove a tab was never added.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Appends one release to the stub's versions list; force 1 gives an uncancelable dialog whose
     * put-off button closes the app, force 0 a cancelable one, as the last two tests expect.
     */
    private void release(double version, int force) {
        JsonObject release = new JsonObject();
        release.addProperty("type", "1");
        release.addProperty("version_number", version);
        release.addProperty("link", "https://backend.example/app/chuxia-" + version + ".apk");
        release.addProperty("is_force", force);
        StubServer.store.data.getAsJsonArray("versions").add(release);
    }

    @Test
    public void startsOnTheHomeTabAndSwitchesTabsKeepingEachFragment() throws Exception {
        open();
        Fragment home = tab(Fragment_Home.class);
        assertFalse(home.isHidden());
        // The cart fragment is added only on its tab's first click, not at start.
        assertNull(tab(Fragment_Gwc.class));
        activity.findViewById(R.id.tab_gwc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment cart = tab(Fragment_Gwc.class);
        assertTrue(home.isHidden());
        assertFalse(cart.isHidden());
        activity.findViewById(R.id.tab_home).performClick();
        activity.findViewById(R.id.tab_gwc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Identity, not equality: switching back and forth must reuse the same two fragment
        // instances and only hide and show them.
        assertTrue(home == tab(Fragment_Home.class) && cart == tab(Fragment_Gwc.class));
        assertTrue(home.isHidden());
        assertFalse(cart.isHidden());
        assertEquals(activity.getColor(R.color.zhuti), ((TextView) activity.findViewById(R.id.tab_gwc)).getCurrentTextColor());
    }

    private View inCart(int id) {
        return tab(Fragment_Gwc.class).getView().findViewById(id);
    }

    @Test
    public void theCartTabTotalsTheSelectedRowsAndChecksThemOut() throws Exception {
        // Logging in before open() makes the cart tab load this user's five seeded rows instead of
        // the guest overlay.
        Backend.logIn(context, "13800000001");
        open();
        activity.findViewById(R.id.tab_gwc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) inCart(R.id.list_shopping_cart);
        Backend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        // Idling once more lets the list lay out its child rows, which getChildAt needs.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).findViewById(R.id.ck_chose).performClick();
        list.getChildAt(1).findViewById(R.id.ck_chose).performClick();
        // 2 × 59.00 + 1 × 39.90
        assertEquals("结算(2)", ((TextView) inCart(R.id.tv_settlement)).getText().toString());
        assertEquals("¥157.9", ((TextView) inCart(R.id.tv_show_price)).getText().toString());
        Thread.sleep(1100);
        inCart(R.id.tv_settlement).performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(Detail_Order.class.getName(), order.getComponent().getClassName());
        // The ids of the checked rows travel joined by a comma; here rows 0 and 1 give "1,2".
        assertEquals("1,2", order.getStringExtra("ids"));
        // a reload (the goods page added to the cart) forgets the old selection
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("shop_sx").putExtra("sx", "yes"));
        Backend.waitUntil(() -> list.getAdapter().getCount() == 5
                && "结算(0)".equals(((TextView) inCart(R.id.tv_settlement)).getText().toString()));
        Thread.sleep(1100);
        inCart(R.id.tv_settlement).performClick();
        // With the selection cleared by the reload, settling only shows a toast asking for goods
        // to be chosen.
        assertEquals("请选择需要购买的商品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGuestSeesTheCartTabsLoginOverlay() throws Exception {
        open();
        activity.findViewById(R.id.tab_gwc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View overlay = inCart(R.id.relat_no_dl);
        // Because setup cleared the login, the cart tab covers itself with this overlay, and
        // tapping it opens the login screen.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        assertEquals(Loging_Mian.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAgreementShowsUntilAgreedAndItsLinksOpenThePages() throws Exception {
        agree(false);
        open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The agreement dialog is not cancelable, so back cannot dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());
        TextView text = dialog.findViewById(R.id.tv_dialog);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[1].onClick(text);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Person_fwxy.class.getName(), page.getComponent().getClassName());
        assertEquals("privacyPolicy", page.getStringExtra("mark"));
        dialog.findViewById(R.id.btn_sure).performClick();
        assertFalse(dialog.isShowing());
        screen.destroy();
        // Resetting ShadowDialog makes getLatestDialog null, so the assertion after the second
        // open() proves that accepting stored the flag and no agreement came back.
        ShadowDialog.reset();
        open();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void decliningTheAgreementClosesTheApp() throws Exception {
        agree(false);
        open();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_zbsy).performClick();
        assertTrue(activity.isFinishing());
        // Declining leaves isFirstRun true, so the agreement is asked again on the next start.
        assertTrue(context.getSharedPreferences("isFist", Context.MODE_PRIVATE).getBoolean("isFirstRun", false));
    }

    @Test
    public void aNewerVersionIsOfferedAndItsLinkOpened() throws Exception {
        release(1.1, 0);
        open();
        // The update check answers asynchronously, so the dialog is waited for rather than read
        // straight after open().
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("立即前往更新", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.btn_sure).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://backend.example/app/chuxia-1.1.apk", browser.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aForcedUpdateClosesTheAppWhenPutOff() throws Exception {
        release(1.2, 1);
        open();
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.btn_qx).performClick();
        assertTrue(activity.isFinishing());
    }
}
