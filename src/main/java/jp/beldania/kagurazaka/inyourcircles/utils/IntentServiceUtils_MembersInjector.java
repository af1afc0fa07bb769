/*
 * Fills an IntentServiceUtils with its dependencies. The constructor, or the create factory,
 * stores one injector for the IntentService superclass and four providers. injectMembers first
 * runs the superclass injector, then takes one value from each provider and hands it to the
 * matching setter. A null instance throws before any of these steps runs.
 */
package jp.beldania.kagurazaka.inyourcircles.utils;

import android.app.IntentService;
import android.graphics.Bitmap;

import dagger.MembersInjector;

import javax.inject.Provider;

import jp.beldania.kagurazaka.inyourcircles.managers.DropboxManager;
import jp.beldania.kagurazaka.inyourcircles.observables.MigiueDao;

/**
 * Injects the dependencies of {@link IntentServiceUtils} through its setters.
 */
public final class IntentServiceUtils_MembersInjector implements MembersInjector<IntentServiceUtils> {
  /**
   * Handles whatever IntentService itself declares for injection, and runs before the setters
   * below.
   */
  private final MembersInjector<IntentService> supertypeInjector;
  private final Provider<ErrorLogUtils> errorLogUtilsProvider;
  private final Provider<MigiueDao> userDaoProvider;
  private final Provider<DropboxManager> dropboxManagerProvider;
  private final Provider<Bitmap> defaultProfileBitmapProvider;

  public IntentServiceUtils_MembersInjector(
      MembersInjector<IntentService> supertypeInjector,
      Provider<ErrorLogUtils> errorLogUtilsProvider,
      Provider<MigiueDao> userDaoProvider,
      Provider<DropboxManager> dropboxManagerProvider,
      Provider<Bitmap> defaultProfileBitmapProvider) {  
    // These null checks run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and throws a NullPointerException later, when injectMembers calls get on it.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;  
    assert errorLogUtilsProvider != null;
    this.errorLogUtilsProvider = errorLogUtilsProvider;  
    assert userDaoProvider != null;
    this.userDaoProvider = userDaoProvider;  
    assert dropboxManagerProvider != null;
    this.dropboxManagerProvider = dropboxManagerProvider;  
    assert defaultProfileBitmapProvider != null;
    this.defaultProfileBitmapProvider = defaultProfileBitmapProvider;
  }

  @Override
  public void injectMembers(IntentServiceUtils instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass injection comes first, then each provider is asked once per call for a value, in
    // this fixed order.
    supertypeInjector.injectMembers(instance);  
    instance.setErrorLogUtils(errorLogUtilsProvider.get());  
    instance.setUserDao(userDaoProvider.get());  
    instance.setDropboxManager(dropboxManagerProvider.get());  
    instance.setDefaultProfileBitmap(defaultProfileBitmapProvider.get());
  }

  /**
   * Static factory that does the same as the constructor, taking the same arguments in the same
   * order.
   */
  public static MembersInjector<IntentServiceUtils> create(
      MembersInjector<IntentService> supertypeInjector,
      Provider<ErrorLogUtils> errorLogUtilsProvider,
      Provider<MigiueDao> userDaoProvider,
      Provider<DropboxManager> dropboxManagerProvider,
      Provider<Bitmap> defaultProfileBitmapProvider) {  
    return new IntentServiceUtils_MembersInjector(supertypeInjector, errorLogUtilsProvider, userDaoProvider, dropboxManagerProvider, defaultProfileBitmapProvider);
  }
}
