/*
 * Drives three home-tab screens under Robolectric against the stub backend, which is started once
 * for the class: a category's goods list, the goods search and a notice page. Each test builds its
 * screen through open, which turns alternating key/value strings into intent extras. It then waits
 * on Backend.waitUntil for the screen's asynchronous load before asserting on views found by id.
 * The controller is kept in the screen field so close can destroy it after every test. The notice
 * test swaps screens partway through, so it destroys the first one itself before open replaces the
 * field.
 */
package com.zalvorix.earlysummer.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvorix.earlysummer.Backend;
import com.zalvorix.earlysummer.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The screens the home tab opens: a category's goods, the goods search and a notice. */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    /**
     * Controller of the screen the current test opened; close destroys it after the test, so every
     * test has to call open at least once or close dereferences a null field.
     */
    private ActivityController<? extends Activity> screen;
    private Activity activity;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @After
    public void close() {
        screen.destroy();
    }

    /**
     * Extras come in key/value pairs: open(X, "id", "2", "name", n) puts id = "2" and name = n as
     * string extras; an odd count makes extras[i + 1] run past the end of the array.
     */
    private void open(Class<? extends Activity> type, String... extras) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < extras.length; i += 2) {
            bundle.putString(extras[i], extras[i + 1]);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtras(bundle);
        // setup() takes the activity through create, start and resume before get() returns it, but
        // anything the screen loads afterwards still has to be awaited.
        screen = Robolectric.buildActivity(type, intent).setup();
        activity = screen.get();
    }

    /**
     * The category screen and the search screen share this list id, so goods and name serve both
     * of them.
     */
    private RecyclerView goods() {
        return activity.findViewById(R.id.recy_serch);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so name
     * only works for rows already on screen.
     */
    private String name(int position) {
        View row = goods().findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }

    private int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void aCategoryListsItsGoodsAndOpensOne() throws Exception {
        open(Activity_Zhuying.class, "id", "2", "name", "夏日好物");
        // Category 2 is expected to hold three goods; the wait ends once the adapter reports all
        // three.
        Backend.waitUntil(() -> goods().getAdapter().getItemCount() == 3);
        assertEquals("夏日好物", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("遮阳草帽", name(2));
        assertEquals(View.GONE, shown(R.id.linner_no));
        ViewGroup refresh = activity.findViewById(R.id.refreshLayout);
        // The content is scrolled to its bottom, then dragged 200 pixels upward to ask for more;
        // with all three goods already loaded, tv_ddl must show and the count must stay at three.
        refresh.getChildAt(0).scrollTo(0, 2000);
        Activi_GwcTest.drag(refresh, -200);
        Backend.waitUntil(() -> shown(R.id.tv_ddl) == View.VISIBLE);
        assertEquals(3, goods().getAdapter().getItemCount());
        // Clicking the first row must start the detail screen, passing that good's id as a string
        // extra.
        goods().findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Detail_main.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("id"));
    }

    @Test
    public void anEmptyCategoryShowsItsEmptyView() throws Exception {
        open(Activity_Zhuying.class, "id", "4", "name", "美妆个护");
        // For this category the empty view linner_no must become visible and the adapter must hold
        // no rows.
        Backend.waitUntil(() -> shown(R.id.linner_no) == View.VISIBLE);
        assertEquals(0, goods().getAdapter().getItemCount());
    }

    /**
     * Only a key-down for Enter is dispatched, with no key-up; the test relies on the search
     * running from that single event.
     */
    private void search(String word) {
        EditText edit = activity.findViewById(R.id.edit_serch);
        edit.setText(word);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void searchesGoodsByAWord() throws Exception {
        // Opened with an empty id, the search starts with six goods listed before any word is
        // entered.
        open(Activity_Serch.class, "id", "");
        Backend.waitUntil(() -> goods().getAdapter().getItemCount() == 6);
        search("茶");
        Backend.waitUntil(() -> goods().getAdapter().getItemCount() == 1);
        assertEquals("云南古树普洱茶", name(0));
        goods().findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("2", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
        // A word that no good matches must empty the list and show the empty view.
        search("榴莲");
        Backend.waitUntil(() -> shown(R.id.linner_no) == View.VISIBLE);
        assertEquals(0, goods().getAdapter().getItemCount());
    }

    @Test
    public void showsANoticeAndWarnsOfOneThatIsGone() throws Exception {
        open(Activity_GongGao.class, "id", "2");
        TextView title = activity.findViewById(R.id.tv_titles);
        Backend.waitUntil(() -> title.length() > 0);
        assertEquals("新会员首单立减10元", title.getText().toString());
        assertEquals("2024-05-20 10:00", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
        // The first screen is destroyed here because close only destroys whichever controller the
        // field holds last.
        screen.destroy();
        open(Activity_GongGao.class, "id", "9");
        // For a notice id the backend lacks, the screen reports it by toast; the wait compares the
        // latest toast's text with the expected message.
        Backend.waitUntil(() -> "! 公告不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
