// Stand-in for Icepick's icepick.Icepick (the library is not on Maven Central). Finds the
// committed X$$Icepick injector of the target's class, or of its nearest superclass that has
// one, and runs it.
package icepick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class Icepick {
    private static final Map<Class<?>, Injector.Object<Object>> INJECTORS = new HashMap<>();

    private Icepick() {
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        Injector.Object<Object> injector = target == null || state == null ? null : injectorFor(target.getClass());
        if (injector != null) injector.save(target, state);
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        Injector.Object<Object> injector = target == null || state == null ? null : injectorFor(target.getClass());
        if (injector != null) injector.restore(target, state);
    }

    /**
     * The injector of cls or of its nearest superclass that has one; null when none does.
     */
    @SuppressWarnings("unchecked")
    static synchronized Injector.Object<Object> injectorFor(Class<?> cls) {
        if (cls == null || cls.getName().startsWith("android.") || cls.getName().startsWith("java.")) {
            return null;
        }
        if (INJECTORS.containsKey(cls)) {
            return INJECTORS.get(cls);
        }
        Injector.Object<Object> injector;
        try {
            Class<?> injectorClass = Class.forName(cls.getName() + "$$Icepick", true, cls.getClassLoader());
            injector = (Injector.Object<Object>) injectorClass.newInstance();
        } catch (ClassNotFoundException e) {
            injector = injectorFor(cls.getSuperclass());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unable to create the state injector for " + cls.getName(), e);
        }
        INJECTORS.put(cls, injector);
        return injector;
    }
}
