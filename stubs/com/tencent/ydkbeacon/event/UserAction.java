// Stand-in for the beacon analytics SDK's user binding: keeps the user id that events are tagged with.
package com.tencent.ydkbeacon.event;

public class UserAction {
    private static volatile String userId = "";

    public static void setUserID(String id) {
        userId = id;
    }

    public static String getUserID() {
        return userId;
    }
}
