/*
 * Wraps either a Class, for static access, or an instance, and finds members by walking the type
 * and its superclasses through their declared members, making each one accessible before use. call
 * wraps its result in a new Reflect so calls can be chained, and get() unwraps the value. Lookup
 * and invocation failures are thrown as the unchecked ReflectException.
 */
package com.tencent.tmselfupdatesdk.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls methods and reads fields by name on an object, or statically on a class. A method is
 * chosen by name and by arguments it can take (null fits any object type, boxes fit primitives).
 */
public class Reflect {
    private final Object object;
    /**
     * When true, object holds a Class and members are used statically with a null receiver.
     */
    private final boolean isClass;

    private Reflect(Object object, boolean isClass) {
        this.object = object;
        this.isClass = isClass;
    }

    public static Reflect on(String className) {
        try {
            return on(Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new ReflectException(e);
        }
    }

    public static Reflect on(Class<?> clazz) {
        return new Reflect(clazz, true);
    }

    /**
     * An argument typed as Object lands here even when it is a Class, and then the members of
     * java.lang.Class itself are searched.
     */
    public static Reflect on(Object object) {
        return new Reflect(object, false);
    }

    private Class<?> type() {
        return isClass ? (Class<?>) object : object.getClass();
    }

    /** The result of a void method is null. */
    public Reflect call(String name, Object... args) {
        // A null varargs array, as from call(name, (Object[]) null), counts as no arguments.
        if (args == null) {
            args = new Object[0];
        }
        // The first method found whose name and arguments fit is invoked. A subclass declaration
        // wins over a superclass one, while among overloads in one class the pick follows
        // getDeclaredMethods order.
        for (Class<?> t = type(); t != null; t = t.getSuperclass()) {
            for (Method m : t.getDeclaredMethods()) {
                if (m.getName().equals(name) && fits(m.getParameterTypes(), args)) {
                    try {
                        m.setAccessible(true);
                        return on(m.invoke(isClass ? null : object, args));
                    } catch (InvocationTargetException e) {
                        // Unwrapped so that the ReflectException's cause is the exception the
                        // target method itself threw.
                        throw new ReflectException(e.getCause());
                    } catch (Exception e) {
                        throw new ReflectException(e);
                    }
                }
            }
        }
        throw new ReflectException(new NoSuchMethodException(type().getName() + "." + name));
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // For example, an Integer 5 fits an int parameter because box(int) is Integer, and
            // null fits String but not int. An Integer does not fit a long parameter, since no
            // widening is done.
            if (args[i] == null ? types[i].isPrimitive() : !box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == char.class) {
            return Character.class;
        } else if (type == float.class) {
            return Float.class;
        }
        // The only primitive left here for a parameter type is double.
        return Double.class;
    }

    public Object get() {
        return object;
    }

    /**
     * Returns the first field of that name found walking up, read statically for a wrapped class.
     * Only a missing field moves the search on to the superclass.
     */
    public Object get(String fieldName) {
        for (Class<?> t = type(); t != null; t = t.getSuperclass()) {
            try {
                Field f = t.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f.get(isClass ? null : object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new ReflectException(e);
            }
        }
        throw new ReflectException(new NoSuchFieldException(fieldName));
    }
}
