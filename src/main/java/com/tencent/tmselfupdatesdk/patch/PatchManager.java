/*
 * Loads SDK patch jars through a DexClassLoader and keeps the current patch in a singleton. The
 * first getPatchInfo call with a context restores the patch saved in shared preferences. It then
 * asks GetHotSdkUpdateEngine about a newer patch: an empty url withdraws the held patch, and any
 * other answer is downloaded through SaveUpdateManager and loaded once the download succeeds. Each
 * successful load overwrites the saved record. revert and onPatchException clear that record, so a
 * later run restores nothing from storage.
 */
package com.tencent.tmselfupdatesdk.patch;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tmassistantbase.jce.GetHotSdkUpdateResponse;
import com.tencent.tmassistantbase.util.GlobalUtil;
import com.tencent.tmassistantbase.util.XLog;
import com.tencent.tmdownloader.sdkdownload.downloadclient.TMAssistantDownloadConst;
import com.tencent.tmselfupdatesdk.IDownloadStateListener;
import com.tencent.tmselfupdatesdk.module.apkupdate.SaveUpdateManager;
import com.tencent.tmselfupdatesdk.util.BeaconReport;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * Keeps the SDK patch: the one stored from an earlier run, else none; on first use it asks the app
 * store for a newer one, downloads and loads it. A patch that throws, or that the app store
 * withdraws, is dropped for good.
 */
public class PatchManager {
    private static final String TAG = "TMSelfUpdate_PatchManager";
    private static final String PREFS = "tmselfupdate_patch";
    private static PatchManager instance;
    private PatchInfo patchInfo;
    /**
     * Set by the first call that has a context, so the restore and the server check happen at most
     * once per process. Later calls only return the current state.
     */
    private boolean checked;

    public static synchronized PatchManager get() {
        if (instance == null) {
            instance = new PatchManager();
        }
        return instance;
    }

    /** The loaded, usable patch, or null. */
    public synchronized PatchInfo getPatchInfo(Context context) {
        // A null context leaves checked false, so the first call that does have a context still
        // performs the restore and the check.
        if (!checked && context != null) {
            checked = true;
            GlobalUtil.getInstance().setContext(context);
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // The path key marks a saved record, because load writes all six keys together.
            // Without it, only the server check runs.
            if (sp.contains("path")) {
                PatchInfo stored = new PatchInfo();
                stored.sdkName = sp.getString("name", "");
                stored.versionName = sp.getString("versionName", "");
                stored.versionCode = sp.getInt("versionCode", 0);
                stored.buildNo = sp.getInt("buildNo", 0);
                stored.entryClassName = sp.getString("entry", "");
                stored.path = sp.getString("path", "");
                // If the stored jar no longer loads, the failure is only logged and reported, and
                // patchInfo stays null.
                load(context, stored);
            }
            checkNewPatch(context.getApplicationContext());
        }
        // The patch is handed out only when its entry class loaded and it has neither thrown nor
        // been withdrawn. A withdrawn patch stays in patchInfo, but this returns null for it.
        return patchInfo != null && patchInfo.loaderInfo != null && !patchInfo.hasException && !patchInfo.hasReverted
                ? patchInfo : null;
    }

    private void checkNewPatch(final Context context) {
        GetHotSdkUpdateEngine engine = new GetHotSdkUpdateEngine();
        engine.registerGetSdkInfoCallback(new GetHotSdkUpdateEngine.GetHotSdkUpdateCallback() {
            @Override
            public void onRequestSucceed(final GetHotSdkUpdateResponse response) {
                // An empty url means no patch is offered, so the held patch, if there is one, is
                // withdrawn.
                if (response.url.isEmpty()) {
                    revert(context);
                    return;
                }
                final PatchInfo info = new PatchInfo();
                info.sdkName = response.sdkInfo.name;
                info.versionName = response.sdkInfo.versionName;
                info.versionCode = response.sdkInfo.versionCode;
                info.buildNo = Integer.parseInt(response.sdkInfo.builderNum);
                info.entryClassName = response.entryClass;
                // The jar is named versionCode_buildNo in the app's private tmselfupdate_patch
                // directory; for example, code 12 and build 345 give 12_345.jar. A repeated answer
                // for the same build therefore maps to the same path.
                info.path = new File(context.getDir("tmselfupdate_patch", Context.MODE_PRIVATE),
                        info.versionCode + "_" + info.buildNo + ".jar").getPath();
                // The answer is the patch already held: it is still current and stays.
                if (patchInfo != null && info.path.equals(patchInfo.path)) {
                    return;
                }
                SaveUpdateManager.getInstance().downloadNormalFile(response.url, info.path, new IDownloadStateListener() {
                    @Override
                    public void onDownloadProgressChanged(String url, long receiveDataLen, long totalDataLen) {
                    }

                    @Override
                    public void onDownloadStateChanged(String url, int state, int errCode, String errMsg) {
                        // Only the success state for this response's url triggers a load. Other
                        // states and urls are ignored, so a failed download leaves the held patch
                        // in place.
                        if (state == TMAssistantDownloadConst.DOWNLOAD_SDK_STATE_SUCCEED && url.equals(response.url)) {
                            load(context, info);
                        }
                    }

                    @Override
                    public void onDownloadSDKServiceInvalid() {
                    }
                });
            }

            @Override
            public void onRequestFailed(int errorCode) {
                XLog.e(TAG, "patch check failed: " + errorCode);
            }
        });
        engine.sendRequest(patchInfo);
    }

    private synchronized void load(Context context, PatchInfo info) {
        try {
            // Optimized output goes to a private tmselfupdate_odex directory. The parent is the
            // system class loader rather than the host's loader.
            ClassLoader loader = new DexClassLoader(info.path, context.getDir("tmselfupdate_odex", Context.MODE_PRIVATE).getPath(),
                    null, ClassLoader.getSystemClassLoader());
            // loadClass throws when the entry class is missing, which skips the assignment and the
            // save, so a jar without it never replaces the current patch.
            info.loaderInfo = new PatchInfo.LoaderInfo(loader, loader.loadClass(info.entryClassName));
            patchInfo = info;
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString("name", info.sdkName).putString("versionName", info.versionName)
                    .putInt("versionCode", info.versionCode).putInt("buildNo", info.buildNo)
                    .putString("entry", info.entryClassName).putString("path", info.path).apply();
            BeaconReport.report("PatchLoaded", true, new String[]{info.sdkName, info.versionName});
        } catch (Throwable e) {
            XLog.e(TAG, "patch load failed: " + e);
            BeaconReport.report("PatchLoaded", false, new String[]{info.sdkName, info.versionName, String.valueOf(e)});
        }
    }

    private synchronized void revert(Context context) {
        if (patchInfo != null) {
            // Only marks the patch; its loader stays, but getPatchInfo stops returning it, and
            // clearing the preferences keeps it from being restored. With no patch held, nothing
            // happens.
            patchInfo.hasReverted = true;
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }

    public void onPatchUsed(PatchInfo info, String methodName) {
        BeaconReport.report("PatchUsed", true, new String[]{info.sdkName, info.versionName, methodName});
    }

    public synchronized void onPatchException(PatchInfo info) {
        // The flag is set on the given object, which getPatchInfo checks, so a patch that threw is
        // no longer handed out in this process.
        info.hasException = true;
        GlobalUtil.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        BeaconReport.report("PatchException", false, new String[]{info.sdkName, info.versionName});
    }
}
