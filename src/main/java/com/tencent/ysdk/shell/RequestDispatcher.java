/*
 * Runs every request on one worker thread, so requests finish in the order they were sent, then
 * posts the result to the main looper. There the request's onResponseData gets the parsed JSON and
 * onResponseString gets anything else.
 */
package com.tencent.ysdk.shell;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests over HTTP one after another on a background thread and hands each answer back
 * on the main looper. retCode is 0 for a JSON answer, else the HTTP status or -1.
 */
public class RequestDispatcher {

    private static final int TIMEOUT_MS = 15000;

    private static final RequestDispatcher INSTANCE = new RequestDispatcher();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static RequestDispatcher getInstance() {
        return INSTANCE;
    }

    public void send(final BaseRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // code stays -1 when the connection fails before a status arrives, and text then
                // holds the exception.
                int code = -1;
                String text;
                JSONObject data = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(request.buildUrl()).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    code = conn.getResponseCode();
                    text = "http " + code;
                    // Only a 200 answer is read, and it must parse as JSON; otherwise the
                    // exception path delivers the parse error with code still at 200.
                    if (code == HttpURLConnection.HTTP_OK) {
                        text = read(conn.getInputStream());
                        data = new JSONObject(text);
                        code = 0;
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    text = String.valueOf(e);
                }
                deliver(request, code, text, data);
            }
        });
    }

    private void deliver(final BaseRequest request, final int code, final String text, final JSONObject data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // data is non-null only when code is 0, so delivery branches on data alone.
                if (data != null) {
                    request.onResponseData(code, data);
                } else {
                    request.onResponseString(code, text);
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads until end of stream, then decodes the whole body as UTF-8.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
