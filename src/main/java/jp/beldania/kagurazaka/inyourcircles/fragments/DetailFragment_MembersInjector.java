/*
 * Injects a DetailFragment, whose inherited members come from an RxFragment injector that runs
 * first. After that step the fragment receives an ErrorLogUtils and a MigiueDao, each pulled from
 * its provider on every injectMembers call. The create factory and the public constructor build
 * identical instances.
 */
package jp.beldania.kagurazaka.inyourcircles.fragments;

import dagger.MembersInjector;

import jp.beldania.kagurazaka.inyourcircles.observables.MigiueDao;
import jp.beldania.kagurazaka.inyourcircles.rx.RxFragment;
import jp.beldania.kagurazaka.inyourcircles.utils.ErrorLogUtils;

public final class DetailFragment_MembersInjector
        implements
                MembersInjector<DetailFragment> {
    private final MembersInjector<RxFragment> supertypeInjector;
    private final javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider;
    private final javax.inject.Provider<MigiueDao> migiueDaoProvider;

    public DetailFragment_MembersInjector(
            MembersInjector<RxFragment> supertypeInjector,
            javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider,
            javax.inject.Provider<MigiueDao> migiueDaoProvider) {
        // These asserts do nothing unless assertions are enabled, so nulls can reach the fields.
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert errorLogUtilsProvider != null;
        this.errorLogUtilsProvider = errorLogUtilsProvider;
        assert migiueDaoProvider != null;
        this.migiueDaoProvider = migiueDaoProvider;
    }

    @Override
    public void injectMembers(DetailFragment instance) {
        // Refusing null here stops the RxFragment injector from being handed a null reference.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The RxFragment injector runs before this fragment's setters, so the supertype's members
        // are set first.
        supertypeInjector.injectMembers(instance);
        instance.setErrorLogUtils(errorLogUtilsProvider.get());
        instance.setMigiueDao(migiueDaoProvider.get());
    }

    public static MembersInjector<DetailFragment> create(
            MembersInjector<RxFragment> supertypeInjector,
            javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider,
            javax.inject.Provider<MigiueDao> migiueDaoProvider) {
        return new DetailFragment_MembersInjector(
                supertypeInjector, errorLogUtilsProvider, migiueDaoProvider);
    }
}
