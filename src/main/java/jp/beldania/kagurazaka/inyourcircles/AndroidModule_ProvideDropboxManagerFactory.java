/*
 * Supplies a DropboxManager to the dependency graph by calling AndroidModule.provideDropboxManager
 * each time get() runs; the factory keeps only the module.
 */
package jp.beldania.kagurazaka.inyourcircles;

import dagger.internal.Factory;

import jp.beldania.kagurazaka.inyourcircles.managers.DropboxManager;

public final class AndroidModule_ProvideDropboxManagerFactory implements Factory<DropboxManager> {
  private final AndroidModule module;

  public AndroidModule_ProvideDropboxManagerFactory(AndroidModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public DropboxManager get() {
    // Whether callers share one manager depends only on the module's method, since this class
    // stores none; null fails with NullPointerException.
    DropboxManager provided = module.provideDropboxManager();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DropboxManager> create(AndroidModule module) {
    return new AndroidModule_ProvideDropboxManagerFactory(module);
  }
}
