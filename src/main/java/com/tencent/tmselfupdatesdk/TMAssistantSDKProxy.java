/*
 * Sends the SDK calls either to a downloaded patch, when PatchManager returns one for the stored
 * context, or to the built-in TMAssistantSDKImpl, which it reaches by reflection. Each public
 * method looks up the patch and makes sure the patch's matching part (self-update, downloader or
 * call-YYB API) is initialised. It then dispatches through callPatchMethod or callRawMethod. The
 * arguments of the last initSelfUpdate or initSelfUpdateDebug call are kept in fields, so that
 * init can be replayed lazily before later calls and the raw implementation can be initialised
 * when a patch call fails. Host listeners are wrapped in proxies built against the patch class
 * loader, and the patch only ever sees those proxies.
 */
package com.tencent.tmselfupdatesdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.util.XLog;
import com.tencent.tmdownloader.yybdownload.ITMAssistantCallBackListener;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBParamStruct;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBTaskInfo;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;
import com.tencent.tmselfupdatesdk.patch.PatchInfo;
import com.tencent.tmselfupdatesdk.patch.PatchManager;
import com.tencent.tmselfupdatesdk.util.PatchUtil;
import com.tencent.tmselfupdatesdk.util.Reflect;

import java.util.ArrayList;
import java.util.Map;

/**
 * The init flags that each method tests (isSelfUpdateInited, isDownloadSDKInited, isCallYYBInited)
 * are fields of the PatchInfo returned by PatchManager, not of this class. A part therefore counts
 * as initialised per PatchInfo object.
 */
public class TMAssistantSDKProxy extends TMAssistantSDK {

    private static final String TAG = "TMAssistantSDK_Proxy";

    /**
     * Application context. initSelfUpdate and initSelfUpdateDebug always overwrite it, while
     * initDownloader and initTMAssistantCallYYBApi set it only while it is still null. Every
     * method passes it to PatchManager.getPatchInfo, so calls made before any init look the patch
     * up with null.
     */
    private Context mContext;
    /**
     * This field and the next few keep the arguments of the last self-update init. Lazy re-init in
     * each self-update method, reInit and the raw fallback in callPatchMethod all replay them.
     */
    private String mYybchannelId;
    private ITMSelfUpdateListener mTMSelfUpdateListener;
    /**
     * Patch-side wrapper of mTMSelfUpdateListener. It is rebuilt on each patch-path init and
     * cleared by destroy.
     */
    private Object mTMSelfUpdateListenerProxy;
    private YYBDownloadListener mYybDownloadListener;
    private Object mYybDownloadListenerProxy;
    /**
     * Never null after an init has run, because a null Bundle is replaced by an empty one before
     * it is stored.
     */
    private Bundle mExtras;

    private ITMAssistantCallBackListener mCallYYBListener;
    /**
     * Proxy last handed to the patch's registerCallYYBListener. unregisterCallYYBListener sends
     * this stored object instead of its own argument.
     */
    private Object mCallYYBListenerProxy;

    private IDownloadStateListener mDownloadStateListener;
    /**
     * Proxy last registered with the patch downloader. unRegisterDownloadTaskListener passes it
     * back in place of the listener the caller gives.
     */
    private Object mDownloadStateListenerProxy;

    private ITMAppUpdateListener mAppUpdateListener;
    /**
     * Proxy last registered by registerAppUpdateListener. Each registration replaces it, and
     * unRegisterAppUpdateListener sends whichever one is current.
     */
    private Object mAppUpdateListenerProxy;

    /**
     * Chooses which init is replayed. initSelfUpdateDebug sets it to true and initSelfUpdate sets
     * it to false, so the most recent of the two decides.
     */
    private boolean isDebugMode = false;

    /**
     * Names of methods that need the raw self-update init before the raw fallback in
     * callPatchMethod runs. Names that are in no list, such as checkAppUpdate, getAppUpdateState
     * or switchLog, fall back to the raw method with no raw init first.
     */
    private static final ArrayList selfUpdateSDKMethod = new ArrayList();

    /**
     * Names that need raw initDownloader before their fallback. setDownloadSDKMaxTaskNum is not
     * listed, so its fallback skips the downloader init.
     */
    private static final ArrayList downloadSDKMethod = new ArrayList();

    /**
     * Names that need raw initTMAssistantCallYYBApi before their fallback.
     * isYYBSupportInstallStateCallback is not among them.
     */
    private static final ArrayList callYYBApiMethod = new ArrayList();

    static {
        selfUpdateSDKMethod.add("checkSelfUpdate");
        selfUpdateSDKMethod.add("startSelfUpdate");
        selfUpdateSDKMethod.add("startPreDownloadYYB");
        selfUpdateSDKMethod.add("cancelYYBDownload");
        selfUpdateSDKMethod.add("onActivityResume");
        selfUpdateSDKMethod.add("checkYYBDownloaded");
        selfUpdateSDKMethod.add("startYYBInstallIfDownloaded");
        selfUpdateSDKMethod.add("checkYYBInstallState");
        selfUpdateSDKMethod.add("checkYYBInstallState");

        downloadSDKMethod.add("startDownloadTask");
        downloadSDKMethod.add("pauseDownloadTask");
        downloadSDKMethod.add("cancelDownloadTask");
        downloadSDKMethod.add("getDownloadTaskState");
        downloadSDKMethod.add("getDownloadServiceVersion");
        downloadSDKMethod.add("setDownloadSDKWifiOnly");
        downloadSDKMethod.add("isAllDownloadFinished");
        downloadSDKMethod.add("registerDownloadStateListener");
        downloadSDKMethod.add("unRegisterDownloadTaskListener");

        callYYBApiMethod.add("getYYBDownloadTaskState");
        callYYBApiMethod.add("startToYYBDownloadTaskList");
        callYYBApiMethod.add("registerCallYYBListener");
        callYYBApiMethod.add("unregisterCallYYBListener");
        callYYBApiMethod.add("startToAppDetail");
        callYYBApiMethod.add("startDownloadFileByYYB");
        callYYBApiMethod.add("pauseFileDownload");
        callYYBApiMethod.add("isYYBSupportFileDownload");
        callYYBApiMethod.add("startToWebView");
    }

