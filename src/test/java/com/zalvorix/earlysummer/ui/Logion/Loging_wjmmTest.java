/*
 * Robolectric tests for the Loging_wjmm password-reset screen, run against the stub backend. Each
 * test builds the activity and asks for an SMS code with the code button. It then reads the code
 * the stub server stored for the phone, fills the code and both password fields, and submits.
 * Outcomes are checked through the latest toast, whether the screen is finishing, and the password
 * the backend now holds. Backend.start runs once per class, so the stub store and its stored codes
 * are shared by all three tests.
 */
package com.zalvorix.earlysummer.ui.Logion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.zalvorix.earlysummer.Backend;
import com.zalvorix.earlysummer.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Loging_wjmmTest {

    private static final String PHONE = "13800000002";

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    private Loging_wjmm activity;

    private void fill(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String askForCode() throws Exception {
        // Drops any code left by an earlier test. Without this, the wait below would pass at once
        // on the old entry instead of waiting for this screen's request to reach the server.
        StubServer.store.smsCodes.remove(PHONE);
        fill(R.id.edit_phone, PHONE);
        activity.findViewById(R.id.btn_hqyzm).performClick();
        // The code button is disabled as soon as it is tapped, while the request is still out.
        assertFalse(activity.findViewById(R.id.btn_hqyzm).isEnabled());
        // The code is stored asynchronously, so the test polls the store rather than reading it
        // right after the click.
        Backend.waitUntil(() -> StubServer.store.smsCodes.containsKey(PHONE));
        return StubServer.store.smsCodes.get(PHONE);
    }

    private void submit(String code, String password, String again) throws Exception {
        // Clearing the toast record makes the wait below pass only on the toast this submit
        // produces, not on one left from a previous step.
        ShadowToast.reset();
        fill(R.id.edit_yzm, code);
        fill(R.id.edit_mima, password);
        fill(R.id.edit_mima_sure, again);
        Button sure = activity.findViewById(R.id.btn_sure);
        // With all three fields filled the confirm button must be enabled; the first test shows it
        // disabled on the empty form.
        assertTrue(sure.isEnabled());
        sure.performClick();
        // The toast is the sign that the server's answer has been handled, whether it reports
        // success or an error.
        Backend.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void resetWithTheSmsCodeThenTheNewPasswordLogsIn() throws Exception {
        activity = Robolectric.buildActivity(Loging_wjmm.class).setup().get();
        assertFalse(activity.findViewById(R.id.btn_sure).isEnabled());
        String code = askForCode();
        submit(code, "newpass8", "newpass8");
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The server-side user record now holds the new password, so the reset really reached the
        // backend.
        assertEquals("newpass8", Backend.user(PHONE).get("password").getAsString());
    }

    @Test
    public void wrongCodeOrUnequalPasswordsShowTheServersMessage() throws Exception {
        activity = Robolectric.buildActivity(Loging_wjmm.class).setup().get();
        String code = askForCode();
        // Picks a code that cannot match the real one: if the server happened to issue 000000,
        // 111111 is sent instead.
        String wrong = code.equals("000000") ? "111111" : "000000";
        submit(wrong, "abc12345", "abc12345");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The right code with two different passwords gets the server's mismatch message.
        submit(code, "abc12345", "abc99999");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // The backend is taken offline inside try/finally, so that later tests in the class find
        // it online even if this submit throws.
        Backend.offline();
        try {
            submit(code, "abc12345", "abc12345");
        } finally {
            Backend.online();
        }
        assertEquals("网络加载失败,请检查网络", ShadowToast.getTextOfLatestToast());
        // A network failure leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void askingForACodeNeedsARegisteredPhoneNumber() throws Exception {
        activity = Robolectric.buildActivity(Loging_wjmm.class).setup().get();
        // With the phone field empty, the screen refuses locally with a toast and keeps the button
        // enabled, without asking the server.
        activity.findViewById(R.id.btn_hqyzm).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btn_hqyzm).isEnabled());
        fill(R.id.edit_phone, "13900000000");
        activity.findViewById(R.id.btn_hqyzm).performClick();
        // For an unknown number the button turns enabled again once the server has answered, so
        // that is the point to read the toast.
        Backend.waitUntil(() -> activity.findViewById(R.id.btn_hqyzm).isEnabled());
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
    }
}
