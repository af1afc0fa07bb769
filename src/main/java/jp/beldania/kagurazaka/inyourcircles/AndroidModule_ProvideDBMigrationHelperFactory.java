/*
 * Supplies a DBMigrationHelper to the dependency graph by calling
 * AndroidModule.provideDBMigrationHelper each time get() runs; the factory holds only the module.
 */
package jp.beldania.kagurazaka.inyourcircles;

import dagger.internal.Factory;

import jp.beldania.kagurazaka.inyourcircles.database.DBMigrationHelper;

public final class AndroidModule_ProvideDBMigrationHelperFactory implements Factory<DBMigrationHelper> {
  private final AndroidModule module;

  public AndroidModule_ProvideDBMigrationHelperFactory(AndroidModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public DBMigrationHelper get() {
    // Whether callers share one helper depends only on the module's method, since this class keeps
    // no instance; null fails with NullPointerException.
    DBMigrationHelper provided = module.provideDBMigrationHelper();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DBMigrationHelper> create(AndroidModule module) {
    return new AndroidModule_ProvideDBMigrationHelperFactory(module);
  }
}
