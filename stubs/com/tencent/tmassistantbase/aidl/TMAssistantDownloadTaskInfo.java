// Stand-in for the downloader's task snapshot (a Parcelable in the app store SDK).
package com.tencent.tmassistantbase.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class TMAssistantDownloadTaskInfo implements Parcelable {
    public String mUrl;
    public String mSavePath;
    public int mState;
    public long mReceiveDataLen;
    public long mTotalDataLen;

    public TMAssistantDownloadTaskInfo(String url, String savePath, int state, long receiveDataLen, long totalDataLen) {
        mUrl = url;
        mSavePath = savePath;
        mState = state;
        mReceiveDataLen = receiveDataLen;
        mTotalDataLen = totalDataLen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
        dest.writeString(mSavePath);
        dest.writeInt(mState);
        dest.writeLong(mReceiveDataLen);
        dest.writeLong(mTotalDataLen);
    }

    public static final Creator<TMAssistantDownloadTaskInfo> CREATOR = new Creator<TMAssistantDownloadTaskInfo>() {
        @Override
        public TMAssistantDownloadTaskInfo createFromParcel(Parcel in) {
            return new TMAssistantDownloadTaskInfo(in.readString(), in.readString(), in.readInt(), in.readLong(), in.readLong());
        }

        @Override
        public TMAssistantDownloadTaskInfo[] newArray(int size) {
            return new TMAssistantDownloadTaskInfo[size];
        }
    };
}
