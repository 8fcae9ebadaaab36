package com.tencent.ysdk.shell;

/**
 * Kinds of cloud launch and login modes. The launch info names how the host started the game:
 * "cloud_login" (the host logged the player in) or "cloud_record" (the host holds a login record).
 * Login modes 1 (QQ), 6 (WX) and 7 are free logins done with the host's tokens; modes 4 and 5 are
 * platform free logins, where the platform module logs the user in.
 */
public class CloudLaunchInfoChecker {

    /**
     * Exact, case-sensitive match; null gives false.
     */
    public static boolean isCloudLogin(String launchInfo) {
        return "cloud_login".equals(launchInfo);
    }

    public static boolean isCloudRecord(String launchInfo) {
        return "cloud_record".equals(launchInfo);
    }

    public static boolean isValid(String launchInfo) {
        return isCloudLogin(launchInfo) || isCloudRecord(launchInfo);
    }

    /**
     * -1, the CgInfo default, is neither a free login nor a platform free login.
     */
    public static boolean isFreeLogin(int loginMode) {
        return loginMode == 1 || loginMode == 6 || loginMode == 7;
    }

    public static boolean isPlatformFreeLogin(int loginMode) {
        return loginMode == 4 || loginMode == 5;
    }
}
