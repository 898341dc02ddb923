/*
 * Finds a method by name and optional exact parameter types by walking from a class up its
 * superclass chain, caching each hit in a static CacheMap built with 32, and invokes methods
 * reflectively with failures passed to ReflectionErrors.handle.
 */
package util.reflect;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

import common.CacheMap;
import common.Checks;
import common.ReflectionErrors;

public class MethodLookup {

    private static final Map<String, Method> methodCache = new CacheMap<>(32);

    public static Method findMethod(Class<?> clz, String name, Class<?>... paramTypes) {
        Checks.notNull(clz, "Class must not be null");
        Checks.notNull(name, "Method name must not be null");
        // The key joins class name, method name and Arrays.toString of the types with no
        // separator, e.g. String, "length" and no types give "java.lang.Stringlength[]"; a null
        // array gives "null" and so gets its own entry.
        Method method = methodCache.get(clz.getName() + name + Arrays.toString(paramTypes));
        if (method != null) {
            return method;
        }
        Class<?> superClass = clz;
        while (superClass != null) {
            Method[] declaredMethods;
            // getDeclaredMethods leaves out inherited members, hence the climb; an interface uses
            // getMethods, which covers its superinterfaces, and its null getSuperclass then ends
            // the loop.
            if (superClass.isInterface()) {
                declaredMethods = superClass.getMethods();
            } else {
                declaredMethods = superClass.getDeclaredMethods();
            }
            for (int i = 0; i < declaredMethods.length; i++) {
                Method nextMethod = declaredMethods[i];
                // A null paramTypes takes the first method with that name; otherwise the types
                // must be equal exactly, so a subtype argument type does not match.
                if (name.equals(nextMethod.getName()) && (paramTypes == null || Arrays.equals(paramTypes, nextMethod.getParameterTypes()))) {
                    // Stored under the starting class clz, even when the method was found in a
                    // superclass.
                    methodCache.put(clz.getName() + name + Arrays.toString(paramTypes), nextMethod);
                    return nextMethod;
                }
            }
            superClass = superClass.getSuperclass();
        }
        // Misses are not cached, so each repeated miss scans the hierarchy again.
        return null;
    }

    public static Object invokeMethod(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            ReflectionErrors.handle(e);
            return null;
        }
    }
}
