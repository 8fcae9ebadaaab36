/*
 * Carries one package's update data, named by the caller and filled by a check. As a Parcelable it
 * can travel in a Parcel.
 */
package com.tencent.tmselfupdatesdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Another package to update: the caller names it; checkAppUpdate fills in the newer version the
 * app store offers (updateMethod 0: none).
 */
public class TMAppUpdateInfo implements Parcelable {
    public String packageName;
    public int updateMethod;
    public int newVersionCode;
    public String newVersionName;
    public long newApkSize;
    /**
     * Download address; TMAssistantSDKImpl uses it as the task id and as the key that maps
     * download callbacks back to this info.
     */
    public String url;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel field by field, so add or
        // reorder fields in both together.
        dest.writeString(packageName);
        dest.writeInt(updateMethod);
        dest.writeInt(newVersionCode);
        dest.writeString(newVersionName);
        dest.writeLong(newApkSize);
        dest.writeString(url);
    }

    public static final Creator<TMAppUpdateInfo> CREATOR = new Creator<TMAppUpdateInfo>() {
        @Override
        public TMAppUpdateInfo createFromParcel(Parcel in) {
            // Fields are read back in the order writeToParcel wrote them.
            TMAppUpdateInfo info = new TMAppUpdateInfo();
            info.packageName = in.readString();
            info.updateMethod = in.readInt();
            info.newVersionCode = in.readInt();
            info.newVersionName = in.readString();
            info.newApkSize = in.readLong();
            info.url = in.readString();
            return info;
        }

        @Override
        public TMAppUpdateInfo[] newArray(int size) {
            return new TMAppUpdateInfo[size];
        }
    };
}
