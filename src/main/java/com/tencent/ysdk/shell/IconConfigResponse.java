/*
 * Holds the parsed icon configuration answer: four JSON sections, the icon section as text, an
 * icon source number and the tab list.
 */
package com.tencent.ysdk.shell;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's icon config: switches, style, menu, the icon itself and the menu tabs. errorCode
 * stays -1 unless a JSON answer came.
 */
public class IconConfigResponse extends ServerResponse {
    public int errorCode = -1;
    public JSONObject switchConfig;
    public JSONObject styleConfig;
    public JSONObject menuConfig;
    public JSONObject iconConfig;
    public String iconJson = "";
    public List<AccelerateParams> tabList = new ArrayList<>();
    private int iconSource;

    @Override
    protected void parseBody(JSONObject json) {
        // The common fields are read first so that errorCode can copy ret.
        parseCommonFields(json);
        errorCode = ret;
        switchConfig = json.optJSONObject("switch_config");
        styleConfig = json.optJSONObject("style_config");
        menuConfig = json.optJSONObject("menu_config");
        // Missing sections stay null, and iconJson stays empty unless icon_config is present.
        iconConfig = json.optJSONObject("icon_config");
        if (iconConfig != null) {
            iconJson = iconConfig.toString();
        }
        iconSource = json.optInt("icon_source");
        JSONArray tabs = json.optJSONArray("tabs");
        // A missing tabs array leaves the list empty. Otherwise each element is appended in order
        // as an AccelerateParams.
        for (int i = 0; tabs != null && i < tabs.length(); i++) {
            tabList.add(new AccelerateParams(tabs.optJSONObject(i)));
        }
    }

    public int getIconSource() {
        return iconSource;
    }

    @Override
    public String toString() {
        return "IconConfigResponse ret=" + ret + " msg=" + msg + " tabs=" + tabList.size();
    }
}
