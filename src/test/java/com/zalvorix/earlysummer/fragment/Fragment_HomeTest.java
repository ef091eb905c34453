/*
 * Tests the home tab of MainActivity against StubServer: its category list, the relat_hy list, the
 * notice ticker and banner, pull-to-refresh, paging of the goods list, the update check and the
 * screens its entries open. Before each test the whole store data is deep-copied, the agreement
 * flag set to accepted and a fresh MainActivity opened and waited on until both the goods list and
 * the ticker have content; after it every saved top-level key is written back and the screen
 * destroyed. The helpers read views by id and take started intents one at a time, in order.
 */
package com.zalvorix.earlysummer.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvorix.earlysummer.Backend;
import com.zalvorix.earlysummer.MainActivity;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.ui.home.Activity_GongGao;
import com.zalvorix.earlysummer.ui.home.Activity_Libao;
import com.zalvorix.earlysummer.ui.home.Activity_Serch;
import com.zalvorix.earlysummer.ui.home.Activity_Zhuying;
import com.zalvorix.earlysummer.ui.home.Detail_main;
import com.zalvorix.earlysummer.ui.home.Detail_main_tc;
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

import stub.backend.StubServer;

/** The home tab of MainActivity: its page, its goods list and where its entries lead. */
@RunWith(RobolectricTestRunner.class)
public class Fragment_HomeTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private JsonObject saved;
    private ActivityController<MainActivity> screen;
    private MainActivity activity;
    private VerticalTextview ticker;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void open() throws Exception {
        // The tests change notices, cates, goods and versions in place, so the whole data tree is
        // copied to be written back in close().
        saved = StubServer.store.data.deepCopy();
        // With isFirstRun false the agreement dialog does not open, so it cannot stand in the way
        // of the update dialog.
        context.getSharedPreferences("isFist", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        ticker = activity.findViewById(R.id.tv_tongzhi);
        // Both lists must be filled before any test reads them; either answer can arrive first.
        Backend.waitUntil(() -> count(R.id.recy_more) > 0 && shown().length() > 0);
    }

    @After
    public void close() {
        // Each saved key is put back with add, which replaces that member and so undoes the tests'
        // edits to the seeded arrays.
        for (String key : saved.keySet()) {
            StubServer.store.data.add(key, saved.get(key));
        }
        screen.destroy();
    }

    private String shown() {
        return ((TextView) ticker.getCurrentView()).getText().toString();
    }

    private int count(int list) {
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    private View row(int list, int position) {
        // RecyclerView gives no holder for a position that is not laid out, so the row must be on
        // screen when read.
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Intent next(Class<?> screen) {
        // Each call takes the next started intent from the shadow's queue, so calls must follow
        // the order in which the clicks were made.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A drag on the refresh layout: dy > 0 pulls down (refresh), dy < 0 pushes up (load more). */
    private void drag(float dy) {
        View layout = activity.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        // The three events share one x and start at y 300; move and up land at 300 plus dy, ten
        // milliseconds apart.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
    }

    @Test
    public void showsTheHomePageAndAPullReloadsIt() throws Exception {
        assertEquals(4, count(R.id.recy_title));
        assertEquals("夏日好物", text(row(R.id.recy_title, 1), R.id.tv_name));
        assertEquals(2, count(R.id.relat_hy));
        assertEquals("白银会员", text(row(R.id.relat_hy, 0), R.id.tv_title));
        assertEquals("¥199.00", text(row(R.id.relat_hy, 0), R.id.tv_price));
        assertEquals("初夏商城端午节发货安排", shown());
        ViewPager banner = (ViewPager) ((ViewGroup) activity.findViewById(R.id.bunner)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        Backend.waitUntil(() -> ((ImageView) activity.findViewById(R.id.img_qg)).getDrawable() != null);

        // Moving the first notice to the end makes the old second notice the first, and removing
        // index 3 leaves three categories, so the reload can be told from the first load.
        JsonArray notices = StubServer.store.data.getAsJsonArray("notices");
        notices.add(notices.remove(0));
        StubServer.store.data.getAsJsonArray("cates").remove(3);
        // two pulls answered late show the page once; the page and the goods list are two answers
        drag(200);
        drag(200);
        Backend.waitUntil(() -> count(R.id.recy_title) == 3 && shown().equals("新会员首单立减10元")
                && count(R.id.recy_more) == 6);
        // The extra wait and idle give a late second answer time to land, so the counts below
        // would catch a list filled twice.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, count(R.id.recy_title));
        assertEquals(6, count(R.id.recy_more));
        assertEquals(2, count(R.id.relat_hy));
        ticker.performClick();
        // The ticker opens the notice it shows first, which after the rotation has id 2.
        assertEquals("2", next(Activity_GongGao.class).getStringExtra("id"));
    }

    @Test
    public void theGoodsListLoadsMorePagesAndOpensAGoods() throws Exception {
        // Six copies of the first goods, with ids 7 to 12, take the list from six to twelve.
        JsonArray goods = StubServer.store.data.getAsJsonArray("goods");
        for (int id = 7; id <= 12; id++) {
            JsonObject copy = goods.get(0).getAsJsonObject().deepCopy();
            copy.addProperty("id", id);
            goods.add(copy);
        }
        // The goods were added after the first load, so a pull reloads; the first page then holds
        // ten of the twelve.
        drag(200);
        Backend.waitUntil(() -> count(R.id.recy_more) == 10);
        assertEquals("云南古树普洱茶", text(row(R.id.recy_more, 1), R.id.tv_name));
        assertEquals("128.00", text(row(R.id.recy_more, 1), R.id.tv_price));
        NestedScrollView page = (NestedScrollView) ((ViewGroup) activity.findViewById(R.id.refreshLayout)).getChildAt(0);
        // Scrolling to the bottom of the page comes before the upward drag that loads the next
        // page, which brings the last two goods.
        page.scrollTo(0, page.getChildAt(0).getHeight());
        drag(-200);
        Backend.waitUntil(() -> count(R.id.recy_more) == 12);
        // Row positions map to goods ids one higher: row 1 is id 2 and row 3 is id 4.
        row(R.id.recy_more, 1).findViewById(R.id.linner_next).performClick();
        Intent detail = next(Detail_main.class);
        assertEquals("2", detail.getStringExtra("id"));
        assertEquals("detal", detail.getStringExtra("type"));
        row(R.id.recy_more, 3).findViewById(R.id.relat_add).performClick();
        detail = next(Detail_main.class);
        assertEquals("4", detail.getStringExtra("id"));
        assertEquals("ADD_GWC", detail.getStringExtra("type"));
    }

    @Test
    public void aNewerVersionIsOfferedOverAnInstalledThreePartVersionName() throws Exception {
        // Robolectric's package info gets a three-part version name, so the check must still find
        // 1.1 newer than "1.0.1".
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.0.1";
        JsonArray versions = StubServer.store.data.getAsJsonArray("versions");
        JsonObject newer = versions.get(0).getAsJsonObject().deepCopy();
        newer.addProperty("version_number", 1.1);
        versions.add(newer);
        // A second MainActivity is needed because the update check runs when the screen opens, and
        // the one from open() checked before this release existed.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "立即前往更新".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_title)));
        again.destroy();
    }

    @Test
    public void theEntriesOpenTheirScreens() throws Exception {
        ViewGroup banner = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.bunner)).getChildAt(0);
        // The two banner pages lead to different screens: the first to a goods page with type
        // "detal", the second to Detail_main_tc.
        banner.getChildAt(0).performClick();
        Intent goods = next(Detail_main.class);
        assertEquals("2", goods.getStringExtra("id"));
        assertEquals("detal", goods.getStringExtra("type"));
        banner.getChildAt(1).performClick();
        assertEquals("1", next(Detail_main_tc.class).getStringExtra("id"));
        row(R.id.relat_hy, 1).findViewById(R.id.tv_ljgm).performClick();
        assertEquals("2", next(Detail_main_tc.class).getStringExtra("id"));
        row(R.id.recy_title, 1).performClick();
        Intent cate = next(Activity_Zhuying.class);
        assertEquals("2", cate.getStringExtra("id"));
        assertEquals("夏日好物", cate.getStringExtra("name"));
        activity.findViewById(R.id.relat_serch).performClick();
        assertEquals("", next(Activity_Serch.class).getStringExtra("id"));
        activity.findViewById(R.id.relat_sjhy).performClick();
        next(Activity_Libao.class);
    }
}
