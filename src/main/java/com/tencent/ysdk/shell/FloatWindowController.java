/*
 * Declares how a floating window is driven: an implementation applies window layout params, takes
 * touch events, reports its bounds, can be made draggable, and moves or attaches a view at a
 * screen point. FloatCallback receives the start, move, scroll, cancel and click events.
 */
package com.tencent.ysdk.shell;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * @ClassName: FloatWindowController
 * @Description: 浮窗状态操作管理接口
 */

public interface FloatWindowController {

    public static interface FloatCallback {
        public void onStart();
        public void onMove(int x, int y);
        public void onScroll(int x, int y, int scrollX);
        public void onCancel();
        public void onClick(View v);
    }

    public void applyLayoutParams(WindowManager.LayoutParams layoutParams);
    public void dispatchTouch(View v, MotionEvent event);
    public Rect getBounds();
    public void setDraggable(boolean draggable);
    public void moveTo(View v, Point point);
    public void attachAt(View v, Point point);
}
