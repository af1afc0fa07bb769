/*
 * Injects an AccountFragment. The AccountFragmentBase injector runs first for inherited members,
 * then the fragment receives an ErrorLogUtils and a MigiueDao. The MigiueDao is delivered through
 * setUserDao. Both values come from javax.inject providers held in final fields, queried once each
 * per injectMembers call.
 */
package jp.beldania.kagurazaka.inyourcircles.fragments;

import dagger.MembersInjector;

import jp.beldania.kagurazaka.inyourcircles.observables.MigiueDao;
import jp.beldania.kagurazaka.inyourcircles.utils.ErrorLogUtils;

public final class AccountFragment_MembersInjector
        implements
                MembersInjector<AccountFragment> {
    private final MembersInjector<AccountFragmentBase> supertypeInjector;
    private final javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider;
    private final javax.inject.Provider<MigiueDao> migiueDaoProvider;

    public AccountFragment_MembersInjector(
            MembersInjector<AccountFragmentBase> supertypeInjector,
            javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider,
            javax.inject.Provider<MigiueDao> migiueDaoProvider) {
        // If assertions are off, null arguments pass through these lines and only fail on use
        // inside injectMembers.
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert errorLogUtilsProvider != null;
        this.errorLogUtilsProvider = errorLogUtilsProvider;
        assert migiueDaoProvider != null;
        this.migiueDaoProvider = migiueDaoProvider;
    }

    @Override
    public void injectMembers(AccountFragment instance) {
        // A null instance triggers a NullPointerException before the supertype injector or any
        // provider is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        supertypeInjector.injectMembers(instance);
        instance.setErrorLogUtils(errorLogUtilsProvider.get());
        // The MigiueDao provider's value goes to setUserDao.
        instance.setUserDao(migiueDaoProvider.get());
    }

    public static MembersInjector<AccountFragment> create(
            MembersInjector<AccountFragmentBase> supertypeInjector,
            javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider,
            javax.inject.Provider<MigiueDao> migiueDaoProvider) {
        return new AccountFragment_MembersInjector(
                supertypeInjector, errorLogUtilsProvider, migiueDaoProvider);
    }
}
