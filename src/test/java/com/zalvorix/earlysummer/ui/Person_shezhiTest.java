/*
 * Robolectric tests for the Person_shezhi settings screen: checking for a newer app version,
 * showing and clearing the cache size, and logging out. Each test opens a fresh activity. The
 * confirm helper taps a settings row and then the sure button of the dialog that row shows, so
 * rows that need confirmation are driven through their dialog. Tests that change the stub server's
 * shared version list put it back in a finally block, because Backend.start runs only once for the
 * class.
 */
package com.zalvorix.earlysummer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvorix.earlysummer.Backend;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.ui.Logion.Loging_Mian;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Person_shezhiTest {

    /**
     * The application context, used to reach the package manager, the cache directory, shared
     * preferences and local broadcasts.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    private Person_shezhi open() {
        return Robolectric.buildActivity(Person_shezhi.class).setup().get();
    }

    private void confirm(Person_shezhi activity, int row) {
        activity.findViewById(row).performClick();
        // Only the most recent dialog is confirmed, so each row's own dialog must be the latest
        // one shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
    }

    @Test
    public void checksForANewVersionAndOpensTheNewerOnesLink() throws Exception {
        // Sets the installed versionName in Robolectric's package manager to 1.0.1. The first
        // check therefore compares against the seeded server versions and reports that the app is
        // current.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.0.1";
        Person_shezhi activity = open();
        confirm(activity, R.id.relat_bbgx);
        Backend.waitUntil(() -> "✕ 当前已为最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Once the answer arrives, the confirmation dialog is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        JsonArray versions = StubServer.store.data.getAsJsonArray("versions");
        // The new entry is a deep copy of the first seeded version, so changing its number and
        // link leaves the seeded entry untouched. The remove in the finally block then takes out
        // exactly this object.
        JsonObject newer = versions.get(0).getAsJsonObject().deepCopy();
        newer.addProperty("version_number", 1.1);
        newer.addProperty("link", "https://backend.example/app/chuxia-1.1.apk");
        versions.add(newer);
        try {
            confirm(activity, R.id.relat_bbgx);
            // Opening the link happens after an asynchronous answer. peek waits without consuming
            // the intent, and getNextStartedActivity below then takes it.
            Backend.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("https://backend.example/app/chuxia-1.1.apk", opened.getDataString());
        } finally {
            versions.remove(newer);
        }
    }

    @Test
    public void showsTheCacheSizeAndClearsIt() throws Exception {
        // The file sits in a subdirectory of the cache directory and holds 3 × 1024 = 3072 bytes.
        // The screen shows this as 3.00KB, so nested files are counted and kilobytes are shown
        // with two decimals.
        File file = new File(context.getCacheDir(), "img/a.bin");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[3 * 1024]);
        }
        Person_shezhi activity = open();
        TextView size = activity.findViewById(R.id.tv_hc);
        assertEquals("3.00KB", size.getText().toString());
        // Tapping the cache row clears at once, with no confirmation dialog. The label falls to 0B
        // and the file is gone.
        activity.findViewById(R.id.relat_hc).performClick();
        assertEquals("0B", size.getText().toString());
        assertFalse(file.exists());
    }

    @Test
    public void logOutForgetsTheLoginOpensTheLoginScreenAndTellsTheOtherScreens() {
        // Stores a login first, so that logging out has something to forget.
        Backend.logIn(context, "13800000001");
        List<Intent> heard = new ArrayList<>();
        // The receiver is registered before the screen opens, so it is in place when the Loging_TC
        // broadcast is sent.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("Loging_TC"));
        Person_shezhi activity = open();
        confirm(activity, R.id.relat_tcdl);
        // LocalBroadcastManager delivers through the main looper, so the looper is idled before
        // the receiver's list is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        SharedPreferences login = context.getSharedPreferences("isloading", Context.MODE_PRIVATE);
        // The whole isloading preferences file is emptied, not just one key.
        assertTrue(login.getAll().isEmpty());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Loging_Mian.class.getName(), opened.getComponent().getClassName());
        // The login screen is opened with an empty msg extra.
        assertEquals("", opened.getStringExtra("msg"));
        // Other screens are told of the logout through a Loging_TC broadcast carrying Tc=yes.
        assertEquals("yes", heard.get(0).getStringExtra("Tc"));
    }
}
