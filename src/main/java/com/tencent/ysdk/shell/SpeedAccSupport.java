/*
 * Measures the connection to the configured server and checks the accelerator app. startTest
 * starts a single worker thread that connects PROBES times in a row. After every probe it reports
 * running figures to onProgress, and it ends with onResult or onError; every listener call comes
 * from that worker thread. The volatile testThread field is the shared state: a worker keeps going
 * only while it is still the value stored there, so stopTest or a new startTest makes an older
 * worker quit silently at its next check. getNetworkInfo reports the type from getNetworkType plus
 * a WiFi signal level.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The network speed test and the acceleration check. The test opens PROBES connections, one
 * after another, to the server of ysdkconf.ini (YSDK_URL): delay is the mean connect time, loss
 * the share of probes that failed, high latency the share slower than HIGH_LATENCY_MS. Acceleration
 * is the accelerator app's.
 */
public class SpeedAccSupport {
    /**
     * The accelerator counts as installed when the package manager knows this package, and as
     * running when a process name starts with it.
     */
    static final String ACCELERATOR_PACKAGE = "com.tencent.android.qqdownloader";
    private static final int PROBES = 10;
    private static final int TIMEOUT_MS = 1000;
    private static final int HIGH_LATENCY_MS = 100;
    /**
     * Holds the running worker, or null when no test runs; isTesting reports exactly this.
     */
    private static volatile Thread testThread;

    public static boolean isTesting() {
        return testThread != null;
    }

    public static void stopTest() {
        // The field is cleared before the interrupt, so the worker's identity checks fail whether
        // or not the interrupt ends a connect in progress.
        Thread thread = testThread;
        testThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    public static void startTest(Context context, final SpeedTestListener listener) {
        // Host and port come from YSDK_URL. Any IOException or runtime exception while building
        // the address or connecting counts as a lost probe.
        final Uri server = Uri.parse(ConfigReader.getString("YSDK_URL", ""));
        testThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int lost = 0;
                int slow = 0;
                long total = 0;
                for (int i = 1; i <= PROBES; i++) {
                    if (testThread != Thread.currentThread()) {
                        return;
                    }
                    long start = System.nanoTime();
                    try (Socket socket = new Socket()) {
                        socket.connect(new InetSocketAddress(server.getHost(), server.getPort()), TIMEOUT_MS);
                        // Connect time in whole milliseconds; only probes that succeed add to
                        // total.
                        long ms = (System.nanoTime() - start) / 1000000;
                        total += ms;
                        slow += ms > HIGH_LATENCY_MS ? 1 : 0;
                    } catch (IOException | RuntimeException e) {
                        lost++;
                    }
                    int got = i - lost;
                    // Delay averages only the successful probes so far, and loss is an integer
                    // percentage. E.g. after 3 probes with 1 lost and 90 ms in total: delay 90/2 =
                    // 45, loss 1*100/3 = 33.
                    listener.onProgress(got == 0 ? 0 : (float) total / got, lost * 100 / i);
                }
                if (testThread != Thread.currentThread()) {
                    return;
                }
                // Cleared before the callbacks, so isTesting is already false inside them.
                testThread = null;
                if (lost == PROBES) {
                    listener.onError(new IOException("server unreachable: " + server));
                    return;
                }
                int got = PROBES - lost;
                // High latency is a share of the successful probes, not of all probes. E.g. 2
                // lost, 1 slow and 400 ms in total give delay 400/8 = 50, loss 20.0 and high
                // latency 100/8 = 12.5.
                listener.onResult((float) total / got, lost * 100f / PROBES, slow * 100f / got);
            }
        }, "YSDK-speed-test");
        testThread.start();
    }

    /**
     * 0 no network, 1 WiFi, 2 mobile.
     */
    static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected network other than WiFi counts as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /**
     * Strength is the WiFi signal level 1 to 5; 0 (unknown) for other networks.
     */
    public static void getNetworkInfo(Context context, SpeedTestResultCallback callback) {
        int type = getNetworkType(context);
        int strength = 0;
        if (type == 1) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // calculateSignalLevel with 5 levels yields 0 to 4; adding 1 gives 1 to 5.
            strength = WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5) + 1;
        }
        callback.onNetworkInfo(type, strength);
    }

    public static boolean isAccelerateSupported(Context context) {
        try {
            // Throws when the package is absent, which gives false.
            context.getPackageManager().getPackageInfo(ACCELERATOR_PACKAGE, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSupportAccelerate(Activity activity) {
        return isAccelerateSupported(activity);
    }

    public static boolean isAccelerateRunning(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            // startsWith also matches the app's secondary processes, whose names add a suffix
            // after the package.
            if (process.processName.startsWith(ACCELERATOR_PACKAGE)) {
                return true;
            }
        }
        return false;
    }
}
