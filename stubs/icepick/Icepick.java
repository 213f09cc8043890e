/*
 * Stand-in for Icepick (icepick.Icepick): finds the generated <Class>$$Icicle of a view by name
 * and lets it save or restore the view's @Icicle fields.
 */
package icepick;

import android.os.Parcelable;
import android.view.View;

public class Icepick {

    public static <T extends View> Parcelable saveInstanceState(T target, Parcelable state) {
        return injector(target).save(target, state);
    }

    public static <T extends View> Parcelable restoreInstanceState(T target, Parcelable state) {
        return injector(target).restore(target, state);
    }

    /**
     * The nearest class, from the target's own up through its superclasses, that has an $$Icicle.
     * Without one the state passes through unchanged.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> Injector.View<T> injector(T target) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Class<?> injector = Class.forName(type.getName() + "$$Icicle", true, type.getClassLoader());
                return (Injector.View<T>) injector.getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // look at the superclass
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Unable to create " + type.getName() + "$$Icicle", e);
            }
        }
        return new Injector.View<T>();
    }
}
