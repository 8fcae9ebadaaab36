package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.icon.IBubbleCommand;
import com.tencent.ysdk.module.msgbox.IMsgBoxApi;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.SdkContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * The message box: fetches the logged-in user's messages from the server once the icon shows and
 * shows them one at a time as bubbles by the icon. Runs on the main thread.
 */
public class MsgBoxManager implements IMsgBoxApi {
    private static final MsgBoxManager INSTANCE = new MsgBoxManager();
    private final LinkedList<MsgItem> pending = new LinkedList<>();
    /**
     * True while a bubble is on screen; only that bubble's command sets it back to false.
     */
    private boolean showing;
    private String openId;

    public static MsgBoxManager getInstance() {
        return INSTANCE;
    }

    void loadMessages() {
        final UserLoginRet login = UserApi.getInstance().getLoginRecord();
        // Kept for the icon's state calls in showNext.
        openId = login.open_id;
        // Needs a login record; its platform and open id go into the common parameters.
        RequestDispatcher.getInstance().send(new BaseRequest("/msgbox/get_msgs") {
            @Override
            protected String buildUrl() {
                return getBaseUrl() + "?pkg_name=" + UrlEncoder.encode(SdkContext.getInstance().getContext().getPackageName())
                        + buildCommonParams(ePlatform.getEnum(login.platform), login.open_id);
            }

            @Override
            protected void onResponseData(int retCode, JSONObject response) {
                JSONArray msgs = response.optJSONArray("msgs");
                // A missing msgs array adds nothing, and showNext still runs to update the icon.
                for (int i = 0; msgs != null && i < msgs.length(); i++) {
                    pending.add(new MsgItem(msgs.optJSONObject(i)));
                }
                showNext();
            }

            @Override
            protected void onResponseString(int retCode, String response) {
                YsdkLogger.warn(ModuleTags.TAG, "msgbox request failed " + retCode + " " + response);
            }
        });
    }

    /**
     * Shows the next message unless one is on screen; its bubble's command shows the one after.
     */
    private void showNext() {
        BaseModule icon = ModuleManager.getInstance().getModule("icon");
        // Without an icon module nothing leaves the queue, so messages wait for a later call.
        if (showing || !(icon instanceof IconFeature)) {
            return;
        }
        MsgItem item = pending.poll();
        ((IconFeature) icon).notifyStateChange(openId, hasPending());
        if (item == null) {
            return;
        }
        showing = true;
        item.setBubbleCommand(new IBubbleCommand() {
            @Override
            public void execute() {
                // Cleared first, or the showNext call below would return at once.
                showing = false;
                showNext();
            }
        });
        ((IconFeature) icon).showIconBubble(item);
    }

    boolean hasPending() {
        return !pending.isEmpty();
    }

    /**
     * On logout: drops the messages not shown yet and takes the user's icon away.
     */
    public void clear() {
        pending.clear();
        BaseModule icon = ModuleManager.getInstance().getModule("icon");
        if (icon instanceof IconFeature) {
            ((IconFeature) icon).removeGameAssistant();
        }
    }
}
