// Stand-in for the app store's download module: downloads files over HTTP on a thread pool, keeps
// one task per URL and tells the listeners of the task's client key its progress and states.
package com.tencent.tmdownloader.sdkdownload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.module.entry.internal.ISDKDownloadInternalInterface;
import com.tencent.tmselfupdatesdk.IDownloadStateListener;
import com.tencent.ysdk.stub.appstore.AppStoreServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static com.tencent.tmdownloader.sdkdownload.downloadclient.TMAssistantDownloadConst.*;

public class TMSDKDownload implements ISDKDownloadInternalInterface {
    private static final TMSDKDownload instance = new TMSDKDownload();
    private final Map<String, List<IDownloadStateListener>> listeners = new HashMap<>();
    private final Map<String, Task> tasks = new HashMap<>();
    private final ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private Context context;
    private boolean wifiOnly;

    private class Task implements Runnable {
        final String clientKey;
        final String url;
        final File file;
        final Map headers;
        volatile int state;
        volatile long received;
        volatile long total;

        Task(String clientKey, String url, File file, Map headers) {
            this.clientKey = clientKey;
            this.url = url;
            this.file = file;
            this.headers = headers;
        }

        @Override
        public void run() {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(AppStoreServer.get().resolve(url)).openConnection();
                if (headers != null) {
                    for (Object key : headers.keySet()) {
                        conn.setRequestProperty(String.valueOf(key), String.valueOf(headers.get(key)));
                    }
                }
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    setState(DOWNLOAD_SDK_STATE_FAILED, conn.getResponseCode(), "http " + conn.getResponseCode());
                    return;
                }
                total = conn.getContentLength();
                file.getParentFile().mkdirs();
                InputStream in = conn.getInputStream();
                FileOutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[16384];
                for (int n; (n = in.read(buf)) > 0; ) {
                    if (state != DOWNLOAD_SDK_STATE_DOWNLOADING) {
                        break;
                    }
                    out.write(buf, 0, n);
                    received += n;
                    for (IDownloadStateListener l : listenersOf(clientKey)) {
                        l.onDownloadProgressChanged(url, received, total);
                    }
                }
                out.close();
                in.close();
                if (state == DOWNLOAD_SDK_STATE_DOWNLOADING) {
                    setState(DOWNLOAD_SDK_STATE_SUCCEED, 0, "");
                }
            } catch (Exception e) {
                setState(DOWNLOAD_SDK_STATE_FAILED, -1, String.valueOf(e));
            }
        }

        void setState(int newState, int errCode, String errMsg) {
            state = newState;
            for (IDownloadStateListener l : listenersOf(clientKey)) {
                l.onDownloadStateChanged(url, newState, errCode, errMsg);
            }
        }
    }

    public static TMSDKDownload get() {
        return instance;
    }

    private synchronized List<IDownloadStateListener> listenersOf(String clientKey) {
        List<IDownloadStateListener> list = listeners.get(clientKey);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(clientKey, list);
        }
        return list;
    }

    @Override
    public void initDownloaderInternal(Context context, String clientKey) {
        this.context = context.getApplicationContext();
        listenersOf(clientKey);
    }

    @Override
    public boolean registerDownloadStateListenerInternal(String clientKey, IDownloadStateListener listener) {
        return listener != null && ((CopyOnWriteArrayList<IDownloadStateListener>) listenersOf(clientKey)).addIfAbsent(listener);
    }

    @Override
    public boolean unRegisterDownloadStateListenerInternal(String clientKey, IDownloadStateListener listener) {
        return listenersOf(clientKey).remove(listener);
    }

    @Override
    public int startDownloadTaskInternal(String clientKey, String url, String contentType, String fileName, Bundle extras) {
        return startDownloadTaskInternal(clientKey, url, 1, contentType, fileName, null, extras);
    }

    /**
     * 4 when the file of this URL is already downloaded, else 0 once the task runs. A relative file
     * name (or the URL's last part) lands in the app's files dir.
     */
    @Override
    public synchronized int startDownloadTaskInternal(String clientKey, String url, int priority, String contentType,
                                                      String fileName, Map headers, Bundle extras) {
        Task task = tasks.get(url);
        if (task != null && (task.state == DOWNLOAD_SDK_STATE_SUCCEED && task.file.exists()
                || task.state == DOWNLOAD_SDK_STATE_DOWNLOADING)) {
            return task.state;
        }
        if (fileName == null) {
            fileName = Integer.toHexString(url.hashCode()) + "_" + Uri.parse(url).getLastPathSegment();
        }
        File file = new File(fileName).isAbsolute() ? new File(fileName) : new File(new File(context.getFilesDir(), "tmassistant"), fileName);
        task = new Task(clientKey, url, file, headers);
        tasks.put(url, task);
        if (wifiOnly && !onWifi()) {
            task.setState(DOWNLOAD_SDK_STATE_PAUSED, 0, "wifi only");
            return 0;
        }
        task.setState(DOWNLOAD_SDK_STATE_DOWNLOADING, 0, "");
        pool.execute(task);
        return 0;
    }

    private boolean onWifi() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    public synchronized void pauseDownloadTaskInternal(String clientKey, String url) {
        Task task = tasks.get(url);
        if (task != null && task.state == DOWNLOAD_SDK_STATE_DOWNLOADING) {
            task.setState(DOWNLOAD_SDK_STATE_PAUSED, 0, "");
        }
    }

    @Override
    public synchronized void cancelDownloadTaskInternal(String clientKey, String url) {
        Task task = tasks.remove(url);
        if (task != null) {
            task.setState(DOWNLOAD_SDK_STATE_DELETE, 0, "");
            task.file.delete();
        }
    }

    @Override
    public synchronized TMAssistantDownloadTaskInfo getDownloadTaskStateInternal(String clientKey, String url) {
        Task task = tasks.get(url);
        return task == null ? null : new TMAssistantDownloadTaskInfo(url, task.file.getPath(), task.state, task.received, task.total);
    }

    @Override
    public void setWifiOnlyInternal(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    @Override
    public void setMaxTaskNumInternal(int maxTaskNum) {
        if (maxTaskNum > pool.getMaximumPoolSize()) {
            pool.setMaximumPoolSize(maxTaskNum);
            pool.setCorePoolSize(maxTaskNum);
        } else {
            pool.setCorePoolSize(maxTaskNum);
            pool.setMaximumPoolSize(maxTaskNum);
        }
    }

    @Override
    public synchronized boolean isAllDownloadFinishedInternal() {
        for (Task task : tasks.values()) {
            if (task.state == DOWNLOAD_SDK_STATE_DOWNLOADING) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getServiceVersionInternal() {
        return 1;
    }
}
