/*
 * Covers the login screen: the first-run agreement dialog and its links, password login, the
 * permission request and the dialog for a handed-in message. open builds the screen with a msg
 * extra. Tests that skip the agreement call agreed first, which marks the first run as done in the
 * isFist file, and login() reads the isloading file where a login is stored. A successful login
 * must store the token and uid and send a Loging_DL local broadcast before the screen finishes; a
 * failed one only shows the server's message as a toast.
 */
package com.zalvorix.earlysummer.ui.Logion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.zalvorix.earlysummer.Backend;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.ui.person.Person_fwxy;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Loging_MianTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Package-visible so other tests can build the login screen with a chosen msg; setup() brings
     * it to resumed before it returns.
     */
    static ActivityController<Loging_Mian> open(String msg) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Loging_Mian.class);
        intent.putExtra("msg", msg);
        return Robolectric.buildActivity(Loging_Mian.class, intent).setup();
    }

    /**
     * The file in which a successful login stores its token and uid.
     */
    private SharedPreferences login() {
        return context.getSharedPreferences("isloading", Context.MODE_PRIVATE);
    }

    /**
     * Marks the first run as done, so the agreement dialog is not shown over the login screen.
     */
    private void agreed() {
        context.getSharedPreferences("isFist", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
    }

    @Test
    public void firstRunAgreementIsAgreedOnceAndItsLinksOpenTheAgreements() {
        // Without agreed(), the first-run flag is unset, so the agreement dialog shows at once.
        Loging_Mian activity = open("").get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.tv_dialog)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The character before the first link must be 《, and with it the link's text must read
        // 《服务协议》.
        assertEquals("《服务协议》", text.subSequence(text.getSpanStart(links[0]) - 1, text.getSpanEnd(links[0])).toString());
        // onClick is given null, so the link must open its screen without using the clicked view.
        links[0].onClick(null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Person_fwxy.class.getName(), opened.getComponent().getClassName());
        // Each link opens Person_fwxy, and only the mark extra tells the two agreements apart.
        assertEquals("serviceAgreemen", opened.getStringExtra("mark"));
        links[1].onClick(null);
        assertEquals("privacyPolicy", shadowOf(activity).getNextStartedActivity().getStringExtra("mark"));

        // Agreeing closes the dialog but keeps the screen open; a later open then shows no dialog,
        // so the agreement is remembered.
        dialog.findViewById(R.id.btn_sure).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        ShadowDialog.reset();
        open("");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingTheAgreementClosesTheScreenAndAsksAgainNextTime() {
        Loging_Mian activity = open("").get();
        // Refusing finishes the screen and does not store the agreement, so the next open shows
        // the dialog again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_zbsy).performClick();
        assertTrue(activity.isFinishing());
        ShadowDialog.reset();
        open("");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void goodPasswordStoresTheLoginAndTellsTheOtherScreens() throws Exception {
        agreed();
        List<Intent> heard = new ArrayList<>();
        // Registered before the login is submitted, so the Loging_DL broadcast it sends is
        // recorded in heard.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("Loging_DL"));
        Loging_Mian activity = open("").get();
        ((EditText) activity.findViewById(R.id.edit_phone)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.edit_mima)).setText("123456");
        activity.findViewById(R.id.btn_logiong).performClick();
        Backend.waitUntil(activity::isFinishing);
        // The stored token must match the one the Backend holds for that user, and the uid is
        // stored as the string "1".
        assertEquals(Backend.user("13800000001").get("token").getAsString(), login().getString("token", ""));
        assertEquals("1", login().getString("uid", ""));
        assertEquals("yes", heard.get(0).getStringExtra("Dl"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNothing() throws Exception {
        agreed();
        Loging_Mian activity = open("").get();
        ((EditText) activity.findViewById(R.id.edit_phone)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.edit_mima)).setText("wrong");
        activity.findViewById(R.id.btn_logiong).performClick();
        // Waits for any toast, then checks that it holds the server's message about the wrong
        // phone number or password.
        Backend.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("手机号或密码错误"));
        assertFalse(activity.isFinishing());
        // A failed login leaves the login file without a token.
        assertFalse(login().contains("token"));
    }

    @Test
    public void aRefusedPermissionLeadsToTheAppSettingsOrCloses() {
        // Camera is denied while the other two permissions granted in grant stay granted.
        shadowOf(RuntimeEnvironment.getApplication())
                .denyPermissions(Manifest.permission.CAMERA);
        agreed();
        Loging_Mian activity = open("").get();
        // Startup must have requested permissions with request code 0, which the callback below
        // answers.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Answers that request as if the user had denied the camera, which brings up the alert
        // dialog.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Empties the queue of started activities, so the next intent read is the one the positive
        // button sends.
        shadowOf(activity).clearNextStartedActivities();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.notifyMsg), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app's own details page through a package: URI.
        assertEquals("package:com.zalvorix.earlysummer", settings.getDataString());
        // The negative button closes the screen instead.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMessageHandedToTheLoginScreenIsShownInADialog() {
        agreed();
        // A non-empty msg is shown in a dialog whose title is that text; confirming it closes the
        // dialog.
        open("您的账号已在别处登录");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("您的账号已在别处登录", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.btn_sure).performClick();
        assertFalse(dialog.isShowing());
    }
}
