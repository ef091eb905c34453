/*
 * Checks App.Loging_Fail on a plain Robolectric activity with a stored login: it must remove token
 * and uid from the "isloading" preferences, send a local "Loging_TC" broadcast with Tc set to
 * "yes", and open Loging_Mian carrying the given message, while the calling activity keeps
 * running.
 */
package com.zalvorix.earlysummer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalvorix.earlysummer.ui.Logion.Loging_Mian;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void anExpiredLoginIsForgottenAnnouncedAndSentToTheLoginScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences login = activity.getSharedPreferences("isloading", Context.MODE_PRIVATE);
        // commit() writes at once, so the login is in place before Loging_Fail runs.
        login.edit().putString("token", "t").putString("uid", "1").commit();
        List<Intent> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("Loging_TC"));

        App.Loging_Fail("登录已失效，请重新登录", activity);
        // LocalBroadcastManager hands broadcasts to receivers through the main looper, so the
        // receiver has heard nothing until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(login.contains("token"));
        assertFalse(login.contains("uid"));
        assertEquals("yes", heard.get(0).getStringExtra("Tc"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Loging_Mian.class.getName(), opened.getComponent().getClassName());
        assertEquals("登录已失效，请重新登录", opened.getStringExtra("msg"));
        // The caller stays open; the login screen is only started over it.
        assertFalse(activity.isFinishing());
    }
}
