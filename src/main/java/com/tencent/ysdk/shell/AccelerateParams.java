package com.tencent.ysdk.shell;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * One tab of the icon menu, as the icon config lists it: name, page URL, type ("speed" is the
 * speed-test page the menu shows itself), source and red point.
 */
public class AccelerateParams {
    final String url;
    final String type;
    private final String iconName;
    private final int tabSource;
    boolean redPoint;
    /**
     * Held weakly, so get() can return null once the provider is gone.
     */
    private WeakReference<TabTagProvider> tabReference;

    /**
     * Missing keys give "", 0 or false, so a partial config entry still builds a tab.
     */
    public AccelerateParams(JSONObject json) {
        iconName = json.optString("name");
        url = json.optString("url");
        type = json.optString("type");
        tabSource = json.optInt("source");
        redPoint = json.optBoolean("red_point");
    }

    public String getIconName() {
        return iconName;
    }

    /**
     * Null until setTabReference has been called.
     */
    public WeakReference<TabTagProvider> getTabReference() {
        return tabReference;
    }

    void setTabReference(TabTagProvider provider) {
        tabReference = new WeakReference<>(provider);
    }

    public int getTabSource() {
        return tabSource;
    }

    public boolean hasRedPoint() {
        return redPoint;
    }

    /**
     * Formats a tab list for reports as name:source:redPoint, comma separated.
     */
    public static class TabStatusFormatter {
        public static String format(List<AccelerateParams> tabs) {
            StringBuilder sb = new StringBuilder();
            for (AccelerateParams tab : tabs) {
                // The separator goes before every tab but the first, so an empty list gives "".
                if (sb.length() > 0) {
                    sb.append(',');
                }
                // For example, tab "speed" with source 2 and a red point, then "web" with source
                // 0, give "speed:2:1,web:0:0".
                sb.append(tab.iconName).append(':').append(tab.tabSource).append(':').append(tab.redPoint ? 1 : 0);
            }
            return sb.toString();
        }
    }
}
