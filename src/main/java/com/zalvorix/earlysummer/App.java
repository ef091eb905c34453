package com.zalvorix.earlysummer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalvorix.earlysummer.ui.Logion.Loging_Mian;

public class App extends Application {

    /**
     * The server said the login is no longer valid (code 2 or 3): forgets the stored login, tells
     * the other screens as a logout does, and opens the login screen with the server's message.
     */
    public static void Loging_Fail(String msg, Activity activity) {
        activity.getSharedPreferences("isloading", MODE_PRIVATE).edit().clear().commit();
        Intent tc = new Intent("Loging_TC");
        tc.putExtra("Tc", "yes");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(tc);
        Intent intent = new Intent(activity, Loging_Mian.class);
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /** Shows the message in a dialog that either button closes. */
    public static void dialogTc(String msg, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.TransparentDialog);
        View view = View.inflate(activity, R.layout.dialog_tcdl, null);
        builder.setView(view);
        ((TextView) view.findViewById(R.id.tv_title)).setText(msg);
        AlertDialog dialog = builder.create();
        dialog.show();
        view.findViewById(R.id.btn_qx).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.btn_sure).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Whether the server's version is newer than the installed one, compared part by part, each part
     * by the whole number it starts with: 1.3 is newer than 1.2.5, and 1.9 is not newer than 1.10.
     */
    public static boolean isNewer(String version, String installed) {
        String[] ours = installed.split("\\."), theirs = version.split("\\.");
        int newer = 0;
        for (int i = 0; newer == 0 && i < Math.max(ours.length, theirs.length); i++) {
            String a = i < theirs.length ? theirs[i].replaceFirst("\\D.*", "") : "";
            String b = i < ours.length ? ours[i].replaceFirst("\\D.*", "") : "";
            newer = Long.compare(a.isEmpty() ? 0 : Long.parseLong(a), b.isEmpty() ? 0 : Long.parseLong(b));
        }
        return newer > 0;
    }
}
