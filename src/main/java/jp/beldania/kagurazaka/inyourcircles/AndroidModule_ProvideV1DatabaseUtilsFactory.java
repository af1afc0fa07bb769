/*
 * Supplies IV1DatabaseUtils to the dependency graph by calling
 * AndroidModule.provideV1DatabaseUtils each time get() runs; the factory keeps only the module.
 */
package jp.beldania.kagurazaka.inyourcircles;

import dagger.internal.Factory;

import jp.beldania.kagurazaka.inyourcircles.database.IV1DatabaseUtils;

public final class AndroidModule_ProvideV1DatabaseUtilsFactory implements Factory<IV1DatabaseUtils> {
  private final AndroidModule module;

  public AndroidModule_ProvideV1DatabaseUtilsFactory(AndroidModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public IV1DatabaseUtils get() {
    // Whether callers share one instance depends only on the module's method, since nothing is
    // stored here; null fails with NullPointerException.
    IV1DatabaseUtils provided = module.provideV1DatabaseUtils();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<IV1DatabaseUtils> create(AndroidModule module) {
    return new AndroidModule_ProvideV1DatabaseUtilsFactory(module);
  }
}
