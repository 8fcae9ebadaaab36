// Stand-in for the app store client's task description (a Parcelable in the app store SDK).
package com.tencent.tmdownloader.yybdownload;

import android.os.Parcel;
import android.os.Parcelable;

public class TMAssistantCallYYBParamStruct implements Parcelable {
    public String SNGAppId;
    public String taskPackageName;
    public String channelId;
    public String via;
    public String cutEocdMd5;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(SNGAppId);
        dest.writeString(taskPackageName);
        dest.writeString(channelId);
        dest.writeString(via);
        dest.writeString(cutEocdMd5);
    }

    public static final Creator<TMAssistantCallYYBParamStruct> CREATOR = new Creator<TMAssistantCallYYBParamStruct>() {
        @Override
        public TMAssistantCallYYBParamStruct createFromParcel(Parcel in) {
            TMAssistantCallYYBParamStruct p = new TMAssistantCallYYBParamStruct();
            p.SNGAppId = in.readString();
            p.taskPackageName = in.readString();
            p.channelId = in.readString();
            p.via = in.readString();
            p.cutEocdMd5 = in.readString();
            return p;
        }

        @Override
        public TMAssistantCallYYBParamStruct[] newArray(int size) {
            return new TMAssistantCallYYBParamStruct[size];
        }
    };
}
