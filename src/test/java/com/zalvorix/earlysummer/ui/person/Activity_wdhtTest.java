/*
 * Robolectric test for the contract screen. The user views the contract image full screen, must
 * tick the agreement box, and confirms in a dialog. The signed state is then written back to the
 * backend and announced by a local broadcast. open passes the user's stored is_sign as the Is_sign
 * extra, so reopening after signing shows the signed layout.
 */
package com.zalvorix.earlysummer.ui.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jelly.mango.MangoActivity;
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

@RunWith(RobolectricTestRunner.class)
public class Activity_wdhtTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void logIn() {
        Backend.logIn(context, "13800000001");
        // Resets signing before each test so the unsigned form shows; the test itself drives it to
        // 1.
        Backend.user("13800000001").addProperty("is_sign", 0);
    }

    /**
     * Reads is_sign at call time, so the second call in the test sees the value written by the
     * signing request.
     */
    private Activity_wdht open() {
        Intent intent = new Intent(context, Activity_wdht.class)
                .putExtra("Is_sign", Backend.user("13800000001").get("is_sign").getAsInt());
        return Robolectric.buildActivity(Activity_wdht.class, intent).setup().get();
    }

    @Test
    public void theContractIsViewedAndSignedOnce() throws Exception {
        List<Intent> heard = new ArrayList<>();
        // Registered before the screen opens so the broadcast sent on signing is captured; only
        // the Xtxx action is heard.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("Xtxx"));
        Activity_wdht activity = open();
        View contract = activity.findViewById(R.id.img_all);
        // The contract view becomes long-clickable only after its content has loaded, so this wait
        // keeps the long press from landing too early.
        Backend.waitUntil(contract::isLongClickable);
        contract.performLongClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(MangoActivity.class.getName(), viewer.getComponent().getClassName());
        // Starting the viewer from the captured intent checks that it can be created from what the
        // screen passed.
        Robolectric.buildActivity(MangoActivity.class, viewer).setup();

        // The first tap, with the box unticked, only toasts and opens no dialog.
        activity.findViewById(R.id.tv_sure).performClick();
        assertEquals("! 请同意合同条款", ShadowToast.getTextOfLatestToast());
        ((CheckBox) activity.findViewById(R.id.ck_chose)).setChecked(true);
        activity.findViewById(R.id.tv_sure).performClick();
        assertEquals("确定同意签署合同？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        // Confirming sends the signing request and the screen finishes once it succeeds. By then
        // is_sign is 1 and a broadcast carrying Refulash=yes has arrived.
        Backend.waitUntil(activity::isFinishing);
        assertEquals(1, Backend.user("13800000001").get("is_sign").getAsInt());
        assertEquals("yes", heard.get(0).getStringExtra("Refulash"));

        // A fresh screen opened with is_sign 1 hides the rels block.
        assertEquals(View.GONE, open().findViewById(R.id.rels).getVisibility());
    }
}
