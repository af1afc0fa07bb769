/*
 * Fills a DetailsFragment in a fixed order. A ToolbarFragment injector covers the inherited
 * members, then setErrorLogUtils and setMigiueDao receive values fetched from their providers. The
 * providers and the supertype injector are captured once in final fields. They are reused by every
 * later injectMembers call.
 */
package jp.beldania.kagurazaka.inyourcircles.fragments;

import dagger.MembersInjector;

import jp.beldania.kagurazaka.inyourcircles.observables.MigiueDao;
import jp.beldania.kagurazaka.inyourcircles.utils.ErrorLogUtils;

public final class DetailsFragment_MembersInjector
        implements
                MembersInjector<DetailsFragment> {
    private final MembersInjector<ToolbarFragment> supertypeInjector;
    private final javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider;
    private final javax.inject.Provider<MigiueDao> migiueDaoProvider;

    public DetailsFragment_MembersInjector(
            MembersInjector<ToolbarFragment> supertypeInjector,
            javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider,
            javax.inject.Provider<MigiueDao> migiueDaoProvider) {
        // Null checks here depend on assertions being enabled at runtime.
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert errorLogUtilsProvider != null;
        this.errorLogUtilsProvider = errorLogUtilsProvider;
        assert migiueDaoProvider != null;
        this.migiueDaoProvider = migiueDaoProvider;
    }

    @Override
    public void injectMembers(DetailsFragment instance) {
        // The null check precedes any provider access, so a failed call leaves the providers
        // unqueried.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Supertype first, then ErrorLogUtils, then MigiueDao.
        supertypeInjector.injectMembers(instance);
        instance.setErrorLogUtils(errorLogUtilsProvider.get());
        instance.setMigiueDao(migiueDaoProvider.get());
    }

    public static MembersInjector<DetailsFragment> create(
            MembersInjector<ToolbarFragment> supertypeInjector,
            javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider,
            javax.inject.Provider<MigiueDao> migiueDaoProvider) {
        return new DetailsFragment_MembersInjector(
                supertypeInjector, errorLogUtilsProvider, migiueDaoProvider);
    }
}