    /**
     * Runs a method on the patch's entry object, which is reached through its static "get" and
     * invoked by name through reflection. The patch classes live in a separate class loader, so a
     * host object and a patch object of the same class name are different types. Parcelable
     * arguments and results are therefore copied across by serializing them. Failures are never
     * thrown to the caller. The raw implementation runs instead, and its result is returned.
     */
    private Object callPatchMethod(PatchInfo patchInfo, String methodName, Object... args) {
        try {
            XLog.i(TAG, "调用更新包的方法:" + methodName);
            // The use is reported before the call, so it is recorded even when the call then fails
            // and onPatchException is reported from the catch.
            PatchManager.get().onPatchUsed(patchInfo, methodName);
            //用更新包的类加载器重建 Parcelable 参数
            Object[] patchArgs = args == null ? null : args.clone();
            if (args != null && args.length > 0) {
                for (int i = 0; i < args.length; i++) {
                    // Only Parcelables whose class name starts with com.tencent are converted. A
                    // String, a Context, a boxed primitive or an android.os.Bundle fails this test
                    // and is passed unchanged. An ArrayList is not Parcelable, so its elements
                    // reach the patch as the caller's own objects.
                    if (args[i] != null && args[i] instanceof Parcelable
                            && args[i].getClass().getName().startsWith("com.tencent")) {
                        String className = args[i].getClass().getName();
                        XLog.i(TAG, "当前参数需要进行序列化转换. className=" + className);
                        // The host object writes itself into a fresh Parcel. Then the patch
                        // loader's class of the same name reads it back through its own CREATOR.
                        // For the copy to match, both class versions must write and read their
                        // fields in the same order.
                        Parcel parcel = Parcel.obtain();
                        Reflect.on(args[i]).call("writeToParcel", parcel, 0);
                        // Writing leaves the position at the end of the data. Without rewinding,
                        // createFromParcel would read from the end and find nothing.
                        parcel.setDataPosition(0);
                        ClassLoader cl = patchInfo.loaderInfo.patchClassLoader;
                        // If the patch lacks the class, loadClass throws ClassNotFoundException.
                        // Any such error lands in the catch below and leads to the raw fallback.
                        patchArgs[i] = Reflect.on(Reflect.on(cl.loadClass(className)).get("CREATOR")).call("createFromParcel", parcel).get();
                        parcel.recycle();
                    }
                }
            }
            // patchArgs holds patch-side copies in place of the caller's Parcelables; the fallback
            // below gets the caller's own args.
            Object result = Reflect.on(patchInfo.loaderInfo.entryClass).call("get").call(methodName, patchArgs).get();
            XLog.i(TAG, "当前返回参数 result=" + result);
            // The result is converted the other way so the public methods can cast it. For
            // example, getDownloadTaskState casts to the host TMAssistantDownloadTaskInfo, and a
            // patch-loaded instance of that name would fail the cast with ClassCastException.
            if (result != null && result instanceof Parcelable
                    && result.getClass().getName().startsWith("com.tencent")) {
                String className = result.getClass().getName();
                XLog.i(TAG, "当前返回参数需要进行序列化转换. className=" + className);
                Parcel parcel = Parcel.obtain();
                Reflect.on(result).call("writeToParcel", parcel, 0);
                parcel.setDataPosition(0);
                // This class's own loader, which is the host side, so the rebuilt result has the
                // type the caller's code was compiled against.
                ClassLoader cl = getClass().getClassLoader();
                result = Reflect.on(Reflect.on(cl.loadClass(className)).get("CREATOR")).call("createFromParcel", parcel).get();
                parcel.recycle();
            }
            return result;
        } catch (Throwable e) {
            //更新包调用失败：初始化原始实现并回退调用
            XLog.e(TAG, "callPatchMethod exception. method:" + methodName);
            e.printStackTrace();
            PatchManager.get().onPatchException(patchInfo);

            try {
                // The three lists are checked one after another. No name appears in two lists, so
                // at most one raw init runs. For self-update methods the raw init is always the
                // non-debug initSelfUpdate, whatever isDebugMode holds.
                if(selfUpdateSDKMethod.contains(methodName)) {
                    callRawMethod("initSelfUpdate", mContext, mYybchannelId, mTMSelfUpdateListener,
                            mYybDownloadListener, mExtras);
                }
                if(downloadSDKMethod.contains(methodName)) {
                    callRawMethod("initDownloader", mContext);
                }
                if (callYYBApiMethod.contains(methodName)) {
                    callRawMethod("initTMAssistantCallYYBApi", mContext);
                }
                // This runs after the matching raw init. Its result is returned, and any failure
                // here is only printed.
                return callRawMethod(methodName, args);
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
        }
        // Reached only when the patch call and the raw fallback both failed. Callers that unbox
        // the result, such as checkYYBInstallState or isAllDownloadFinished, then throw
        // NullPointerException.
        return null;
    }

    /**
     * Reaches the built-in implementation through its static get(), looked up by class name, so
     * the host copy runs and not the patch's. A null mContext is only logged: the call still goes
     * ahead, and the implementation's result or exception reaches the caller.
     */
    private Object callRawMethod(String methodName, Object... args) {
        if (mContext == null) {
            Log.e("TMAssistantSDK", "SDK尚未初始化，请先调用初始化方法，否则会出现异常。详细使用方法请参考《腾讯应用宝自更新SDK使用指南.doc》");
        }
        return Reflect.on("com.tencent.tmselfupdatesdk.entry.TMAssistantSDKImpl")
                .call("get")
                .call(methodName, args)
                .get();
    }

    @Override
    public void cancelDownloadTask(String taskId) {
        // Downloader methods initialise the patch's downloader at most once per PatchInfo.
        // initDownloader sets isDownloadSDKInited, so later calls skip this step.
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            XLog.i(TAG, "cancelDownloadTask. has patch.");
            if (!patchInfo.isDownloadSDKInited) {
                initDownloader(mContext);
            }
            callPatchMethod(patchInfo, "cancelDownloadTask", taskId);
        } else {
            callRawMethod("cancelDownloadTask", taskId);
        }
    }

