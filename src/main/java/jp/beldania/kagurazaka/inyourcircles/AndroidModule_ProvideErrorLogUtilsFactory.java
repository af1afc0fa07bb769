/*
 * Supplies ErrorLogUtils to the dependency graph by calling AndroidModule.provideErrorLogUtils
 * each time get() runs; the factory keeps only the module.
 */
package jp.beldania.kagurazaka.inyourcircles;

import dagger.internal.Factory;

import jp.beldania.kagurazaka.inyourcircles.utils.ErrorLogUtils;

public final class AndroidModule_ProvideErrorLogUtilsFactory implements Factory<ErrorLogUtils> {
  private final AndroidModule module;

  public AndroidModule_ProvideErrorLogUtilsFactory(AndroidModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ErrorLogUtils get() {
    // Whether callers share one instance depends only on the module's method, since nothing is
    // stored here; null fails with NullPointerException.
    ErrorLogUtils provided = module.provideErrorLogUtils();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ErrorLogUtils> create(AndroidModule module) {
    return new AndroidModule_ProvideErrorLogUtilsFactory(module);
  }
}
