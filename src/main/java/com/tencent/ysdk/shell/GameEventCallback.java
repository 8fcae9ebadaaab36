/*
 * Declares callbacks for game notify, start, stop and yield signals, for event data delivered in a
 * ResponseRegistry, and for call result codes.
 */
package com.tencent.ysdk.shell;

public interface GameEventCallback {

    public void onGameNotify();

    public void onGameStart();

    public void onGameStop();

    public void onGameYield();

    public void onEventData(ResponseRegistry registry);

    public void onResultCode(int callType, int eventId, String callResult);

}
