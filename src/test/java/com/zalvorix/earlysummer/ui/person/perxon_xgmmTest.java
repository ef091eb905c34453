/*
 * Robolectric tests cover the perxon_xgmm password screen as the Person_shezhi settings row opens
 * it, against the stub backend. They use their own phone, whose stored password they expect to be
 * "654321". The result is checked by calling the server's Logreg/login directly, where code "1"
 * means accepted and "0" refused. The success test restores the password in a finally block, so
 * the other test still starts with "654321" whatever the run order.
 */
package com.zalvorix.earlysummer.ui.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.zalvorix.earlysummer.Backend;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.ui.Person_shezhi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class perxon_xgmmTest {

    private static final String PHONE = "13800000002";
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /** The password screen as Settings opens it. */
    private perxon_xgmm open() {
        // There is no @Before here, so each open logs the phone in itself before building the
        // settings screen.
        Backend.logIn(context, PHONE);
        Person_shezhi settings = Robolectric.buildActivity(Person_shezhi.class).setup().get();
        settings.findViewById(R.id.relat_xgmm).performClick();
        // Uses the intent the settings row actually started, so the screen gets the same extras it
        // does in the app.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(perxon_xgmm.class, intent).setup().get();
    }

    private void save(perxon_xgmm activity, String old, String password, String again) {
        ((EditText) activity.findViewById(R.id.edit_ymm)).setText(old);
        ((EditText) activity.findViewById(R.id.edit_new_pass)).setText(password);
        ((EditText) activity.findViewById(R.id.edit_sure_pass)).setText(again);
        activity.findViewById(R.id.tv_bc).performClick();
    }

    private String logIn(String password) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", PHONE);
        params.put("password", password);
        return StubServer.handle("Logreg", "login", params).get("code").getAsString();
    }

    @Test
    public void changesThePasswordKnowingTheOldOneAndTheNewOneLogsIn() throws Exception {
        perxon_xgmm activity = open();
        save(activity, "654321", "abc888", "abc888");
        try {
            Backend.waitUntil(activity::isFinishing);
            assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
            assertEquals("1", logIn("abc888"));
            assertEquals("0", logIn("654321"));
        } finally {
            // Written straight into the backend record so the reset happens even if an assertion
            // fails.
            Backend.user(PHONE).addProperty("password", "654321");
        }
    }

    @Test
    public void aWrongOldPasswordOrUnequalNewOnesShowTheServersMessage() throws Exception {
        perxon_xgmm activity = open();
        save(activity, "000000", "abc888", "abc888");
        // The server rejects the wrong old password and then the mismatched new ones; its messages
        // appear as toasts, the screen stays open and the old password still logs in.
        Backend.waitUntil(() -> "! 原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        save(activity, "654321", "abc888", "abc999");
        Backend.waitUntil(() -> "! 两次输入的密码不一致".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals("1", logIn("654321"));
    }
}
