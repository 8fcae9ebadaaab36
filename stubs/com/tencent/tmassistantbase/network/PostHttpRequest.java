// Stand-in for the app store SDK's HTTP post: posts the packed request to the app-store stand-in
// (AppStoreServer) on a worker thread and hands the answer, or an error code, to onFinished.
package com.tencent.tmassistantbase.network;

import com.tencent.ysdk.stub.appstore.AppStoreServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class PostHttpRequest {
    public static final int ERROR_NETWORK = -1;

    protected abstract void onFinished(byte[] request, byte[] response, int errorCode);

    public void sendRequest(final byte[] data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] response = null;
                int errorCode = 0;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(AppStoreServer.get().getUrl()).openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    OutputStream out = conn.getOutputStream();
                    out.write(data);
                    out.close();
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        errorCode = conn.getResponseCode();
                    } else {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            bos.write(buf, 0, n);
                        }
                        in.close();
                        response = bos.toByteArray();
                    }
                } catch (Exception e) {
                    errorCode = ERROR_NETWORK;
                }
                onFinished(data, response, errorCode);
            }
        }, "PostHttpRequest").start();
    }
}
