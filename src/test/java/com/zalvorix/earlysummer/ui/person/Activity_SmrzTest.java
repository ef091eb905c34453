/*
 * Tests the real-name verification screen: picking three photos, entering the name and id number,
 * submitting, and showing a refused review with its cause. Before each test the first user is
 * logged in with auth_status 0, and any stored verification record under key 1 is removed, so
 * every test starts unverified. Photo picking reuses the helpers of Activity_xj_txTest. Results
 * are read from the screen, from StubServer.store and from a local broadcast.
 */
package com.zalvorix.earlysummer.ui.person;

import static com.zalvorix.earlysummer.ui.person.Activity_xj_txTest.gallery;
import static com.zalvorix.earlysummer.ui.person.Activity_xj_txTest.pick;
import static com.zalvorix.earlysummer.ui.person.Activity_xj_txTest.pickUnreadable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvorix.earlysummer.Backend;
import com.zalvorix.earlysummer.R;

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
import java.util.List;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Activity_SmrzTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void logIn() {
        Backend.logIn(context, "13800000001");
        // Resetting auth_status and removing record 1 undoes what a submitting test leaves behind,
        // whatever order the tests run in.
        Backend.user("13800000001").addProperty("auth_status", 0);
        StubServer.store.data.getAsJsonObject("authentication").remove("1");
    }

    private static String text(Activity_Smrz activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void realNameDataIsSubmittedAndThenUnderReview() throws Exception {
        List<Intent> heard = new ArrayList<>();
        // A receiver on the local action XGZl collects every broadcast; after submitting, the
        // first one must carry Xg = yes.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("XGZl"));
        Activity_Smrz activity = Robolectric.setupActivity(Activity_Smrz.class);
        pickUnreadable(activity, R.id.img_zm);
        // The unreadable pick comes first, then first is taken from the upload count, so the three
        // good picks become uploads first, first + 1 and first + 2; e.g. with four uploads stored,
        // first is 5 and the licence is upload 7.
        int first = StubServer.store.uploads.size() + 1;
        pick(activity, R.id.img_zm, R.id.btn_photo, gallery());
        pick(activity, R.id.img_fm, R.id.btn_photo, gallery());
        pick(activity, R.id.img_yyzz, R.id.btn_photo, gallery());
        ((EditText) activity.findViewById(R.id.edit_name)).setText("夏小满");
        ((EditText) activity.findViewById(R.id.edit_sfm)).setText("11010519900307123X");
        activity.findViewById(R.id.tv_tj).performClick();

        // Submission is complete once the button shows the expected label; the button and the
        // front-photo picker must then both be disabled.
        Backend.waitUntil(() -> text(activity, R.id.tv_tj).equals("审核中"));
        assertFalse(activity.findViewById(R.id.tv_tj).isEnabled());
        assertFalse(activity.findViewById(R.id.img_zm).isEnabled());
        JsonObject info = StubServer.store.data.getAsJsonObject("authentication").getAsJsonObject("1");
        assertEquals(1, info.get("status").getAsInt());
        assertEquals("夏小满", info.get("name").getAsString());
        // Upload numbers become file names: with first = 5 the front photo is 5.png and the
        // licence 7.png.
        assertEquals("https://backend.example/img/upload/" + first + ".png", info.get("id_photo_positive_url").getAsString());
        assertEquals("https://backend.example/img/upload/" + (first + 2) + ".png", info.get("business_license_url").getAsString());
        assertEquals(1, Backend.user("13800000001").get("auth_status").getAsInt());
        assertEquals("yes", heard.get(0).getStringExtra("Xg"));
    }

    @Test
    public void anEmptyFieldIsRefusedAndARefusalIsShownWithItsCause() throws Exception {
        Activity_Smrz activity = Robolectric.setupActivity(Activity_Smrz.class);
        ((EditText) activity.findViewById(R.id.edit_name)).setText("夏小满");
        // Only the name is filled in, so the submit must be refused with a toast about the empty
        // edit_sfm field, and no record 1 may be stored.
        activity.findViewById(R.id.tv_tj).performClick();
        Backend.waitUntil(() -> "请输入身份证号码".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(StubServer.store.data.getAsJsonObject("authentication").has("1"));

        // A stored record with status 3 and a cause stands for a refused review, which the new
        // screen must show in a dialog.
        StubServer.store.data.getAsJsonObject("authentication").add("1", JsonParser.parseString(
                "{name:'夏小满',id_number:'11010519900307123X',id_photo_positive_url:'',id_photo_opposite_url:'',"
                        + "business_license_url:'',status:3,cause:'照片不清晰'}"));
        // Dialogs are reset first so getLatestDialog can only return one opened by the new screen.
        ShadowDialog.reset();
        Activity_Smrz refused = Robolectric.setupActivity(Activity_Smrz.class);
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("审核失败", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("照片不清晰", ((TextView) dialog.findViewById(R.id.tv_cotent)).getText().toString());
        assertEquals("重新上传", ((TextView) dialog.findViewById(R.id.tv_sure)).getText().toString());
        // The refused record's id number must be filled back into the field, and the submit button
        // must stay enabled so the data can be sent again.
        assertEquals("11010519900307123X", text(refused, R.id.edit_sfm));
        assertTrue(refused.findViewById(R.id.tv_tj).isEnabled());
    }
}
