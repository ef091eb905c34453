/*
 * Robolectric tests drive the Person_Grxx profile screen against a stub backend and check what a
 * save writes. Before each test, one phone is logged in and its backend record is reset: the
 * nickname is set and all four bank fields are blanked. open then builds the screen from the
 * server's own User/index answer. Each test edits views, confirms save through a dialog, waits for
 * the activity to finish or for a toast, and then reads the same record back. Dialog steps depend
 * on ShadowDialog's latest dialog, so open clears that list before building the activity.
 */
package com.zalvorix.earlysummer.ui.person;

import static com.zalvorix.earlysummer.ui.person.Activity_xj_txTest.gallery;
import static com.zalvorix.earlysummer.ui.person.Activity_xj_txTest.pick;
import static com.zalvorix.earlysummer.ui.person.Activity_xj_txTest.pickUnreadable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvorix.earlysummer.Backend;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.UserBean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Person_GrxxTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The record the stub backend keeps for the logged-in phone. Tests write to it before open so
     * the screen loads those values, and read it after a save to see what the server stored.
     */
    private JsonObject user;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void logIn() {
        Backend.logIn(context, "13800000001");
        user = Backend.user("13800000001");
        user.addProperty("nickname", "小夏");
        // Blank bank fields make the screen start with no card. The second test relies on this
        // when a name-only card must be refused and bank_name must still read empty.
        for (String key : new String[]{"bank_name", "bank_number", "bank_account", "bank_address"}) {
            user.getAsJsonObject("bank_info").addProperty(key, "");
        }
    }

    /** Opens the profile with the user as the "我的" tab hands it on: User/index's answer. */
    private Person_Grxx open() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "1");
        params.put("token", user.get("token").getAsString());
        // The bean is parsed from the server's JSON, so the intent carries the seeded nickname and
        // bank fields exactly as the server returns them.
        UserBean bean = new Gson().fromJson(StubServer.handle("User", "index", params).toString(), UserBean.class);
        Intent intent = new Intent(context, Person_Grxx.class).putExtra("User", bean);
        // Clearing the shadow dialog list makes getLatestDialog return only dialogs opened by this
        // activity, not ones left over from an earlier open in the same test.
        ShadowDialog.reset();
        return Robolectric.buildActivity(Person_Grxx.class, intent).setup().get();
    }

    private static void set(Person_Grxx activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the row, then the dialog's confirm button. */
    private static void confirm(Person_Grxx activity, int row) {
        activity.findViewById(row).performClick();
        // This needs the tapped row to have opened a dialog with btn_sure; if none opened, the
        // lookup fails before any click.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
    }

    @Test
    public void avatarNicknameBirthdayAndABankCardAreSaved() throws Exception {
        List<Intent> heard = new ArrayList<>();
        // Records every local broadcast with action "XGZl". After a successful save the first one
        // must carry "Xg" = "yes".
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("XGZl"));
        Person_Grxx activity = open();
        assertEquals("XS0001", ((TextView) activity.findViewById(R.id.tv_yqm)).getText().toString());
        // The avatar row is first given an unreadable pick and then a gallery image, so the saved
        // picture must come from the second, successful upload.
        pickUnreadable(activity, R.id.relat_tx);
        pick(activity, R.id.relat_tx, R.id.btn_photo, gallery());
        // Built after the pick, so the upload count includes it. With one stored upload, the URL
        // ends in "/upload/1.png", and the saved pic must equal it.
        String avatar = "https://backend.example/img/upload/" + StubServer.store.uploads.size() + ".png";
        set(activity, R.id.edit_nicheng, "夏天");
        activity.findViewById(R.id.relat_birsday).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2000, 0, 15);
        picker.findViewById(R.id.tv_confirm).performClick();
        assertEquals("2000-01-15", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
        confirm(activity, R.id.relat_add_card);
        assertEquals(View.GONE, activity.findViewById(R.id.relat_add_yhk).getVisibility());
        set(activity, R.id.edit_card_name, "中国银行");
        set(activity, R.id.edit_card_number, "6217000011112222");
        set(activity, R.id.edit_card_ckr, "夏小满");
        set(activity, R.id.edit_card_khh, "北京分行");

        confirm(activity, R.id.tv_bc);
        // The save runs asynchronously, so the test polls until the activity finishes before
        // checking the toast, the broadcast and the record.
        Backend.waitUntil(activity::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("yes", heard.get(0).getStringExtra("Xg"));
        assertEquals("夏天", user.get("nickname").getAsString());
        assertEquals("2000-01-15", user.get("birthday_time").getAsString());
        assertEquals(avatar, user.get("pic").getAsString());
        assertEquals("6217000011112222", user.getAsJsonObject("bank_info").get("bank_number").getAsString());
    }

    @Test
    public void aBankCardIsAddedOnceAndWholeAndANicknameIsNeeded() throws Exception {
        Person_Grxx activity = open();
        confirm(activity, R.id.relat_add_card);
        set(activity, R.id.edit_card_name, "中国银行");
        confirm(activity, R.id.tv_bc);
        // Only the card name is filled in, so the save is refused with the incomplete-card toast
        // and nothing reaches bank_info.
        Backend.waitUntil(() -> "! 请填写完整的银行卡信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", user.getAsJsonObject("bank_info").get("bank_name").getAsString());

        // Seeding a name and number makes the next open show an existing card: a different
        // heading, the add row hidden and the number field disabled.
        user.getAsJsonObject("bank_info").addProperty("bank_name", "中国银行");
        user.getAsJsonObject("bank_info").addProperty("bank_number", "6217000011112222");
        activity = open();
        assertEquals("银行卡信息", ((TextView) activity.findViewById(R.id.tv_tjyhk)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.relat_add_card).getVisibility());
        assertFalse(activity.findViewById(R.id.edit_card_number).isEnabled());
        set(activity, R.id.edit_nicheng, "");
        confirm(activity, R.id.tv_bc);
        Backend.waitUntil(() -> "! 请输入昵称".equals(ShadowToast.getTextOfLatestToast()));
        set(activity, R.id.edit_nicheng, "小满");
        confirm(activity, R.id.tv_bc);
        Backend.waitUntil(activity::isFinishing);
        assertEquals("小满", user.get("nickname").getAsString());
        assertEquals("6217000011112222", user.getAsJsonObject("bank_info").get("bank_number").getAsString());
    }
}
