/*
 * Carries one update-check result as a Parcelable. Its fields are public and are filled directly,
 * and the getters only read them. writeToParcel and CREATOR must handle the fields in the same
 * order, so a new field has to go in at the same position in both.
 */
package com.tencent.tmselfupdatesdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The app store's answer to the game's update check. status 0 is an answer, 1 a failed check;
 * updateMethod 0 is no update.
 */
public class TMSelfUpdateUpdateInfo implements Parcelable {
    public int status;
    public int updateMethod;
    public long newApkSize;
    public long patchSize;
    public String updateDownloadUrl;
    public String versionname;
    public int versioncode;

    public int getStatus() {
        return status;
    }

    public int getUpdateMethod() {
        return updateMethod;
    }

    public long getNewApkSize() {
        return newApkSize;
    }

    public long getPatchSize() {
        return patchSize;
    }

    public String getUpdateDownloadUrl() {
        return updateDownloadUrl;
    }

    @Override
    public String toString() {
        // The version prints as versionname, a dot, then versioncode; for example, name "1.2" and
        // code 30 print as "1.2.30".
        return "TMSelfUpdateUpdateInfo{status=" + status + ", updateMethod=" + updateMethod + ", newApkSize=" + newApkSize
                + ", patchSize=" + patchSize + ", url=" + updateDownloadUrl + ", version=" + versionname + "." + versioncode + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is status, updateMethod, newApkSize, patchSize, url, versionname,
        // versioncode. createFromParcel reads back in exactly this order, and any mismatch would
        // shift every later value into the wrong field.
        dest.writeInt(status);
        dest.writeInt(updateMethod);
        dest.writeLong(newApkSize);
        dest.writeLong(patchSize);
        dest.writeString(updateDownloadUrl);
        dest.writeString(versionname);
        dest.writeInt(versioncode);
    }

    public static final Creator<TMSelfUpdateUpdateInfo> CREATOR = new Creator<TMSelfUpdateUpdateInfo>() {
        @Override
        public TMSelfUpdateUpdateInfo createFromParcel(Parcel in) {
            // The object is built with the no-arg constructor and filled field by field, in the
            // same sequence writeToParcel used.
            TMSelfUpdateUpdateInfo info = new TMSelfUpdateUpdateInfo();
            info.status = in.readInt();
            info.updateMethod = in.readInt();
            info.newApkSize = in.readLong();
            info.patchSize = in.readLong();
            info.updateDownloadUrl = in.readString();
            info.versionname = in.readString();
            info.versioncode = in.readInt();
            return info;
        }

        @Override
        public TMSelfUpdateUpdateInfo[] newArray(int size) {
            return new TMSelfUpdateUpdateInfo[size];
        }
    };
}
