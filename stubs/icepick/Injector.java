/*
 * Stand-in for Icepick (icepick.Injector): the base of the generated <Class>$$Icicle classes and
 * the helper they use to put values in a Bundle under their own key prefix.
 */
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

public class Injector {

    /**
     * For a view with no saved fields of its own the state passes through unchanged.
     */
    public static class View<T> extends Injector {
        public Parcelable restore(T target, Parcelable state) {
            return state;
        }

        public Parcelable save(T target, Parcelable state) {
            return state;
        }
    }

    public static class Helper {
        private static final String PARENT = "$$PARENT";

        private final String baseKey;

        public Helper(String baseKey) {
            this.baseKey = baseKey;
        }

        public Parcelable getParent(Bundle state) {
            return state.getParcelable(baseKey + PARENT);
        }

        /**
         * A new Bundle that holds the parent's state.
         */
        public Bundle putParent(Parcelable parent) {
            Bundle state = new Bundle();
            state.putParcelable(baseKey + PARENT, parent);
            return state;
        }

        public float getFloat(Bundle state, String key) {
            return state.getFloat(baseKey + key);
        }

        public void putFloat(Bundle state, String key, float value) {
            state.putFloat(baseKey + key, value);
        }

        public int getInt(Bundle state, String key) {
            return state.getInt(baseKey + key);
        }

        public void putInt(Bundle state, String key, int value) {
            state.putInt(baseKey + key, value);
        }
    }
}
