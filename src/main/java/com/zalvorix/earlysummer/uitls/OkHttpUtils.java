/*
 * Sends form-encoded POST requests through one shared OkHttp client and passes back either the
 * body text or the I/O error. Neither outcome is moved to the main thread.
 */
package com.zalvorix.earlysummer.uitls;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Posts the params as a form; the callback runs on OkHttp's thread. */
public class OkHttpUtils {

    /**
     * One client serves every request, so all of them share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public interface MyCallBack {
        void onFailure(IOException e);

        void onResponse(String response);
    }

    /**
     * Each value becomes text through String.valueOf, so a null value is sent as "null". The URL
     * is trimmed before use, and the call returns at once because the request is queued.
     */
    public static void sendRequest(String url, Map<String, ?> params, MyCallBack callBack) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            form.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        Request request = new Request.Builder().url(url.trim()).post(form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body as a string on OkHttp's thread, whatever the HTTP status.
                // Anything that touches the UI must be posted to the main thread, as VolleyUtils
                // does.
                callBack.onResponse(response.body().string());
            }
        });
    }
}
