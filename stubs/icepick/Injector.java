// Stand-in for Icepick's icepick.Injector (the library is not on Maven Central), with the
// Object base that the committed X$$Icepick classes extend and the Helper they call.
package icepick;

import android.os.Bundle;

import java.io.Serializable;

public class Injector {

    /**
     * Base of a generated injector for T. Its own save/restore reach the injector of the nearest
     * superclass of T that has one, so the generated super calls cover inherited @State fields.
     */
    public static class Object<T> extends Injector {
        public void restore(T target, Bundle state) {
            Object<java.lang.Object> parent = parent();
            if (parent != null) parent.restore(target, state);
        }

        public void save(T target, Bundle state) {
            Object<java.lang.Object> parent = parent();
            if (parent != null) parent.save(target, state);
        }

        private Object<java.lang.Object> parent() {
            String name = getClass().getName();
            if (!name.endsWith("$$Icepick")) return null;
            try {
                Class<?> target = Class.forName(name.substring(0, name.length() - "$$Icepick".length()),
                        false, getClass().getClassLoader());
                return Icepick.injectorFor(target.getSuperclass());
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
    }

    /**
     * Reads and writes bundle values under keys prefixed with the injector's name.
     */
    public static class Helper {
        private final String mPrefix;

        public Helper(String prefix) {
            mPrefix = prefix;
        }

        public String getString(Bundle state, String key) {
            return state.getString(mPrefix + key);
        }

        public void putString(Bundle state, String key, String value) {
            state.putString(mPrefix + key, value);
        }

        public int getInt(Bundle state, String key) {
            return state.getInt(mPrefix + key);
        }

        public void putInt(Bundle state, String key, int value) {
            state.putInt(mPrefix + key, value);
        }

        public long getLong(Bundle state, String key) {
            return state.getLong(mPrefix + key);
        }

        public void putLong(Bundle state, String key, long value) {
            state.putLong(mPrefix + key, value);
        }

        public boolean getBoolean(Bundle state, String key) {
            return state.getBoolean(mPrefix + key);
        }

        public void putBoolean(Bundle state, String key, boolean value) {
            state.putBoolean(mPrefix + key, value);
        }

        public Serializable getSerializable(Bundle state, String key) {
            return state.getSerializable(mPrefix + key);
        }

        public void putSerializable(Bundle state, String key, Serializable value) {
            state.putSerializable(mPrefix + key, value);
        }
    }
}
