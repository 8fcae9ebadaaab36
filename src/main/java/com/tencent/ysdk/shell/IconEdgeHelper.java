/*
 * Picks the screen edge a view placed at (x, y) should attach to, using the screen size and the
 * requested orientation read from the current SDK activity. A null rect takes an exact
 * edge-contact check, then splits the screen by half its shorter or longer side depending on
 * orientation. Any non-null rect only selects the nearest-edge branch; its bounds are never read.
 */
package com.tencent.ysdk.shell;

import android.graphics.Rect;
import android.view.View;

import com.tencent.ysdk.shell.framework.SdkContext;

public class IconEdgeHelper {

    // Returns the screen edge the icon belongs to: 0 left, 1 right, 2 top, 3 bottom.
    public static int getIconEdge(View view, int x, int y, Rect screenRect) {
        int screenWidth = DisplayUtil.getScreenWidth(SdkContext.getInstance().getActivity());
        int screenHeight = DisplayUtil.getScreenHeight(SdkContext.getInstance().getActivity());
        int requestedOrientation = DeviceInfoUtil.getRequestedOrientation(SdkContext.getInstance().getActivity());
        // With no screen rect, exact contact with an edge decides first; otherwise the orientation
        // the game requests picks the fallback.
        if (screenRect == null) {
            YsdkLogger.debug("YSDK.IconViewUtils", "screenRect is null");
            if (x == 0) {
                return 0;
            } else if (x == screenWidth - view.getMeasuredWidth()) {
                return 1;
            } else if (y <= 0) {
                return 2;
            } else if (y == screenHeight - view.getMeasuredHeight()) {
                return 3;
            } else if (requestedOrientation == 1) {
                // With width 1080 the offset is 540, so y = 300 gives top, and otherwise x = 700
                // gives right while x = 400 falls through to left.
                int offSet = screenWidth / 2;
                if (y < offSet) {
                    return 2;
                } else if (y > screenHeight - offSet) {
                    return 3;
                } else if (x > offSet) {
                    return 1;
                }
                return 0;
            } else if (requestedOrientation == 2) {
                // A horizontal band half the screen height wide is reserved at each side before
                // top and bottom are tested.
                int offSet = screenHeight / 2;
                if (x < offSet) {
                    return 0;
                } else if (x > screenWidth - offSet) {
                    return 1;
                } else if (y < offSet) {
                    return 2;
                }
                return 3;
            }
            // Any other requested orientation defaults to the left edge.
            return 0;
        }
        // x and y already serve as the distances to the left and top edges; these two give the
        // right and bottom distances.
        int distanceRight = Math.abs(screenWidth - x - view.getMeasuredWidth());
        int distanceBottom = Math.abs(screenHeight - y - view.getMeasuredHeight());
        // Left or right wins when either side distance is no greater than both vertical ones, so
        // ties go to a side edge. Screen 1080x1920, view 100x100 at (50, 900): 50 <= 900 and 50 <=
        // 920, then 50 <= 540, giving 0.
        if ((x <= y && x <= distanceBottom) || (distanceRight <= y && distanceRight <= distanceBottom)) {
            if (x <= screenWidth / 2) {
                return 0;
            } else {
                return 1;
            }
        } else {
            if (y <= screenHeight / 2) {
                return 2;
            } else {
                return 3;
            }
        }
    }
}
