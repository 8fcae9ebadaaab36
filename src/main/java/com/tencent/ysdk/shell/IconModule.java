/*
 * Manages the floating game-assistant icon. After a successful login it requests the icon menu
 * configuration, stores the response and shows the icon; after a failed login or an explicit
 * removal it takes the icon down. Public entry points post messages to two handlers on SDK
 * loopers: what 1 on the create handler sends the request, while what 2 (show with JSON) and what
 * 3 (remove) go to the show handler. The response callback caches each config section in
 * IconConfigStore and shows the icon only while iconShown is false. Most entry points recheck the
 * YSDK_ICON_SWITCH flag (default on), and onInit must run first because it creates both handlers.
 */
package com.tencent.ysdk.shell;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IconModule extends BaseModule implements IconFeature {
    /**
     * Created in onInit on SDK looper 0, and only when the icon switch is on; it stays null
     * otherwise. It handles what 2 (show) and what 3 (remove).
     */
    private Handler showHandler = null;

    /**
     * Created in onInit on SDK looper 1 under the same switch check; it handles only what 1, which
     * sends the menu request.
     */
    private Handler createHandler = null;


    /**
     * Set once the first successful response queues a show; cleared by clearIconAndReport and
     * onDestroy. It blocks a second show, and a failed login notification triggers removal only
     * while it is true.
     */
    private boolean iconShown = false;

    /**
     * Read from YSDK_ICON_VERSION in onInit with default "YSDK_2"; it stays empty when the switch
     * is off.
     */
    private String iconVersion = "";

    public IconModule() {
        moduleName = "icon";
    }


    /**
     * Runs on looper 1. Builds a menu request from the stored login record (platform, open id,
     * token), with a fresh IconResponseHandler as its callback. It dispatches the request and then
     * reports it; the result comes back later through onIconResponse.
     */
    private void sendAssistantRequest() {
        IconResponseHandler responseHandler = new IconResponseHandler();
        final UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        final String openId = loginRet.open_id;
        // platform 7 authenticates with the pay token instead of the access token
        final String token = 7 == loginRet.platform ? loginRet.getPayToken() : loginRet.getAccessToken();
        GameAssistMenuRequest request =
                new GameAssistMenuRequest(
                        ePlatform.getEnum(loginRet.platform),
                        openId,
                        token,
                        responseHandler);
        RequestDispatcher.getInstance().send(request);

        reportIconRequest();
    }

    /**
     * Handles what 3 on looper 0. Removes the icon and clears iconShown so that a later successful
     * response can show it again. It then reports the removal with the icon source currently held
     * in IconConfigStore.
     */
    private void clearIconAndReport() {
        GameAssistantManager.getInstance().removeIcon();
        this.iconShown = false;
        Map<String, String> param = new HashMap<>();
        param.put("icon_source",
                String.valueOf(IconConfigStore.getInstance().getIconSource()));
        ReportManager.report("YSDK_Icon_REMOVE_ICON",
                0,
                "removeGameAssistantAsync", param, ActionType.Click, "icon");
    }

    private void reportIconRequest() {
        ReportManager.report("YSDK_Icon_Request", 0,
                "createGameAssistantAsync",
                null,
                ActionType.Default,
                "icon");
    }

    /**
     * For a null response the only parameter is error_code, set to the null-response code.
     * Otherwise it records tab validity, whether the store allows the icon, request_status 0, the
     * response's error code and icon source, and tab_status formatted from the response's tab
     * list. tabKey and tabValue choose the key used by the final put.
     */
    private void reportIconResponse(IconConfigResponse response) {
        Map<String, String> param = new HashMap<>();
        String tabKey = "tab_status";
        String tabValue = null;
        if (response == null) {
            tabValue = String.valueOf(ErrorCategory.IconErrorCode.ICON_CONFIG_RESPONSE_NULL);
            tabKey = "error_code";
        } else {
            // onIconResponse calls this report before it stores the new config. This tab list and
            // canShowIcon therefore reflect the previous successful response, not this one.
            List<?> tabList = IconConfigStore.getInstance().getTabList();

            boolean isValidTab = tabList != null && !tabList.isEmpty();

            param.put("is_tab_valid", isValidTab ? "1" : "0");
            param.put("icon_can_be_showed", IconConfigStore.getInstance().canShowIcon() ? "1" : "0");
            param.put("request_status", String.valueOf(0));
            param.put("error_code", String.valueOf(response.errorCode));
            param.put("icon_source", String.valueOf(response.getIconSource()));
            tabValue = AccelerateParams.TabStatusFormatter.format(response.tabList);
        }
        param.put(tabKey, tabValue);
        ReportManager.report("YSDK_Icon_Request_Receive", 0,
                "reportGetMenuResponse",
                param,
                ActionType.Default,
                "icon");
    }

    /**
     * A non-String argument, including null, becomes an empty JSON string. The show is wrapped in
     * a FloatingWindowTask and enqueued on FloatingWindowManager rather than shown directly.
     * Exceptions thrown while building or enqueuing the task are logged, not rethrown.
     */
    private void showGameAssistantAsync(Object json) {
        YsdkLogger.debug("YSDK ICON", "showGameAssistantAsync " + (json == null));
        String jsonStr = "";
        try {
            if (json instanceof String) {
                jsonStr = (String) json;
            }
            final String json2Show = jsonStr;
            FloatingWindowTask task = new FloatingWindowTask(1) {
                @Override
                protected void execute() {
                    GameAssistantManager.getInstance().showIcon(
                            json2Show);
                }
            };
            FloatingWindowManager.getInstance().enqueue(task);
        } catch (Exception e) {
            YsdkLogger.error("YSDK ICON", e);
        }
    }


    /**
     * Callback for the menu request. onResponse casts the generic result to IconConfigResponse and
     * forwards it to onIconResponse.
     */
    private class IconResponseHandler implements IconResponseCallback {

        public IconResponseHandler() {
        }

        /**
         * The response is reported whatever its error code. With code 0, each config section and
         * the whole response are copied into IconConfigStore. If the icon is not yet shown, it
         * posts a show with the icon JSON, calls onTabChanged(1) and sets iconShown. Any nonzero
         * code only logs.
         */
        public void onIconResponse(IconConfigResponse response) {
            YsdkLogger.debug("YSDK ICON", response.toString());
            reportIconResponse(response);
            if (response.errorCode == 0) {
                IconConfigStore.getInstance().setSwitchConfig(response.switchConfig);
                IconConfigStore.getInstance().setStyleConfig(response.styleConfig);
                IconConfigStore.getInstance().setMenuConfig(response.menuConfig);
                IconConfigStore.getInstance().setIconConfig(response.iconConfig);
                IconConfigStore.getInstance().setTabList(response.tabList);
                IconConfigStore.getInstance().setLastResponse(response);


                // An empty list clears hasTabs; a non-empty list leaves it unchanged.
                if (response.tabList.size() == 0) {
                    IconConfigStore.getInstance().setHasTabs(false);
                }


                // iconShown is set right after the show is posted, before the show handler runs. A
                // later response therefore cannot queue a second show.
                if (!iconShown) {
                    sendShowMessage(response.iconJson);
                    onTabChanged(1);
                    iconShown = true;
                    return;
                }
            } else {
                YsdkLogger.debug("YSDK ICON", "load icon get bad response, don't show icon");
            }
        }

        @Override
        public void onResponse(Object response) {
            // A result of any other type throws ClassCastException here.
            onIconResponse((IconConfigResponse) response);
        }
    }


    /**
     * Registered in onInit. A notification with ret and flag both 0 and login type 0 or 1 calls
     * createGameAssistant. Any other ret or flag removes the icon if it is shown. A successful
     * login of another type does nothing, and a null notification is ignored.
     */
    private class LoginStateListener implements InnerUserListener {


        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            if (ret == null) {
                return;
            }
            if (ret.ret == 0 && ret.flag == 0) {
                if (ret.getLoginType() == 0
                        || 1 == ret.getLoginType()) {
                    createGameAssistant();
                }
            } else {

                if (iconShown) {
                    removeGameAssistant();
                }
            }
        }
    }


    /**
     * Runs on SDK looper 0. what 2 passes the message object to showGameAssistantAsync, what 3
     * calls clearIconAndReport, and other codes are ignored.
     */
    private class ShowMessageHandler extends Handler {
        public ShowMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    showGameAssistantAsync(msg.obj);
                    break;
                case 3:
                    clearIconAndReport();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Keeps request building on looper 1, separate from showing and removal on looper 0.
     */
    private class CreateMessageHandler extends Handler {
        public CreateMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    sendAssistantRequest();
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onInit() {
        super.onInit();
        boolean iconOpen = ConfigReader.getBoolean("YSDK_ICON_SWITCH", true);
        if (iconOpen) {
            iconVersion = ConfigReader.getString("YSDK_ICON_VERSION", "YSDK_2");
            Looper showLooper = SdkContext.getInstance().getLooper(0);
            showHandler = new ShowMessageHandler(showLooper);
            Looper createLooper = SdkContext.getInstance().getLooper(1);
            createHandler = new CreateMessageHandler(createLooper);
            UserApi.addInnerListener(new LoginStateListener());
        } else {
            YsdkLogger.warn("YSDK ICON", "icon is closed_init");
        }
    }

    @Override
    public void removeGameAssistant() {
        boolean iconOpen = ConfigReader.getBoolean("YSDK_ICON_SWITCH", true);
        if (iconOpen) {
            YsdkLogger.debug("YSDK ICON", "removeGameAssistant");
            showHandler.sendEmptyMessage(3);
        } else {
            YsdkLogger.info("createGameAssistant icon module is closed");
        }
    }

    @Override
    public void createGameAssistant() {
        boolean iconOpen = ConfigReader.getBoolean("YSDK_ICON_SWITCH", true);
        if (iconOpen) {
            YsdkLogger.debug("YSDK ICON", "createGameAssistant");
            createHandler.sendEmptyMessage(1);
        } else {
            YsdkLogger.info("createGameAssistant icon module is closed");
        }
    }

    @Override
    public void onResume() {
        boolean iconOpen = ConfigReader.getBoolean("YSDK_ICON_SWITCH", true);
        if (iconOpen) {
            YsdkLogger.debug("YSDK ICON", "onResume");
            GameAssistantManager.getInstance().onResume();
        } else {
            YsdkLogger.info("onResume icon module is closed");
        }
    }

    @Override
    public void onPause() {
        boolean iconOpen = ConfigReader.getBoolean("YSDK_ICON_SWITCH", true);
        if (iconOpen) {
            YsdkLogger.debug("YSDK ICON", "onPause");
            GameAssistantManager.getInstance().onPause();
        } else {
            YsdkLogger.info("onPause icon module is closed");
        }
    }

    @Override
    public void onDestroy() {
        boolean iconOpen = ConfigReader.getBoolean("YSDK_ICON_SWITCH", true);
        if (iconOpen) {
            YsdkLogger.debug("YSDK ICON", "onDestroy");
            GameAssistantManager.getInstance().removeIcon();
            this.iconShown = false;
        } else {
            YsdkLogger.info("onDestroy icon module is closed");
        }
    }

    @Override
    public String getIconVersion() {
        boolean iconOpen = ConfigReader.getBoolean("YSDK_ICON_SWITCH", true);
        if (iconOpen) {
            YsdkLogger.debug("YSDK ICON", "getIconVersion");
            return iconVersion;
        } else {
            YsdkLogger.info("createGameAssistant icon module is closed");
            return "";
        }
    }

    @Override
    public void notifyStateChange(String openId, boolean needShowRedPoint) {
        Log.d(ModuleTags.TAG, "Icon notifyStateChange need Show RedPoint:" + needShowRedPoint);
        GameAssistantManager.getInstance().refreshRedPoint();
    }

    /**
     * Has an empty body; onIconResponse calls it with 1 after queuing the first show.
     */
    public void onTabChanged(int tabType) {

    }

    @Override
    public void showIconBubble(MsgItem item) {
        YsdkLogger.debug(ModuleTags.TAG, "showIconBubble");
        GameAssistantManager.getInstance().showBubble(item);
    }

    /**
     * Wraps the icon JSON in a what 2 message, so the show runs on looper 0 whichever thread
     * delivered the response.
     */
    private void sendShowMessage(String json) {
        YsdkLogger.debug("YSDK ICON", "showGameAssistant");
        Message message = new Message();
        message.what = 2;
        message.obj = json;
        showHandler.sendMessage(message);
    }
}
