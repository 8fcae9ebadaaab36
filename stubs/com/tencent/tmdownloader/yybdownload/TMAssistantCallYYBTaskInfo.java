// Stand-in for the app store client's task snapshot (a Parcelable in the app store SDK).
package com.tencent.tmdownloader.yybdownload;

import android.os.Parcel;
import android.os.Parcelable;

public class TMAssistantCallYYBTaskInfo implements Parcelable {
    public String mUrl;
    public int mState;
    public long mReceiveDataLen;
    public long mTotalDataLen;

    public TMAssistantCallYYBTaskInfo(String url, int state, long receiveDataLen, long totalDataLen) {
        mUrl = url;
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
        dest.writeInt(mState);
        dest.writeLong(mReceiveDataLen);
        dest.writeLong(mTotalDataLen);
    }

    public static final Creator<TMAssistantCallYYBTaskInfo> CREATOR = new Creator<TMAssistantCallYYBTaskInfo>() {
        @Override
        public TMAssistantCallYYBTaskInfo createFromParcel(Parcel in) {
            return new TMAssistantCallYYBTaskInfo(in.readString(), in.readInt(), in.readLong(), in.readLong());
        }

        @Override
        public TMAssistantCallYYBTaskInfo[] newArray(int size) {
            return new TMAssistantCallYYBTaskInfo[size];
        }
    };
}
