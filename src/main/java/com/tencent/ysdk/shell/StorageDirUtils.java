/*
 * Picks a directory path for SDK data and reads the first line of a text file. getAppDataDir
 * prefers the app-specific external files directory on Android 10 and later, then falls back to
 * shared external storage or the internal files directory. It returns an empty string when there
 * is no context or a step throws.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * 文件目录相关判定
 */
public class StorageDirUtils {

    /**
     * 获取数据存放目录，优先使用分区存储目录
     */
    public static String getAppDataDir(Context context){
        if (context == null){
            return "";
        }
        // An exception from either helper is logged and reported, and the method then returns an
        // empty string rather than trying the next option.
        try {
            //获取分区存储目录（Android 10+）
            String partitionStorage = getExternalFilesDir(context);
            if (!TextUtils.isEmpty(partitionStorage)) {
                return partitionStorage;
            }

            //备用目录
            String appData = getFallbackDir(context);
            if (!TextUtils.isEmpty(appData)) {
                return appData;
            }

        } catch (Exception e){
            YsdkLogger.info("FileUtils", e);
            ErrorReporter.reportException(null, e);
        }
        return "";
    }

    /**
     * 读取文件的第一行
     */
    public static String readFirstLine(String filePath){
        if (TextUtils.isEmpty(filePath)){
            return "";
        }
        File file = new File(filePath);
        if (!file.exists()){
            return "";
        }
        String line = "";
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try{
             fileReader = new FileReader(file);
             bufferedReader = new BufferedReader(fileReader);
             // Only one line is read; an empty file makes readLine return null, so callers can get
             // null as well as an empty string.
             line = bufferedReader.readLine();
        } catch (Exception e){

        } finally {
            // Read and close failures are swallowed; closing the BufferedReader also closes the
            // FileReader, and closing it again has no effect.
            try{
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (Exception e) {

            }
        }
        return line;
    }

    //外部存储可用时使用 /tencent/YSDK，否则使用内部文件目录
    private static String getFallbackDir(Context context) {
        if (!ExternalStorageChecker.isAvailable(context)) {
            // The internal path gets /YSDK appended but is not created here, unlike the external
            // one.
            return context.getFilesDir().getAbsolutePath() + "/YSDK";
        }
        File dataDir = new File(Environment.getExternalStorageDirectory().getPath() + "/tencent/YSDK");
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }
        return dataDir.getAbsolutePath();
    }

    //分区存储目录（Android 10+）
    private static String getExternalFilesDir(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return "";
        }

        // Resolves inside the app-specific external files directory; Android returns null when
        // shared storage is unavailable, which becomes an empty string so the caller tries the
        // fallback.
        File externalFilesDir = context.getExternalFilesDir("/tencent/YSDK");
        if (externalFilesDir == null) {
            return "";
        }
        if (!externalFilesDir.exists()) {
            externalFilesDir.mkdirs();
        }
        return externalFilesDir.getAbsolutePath();
    }
}
