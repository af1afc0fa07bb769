/*
 * Injects a HistoryFragment by running the ToolbarFragment injector and then setting an
 * ErrorLogUtils and a MigiueDao from their providers. A fresh get is made on each provider for
 * every injectMembers call. Whether that yields a new or shared object is up to the provider.
 */
package jp.beldania.kagurazaka.inyourcircles.fragments;

import dagger.MembersInjector;

import jp.beldania.kagurazaka.inyourcircles.observables.MigiueDao;
import jp.beldania.kagurazaka.inyourcircles.utils.ErrorLogUtils;

public final class HistoryFragment_MembersInjector
        implements
                MembersInjector<HistoryFragment> {
    private final MembersInjector<ToolbarFragment> supertypeInjector;
    private final javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider;
    private final javax.inject.Provider<MigiueDao> migiueDaoProvider;

    public HistoryFragment_MembersInjector(
            MembersInjector<ToolbarFragment> supertypeInjector,
            javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider,
            javax.inject.Provider<MigiueDao> migiueDaoProvider) {
        // Only enforced when assertions are on; otherwise a null is kept and fails inside
        // injectMembers.
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert errorLogUtilsProvider != null;
        this.errorLogUtilsProvider = errorLogUtilsProvider;
        assert migiueDaoProvider != null;
        this.migiueDaoProvider = migiueDaoProvider;
    }

    @Override
    public void injectMembers(HistoryFragment instance) {
        // Guarding null first keeps the ToolbarFragment injector and both providers from being
        // called on nothing.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Inherited ToolbarFragment members are filled before HistoryFragment's own two setters.
        supertypeInjector.injectMembers(instance);
        instance.setErrorLogUtils(errorLogUtilsProvider.get());
        instance.setMigiueDao(migiueDaoProvider.get());
    }

    public static MembersInjector<HistoryFragment> create(
            MembersInjector<ToolbarFragment> supertypeInjector,
            javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider,
            javax.inject.Provider<MigiueDao> migiueDaoProvider) {
        return new HistoryFragment_MembersInjector(
                supertypeInjector, errorLogUtilsProvider, migiueDaoProvider);
    }
}
