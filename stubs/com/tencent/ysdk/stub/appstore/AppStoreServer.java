// Stand-in for the app store's servers: a local HTTP server that the run gives newer versions
// (publishApp, publishPatch, publishFile). It answers update checks by comparing the version the
// caller reports as installed with the one it holds: an app only when newer, a patch also when it
// is the caller's own (still current). It serves the files for download.
package com.tencent.ysdk.stub.appstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tmassistantbase.common.ProtocolPackage;
import com.tencent.tmassistantbase.jce.AppUpdateRequest;
import com.tencent.tmassistantbase.jce.AppUpdateResponse;
import com.tencent.tmassistantbase.jce.GetHotSdkUpdateResponse;
import com.tencent.tmassistantbase.jce.Request;
import com.tencent.tmassistantbase.jce.Response;
import com.tencent.tmassistantbase.jce.SdkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class AppStoreServer implements HttpHandler {
    private static AppStoreServer instance;
    private final HttpServer server;
    private final Map<String, AppUpdateResponse> apps = new HashMap<>();
    private final Map<String, File> files = new HashMap<>();
    private final Map<String, String> aliases = new HashMap<>();
    private GetHotSdkUpdateResponse patch;

    private AppStoreServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public static synchronized AppStoreServer get() {
        if (instance == null) {
            try {
                instance = new AppStoreServer();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The newer version of a package; updateMethod 1 or 2 (0 withdraws it). */
    public synchronized void publishApp(String pkg, int versionCode, String versionName, int updateMethod, File apk) {
        AppUpdateResponse app = new AppUpdateResponse();
        app.updateMethod = updateMethod;
        app.versionCode = versionCode;
        app.versionName = versionName;
        app.apkSize = apk.length();
        app.url = serve("file/" + pkg + "-" + versionCode + ".apk", apk);
        apps.put(pkg, app);
    }

    /** The newer SDK patch: a jar whose entry class has a static get(). */
    public synchronized void publishPatch(String name, String versionName, int versionCode, int buildNo,
                                          String entryClass, File jar) {
        patch = new GetHotSdkUpdateResponse();
        patch.sdkInfo.name = name;
        patch.sdkInfo.versionName = versionName;
        patch.sdkInfo.versionCode = versionCode;
        patch.sdkInfo.builderNum = String.valueOf(buildNo);
        patch.entryClass = entryClass;
        patch.url = serve("file/patch-" + versionCode + "-" + buildNo + ".jar", jar);
    }

    /** Serves a file that the app store offers under a public URL (the app store's own APK). */
    public synchronized void publishFile(String url, File file) {
        aliases.put(url, serve("file/" + Integer.toHexString(url.hashCode()), file));
    }

    /** The local address of a file published under url, or url itself. */
    public synchronized String resolve(String url) {
        return aliases.containsKey(url) ? aliases.get(url) : url;
    }

    private String serve(String path, File file) {
        files.put("/" + path, file);
        return getUrl() + path;
    }

    private synchronized Object answer(Request request) {
        Object body = ProtocolPackage.decode(request.body);
        if (body instanceof AppUpdateRequest) {
            AppUpdateRequest req = (AppUpdateRequest) body;
            AppUpdateResponse app = apps.get(req.packageName);
            return app != null && app.versionCode > req.versionCode ? app : new AppUpdateResponse();
        }
        SdkInfo have = request.head.sdkInfo;
        // The patch is answered also to a caller that holds it, so that one knows it is still current.
        if (patch != null && (patch.sdkInfo.versionCode > have.versionCode || patch.sdkInfo.versionCode == have.versionCode
                && Integer.parseInt(patch.sdkInfo.builderNum) >= Integer.parseInt(have.builderNum))) {
            return patch;
        }
        return new GetHotSdkUpdateResponse();
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            byte[] out;
            if ("POST".equals(exchange.getRequestMethod())) {
                Object request = ProtocolPackage.decode(readAll(exchange.getRequestBody()));
                Response response = new Response();
                response.body = ProtocolPackage.encode(answer((Request) request));
                out = ProtocolPackage.encode(response);
            } else {
                File file;
                synchronized (this) {
                    file = files.get(exchange.getRequestURI().getPath());
                }
                if (file == null) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                out = readAll(new FileInputStream(file));
            }
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toByteArray();
    }
}
