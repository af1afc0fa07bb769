/*
 * Implements ApplicationComponent: the Builder requires an AndroidModule, and initialize then
 * wraps each module factory in a caching ScopedProvider and creates one MembersInjector per
 * injectable class that reads from those providers. Each inject call forwards to the matching
 * injector, and each bitmap getter returns its provider's cached value. Providers are shared
 * between injectors, so every target injected through one component instance receives the same
 * ErrorLogUtils, MigiueDao, DropboxManager and other objects. A module method runs only on the
 * first get of its provider, not when the component is built.
 */
package jp.beldania.kagurazaka.inyourcircles;

import android.graphics.Bitmap;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

import jp.beldania.kagurazaka.inyourcircles.activities.BaseActivity;
import jp.beldania.kagurazaka.inyourcircles.activities.HistoryEditActivity;
import jp.beldania.kagurazaka.inyourcircles.activities.HistoryEditActivity_MembersInjector;
import jp.beldania.kagurazaka.inyourcircles.activities.MainActivity;
import jp.beldania.kagurazaka.inyourcircles.activities.MainActivity_MembersInjector;
import jp.beldania.kagurazaka.inyourcircles.activities.SettingsActivity;
import jp.beldania.kagurazaka.inyourcircles.activities.SettingsActivity_MembersInjector;
import jp.beldania.kagurazaka.inyourcircles.database.DBMigrationHelper;
import jp.beldania.kagurazaka.inyourcircles.database.DBMigrationHelper_MembersInjector;
import jp.beldania.kagurazaka.inyourcircles.database.IV1DatabaseUtils;
import jp.beldania.kagurazaka.inyourcircles.fragments.AccountFragment;
import jp.beldania.kagurazaka.inyourcircles.fragments.AccountFragment_MembersInjector;
import jp.beldania.kagurazaka.inyourcircles.fragments.DBMigrationFragment;
import jp.beldania.kagurazaka.inyourcircles.fragments.DBMigrationFragment_MembersInjector;
import jp.beldania.kagurazaka.inyourcircles.fragments.DetailFragment;
import jp.beldania.kagurazaka.inyourcircles.fragments.DetailFragment_MembersInjector;
import jp.beldania.kagurazaka.inyourcircles.fragments.DetailsFragment;
import jp.beldania.kagurazaka.inyourcircles.fragments.DetailsFragment_MembersInjector;
import jp.beldania.kagurazaka.inyourcircles.fragments.HistoryFragment;
import jp.beldania.kagurazaka.inyourcircles.fragments.HistoryFragment_MembersInjector;
import jp.beldania.kagurazaka.inyourcircles.fragments.HomeFragment;
import jp.beldania.kagurazaka.inyourcircles.fragments.HomeFragment_MembersInjector;
import jp.beldania.kagurazaka.inyourcircles.managers.DropboxManager;
import jp.beldania.kagurazaka.inyourcircles.observables.MigiueDao;
import jp.beldania.kagurazaka.inyourcircles.utils.ErrorLogUtils;
import jp.beldania.kagurazaka.inyourcircles.utils.IntentServiceUtils;
import jp.beldania.kagurazaka.inyourcircles.utils.IntentServiceUtils_MembersInjector;

