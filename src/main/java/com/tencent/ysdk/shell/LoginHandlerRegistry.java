package com.tencent.ysdk.shell;

import android.util.SparseArray;

public class LoginHandlerRegistry {
    /**
     * Keys are login modes. Modes with no entry fall back to the handler under -1.
     */
    private static final SparseArray<LoginHandler> handlers = new SparseArray<>();

    static {
        handlers.put(-1, new DefaultLoginHandler());
        handlers.put(1, new QqLoginHandler());
        handlers.put(4, new DefaultLoginHandler());

        handlers.put(5, new FreeLoginHandler());
        handlers.put(6, new WxLoginHandler());

        handlers.put(7, new DefaultLoginHandler());
    }

    public static LoginHandler getHandler(int loginMode) {
        LoginHandler handler = handlers.get(loginMode);
        return handler == null ? handlers.get(-1) : handler; //未注册的登录方式使用默认处理器
    }

}
