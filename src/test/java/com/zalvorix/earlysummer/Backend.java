package com.zalvorix.earlysummer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.backend.StubServer;

/** Test helper: the backend stand-in in this JVM, and waiting for the app's answers on the main looper. */
public class Backend {

    /**
     * Starts the stand-in, or sets its state back to the seed data; and gives the app a new local
     * broadcast manager, so that screens left open by earlier tests hear none of this test's broadcasts.
     */
    public static void start() throws Exception {
        StubServer.start();
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds, as the app's network callbacks post to it. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Takes the stand-in off the network, as when the phone loses it; online() brings it back as it was. */
    public static void offline() throws Exception {
        Field server = StubServer.class.getDeclaredField("server");
        server.setAccessible(true);
        ((com.sun.net.httpserver.HttpServer) server.get(null)).stop(0);
        server.set(null, null);
    }

    public static void online() throws Exception {
        synchronized (StubServer.class) {
            stub.backend.Store state = StubServer.store;
            StubServer.start();
            StubServer.store = state;
        }
    }

    /** The stand-in's order with this id, or null. */
    public static JsonObject order(int id) {
        for (JsonElement order : StubServer.store.data.getAsJsonArray("orders")) {
            if (order.getAsJsonObject().get("id").getAsInt() == id) {
                return order.getAsJsonObject();
            }
        }
        return null;
    }

    /** The order the stand-in made last. */
    public static JsonObject lastOrder() {
        JsonArray orders = StubServer.store.data.getAsJsonArray("orders");
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    public static JsonObject user(String phone) {
        return StubServer.store.userByPhone(phone);
    }

    /** Logs the user in at the stand-in and stores the login as the login screen does. */
    public static void logIn(Context context, String phone) {
        JsonObject user = user(phone);
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", user.get("password").getAsString());
        StubServer.handle("Logreg", "login", params);
        context.getSharedPreferences("isloading", Context.MODE_PRIVATE).edit()
                .putString("token", user.get("token").getAsString())
                .putString("uid", user.get("uid").getAsString()).commit();
    }
}
