/*
 * Injects a MainActivity by first delegating to a BaseActivity injector, then pushing an
 * ErrorLogUtils and a MigiueDao into the instance. The MigiueDao is passed to setUserDao. Each
 * value is pulled from its javax.inject provider on every injectMembers call, so each call makes
 * one get on each provider.
 */
package jp.beldania.kagurazaka.inyourcircles.activities;

import dagger.MembersInjector;

import jp.beldania.kagurazaka.inyourcircles.observables.MigiueDao;
import jp.beldania.kagurazaka.inyourcircles.utils.ErrorLogUtils;

public final class MainActivity_MembersInjector
        implements
                MembersInjector<MainActivity> {
    private final MembersInjector<BaseActivity> supertypeInjector;
    private final javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider;
    private final javax.inject.Provider<MigiueDao> migiueDaoProvider;

    public MainActivity_MembersInjector(
            MembersInjector<BaseActivity> supertypeInjector,
            javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider,
            javax.inject.Provider<MigiueDao> migiueDaoProvider) {
        // With assertions disabled, these checks are skipped and null providers are kept silently
        // until injectMembers dereferences them.
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert errorLogUtilsProvider != null;
        this.errorLogUtilsProvider = errorLogUtilsProvider;
        assert migiueDaoProvider != null;
        this.migiueDaoProvider = migiueDaoProvider;
    }

    @Override
    public void injectMembers(MainActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Base-class injection comes first, so BaseActivity's members are set before
        // MainActivity's own setters run.
        supertypeInjector.injectMembers(instance);
        instance.setErrorLogUtils(errorLogUtilsProvider.get());
        // The MigiueDao provider's value goes to setUserDao.
        instance.setUserDao(migiueDaoProvider.get());
    }

    public static MembersInjector<MainActivity> create(
            MembersInjector<BaseActivity> supertypeInjector,
            javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider,
            javax.inject.Provider<MigiueDao> migiueDaoProvider) {
        return new MainActivity_MembersInjector(
                supertypeInjector, errorLogUtilsProvider, migiueDaoProvider);
    }
}
