/*
 * Builds a ReportEventBuilder from report's arguments, or takes one the caller filled, and send
 * flattens it into one param map for ErrorReporter.reportEvent. The caller's params are copied
 * first, then method, scene and reportFlag overwrite any keys of the same name. An error code of 0
 * is reported as success.
 */
package com.tencent.ysdk.shell;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports of the SDK's UI parts: the method, module and scene go into the params and the event goes
 * on through ErrorReporter.
 */
public class ReportManager {

    public static void report(String event, int code, String methodName, Map params, ActionType action,
                              String moduleName) {
        ReportEventBuilder builder = new ReportEventBuilder();
        builder.setEventName(event);
        builder.setErrorCode(code);
        builder.setMethodName(methodName);
        builder.setParams(params);
        builder.setActionType(action);
        builder.setModuleName(moduleName);
        send(builder);
    }

    public static void send(ReportEventBuilder builder) {
        // A fresh map leaves the caller's params untouched; with no params the event still carries
        // method.
        Map<Object, Object> params = new HashMap<>();
        if (builder.params != null) {
            params.putAll(builder.params);
        }
        params.put("method", builder.methodName);
        // Scene and reportFlag are added only when set, so events without them carry no such keys;
        // the timestamp is in milliseconds.
        if (builder.scene != null) {
            params.put("scene", builder.scene.name());
        }
        if (builder.reportFlag != null) {
            params.put("reportFlag", builder.reportFlag);
        }
        ErrorReporter.reportEvent(builder.eventName, builder.errorCode, builder.methodName, params,
                System.currentTimeMillis(), builder.errorCode == 0, builder.actionType, builder.moduleName);
    }

    /**
     * Collects one event's fields; unset fields stay at an empty method and module name,
     * ActionType.Default and error code 0.
     */
    public static class ReportEventBuilder {
        private String eventName;
        private int errorCode;
        private String methodName = "";
        private ReportScene scene;
        private String reportFlag;
        private ActionType actionType = ActionType.Default;
        private String moduleName = "";
        private Map params;

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setMethodName(String methodName) {
            this.methodName = methodName;
        }

        public void setScene(ReportScene scene) {
            this.scene = scene;
        }

        public void setReportFlag(String reportFlag) {
            this.reportFlag = reportFlag;
        }

        public void setActionType(ActionType actionType) {
            this.actionType = actionType;
        }

        public void setModuleName(String moduleName) {
            this.moduleName = moduleName;
        }

        public void setParams(Map params) {
            this.params = params;
        }
    }
}
