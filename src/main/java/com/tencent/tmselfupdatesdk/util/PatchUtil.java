package com.tencent.tmselfupdatesdk.util;

import com.tencent.tmselfupdatesdk.patch.CallbackInvocationHandler;

import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Bridges host listeners into a patch's class loader.
 */
public class PatchUtil {

    /**
     * An object of the patch's own copies of the listener's interfaces that forwards each call to
     * the listener; null for no listener.
     */
    public static Object generateProxyObject(ClassLoader patchClassLoader, Object listener) {
        if (listener == null) {
            return null;
        }
        // Keeps the order found and drops an interface named by more than one class in the
        // hierarchy.
        Set<Class<?>> interfaces = new LinkedHashSet<>();
        try {
            // getInterfaces lists only interfaces a class declares directly, so each superclass is
            // visited too.
            for (Class<?> t = listener.getClass(); t != null; t = t.getSuperclass()) {
                for (Class<?> iface : t.getInterfaces()) {
                    // Resolved by name in the patch loader, so the proxy implements the patch's
                    // copies. A copy missing there ends in ReflectException.
                    interfaces.add(patchClassLoader.loadClass(iface.getName()));
                }
            }
        } catch (ClassNotFoundException e) {
            throw new ReflectException(e);
        }
        return Proxy.newProxyInstance(patchClassLoader, interfaces.toArray(new Class<?>[0]),
                new CallbackInvocationHandler(listener));
    }
}
