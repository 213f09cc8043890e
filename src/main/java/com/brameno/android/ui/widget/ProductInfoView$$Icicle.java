/*
 * Saves and restores ProductInfoView's two @Icicle fields for Icepick. save first lets the parent
 * class save, wraps that result in a Bundle and adds translationY and textColor. restore reads
 * those two fields back, then hands the wrapped parent state to super.
 */
package com.brameno.android.ui.widget;

public class ProductInfoView$$Icicle<T extends com.brameno.android.ui.widget.ProductInfoView> extends icepick.Injector.View<T> {
  /**
   * Prefixes every key, so these entries stay apart from other classes' keys in one Bundle.
   */
  private static final icepick.Injector.Helper H = new icepick.Injector.Helper("com.brameno.android.ui.widget.ProductInfoView$$Icicle.");

  @Override public android.os.Parcelable restore(T target, android.os.Parcelable state) {
    // The state must be the Bundle that save returned; any other Parcelable fails this cast.
    android.os.Bundle bundle = (android.os.Bundle) state;
    target.translationY = H.getFloat(bundle, "translationY");
    target.textColor = H.getInt(bundle, "textColor");
    return super.restore(target, H.getParent(bundle));
  }

  @Override public android.os.Parcelable save(T target, android.os.Parcelable state) {
    android.os.Bundle bundle = H.putParent(super.save(target, state));
    H.putFloat(bundle, "translationY", target.translationY);
    H.putInt(bundle, "textColor", target.textColor);
    return bundle;
  }
}
