/*
 * Supplies a HistoryEditActivity with its dependencies through Dagger's MembersInjector interface.
 * It is built, by create or the constructor, from an injector for BaseActivity and from providers
 * of ErrorLogUtils and MigiueDao. Each injectMembers call runs the BaseActivity injector on the
 * instance first. It then hands the instance one value freshly requested from each provider.
 */
package jp.beldania.kagurazaka.inyourcircles.activities;

import dagger.MembersInjector;

import jp.beldania.kagurazaka.inyourcircles.observables.MigiueDao;
import jp.beldania.kagurazaka.inyourcircles.utils.ErrorLogUtils;

public final class HistoryEditActivity_MembersInjector
        implements
                MembersInjector<HistoryEditActivity> {
    private final MembersInjector<BaseActivity> supertypeInjector;
    private final javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider;
    private final javax.inject.Provider<MigiueDao> migiueDaoProvider;

    public HistoryEditActivity_MembersInjector(
            MembersInjector<BaseActivity> supertypeInjector,
            javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider,
            javax.inject.Provider<MigiueDao> migiueDaoProvider) {
        // These asserts run only when the JVM has assertions enabled; with them off, a null
        // argument is stored and surfaces as a NullPointerException on the first injectMembers
        // call.
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert errorLogUtilsProvider != null;
        this.errorLogUtilsProvider = errorLogUtilsProvider;
        assert migiueDaoProvider != null;
        this.migiueDaoProvider = migiueDaoProvider;
    }

    @Override
    public void injectMembers(HistoryEditActivity instance) {
        // Checking for null here means no provider is asked for a value when there is no target.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The inherited BaseActivity members are filled before this class's two setters run.
        supertypeInjector.injectMembers(instance);
        instance.setErrorLogUtils(errorLogUtilsProvider.get());
        instance.setMigiueDao(migiueDaoProvider.get());
    }

    public static MembersInjector<HistoryEditActivity> create(
            MembersInjector<BaseActivity> supertypeInjector,
            javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider,
            javax.inject.Provider<MigiueDao> migiueDaoProvider) {
        return new HistoryEditActivity_MembersInjector(
                supertypeInjector, errorLogUtilsProvider, migiueDaoProvider);
    }
}
