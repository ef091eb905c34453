/*
 * Robolectric tests for the address list and the add/edit screen, checked against the stub
 * server's stored addresses. list logs in, opens the list with a Type extra and waits until the
 * adapter holds as many rows as the store. In Person mode a tap changes the default; in Detail
 * mode it returns the tapped address and finishes. The add/edit tests drive AddressManageActivity
 * through type, pick and save, then compare the store and the list that stayed open. Most tests
 * read the store for uid 1, the account that logs in with 13800000001.
 */
package com.zalvorix.earlysummer.ui.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvorix.earlysummer.Backend;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.adapter.DeliveryAddressAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DeliveryAddressTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /**
     * Returns the store's own array, so changes the server makes show on later reads. Reading new
     * entries at the old size relies on new addresses being appended.
     */
    static JsonArray stored(String uid) {
        return StubServer.store.data.getAsJsonObject("addresses").getAsJsonArray(uid);
    }

    /**
     * Fails as soon as a second default is seen. Returns null when none is marked, so callers that
     * read its id rely on one existing.
     */
    private static JsonObject storedDefault() {
        JsonObject found = null;
        for (JsonElement each : stored("1")) {
            if (each.getAsJsonObject().get("is_default").getAsInt() == 1) {
                assertEquals("exactly one default", null, found);
                found = each.getAsJsonObject();
            }
        }
        return found;
    }

    /** The address list as the "我的" tab (Person) or an order screen (Detail) opens it, once its rows arrived. */
    private MyDeliveryAddressActivity list(String phone, String type) throws Exception {
        Backend.logIn(context, phone);
        Intent intent = new Intent(context, MyDeliveryAddressActivity.class);
        intent.putExtra("Type", type);
        MyDeliveryAddressActivity activity = Robolectric.buildActivity(MyDeliveryAddressActivity.class, intent).setup().get();
        String uid = Backend.user(phone).get("uid").getAsString();
        // The adapter can be null until the first response arrives, hence the null check before
        // counting.
        Backend.waitUntil(() -> rows(activity) != null && rows(activity).getCount() == stored(uid).size());
        return activity;
    }

    private static DeliveryAddressAdapter rows(Activity activity) {
        return (DeliveryAddressAdapter) ((ListView) activity.findViewById(R.id.lv_delivery_address)).getAdapter();
    }

    private static View row(Activity activity, int position) {
        ListView listView = activity.findViewById(R.id.lv_delivery_address);
        // Passing null as the recycled view makes the adapter build a fresh row, so its texts
        // match the item's current state.
        return rows(activity).getView(position, null, listView);
    }

    /**
     * Linear search by address id; returns -1 when the id is absent, which the delete test uses to
     * show the row is gone.
     */
    private static int position(Activity activity, int id) {
        for (int i = 0; i < rows(activity).getCount(); i++) {
            if (rows(activity).getItem(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static AddressManageActivity open(Intent intent) {
        return Robolectric.buildActivity(AddressManageActivity.class, intent).setup().get();
    }

    /** Taps the selector and chooses the named option in the picker (the area data loads on a worker thread). */
    private static void pick(Activity activity, int selector, String name) throws Exception {
        // The whole tap is retried. Until the area data has loaded the picker lacks the option, so
        // it is dismissed and tried again rather than left stacked open.
        Backend.waitUntil(() -> {
            activity.findViewById(selector).performClick();
            AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
            int at = Arrays.asList(shadowOf(picker).getItems()).indexOf(name);
            if (at < 0) {
                picker.dismiss();
                return false;
            }
            shadowOf(picker).clickOnItem(at);
            return true;
        });
    }

    /** Save, then the confirm dialog's 确定 (a second tap within a second of the last is ignored by the app). */
    private static void save(Activity activity) throws Exception {
        activity.findViewById(R.id.btn_address_save).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The one-second pause keeps the dialog tap outside the guard window that starts with the
        // save tap.
        Thread.sleep(1000);
        confirm.findViewById(R.id.relat_sure).performClick();
    }

    /** Typing: the field takes the focus (and, to the app under Robolectric, the keyboard is up), then the text. */
    private static void type(Activity activity, int field, String text) {
        EditText edit = activity.findViewById(field);
        edit.requestFocus();
        shadowOf(activity).setCurrentFocus(edit);
        edit.setText(text);
    }

    @Test
    public void myAddressesAreListedWithTheDefaultMarked() throws Exception {
        MyDeliveryAddressActivity activity = list("13800000001", "Person");
        assertTrue(rows(activity).getCount() >= 2);
        assertEquals(View.GONE, activity.findViewById(R.id.relat_wsj).getVisibility());
        int defaults = 0;
        for (int i = 0; i < rows(activity).getCount(); i++) {
            // Assumes the adapter lists addresses in stored order, so row i matches stored entry
            // i.
            JsonObject address = (JsonObject) stored("1").get(i);
            View row = row(activity, i);
            boolean isDefault = address.get("is_default").getAsInt() == 1;
            defaults += isDefault ? 1 : 0;
            // Each row is labelled as default or plain and shows the name, the phone, and the four
            // address parts joined with no separators.
            assertEquals(isDefault ? "默认地址" : "收货地址", text(row, R.id.tv_address));
            assertEquals(address.get("consignee_name").getAsString(), text(row, R.id.tv_delivery_user));
            assertEquals(address.get("consignee_phone").getAsString(), text(row, R.id.tv_delivery_phone));
            assertEquals(address.get("pro_name").getAsString() + address.get("city_name").getAsString()
                            + address.get("area_name").getAsString() + address.get("address").getAsString(),
                    text(row, R.id.tv_delivery_address));
        }
        assertEquals(1, defaults);
    }

    @Test
    public void aUserWithoutAddressesSeesTheEmptyPlaceholder() throws Exception {
        // The second account has no stored addresses, so the placeholder shows and the list is
        // hidden.
        MyDeliveryAddressActivity activity = list("13800000002", "Person");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relat_wsj).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lv_delivery_address).getVisibility());
    }

    @Test
    public void tappingAnotherAddressMakesItTheDefault() throws Exception {
        MyDeliveryAddressActivity activity = list("13800000001", "Person");
        int before = storedDefault().get("id").getAsInt();
        // Takes row 1 when row 0 is already the default, else row 0, so the tap always lands on a
        // non-default address.
        int other = before == rows(activity).getItem(0).getId() ? 1 : 0;
        int chosen = rows(activity).getItem(other).getId();
        row(activity, other).findViewById(R.id.linner_xz).performClick();
        // Waits for the store and the adapter to agree, since the list updates only after the
        // server answers. In Person mode the screen stays open.
        Backend.waitUntil(() -> storedDefault().get("id").getAsInt() == chosen
                && rows(activity).getItem(position(activity, chosen)).isIs_default());
        assertFalse(rows(activity).getItem(position(activity, before)).isIs_default());
        assertEquals("默认地址", text(row(activity, position(activity, chosen)), R.id.tv_address));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anOrderScreenGetsThePickedAddressBack() throws Exception {
        MyDeliveryAddressActivity activity = list("13800000001", "Detail");
        int defaultId = storedDefault().get("id").getAsInt();
        int last = rows(activity).getCount() - 1;
        String id = rows(activity).getItem(last).getId() + "";
        // In Detail mode the tap returns RESULT_OK with the id as a string extra and finishes,
        // leaving the stored default unchanged.
        row(activity, last).findViewById(R.id.linner_xz).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getExtras().getString("address_id"));
        assertEquals(defaultId, storedDefault().get("id").getAsInt());
    }

    @Test
    public void anAddressAddedWithThePickersJoinsTheListAsTheNewDefault() throws Exception {
        MyDeliveryAddressActivity list = list("13800000001", "Person");
        int count = stored("1").size();
        list.findViewById(R.id.tv_title_right_btn).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        // The add button launches the form with type add, which makes the delete row INVISIBLE, so
        // it keeps its space.
        assertEquals("add", add.getExtras().getString("type"));
        AddressManageActivity activity = open(add);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_address_delete).getVisibility());
        type(activity, R.id.et_consignee, "王小明");
        type(activity, R.id.et_phone, "13700000007");
        type(activity, R.id.et_detail_address, "中山路5号");
        pick(activity, R.id.tv_select_province, "江苏省");
        pick(activity, R.id.tv_select_city, "苏州市");
        pick(activity, R.id.tv_select_area, "吴中区");
        ((Switch) activity.findViewById(R.id.is_default)).setChecked(true);
        save(activity);
        Backend.waitUntil(activity::isFinishing);

        // With the switch on, the new address becomes the single default, which storedDefault
        // checks.
        JsonObject added = storedDefault();
        assertEquals(count + 1, stored("1").size());
        assertEquals("王小明", added.get("consignee_name").getAsString());
        assertEquals("13700000007", added.get("consignee_phone").getAsString());
        assertEquals("江苏省苏州市吴中区中山路5号", added.get("pro_name").getAsString() + added.get("city_name").getAsString()
                + added.get("area_name").getAsString() + added.get("address").getAsString());
        // The province, city and area codes are saved alongside the names, taken from the chosen
        // picker entries.
        assertEquals("320000/320500/320506", added.get("pro_id").getAsString() + "/"
                + added.get("city_id").getAsString() + "/" + added.get("area_id").getAsString());
        // The list opened earlier picks up the new row without being reopened.
        Backend.waitUntil(() -> rows(list).getCount() == count + 1);
        assertTrue(rows(list).getItem(position(list, added.get("id").getAsInt())).isIs_default());
    }

    @Test
    public void anAddressIsEditedFromItsRow() throws Exception {
        MyDeliveryAddressActivity list = list("13800000001", "Person");
        row(list, 0).findViewById(R.id.tv_address_edit).performClick();
        JsonObject address = (JsonObject) stored("1").get(0);
        // The row's edit link opens the form filled from that address, with the delete row shown.
        AddressManageActivity activity = open(shadowOf(list).getNextStartedActivity());
        assertEquals("编辑收货地址", text(activity.getWindow().getDecorView(), R.id.tv_title_address));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_address_delete).getVisibility());
        assertEquals(address.get("consignee_name").getAsString(),
                ((EditText) activity.findViewById(R.id.et_consignee)).getText().toString());
        assertEquals(address.get("area_name").getAsString(),
                text(activity.getWindow().getDecorView(), R.id.tv_select_area));
        assertEquals(address.get("is_default").getAsInt() == 1,
                ((Switch) activity.findViewById(R.id.is_default)).isChecked());
        type(activity, R.id.et_phone, "13600000006");
        save(activity);
        Backend.waitUntil(activity::isFinishing);
        // The test's reference into the store sees the new phone, because the entry is updated in
        // place rather than replaced.
        assertEquals("13600000006", address.get("consignee_phone").getAsString());
        Backend.waitUntil(() -> "13600000006".equals(rows(list).getItem(0).getConsignee_phone()));
    }

    @Test
    public void deletingTheDefaultAddressLeavesAnotherAsTheDefault() throws Exception {
        // Adds a default address straight through the stub server, so the address deleted is the
        // default and the earlier ones remain.
        Backend.logIn(context, "13800000001");
        Map<String, String> params = new HashMap<>();
        params.put("uid", "1");
        params.put("token", Backend.user("13800000001").get("token").getAsString());
        params.put("type", "1");
        for (String key : new String[]{"consignee_name", "consignee_phone", "pro_name", "city_name", "area_name", "address"}) {
            params.put(key, "待删");
        }
        params.put("is_default", "1");
        StubServer.handle("User", "shippingAddressOperate", params);
        MyDeliveryAddressActivity list = list("13800000001", "Person");
        int count = stored("1").size();
        int id = storedDefault().get("id").getAsInt();
        row(list, position(list, id)).findViewById(R.id.tv_address_edit).performClick();
        AddressManageActivity activity = open(shadowOf(list).getNextStartedActivity());
        activity.findViewById(R.id.ll_address_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定删除该地址？", text(ask.getWindow().getDecorView(), R.id.txvip));
        ask.findViewById(R.id.relat_sure).performClick();
        Backend.waitUntil(activity::isFinishing);
        assertEquals(count - 1, stored("1").size());
        // After deleting, another address is the default; if none were, storedDefault would return
        // null and this line would throw.
        assertNotEquals(id, storedDefault().get("id").getAsInt());
        Backend.waitUntil(() -> rows(list).getCount() == count - 1 && position(list, id) < 0);
    }

    @Test
    public void thePickersGoInOrderAndAnUnpickedProvinceIsRefused() throws Exception {
        Backend.logIn(context, "13800000001");
        AddressManageActivity activity = open(new Intent(context, AddressManageActivity.class).putExtra("type", "add"));
        // The city and area pickers are refused before a province is chosen. Saving then fails the
        // province check, so nothing is stored and the form stays.
        activity.findViewById(R.id.tv_select_city).performClick();
        assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.tv_select_area).performClick();
        assertEquals("请先选择省份和城市", ShadowToast.getTextOfLatestToast());
        int count = stored("1").size();
        save(activity);
        assertEquals("请选择省", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(count, stored("1").size());
    }

    @Test
    public void anotherProvinceOrCityBringsItsOwnAreasAndCodes() throws Exception {
        Backend.logIn(context, "13800000001");
        AddressManageActivity activity = open(new Intent(context, AddressManageActivity.class).putExtra("type", "add"));
        type(activity, R.id.et_consignee, "李四");
        type(activity, R.id.et_phone, "13500000005");
        type(activity, R.id.et_detail_address, "深南大道9号");
        pick(activity, R.id.tv_select_province, "广东省");
        pick(activity, R.id.tv_select_city, "佛山市");
        pick(activity, R.id.tv_select_province, "北京市");
        // Choosing a new province resets the city to that province's first city; for 北京市 that is
        // 北京市 itself.
        assertEquals("北京市", text(activity.getWindow().getDecorView(), R.id.tv_select_city));
        // the areas offered are those of the city shown, the province's first
        pick(activity, R.id.tv_select_area, "朝阳区");
        assertEquals("朝阳区", text(activity.getWindow().getDecorView(), R.id.tv_select_area));

        pick(activity, R.id.tv_select_province, "广东省");
        pick(activity, R.id.tv_select_city, "广州市");
        pick(activity, R.id.tv_select_area, "天河区");
        // Changing the city resets the area to the new city's first area, so 天河区 gives way to 福田区.
        pick(activity, R.id.tv_select_city, "深圳市");
        assertEquals("福田区", text(activity.getWindow().getDecorView(), R.id.tv_select_area));
        int count = stored("1").size();
        save(activity);
        Backend.waitUntil(activity::isFinishing);
        // Entries are appended, so the new one sits at the old count.
        JsonObject added = (JsonObject) stored("1").get(count);
        assertEquals("深圳市福田区", added.get("city_name").getAsString() + added.get("area_name").getAsString());
        // The stored codes follow the final choice, not the earlier Foshan or Guangzhou pick.
        assertEquals("440300/440304", added.get("city_id").getAsString() + "/" + added.get("area_id").getAsString());
    }

    @Test
    public void theServerRefusesAnEmptyNameAndTheFormStays() throws Exception {
        Backend.logIn(context, "13800000001");
        AddressManageActivity activity = open(new Intent(context, AddressManageActivity.class).putExtra("type", "add"));
        type(activity, R.id.et_phone, "13500000005");
        type(activity, R.id.et_detail_address, "深南大道9号");
        pick(activity, R.id.tv_select_province, "浙江省");
        int count = stored("1").size();
        save(activity);
        // With no consignee name the refusal comes back asynchronously, nothing is stored, and the
        // form stays open.
        Backend.waitUntil(() -> "请填写收货人".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(count, stored("1").size());
    }
}