public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Each provider field wraps one AndroidModule method; the first get runs that method and later
   * gets return the same object.
   */
  private Provider<Bitmap> provideAlertBitmapProvider;
  private Provider<Bitmap> provideBarBitmapProvider;
  private Provider<DBMigrationHelper> provideDBMigrationHelperProvider;
  private Provider<Bitmap> provideDefaultProfileBitmapProvider;
  private Provider<Bitmap> provideDownBitmapProvider;
  private Provider<DropboxManager> provideDropboxManagerProvider;
  private Provider<ErrorLogUtils> provideErrorLogUtilsProvider;
  private Provider<Bitmap> provideLeftArrowBitmapProvider;
  private Provider<MigiueDao> provideMigiueDaoProvider;
  private Provider<Bitmap> provideNewBitmapProvider;
  private Provider<Bitmap> provideUpBitmapProvider;
  private Provider<IV1DatabaseUtils> provideV1DatabaseUtilsProvider;
  /**
   * Injector fields are built once in initialize and reused for every inject call on their target
   * type.
   */
  private MembersInjector<AccountFragment> accountFragmentMembersInjector;
  private MembersInjector<DetailFragment> detailFragmentMembersInjector;
  private MembersInjector<DetailsFragment> detailsFragmentMembersInjector;
  private MembersInjector<HomeFragment> homeFragmentMembersInjector;
  private MembersInjector<HistoryFragment> historyFragmentMembersInjector;
  private MembersInjector<IntentServiceUtils> intentServiceUtilsMembersInjector;
  private MembersInjector<DBMigrationFragment> dBMigrationFragmentMembersInjector;
  private MembersInjector<DBMigrationHelper> dBMigrationHelperMembersInjector;
  private MembersInjector<MainActivity> mainActivityMembersInjector;
  private MembersInjector<HistoryEditActivity> historyEditActivityMembersInjector;
  private MembersInjector<SettingsActivity> settingsActivityMembersInjector;

  /**
   * Private so instances come only from Builder.build, which has already checked that the module
   * is set; the assert only runs when assertions are enabled.
   */
  private DaggerApplicationComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  /**
   * The only call order that yields a component is builder(), then androidModule(module), then
   * build().
   */
  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Order matters: each provider must be assigned before any injector created with it, because
   * create receives the field's current value, and a provider assigned later would leave that
   * injector holding null.
   */
  private void initialize(final Builder builder) {  
    this.provideErrorLogUtilsProvider = ScopedProvider.create(AndroidModule_ProvideErrorLogUtilsFactory.create(builder.androidModule));
    this.provideMigiueDaoProvider = ScopedProvider.create(AndroidModule_ProvideMigiueDaoFactory.create(builder.androidModule));
    // The first argument is the injector for superclass members; noOp means nothing extra is
    // filled there, and the raw cast adapts its generic type to the parameter.
    this.mainActivityMembersInjector= MainActivity_MembersInjector.create((MembersInjector) MembersInjectors.noOp(), provideErrorLogUtilsProvider, provideMigiueDaoProvider);
    this.historyEditActivityMembersInjector= HistoryEditActivity_MembersInjector.create((MembersInjector) MembersInjectors.noOp(), provideErrorLogUtilsProvider, provideMigiueDaoProvider);
    this.provideDropboxManagerProvider = ScopedProvider.create(AndroidModule_ProvideDropboxManagerFactory.create(builder.androidModule));
    this.settingsActivityMembersInjector= SettingsActivity_MembersInjector.create((MembersInjector) MembersInjectors.noOp(), provideErrorLogUtilsProvider, provideDropboxManagerProvider);
    this.accountFragmentMembersInjector= AccountFragment_MembersInjector.create((MembersInjector) MembersInjectors.noOp(), provideErrorLogUtilsProvider, provideMigiueDaoProvider);
    this.provideDBMigrationHelperProvider = ScopedProvider.create(AndroidModule_ProvideDBMigrationHelperFactory.create(builder.androidModule));
    this.dBMigrationFragmentMembersInjector= DBMigrationFragment_MembersInjector.create((MembersInjector) MembersInjectors.noOp(), provideErrorLogUtilsProvider, provideDBMigrationHelperProvider);
    // Here the DAO comes before the error logger; the argument order must follow this create
    // method's parameters, and the two providers have different types, so a swap would not
    // compile.
    this.homeFragmentMembersInjector= HomeFragment_MembersInjector.create((MembersInjector) MembersInjectors.noOp(), provideMigiueDaoProvider, provideErrorLogUtilsProvider);
    this.historyFragmentMembersInjector= HistoryFragment_MembersInjector.create((MembersInjector) MembersInjectors.noOp(), provideErrorLogUtilsProvider, provideMigiueDaoProvider);
    this.detailsFragmentMembersInjector= DetailsFragment_MembersInjector.create((MembersInjector) MembersInjectors.noOp(), provideErrorLogUtilsProvider, provideMigiueDaoProvider);
    this.detailFragmentMembersInjector= DetailFragment_MembersInjector.create((MembersInjector) MembersInjectors.noOp(), provideErrorLogUtilsProvider, provideMigiueDaoProvider);
    this.provideV1DatabaseUtilsProvider = ScopedProvider.create(AndroidModule_ProvideV1DatabaseUtilsFactory.create(builder.androidModule));
    // Unlike the others, this injector takes no superclass injector; it gets both the
    // IV1DatabaseUtils and MigiueDao providers, so one helper reaches both database layers.
    this.dBMigrationHelperMembersInjector= DBMigrationHelper_MembersInjector.create(provideV1DatabaseUtilsProvider, provideMigiueDaoProvider);
    this.provideDefaultProfileBitmapProvider = ScopedProvider.create(AndroidModule_ProvideDefaultProfileBitmapFactory.create(builder.androidModule));
    // IntentServiceUtils needs four providers, one of them the default profile bitmap, which is
    // why that bitmap provider is created just above it.
    this.intentServiceUtilsMembersInjector= IntentServiceUtils_MembersInjector.create((MembersInjector) MembersInjectors.noOp(), provideErrorLogUtilsProvider, provideMigiueDaoProvider, provideDropboxManagerProvider, provideDefaultProfileBitmapProvider);
    // The remaining bitmap providers feed only the getters below, so no injector depends on their
    // position.
    this.provideAlertBitmapProvider = ScopedProvider.create(AndroidModule_ProvideAlertBitmapFactory.create(builder.androidModule));
    this.provideLeftArrowBitmapProvider = ScopedProvider.create(AndroidModule_ProvideLeftArrowBitmapFactory.create(builder.androidModule));
    this.provideNewBitmapProvider = ScopedProvider.create(AndroidModule_ProvideNewBitmapFactory.create(builder.androidModule));
    this.provideUpBitmapProvider = ScopedProvider.create(AndroidModule_ProvideUpBitmapFactory.create(builder.androidModule));
    this.provideDownBitmapProvider = ScopedProvider.create(AndroidModule_ProvideDownBitmapFactory.create(builder.androidModule));
    this.provideBarBitmapProvider = ScopedProvider.create(AndroidModule_ProvideBarBitmapFactory.create(builder.androidModule));
  }

  @Override
  public void inject(BaseActivity baseActivity) {
    // BaseActivity has no injector field; the noOp injector leaves the instance unchanged.
    MembersInjectors.noOp().injectMembers(baseActivity);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    mainActivityMembersInjector.injectMembers(mainActivity);
  }

  @Override
  public void inject(HistoryEditActivity historyEditActivity) {
    historyEditActivityMembersInjector.injectMembers(historyEditActivity);
  }

  @Override
  public void inject(SettingsActivity settingsActivity) {
    settingsActivityMembersInjector.injectMembers(settingsActivity);
  }

  @Override
  public void inject(AccountFragment accountFragment) {
    accountFragmentMembersInjector.injectMembers(accountFragment);
  }

  @Override
  public void inject(DBMigrationFragment migrationFragment) {
    dBMigrationFragmentMembersInjector.injectMembers(migrationFragment);
  }

  @Override
  public void inject(HomeFragment homeFragment) {
    homeFragmentMembersInjector.injectMembers(homeFragment);
  }

  @Override
  public void inject(HistoryFragment historyFragment) {
    historyFragmentMembersInjector.injectMembers(historyFragment);
  }

  @Override
  public void inject(DetailsFragment detailsFragment) {
    detailsFragmentMembersInjector.injectMembers(detailsFragment);
  }

  @Override
  public void inject(DetailFragment detailFragment) {
    detailFragmentMembersInjector.injectMembers(detailFragment);
  }

  /**
   * The DBMigrationHelper from the provider is built with a plain constructor, so its members are
   * filled only when this method is called on it.
   */
  @Override
  public void inject(DBMigrationHelper migrationHelper) {
    dBMigrationHelperMembersInjector.injectMembers(migrationHelper);
  }

  @Override
  public void inject(IntentServiceUtils intentServiceUtils) {
    intentServiceUtilsMembersInjector.injectMembers(intentServiceUtils);
  }

  /**
   * Getters return the cached instance, so every caller shares one Bitmap; recycling or drawing
   * into it changes it for all holders.
   */
  @Override
  public Bitmap getAlertBitmap() {
    return provideAlertBitmapProvider.get();
  }

  @Override
  public Bitmap getDefaultProfileBitmap() {
    return provideDefaultProfileBitmapProvider.get();
  }

  @Override
  public Bitmap getLeftArrowBitmap() {
    return provideLeftArrowBitmapProvider.get();
  }

  @Override
  public Bitmap getNewBitmap() {
    return provideNewBitmapProvider.get();
  }

  @Override
  public Bitmap getUpBitmap() {
    return provideUpBitmapProvider.get();
  }

  @Override
  public Bitmap getDownBitmap() {
    return provideDownBitmapProvider.get();
  }

  @Override
  public Bitmap getBarBitmap() {
    return provideBarBitmapProvider.get();
  }

  /**
   * Collects the single required module before the component is constructed.
   */
  public static final class Builder {
    private AndroidModule androidModule;
    
    private Builder() {  
    }
    
    /**
     * Fails fast: builder().build() without androidModule throws IllegalStateException instead of
     * creating factories around a null module.
     */
    public ApplicationComponent build() {  
      if (androidModule == null) {
        throw new IllegalStateException("androidModule must be set");
      }
      return new DaggerApplicationComponent(this);
    }
    
    /**
     * Null is rejected at once with NullPointerException; a second call replaces the earlier
     * module, and returning this allows chaining.
     */
    public Builder androidModule(AndroidModule androidModule) {  
      if (androidModule == null) {
        throw new NullPointerException("androidModule");
      }
      this.androidModule = androidModule;
      return this;
    }
  }
}
