package com.tencent.ysdk.shell;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The icon config last received from the server, kept for the icon, its menu and reports.
 */
public class IconConfigStore {
    private static final IconConfigStore INSTANCE = new IconConfigStore();
    private JSONObject switchConfig;
    private JSONObject styleConfig;
    private JSONObject menuConfig;
    private JSONObject iconConfig;
    private List<AccelerateParams> tabList = new ArrayList<>();
    private IconConfigResponse lastResponse;
    /**
     * True until setHasTabs says otherwise, so the icon may show before any config arrives.
     */
    private boolean hasTabs = true;

    public static IconConfigStore getInstance() {
        return INSTANCE;
    }

    public void setSwitchConfig(JSONObject switchConfig) {
        this.switchConfig = switchConfig;
    }

    public void setStyleConfig(JSONObject styleConfig) {
        this.styleConfig = styleConfig;
    }

    /**
     * The icon's background colour from the style config, blue when none is given.
     */
    public String getIconColor() {
        // The value must be a string Color.parseColor reads, e.g. #RRGGBB or #AARRGGBB.
        return styleConfig == null ? "#FF2D8CF0" : styleConfig.optString("icon_color", "#FF2D8CF0");
    }

    public void setMenuConfig(JSONObject menuConfig) {
        this.menuConfig = menuConfig;
    }

    public String getMenuTitle() {
        // "" when there is no menu config or no title.
        return menuConfig == null ? "" : menuConfig.optString("title");
    }

    public void setIconConfig(JSONObject iconConfig) {
        this.iconConfig = iconConfig;
    }

    public List<AccelerateParams> getTabList() {
        // Returns the stored list itself, not a copy; setTabList replaces it.
        return tabList;
    }

    public void setTabList(List<AccelerateParams> tabList) {
        this.tabList = tabList;
    }

    public void setLastResponse(IconConfigResponse lastResponse) {
        this.lastResponse = lastResponse;
    }

    public void setHasTabs(boolean hasTabs) {
        this.hasTabs = hasTabs;
    }

    /**
     * The icon shows when there are tabs and the switch config does not turn it off.
     */
    public boolean canShowIcon() {
        // icon_switch defaults to 1; any other value hides the icon.
        return hasTabs && (switchConfig == null || switchConfig.optInt("icon_switch", 1) == 1);
    }

    public int getIconSource() {
        // 0 until a response is stored.
        return lastResponse == null ? 0 : lastResponse.getIconSource();
    }

    public boolean hasResData() {
        return iconConfig != null;
    }
}
