/*
 * Supplies MigiueDao to the dependency graph by calling AndroidModule.provideMigiueDao each time
 * get() runs; the factory keeps only the module.
 */
package jp.beldania.kagurazaka.inyourcircles;

import dagger.internal.Factory;

import jp.beldania.kagurazaka.inyourcircles.observables.MigiueDao;

public final class AndroidModule_ProvideMigiueDaoFactory implements Factory<MigiueDao> {
  private final AndroidModule module;

  public AndroidModule_ProvideMigiueDaoFactory(AndroidModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public MigiueDao get() {
    // Whether callers share one DAO depends only on the module's method, since nothing is stored
    // here; null fails with NullPointerException.
    MigiueDao provided = module.provideMigiueDao();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<MigiueDao> create(AndroidModule module) {
    return new AndroidModule_ProvideMigiueDaoFactory(module);
  }
}
