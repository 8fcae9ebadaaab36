// Stand-in for the device-id SDK: one instance per app key keeps its collection strategy and, from
// init on, an id made once per app key and kept in the app's preferences.
package com.tencent.ydk.qimei.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class QimeiSDK {
    private static final Map<String, QimeiSDK> INSTANCES = new HashMap<>();

    private final String appKey;
    private final Strategy strategy = new Strategy();
    private String appVersion;
    private String qimei36;
    private String oaid;

    private QimeiSDK(String appKey) {
        this.appKey = appKey;
    }

    public static synchronized QimeiSDK getInstance(String appKey) {
        QimeiSDK sdk = INSTANCES.get(appKey);
        if (sdk == null) {
            sdk = new QimeiSDK(appKey);
            INSTANCES.put(appKey, sdk);
        }
        return sdk;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    public QimeiSDK setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public synchronized boolean init(Context context) {
        SharedPreferences sp = context.getSharedPreferences("qimei_" + appKey, Context.MODE_PRIVATE);
        qimei36 = sp.getString("q36", null);
        oaid = sp.getString("oaid", null);
        if (qimei36 == null) {
            qimei36 = UUID.randomUUID().toString();
            oaid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("q36", qimei36).putString("oaid", oaid).apply();
        }
        return true;
    }

    /** Empty before init. */
    public String getQimei36() {
        return qimei36 == null ? "" : qimei36;
    }

    /** The first 16 hex digits of the 36-character id; empty before init. */
    public String getQimei16() {
        return getQimei36().replace("-", "").substring(0, qimei36 == null ? 0 : 16);
    }

    /** Empty before init and while OAID collection is off. */
    public String getOaid() {
        return oaid == null || !strategy.oaid ? "" : oaid;
    }

    public static class Strategy {
        boolean oaid = true;
        boolean imei = true;
        boolean imsi = true;
        boolean androidIdEnabled = true;
        boolean mac = true;
        boolean cid = true;
        boolean processInfo = true;
        boolean buildModelEnabled = true;
        String androidId;
        String buildModel;

        public Strategy enableOAID(boolean enable) {
            oaid = enable;
            return this;
        }

        public Strategy enableIMEI(boolean enable) {
            imei = enable;
            return this;
        }

        public Strategy enableIMSI(boolean enable) {
            imsi = enable;
            return this;
        }

        public Strategy enableAndroidId(boolean enable) {
            androidIdEnabled = enable;
            return this;
        }

        public Strategy enableMAC(boolean enable) {
            mac = enable;
            return this;
        }

        public Strategy enableCid(boolean enable) {
            cid = enable;
            return this;
        }

        public Strategy enableProcessInfo(boolean enable) {
            processInfo = enable;
            return this;
        }

        public Strategy enableBuildModel(boolean enable) {
            buildModelEnabled = enable;
            return this;
        }

        public Strategy setAndroidId(String androidId) {
            this.androidId = androidId;
            return this;
        }

        public Strategy setBuildModel(String buildModel) {
            this.buildModel = buildModel;
            return this;
        }
    }
}
