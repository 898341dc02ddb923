/*
 * Resolves classes by name with Class.forName and keeps each result in a static CacheMap built
 * with 32, keyed by the class name.
 */
package util.reflect;

import java.lang.reflect.Constructor;
import java.util.Map;

import common.CacheMap;
import common.ReflectionErrors;

public class ClassLookup {

    private static final Map<String, Class> classCache = new CacheMap<>(32);
    private static final Map<String, Constructor> constructorCache = new CacheMap<>(32);

    public static Class forName(String clsName) {
        Class cls = classCache.get(clsName);
        if (cls == null) {
            try {
                cls = Class.forName(clsName);
                classCache.put(clsName, cls);
            } catch (ReflectiveOperationException e) {
                // If handle returns, cls is still null, so null is returned and nothing is cached,
                // and a later call for that name tries again.
                ReflectionErrors.handle(e);
            }
        }
        return cls;
    }
}
