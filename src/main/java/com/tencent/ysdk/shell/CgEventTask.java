package com.tencent.ysdk.shell;

/**
 * One event from the host's client. New launch info replaces the module's and logs that user in;
 * other events are only logged.
 */
public class CgEventTask {
    static final String LAUNCH_INFO_EVENT = "YSDK_LAUNCH_INFO_EVENT";
    private final String eventName;
    private final String eventData;

    public CgEventTask(String eventName, String eventData) {
        this.eventName = eventName;
        this.eventData = eventData;
    }

    public void execute() {
        YsdkLogger.info("YSDK_CG_LOGIN", "client event " + eventName);
        // Putting the constant first keeps a null eventName from throwing.
        if (LAUNCH_INFO_EVENT.equals(eventName)) {
            // The info must be set before setupCGLoginInfo, which logs in from it.
            FreeLoginUserManager.getInstance().setLoginInfo(eventData);
            FreeLoginUserManager.getInstance().setupCGLoginInfo();
        }
    }
}
