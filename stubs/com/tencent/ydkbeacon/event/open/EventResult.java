// Stand-in for the beacon analytics SDK's report result.
package com.tencent.ydkbeacon.event.open;

public class EventResult {
    private final boolean success;

    EventResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
