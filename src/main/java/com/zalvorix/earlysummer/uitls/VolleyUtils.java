/*
 * Turns a JSONObject into form parameters, posts them through OkHttpUtils, and hands the result to
 * the callback on the main thread. A response is parsed as JSON there, and parse errors and I/O
 * errors both arrive as onFailed with the exception's message.
 */
package com.zalvorix.earlysummer.uitls;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Posts the params as a form; the answer comes back on the main thread as a JSONObject. */
public class VolleyUtils {

    public interface DoJsonObjectResult {
        /**
         * The returned boolean is not used by this class.
         */
        boolean onSuccess(JSONObject result);

        void onFailed(String reason);
    }

    public static void sendRequest(String url, JSONObject params, final DoJsonObjectResult callback) {
        // Posting through a main-looper handler lets callbacks touch views, because OkHttp calls
        // back on its own thread.
        final Handler main = new Handler(Looper.getMainLooper());
        Map<String, Object> form = new HashMap<>();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values are copied as they are; OkHttpUtils turns each into text, so a nested object
            // or array is sent as its JSON text.
            form.put(key, params.opt(key));
        }
        OkHttpUtils.sendRequest(url, form, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // The message can be null for some I/O errors.
                main.post(() -> callback.onFailed(e.getMessage()));
            }

            @Override
            public void onResponse(String response) {
                main.post(() -> {
                    try {
                        callback.onSuccess(new JSONObject(response));
                    } catch (JSONException e) {
                        // A body that is not a JSON object, such as an HTML error page, ends up
                        // here instead of in onSuccess.
                        callback.onFailed(e.getMessage());
                    }
                });
            }
        });
    }
}