    @Override
    public void cancelYYBDownload() {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            // Lazy self-update init replays the last init of the kind chosen by isDebugMode with
            // the stored arguments. That init sets isSelfUpdateInited only when its patch path
            // yields an int, so a failed init is tried again on the next call.
            if (!patchInfo.isSelfUpdateInited) {
                if (isDebugMode) {
                    initSelfUpdateDebug(mContext, mYybchannelId, mTMSelfUpdateListener,
                            mYybDownloadListener, mExtras);
                } else {
                    initSelfUpdate(mContext, mYybchannelId, mTMSelfUpdateListener,
                            mYybDownloadListener, mExtras);
                }
            }
            XLog.i(TAG, "TMAssistantSDKProxy cancelYYBDownload. has patch.");
            // cancelYYBDownload is in selfUpdateSDKMethod. If the patch call fails, raw
            // initSelfUpdate runs with the stored arguments and then raw cancelYYBDownload runs.
            callPatchMethod(patchInfo, "cancelYYBDownload");
        } else {
            callRawMethod("cancelYYBDownload");
        }
    }

    @Override
    public void checkAppUpdate(ArrayList updateList) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            if (!patchInfo.isSelfUpdateInited) {
                if (isDebugMode) {
                    initSelfUpdateDebug(mContext, mYybchannelId, mTMSelfUpdateListener,
                            mYybDownloadListener, mExtras);
                } else {
                    initSelfUpdate(mContext, mYybchannelId, mTMSelfUpdateListener,
                            mYybDownloadListener, mExtras);
                }
            }
            XLog.i(TAG, "TMAssistantSDKProxy checkAppUpdate. has patch.");
            // checkAppUpdate needs the self-update init on the patch side, but it is in none of
            // the method lists. A failed patch call therefore runs the raw checkAppUpdate with no
            // raw init first.
            callPatchMethod(patchInfo, "checkAppUpdate", updateList);
        } else {
            callRawMethod("checkAppUpdate", updateList);
        }
    }

    @Override
    public void checkSelfUpdate() {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            if (!patchInfo.isSelfUpdateInited) {
                if (isDebugMode) {
                    initSelfUpdateDebug(mContext, mYybchannelId, mTMSelfUpdateListener,
                            mYybDownloadListener, mExtras);
                } else {
                    initSelfUpdate(mContext, mYybchannelId, mTMSelfUpdateListener,
                            mYybDownloadListener, mExtras);
                }
            }
            XLog.i(TAG, "TMAssistantSDKProxy checkSelfUpdate. has patch.");
            callPatchMethod(patchInfo, "checkSelfUpdate");
        } else {
            callRawMethod("checkSelfUpdate");
        }
    }

    @Override
    public void checkYYBDownloaded() {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            if (!patchInfo.isSelfUpdateInited) {
                if (isDebugMode) {
                    initSelfUpdateDebug(mContext, mYybchannelId, mTMSelfUpdateListener,
                            mYybDownloadListener, mExtras);
                } else {
                    initSelfUpdate(mContext, mYybchannelId, mTMSelfUpdateListener,
                            mYybDownloadListener, mExtras);
                }
            }
            XLog.i(TAG, "TMAssistantSDKProxy checkYYBDownloaded. has patch.");
            callPatchMethod(patchInfo, "checkYYBDownloaded");
        } else {
            callRawMethod("checkYYBDownloaded");
        }
    }

    @Override
    public int checkYYBInstallState() {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        int result;
        if (patchInfo != null) {
            if (!patchInfo.isSelfUpdateInited) {
                if (isDebugMode) {
                    initSelfUpdateDebug(mContext, mYybchannelId, mTMSelfUpdateListener,
                            mYybDownloadListener, mExtras);
                } else {
                    initSelfUpdate(mContext, mYybchannelId, mTMSelfUpdateListener,
                            mYybDownloadListener, mExtras);
                }
            }
            XLog.i(TAG, "TMAssistantSDKProxy checkYYBInstallState. has patch.");
            // The Integer from either path is unboxed into result. A null coming from a double
            // failure in callPatchMethod throws here instead of giving a default.
            result = (Integer) callPatchMethod(patchInfo, "checkYYBInstallState");
        } else {
            result = (Integer) callRawMethod("checkYYBInstallState");
        }
        return result;
    }

    @Override
    public void destroy() {
        // Listeners and proxies are cleared before the patch is destroyed. Any self-update call
        // made after destroy finds the flag reset and re-initialises with these now-null
        // listeners.
        mTMSelfUpdateListener = null;
        mTMSelfUpdateListenerProxy = null;
        mYybDownloadListener = null;
        mYybDownloadListenerProxy = null;

        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            try {
                XLog.i(TAG, "TMAssistantSDKProxy destroy. has patch.");
                // The flag is reset before the patch's destroy so that the next self-update call
                // replays init, even if destroy fails on the patch side.
                patchInfo.isSelfUpdateInited = false;
                callPatchMethod(patchInfo, "destroy");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            callRawMethod("destroy");
        }
    }

    @Override
    public TMAssistantDownloadTaskInfo getAppUpdateState(TMAppUpdateInfo appInfo) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        TMAssistantDownloadTaskInfo result;
        if (patchInfo != null) {
            if (!patchInfo.isSelfUpdateInited) {
                if (isDebugMode) {
                    initSelfUpdateDebug(mContext, mYybchannelId, mTMSelfUpdateListener,
                            mYybDownloadListener, mExtras);
                } else {
                    initSelfUpdate(mContext, mYybchannelId, mTMSelfUpdateListener,
                            mYybDownloadListener, mExtras);
                }
            }
            XLog.i(TAG, "TMAssistantSDKProxy getAppUpdateState. has patch.");
            // getAppUpdateState is missing from selfUpdateSDKMethod. Like checkAppUpdate, its raw
            // fallback therefore runs without a raw init.
            result = (TMAssistantDownloadTaskInfo) callPatchMethod(patchInfo, "getAppUpdateState", appInfo);
        } else {
            result = (TMAssistantDownloadTaskInfo) callRawMethod("getAppUpdateState", appInfo);
        }
        return result;
    }

    @Override
    public int getDownloadServiceVersion() {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        int result;
        if (patchInfo != null) {
            XLog.i(TAG, "getDownloadServiceVersion. has patch.");
            if (!patchInfo.isDownloadSDKInited) {
                initDownloader(mContext);
            }
            // The returned Integer is unboxed. On the patch path the version comes from the
            // patch's downloader, not the built-in one.
            result = (Integer) callPatchMethod(patchInfo, "getDownloadServiceVersion");
        } else {
            result = (Integer) callRawMethod("getDownloadServiceVersion");
        }
        return result;
    }

    @Override
    public TMAssistantDownloadTaskInfo getDownloadTaskState(String taskId) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        TMAssistantDownloadTaskInfo result;
        if (patchInfo != null) {
            XLog.i(TAG, "getDownloadTaskState. has patch.");
            if (!patchInfo.isDownloadSDKInited) {
                initDownloader(mContext);
            }
            result = (TMAssistantDownloadTaskInfo) callPatchMethod(patchInfo, "getDownloadTaskState", taskId);
        } else {
            result = (TMAssistantDownloadTaskInfo) callRawMethod("getDownloadTaskState", taskId);
        }
        return result;
    }

    @Override
    public TMAssistantCallYYBTaskInfo getYYBDownloadTaskState(TMAssistantCallYYBParamStruct paramStruct) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        TMAssistantCallYYBTaskInfo result;
        if (patchInfo != null) {
            XLog.i(TAG, "getYYBDownloadTaskState. has patch.");
            if (!patchInfo.isCallYYBInited) {
                initTMAssistantCallYYBApi(mContext);
            }
            // If the param struct is a com.tencent Parcelable, callPatchMethod rebuilds it with
            // the patch class loader before the call, and rebuilds the returned task info with the
            // host loader afterwards.
            result = (TMAssistantCallYYBTaskInfo) callPatchMethod(patchInfo, "getYYBDownloadTaskState", paramStruct);
        } else {
            result = (TMAssistantCallYYBTaskInfo) callRawMethod("getYYBDownloadTaskState", paramStruct);
        }
        return result;
    }

    @Override
    public TMAssistantCallYYBTaskInfo getYYBDownloadTaskState(String taskId) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        TMAssistantCallYYBTaskInfo result;
        if (patchInfo != null) {
            XLog.i(TAG, "getYYBDownloadTaskState. has patch.");
            if (!patchInfo.isCallYYBInited) {
                initTMAssistantCallYYBApi(mContext);
            }
            result = (TMAssistantCallYYBTaskInfo) callPatchMethod(patchInfo, "getYYBDownloadTaskState", taskId);
        } else {
            result = (TMAssistantCallYYBTaskInfo) callRawMethod("getYYBDownloadTaskState", taskId);
        }
        return result;
    }

    @Override
    public void initDownloader(Context context) {
        // An existing context is kept, so an earlier init decides which context is used. When
        // mContext is still null, a null context argument throws NullPointerException here.
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }

        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            XLog.i(TAG, "initDownloader. has patch.");
            callPatchMethod(patchInfo, "initDownloader", mContext);
            // callPatchMethod never throws, so the flag is set as soon as the call returns,
            // including when it ran the raw fallback instead.
            patchInfo.isDownloadSDKInited = true;
        } else {
            callRawMethod("initDownloader", mContext);
        }
    }

    @Override
    public int initSelfUpdate(Context context, String yybchannelId,
                              ITMSelfUpdateListener listener, YYBDownloadListener yybDownloadListener,
                              Bundle extras) {
        // Every argument is stored first so that lazy re-init, reInit and the fallback in
        // callPatchMethod can replay this call later.
        mContext = context.getApplicationContext();
        mYybchannelId = yybchannelId;
        mTMSelfUpdateListener = listener;
        mYybDownloadListener = yybDownloadListener;
        mExtras = extras;
        // A null extras becomes an empty Bundle for the patch and for later replays. The raw call
        // at the end still receives the caller's original extras, which may be null.
        if (extras == null) {
            mExtras = new Bundle();
        }
        isDebugMode = false;

        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            XLog.i(TAG, "TMAssistantSDKProxy initSelfUpdate. has patch.");
            try {
                ClassLoader patchClassLoader = patchInfo.loaderInfo.patchClassLoader;
                // The listeners are wrapped for the patch class loader. The patch's listener
                // interfaces are different types from the host's even though the names match, so a
                // host listener could not be passed to it directly.
                mTMSelfUpdateListenerProxy = PatchUtil.generateProxyObject(patchClassLoader,
                        mTMSelfUpdateListener);
                mYybDownloadListenerProxy = PatchUtil.generateProxyObject(patchClassLoader,
                        mYybDownloadListener);
                // If callPatchMethod returns null, unboxing it throws. The catch then lets control
                // fall through to the raw init below, and isSelfUpdateInited stays false.
                int result = (Integer) callPatchMethod(patchInfo, "initSelfUpdate",
                        mContext, mYybchannelId, mTMSelfUpdateListenerProxy,
                        mYybDownloadListenerProxy, mExtras);
                patchInfo.isSelfUpdateInited = true;
                return result;

            } catch (Throwable e) {
                XLog.e(TAG, "TMAssistantSDKProxy initSelfUpdate exception");
                e.printStackTrace();
            }
        }

        XLog.i(TAG, "TMAssistantSDKProxy initSelfUpdate. no patch. just run old version.");
        // Reached when there is no patch, or after an exception on the patch path. It passes the
        // caller's own arguments, not the stored or proxied ones.
        return (Integer) callRawMethod("initSelfUpdate",
                context, yybchannelId, listener, yybDownloadListener, extras);
    }

    @Override
    public int initSelfUpdateDebug(Context applicationContext, String yybchannelId,
                                   ITMSelfUpdateListener listener, YYBDownloadListener yybDownloadListener,
                                   Bundle extras) {
        // Same flow as initSelfUpdate, except that it sets isDebugMode to true, so later lazy
        // re-inits replay this debug variant.
        mContext = applicationContext.getApplicationContext();
        mYybchannelId = yybchannelId;
        mTMSelfUpdateListener = listener;
        mYybDownloadListener = yybDownloadListener;
        mExtras = extras;
        if (extras == null) {
            mExtras = new Bundle();
        }
        isDebugMode = true;

        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            XLog.i(TAG, "TMAssistantSDKProxy initSelfUpdate. has patch.");
            try {
                XLog.i(TAG, " >> applicationContext: " + applicationContext
                        + "; yybchannelId: " + yybchannelId
                        + "; ITMSelfUpdateListener: " + listener
                        + "; YYBDownloadListener: " + yybDownloadListener
                        + ". bundle=" + mExtras);
                ClassLoader patchClassLoader = patchInfo.loaderInfo.patchClassLoader;
                mTMSelfUpdateListenerProxy = PatchUtil.generateProxyObject(patchClassLoader, mTMSelfUpdateListener);
                mYybDownloadListenerProxy = PatchUtil.generateProxyObject(patchClassLoader, mYybDownloadListener);

                int result = (Integer) callPatchMethod(patchInfo, "initSelfUpdateDebug",
                        mContext, mYybchannelId, mTMSelfUpdateListenerProxy, mYybDownloadListenerProxy, mExtras);
                patchInfo.isSelfUpdateInited = true;
                return result;
            } catch (Throwable e) {
                XLog.e(TAG, "TMAssistantSDKProxy initSelfUpdate exception");
                e.printStackTrace();
            }
        }

        XLog.i(TAG, "TMAssistantSDKProxy initSelfUpdateDebug. no patch. just run old version.");
        return (Integer) callRawMethod("initSelfUpdateDebug", applicationContext, yybchannelId,
                listener, yybDownloadListener, extras);
    }

    @Override
    public int initTMAssistantCallYYBApi(Context context) {
        // Same context rule as initDownloader: an already stored context wins over the argument.
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }

        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        int result;
        if (patchInfo != null) {
            XLog.i(TAG, "initTMAssistantCallYYBApi. has patch.");
            result = (Integer) callPatchMethod(patchInfo, "initTMAssistantCallYYBApi", mContext);
            // The flag is set after the call whichever path callPatchMethod took inside, so later
            // call-YYB methods skip the init.
            patchInfo.isCallYYBInited = true;
        } else {
            // The raw branch forwards the caller's context as given, rather than the stored
            // application context.
            result = (Integer) callRawMethod("initTMAssistantCallYYBApi", context);
        }
        return result;
    }

    @Override
    public boolean isAllDownloadFinished() {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        boolean result;
        if (patchInfo != null) {
            XLog.i(TAG, "isAllDownloadFinished. has patch.");
            if (!patchInfo.isDownloadSDKInited) {
                initDownloader(mContext);
            }
            // This Boolean is unboxed like the other boolean results, so a null from a double
            // failure surfaces as NullPointerException.
            result = (Boolean) callPatchMethod(patchInfo, "isAllDownloadFinished");
        } else {
            result = (Boolean) callRawMethod("isAllDownloadFinished");
        }
        return result;
    }

    @Override
    public boolean isYYBSupportFileDownload() {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        boolean result;
        if (patchInfo != null) {
            XLog.i(TAG, "isYYBSupportFileDownload. has patch.");
            if (!patchInfo.isCallYYBInited) {
                initTMAssistantCallYYBApi(mContext);
            }
            result = (Boolean) callPatchMethod(patchInfo, "isYYBSupportFileDownload");
        } else {
            result = (Boolean) callRawMethod("isYYBSupportFileDownload");
        }
        return result;
    }

    @Override
    public boolean isYYBSupportInstallStateCallback() {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        boolean result;
        if (patchInfo != null) {
            XLog.i(TAG, "isYYBSupportInstallStateCallback. has patch.");
            if (!patchInfo.isCallYYBInited) {
                initTMAssistantCallYYBApi(mContext);
            }
            // isYYBSupportInstallStateCallback is not in callYYBApiMethod. A failed patch call
            // therefore falls back without running raw initTMAssistantCallYYBApi first.
            result = (Boolean) callPatchMethod(patchInfo, "isYYBSupportInstallStateCallback");
        } else {
            result = (Boolean) callRawMethod("isYYBSupportInstallStateCallback");
        }
        return result;
    }

    @Override
    public void onActivityResume() {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            if (!patchInfo.isSelfUpdateInited) {
                if (isDebugMode) {
                    initSelfUpdateDebug(mContext, mYybchannelId, mTMSelfUpdateListener,
                            mYybDownloadListener, mExtras);
                } else {
                    initSelfUpdate(mContext, mYybchannelId, mTMSelfUpdateListener,
                            mYybDownloadListener, mExtras);
                }
            }
            XLog.i(TAG, "TMAssistantSDKProxy onActivityResume. has patch.");
            // onActivityResume is in selfUpdateSDKMethod, so its fallback initialises the raw
            // self-update before resuming.
            callPatchMethod(patchInfo, "onActivityResume");
        } else {
            callRawMethod("onActivityResume");
        }
    }

    @Override
    public void pauseAppUpdate(ArrayList infoList) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            if (!patchInfo.isSelfUpdateInited) {
                if (isDebugMode) {
                    initSelfUpdateDebug(mContext, mYybchannelId, mTMSelfUpdateListener,
                            mYybDownloadListener, mExtras);
                } else {
                    initSelfUpdate(mContext, mYybchannelId, mTMSelfUpdateListener,
                            mYybDownloadListener, mExtras);
                }
            }
            XLog.i(TAG, "TMAssistantSDKProxy pauseAppUpdate. has patch.");
            // pauseAppUpdate is in no method list, so its fallback calls the raw method directly,
            // without a raw init.
            callPatchMethod(patchInfo, "pauseAppUpdate", infoList);
        } else {
            callRawMethod("pauseAppUpdate", infoList);
        }
    }

    @Override
    public void pauseDownloadTask(String taskId) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            XLog.i(TAG, "pauseDownloadTask. has patch.");
            if (!patchInfo.isDownloadSDKInited) {
                initDownloader(mContext);
            }
            callPatchMethod(patchInfo, "pauseDownloadTask", taskId);
        } else {
            callRawMethod("pauseDownloadTask", taskId);
        }
    }

    @Override
    public void pauseFileDownload(String url) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            XLog.i(TAG, "pauseFileDownload. has patch.");
            if (!patchInfo.isCallYYBInited) {
                initTMAssistantCallYYBApi(mContext);
            }
            // pauseFileDownload is in callYYBApiMethod, so on failure raw
            // initTMAssistantCallYYBApi runs before raw pauseFileDownload.
            callPatchMethod(patchInfo, "pauseFileDownload", url);
        } else {
            callRawMethod("pauseFileDownload", url);
        }
    }

    /**
     * Replays the last init of the kind chosen by isDebugMode, whether or not a patch exists, and
     * only prints errors. Before any init the stored context is null, so the replay throws
     * NullPointerException, and this catch absorbs it.
     */
    public void reInit() {
        try {
            if (isDebugMode) {
                initSelfUpdateDebug(mContext, mYybchannelId, mTMSelfUpdateListener,
                        mYybDownloadListener, mExtras);
            } else {
                initSelfUpdate(mContext, mYybchannelId, mTMSelfUpdateListener,
                        mYybDownloadListener, mExtras);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registerAppUpdateListener(ITMAppUpdateListener listener) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        // The listener is stored before the patch check so the host listener is kept on the raw
        // path too.
        mAppUpdateListener = listener;
        if (patchInfo != null) {
            XLog.i(TAG, "registerAppUpdateListener. has patch.");
            // Unlike most methods, this lazy init is wrapped in a try, so an init exception is
            // printed and registration still goes on.
            if (!patchInfo.isSelfUpdateInited) {
                try {
                    if (isDebugMode) {
                        initSelfUpdateDebug(mContext, mYybchannelId, mTMSelfUpdateListener,
                                mYybDownloadListener, mExtras);
                    } else {
                        initSelfUpdate(mContext, mYybchannelId, mTMSelfUpdateListener, mYybDownloadListener, mExtras);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // Each call builds a new proxy that replaces the previous one. Because
            // unRegisterAppUpdateListener sends the stored proxy, only the most recently
            // registered listener can be removed on the patch path.
            mAppUpdateListenerProxy = PatchUtil.generateProxyObject(patchInfo.loaderInfo.patchClassLoader,
                    mAppUpdateListener);
            callPatchMethod(patchInfo, "registerAppUpdateListener", mAppUpdateListenerProxy);
        } else {
            callRawMethod("registerAppUpdateListener", listener);
        }
    }

    @Override
    public boolean registerCallYYBListener(ITMAssistantCallBackListener listener) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        mCallYYBListener = listener;
        boolean result;
        if (patchInfo != null) {
            XLog.i(TAG, "registerCallYYBListener. has patch.");
            if (!patchInfo.isCallYYBInited) {
                initTMAssistantCallYYBApi(mContext);
            }
            mCallYYBListenerProxy = PatchUtil.generateProxyObject(patchInfo.loaderInfo.patchClassLoader,
                    mCallYYBListener);
            // The patch receives the proxy, never the caller's listener. The caller's listener
            // stays in mCallYYBListener.
            result = (Boolean) callPatchMethod(patchInfo, "registerCallYYBListener", mCallYYBListenerProxy);
        } else {
            result = (Boolean) callRawMethod("registerCallYYBListener", listener);
        }
        return result;
    }

    @Override
    public boolean registerDownloadStateListener(IDownloadStateListener listener) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        mDownloadStateListener = listener;
        boolean result;
        if (patchInfo != null) {
            XLog.i(TAG, "registerDownloadStateListener. has patch.");
            if (!patchInfo.isDownloadSDKInited) {
                initDownloader(mContext);
            }
            mDownloadStateListenerProxy = PatchUtil.generateProxyObject(patchInfo.loaderInfo.patchClassLoader,
                    mDownloadStateListener);
            // The result is unboxed, so a double failure in callPatchMethod throws
            // NullPointerException here rather than returning false.
            result = (Boolean) callPatchMethod(patchInfo, "registerDownloadStateListener",
                    mDownloadStateListenerProxy);
        } else {
            result = (Boolean) callRawMethod("registerDownloadStateListener", listener);
        }
        return result;
    }

    @Override
    public void setDownloadSDKMaxTaskNum(int maxTaskNum) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            XLog.i(TAG, "setDownloadSDKMaxTaskNum. has patch.");
            if (!patchInfo.isDownloadSDKInited) {
                initDownloader(mContext);
            }
            // maxTaskNum is boxed for the varargs call. Because this name is missing from
            // downloadSDKMethod, a failed patch call falls back without raw initDownloader.
            callPatchMethod(patchInfo, "setDownloadSDKMaxTaskNum", maxTaskNum);
        } else {
            callRawMethod("setDownloadSDKMaxTaskNum", maxTaskNum);
        }
    }

    @Override
    public void setDownloadSDKWifiOnly(boolean isWifiOnly) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            XLog.i(TAG, "setDownloadSDKWifiOnly. has patch.");
            if (!patchInfo.isDownloadSDKInited) {
                initDownloader(mContext);
            }
            callPatchMethod(patchInfo, "setDownloadSDKWifiOnly", isWifiOnly);
        } else {
            callRawMethod("setDownloadSDKWifiOnly", isWifiOnly);
        }
    }

    @Override
    public void startAppUpdate(ArrayList infoList) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            if (!patchInfo.isSelfUpdateInited) {
                if (isDebugMode) {
                    initSelfUpdateDebug(mContext, mYybchannelId, mTMSelfUpdateListener,
                            mYybDownloadListener, mExtras);
                } else {
                    initSelfUpdate(mContext, mYybchannelId, mTMSelfUpdateListener,
                            mYybDownloadListener, mExtras);
                }
            }
            XLog.i(TAG, "TMAssistantSDKProxy startAppUpdate. has patch.");
            callPatchMethod(patchInfo, "startAppUpdate", infoList);
        } else {
            callRawMethod("startAppUpdate", infoList);
        }
    }

    @Override
    public void startAppUpdateByPkg(ArrayList infoList) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            if (!patchInfo.isSelfUpdateInited) {
                if (isDebugMode) {
                    initSelfUpdateDebug(mContext, mYybchannelId, mTMSelfUpdateListener,
                            mYybDownloadListener, mExtras);
                } else {
                    initSelfUpdate(mContext, mYybchannelId, mTMSelfUpdateListener,
                            mYybDownloadListener, mExtras);
                }
            }
            XLog.i(TAG, "TMAssistantSDKProxy startAppUpdateByPkg. has patch.");
            callPatchMethod(patchInfo, "startAppUpdateByPkg", infoList);
        } else {
            callRawMethod("startAppUpdateByPkg", infoList);
        }
    }

    @Override
    public void startDownloadFileByYYB(String url, Map params) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            XLog.i(TAG, "startDownloadFileByYYB. has patch.");
            if (!patchInfo.isCallYYBInited) {
                initTMAssistantCallYYBApi(mContext);
            }
            callPatchMethod(patchInfo, "startDownloadFileByYYB", url, params);
        } else {
            callRawMethod("startDownloadFileByYYB", url, params);
        }
    }

    @Override
    public int startDownloadTask(String url, int priority, String fileName, String saveDir, Map headerMap, Bundle extras) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        int result;
        if (patchInfo != null) {
            XLog.i(TAG, "startDownloadTask. has patch.");
            if (!patchInfo.isDownloadSDKInited) {
                initDownloader(mContext);
            }
            // This is the full overload. The three shorter startDownloadTask methods delegate here
            // with priority 1 and null for the saveDir or headerMap they lack.
            result = (Integer) callPatchMethod(patchInfo, "startDownloadTask", url, priority, fileName, saveDir, headerMap, extras);
        } else {
            result = (Integer) callRawMethod("startDownloadTask", url, priority, fileName, saveDir, headerMap, extras);
        }
        return result;
    }

    @Override
    public int startDownloadTask(String url, String fileName, Bundle extras) {
        // This call goes through the full overload, so patch selection, the downloader init and
        // the fallback are the same for every variant.
        return startDownloadTask(url, 1, fileName, null, null, extras);
    }

    @Override
    public int startDownloadTask(String url, String fileName, String saveDir, Bundle extras) {
        return startDownloadTask(url, 1, fileName, saveDir, null, extras);
    }

    @Override
    public int startDownloadTask(String url, String fileName, Map headerMap, Bundle extras) {
        return startDownloadTask(url, 1, fileName, null, headerMap, extras);
    }

    @Override
    public void startPreDownloadYYB(boolean isAutoInstall) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            if (!patchInfo.isSelfUpdateInited) {
                if (isDebugMode) {
                    initSelfUpdateDebug(mContext, mYybchannelId, mTMSelfUpdateListener,
                            mYybDownloadListener, mExtras);
                } else {
                    initSelfUpdate(mContext, mYybchannelId, mTMSelfUpdateListener,
                            mYybDownloadListener, mExtras);
                }
            }
            XLog.i(TAG, "TMAssistantSDKProxy startPreDownloadYYB. has patch.");
            callPatchMethod(patchInfo, "startPreDownloadYYB", isAutoInstall);
        } else {
            callRawMethod("startPreDownloadYYB", isAutoInstall);
        }
    }

    @Override
    public int startSelfUpdate(boolean useYYB) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        int result;
        if (patchInfo != null) {
            if (!patchInfo.isSelfUpdateInited) {
                if (isDebugMode) {
                    initSelfUpdateDebug(mContext, mYybchannelId, mTMSelfUpdateListener,
                            mYybDownloadListener, mExtras);
                } else {
                    initSelfUpdate(mContext, mYybchannelId, mTMSelfUpdateListener,
                            mYybDownloadListener, mExtras);
                }
            }
            XLog.i(TAG, "TMAssistantSDKProxy startSelfUpdate. has patch.");
            // startSelfUpdate is in selfUpdateSDKMethod. A failed patch call first runs raw
            // initSelfUpdate with the stored arguments, then raw startSelfUpdate, and returns that
            // result.
            result = (Integer) callPatchMethod(patchInfo, "startSelfUpdate", useYYB);
        } else {
            result = (Integer) callRawMethod("startSelfUpdate", useYYB);
        }
        return result;
    }

    @Override
    public void startToAppDetail(Context context, TMAssistantCallYYBParamStruct paramStruct,
                                 boolean autoDownload, boolean autoInstall, int flag3) {
        // The patch is looked up with the stored application context, while the context given by
        // the caller is forwarded unchanged to the chosen implementation.
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            XLog.i(TAG, "startToAppDetail. has patch.");
            if (!patchInfo.isCallYYBInited) {
                initTMAssistantCallYYBApi(mContext);
            }
            callPatchMethod(patchInfo, "startToAppDetail", context, paramStruct, autoDownload, autoInstall, flag3);
        } else {
            callRawMethod("startToAppDetail", context, paramStruct, autoDownload, autoInstall, flag3);
        }
    }

    @Override
    public void startToWebView(Context context, String url) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            XLog.i(TAG, "startToWebView. has patch.");
            if (!patchInfo.isCallYYBInited) {
                initTMAssistantCallYYBApi(mContext);
            }
            callPatchMethod(patchInfo, "startToWebView", context, url);
        } else {
            callRawMethod("startToWebView", context, url);
        }
    }

    @Override
    public void startToYYBDownloadTaskList(Context context, TMAssistantCallYYBParamStruct paramStruct,
                                           boolean autoDownload, boolean autoInstall, int flag3) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            XLog.i(TAG, "startToYYBDownloadTaskList. has patch.");
            if (!patchInfo.isCallYYBInited) {
                initTMAssistantCallYYBApi(mContext);
            }
            // The param struct goes through callPatchMethod's Parcelable conversion if it
            // qualifies, and the booleans and the int pass through boxed.
            callPatchMethod(patchInfo, "startToYYBDownloadTaskList", context, paramStruct, autoDownload, autoInstall, flag3);
        } else {
            callRawMethod("startToYYBDownloadTaskList", context, paramStruct, autoDownload, autoInstall, flag3);
        }
    }

    @Override
    public void startYYBInstallIfDownloaded() {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            // The try also covers the lazy init. An init exception skips the patch call and is
            // only printed, and the raw method is not tried in that case.
            try {
                if (!patchInfo.isSelfUpdateInited) {
                    if (isDebugMode) {
                        initSelfUpdateDebug(mContext, mYybchannelId, mTMSelfUpdateListener,
                                mYybDownloadListener, mExtras);
                    } else {
                        initSelfUpdate(mContext, mYybchannelId, mTMSelfUpdateListener,
                                mYybDownloadListener, mExtras);
                    }
                }
                XLog.i(TAG, "TMAssistantSDKProxy startYYBInstallIfDownloaded. has patch.");
                callPatchMethod(patchInfo, "startYYBInstallIfDownloaded");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            callRawMethod("startYYBInstallIfDownloaded");
        }
    }

    @Override
    public void switchEnvironment(int runTimeEnvironment) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            try {
                // As in startYYBInstallIfDownloaded, an init failure here ends the call after
                // printing, with no raw attempt.
                if (!patchInfo.isSelfUpdateInited) {
                    if (isDebugMode) {
                        initSelfUpdateDebug(mContext, mYybchannelId, mTMSelfUpdateListener,
                                mYybDownloadListener, mExtras);
                    } else {
                        initSelfUpdate(mContext, mYybchannelId, mTMSelfUpdateListener, mYybDownloadListener, mExtras);
                    }
                }
                XLog.i(TAG, "TMAssistantSDKProxy switchEnvironment. has patch.");
                callPatchMethod(patchInfo, "switchEnvironment", runTimeEnvironment);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            callRawMethod("switchEnvironment", runTimeEnvironment);
        }
    }

    @Override
    public void switchLog(boolean enableLog) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            try {
                // The same guarded lazy init is used. switchLog is in no method list, so a failed
                // patch call reaches raw switchLog without a raw init.
                if (!patchInfo.isSelfUpdateInited) {
                    if (isDebugMode) {
                        initSelfUpdateDebug(mContext, mYybchannelId, mTMSelfUpdateListener,
                                mYybDownloadListener, mExtras);
                    } else {
                        initSelfUpdate(mContext, mYybchannelId, mTMSelfUpdateListener,
                                mYybDownloadListener, mExtras);
                    }
                }
                XLog.i(TAG, "TMAssistantSDKProxy switchLog. has patch.");
                callPatchMethod(patchInfo, "switchLog", enableLog);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            callRawMethod("switchLog", enableLog);
        }
    }

    @Override
    public void unRegisterAppUpdateListener(ITMAppUpdateListener listener) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        if (patchInfo != null) {
            XLog.i(TAG, "unRegisterAppUpdateListener. has patch.");
            if (!patchInfo.isSelfUpdateInited) {
                try {
                    if (isDebugMode) {
                        initSelfUpdateDebug(mContext, mYybchannelId, mTMSelfUpdateListener,
                                mYybDownloadListener, mExtras);
                    } else {
                        initSelfUpdate(mContext, mYybchannelId, mTMSelfUpdateListener,
                                mYybDownloadListener, mExtras);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // Sends the stored proxy, not the argument, because the patch registered the proxy
            // object and only that object matches. If nothing was registered, null is sent. The
            // listener argument is used only on the raw path.
            callPatchMethod(patchInfo, "unRegisterAppUpdateListener", mAppUpdateListenerProxy);
        } else {
            callRawMethod("unRegisterAppUpdateListener", listener);
        }
    }

    @Override
    public boolean unRegisterDownloadTaskListener(IDownloadStateListener listener) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        boolean result;
        if (patchInfo != null) {
            XLog.i(TAG, "unRegisterDownloadTaskListener. has patch.");
            if (!patchInfo.isDownloadSDKInited) {
                initDownloader(mContext);
            }
            // The same rule as for app-update listeners: the patch gets back the proxy it was
            // given at registration, whatever listener the caller passes here.
            result = (Boolean) callPatchMethod(patchInfo, "unRegisterDownloadTaskListener", mDownloadStateListenerProxy);
        } else {
            result = (Boolean) callRawMethod("unRegisterDownloadTaskListener", listener);
        }
        return result;
    }

    @Override
    public boolean unregisterCallYYBListener(ITMAssistantCallBackListener listener) {
        PatchInfo patchInfo = PatchManager.get().getPatchInfo(mContext);
        boolean result;
        if (patchInfo != null) {
            XLog.i(TAG, "unregisterCallYYBListener. has patch.");
            if (!patchInfo.isCallYYBInited) {
                initTMAssistantCallYYBApi(mContext);
            }
            // Sends mCallYYBListenerProxy, the object the patch registered. The Boolean result is
            // unboxed as in registerCallYYBListener.
            result = (Boolean) callPatchMethod(patchInfo, "unregisterCallYYBListener", mCallYYBListenerProxy);
        } else {
            result = (Boolean) callRawMethod("unregisterCallYYBListener", listener);
        }
        return result;
    }
}
