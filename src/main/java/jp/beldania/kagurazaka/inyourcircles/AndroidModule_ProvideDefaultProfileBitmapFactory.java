/*
 * Supplies the default profile Bitmap to the dependency graph by calling
 * AndroidModule.provideDefaultProfileBitmap on every get().
 */
package jp.beldania.kagurazaka.inyourcircles;

import dagger.internal.Factory;

import android.graphics.Bitmap;

public final class AndroidModule_ProvideDefaultProfileBitmapFactory implements Factory<Bitmap> {
  private final AndroidModule module;

  public AndroidModule_ProvideDefaultProfileBitmapFactory(AndroidModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Bitmap get() {
    // There is no caching, so each get() asks the module again; a null result becomes
    // NullPointerException instead of reaching the injected field.
    Bitmap provided = module.provideDefaultProfileBitmap();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Bitmap> create(AndroidModule module) {
    return new AndroidModule_ProvideDefaultProfileBitmapFactory(module);
  }
}
