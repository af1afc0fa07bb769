/*
 * Prepares a HomeFragment by running a ToolbarFragment injector and then setting a MigiueDao and
 * an ErrorLogUtils. This injector takes the MigiueDao provider before the ErrorLogUtils one, in
 * both the constructor and create. Injection follows the same order. The two provider types
 * differ, so swapped arguments are caught at compile time.
 */
package jp.beldania.kagurazaka.inyourcircles.fragments;

import dagger.MembersInjector;

import jp.beldania.kagurazaka.inyourcircles.observables.MigiueDao;
import jp.beldania.kagurazaka.inyourcircles.utils.ErrorLogUtils;

public final class HomeFragment_MembersInjector
        implements
                MembersInjector<HomeFragment> {
    private final MembersInjector<ToolbarFragment> supertypeInjector;
    private final javax.inject.Provider<MigiueDao> migiueDaoProvider;

    private final javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider;

    public HomeFragment_MembersInjector(
            MembersInjector<ToolbarFragment> supertypeInjector,
            javax.inject.Provider<MigiueDao> migiueDaoProvider,
            javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider) {
        // These asserts are skipped when assertions are disabled, leaving nulls to fail at first
        // use.
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert migiueDaoProvider != null;
        this.migiueDaoProvider = migiueDaoProvider;
        assert errorLogUtilsProvider != null;
        this.errorLogUtilsProvider = errorLogUtilsProvider;
    }

    @Override
    public void injectMembers(HomeFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Supertype injection runs first; setMigiueDao then precedes setErrorLogUtils, reversing
        // the order used by the sibling fragment injectors.
        supertypeInjector.injectMembers(instance);
        instance.setMigiueDao(migiueDaoProvider.get());
        instance.setErrorLogUtils(errorLogUtilsProvider.get());
    }

    public static MembersInjector<HomeFragment> create(
            MembersInjector<ToolbarFragment> supertypeInjector,
            javax.inject.Provider<MigiueDao> migiueDaoProvider,
            javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider) {
        return new HomeFragment_MembersInjector(
                supertypeInjector, migiueDaoProvider, errorLogUtilsProvider);
    }
}
