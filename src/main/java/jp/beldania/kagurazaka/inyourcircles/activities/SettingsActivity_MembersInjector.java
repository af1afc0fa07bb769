/*
 * Populates a SettingsActivity in two stages. A BaseActivity injector handles the inherited
 * members, then the instance receives an ErrorLogUtils and a DropboxManager through its setters.
 * Both come from javax.inject providers captured at construction. Callers obtain it through
 * create, which simply forwards to the constructor. A null target is refused with a
 * NullPointerException before any dependency is fetched.
 */
package jp.beldania.kagurazaka.inyourcircles.activities;

import dagger.MembersInjector;

import jp.beldania.kagurazaka.inyourcircles.managers.DropboxManager;
import jp.beldania.kagurazaka.inyourcircles.utils.ErrorLogUtils;

public final class SettingsActivity_MembersInjector
        implements
                MembersInjector<SettingsActivity> {
    private final MembersInjector<BaseActivity> supertypeInjector;
    private final javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider;
    private final javax.inject.Provider<DropboxManager> dropboxManagerProvider;

    public SettingsActivity_MembersInjector(
            MembersInjector<BaseActivity> supertypeInjector,
            javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider,
            javax.inject.Provider<DropboxManager> dropboxManagerProvider) {
        // Asserts only fire under enabled assertions; otherwise nulls are accepted here and fail
        // later when injectMembers calls the injector or a provider.
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert errorLogUtilsProvider != null;
        this.errorLogUtilsProvider = errorLogUtilsProvider;
        assert dropboxManagerProvider != null;
        this.dropboxManagerProvider = dropboxManagerProvider;
    }

    @Override
    public void injectMembers(SettingsActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Order matters to the sequence of side effects: inherited members first, then
        // ErrorLogUtils, then DropboxManager.
        supertypeInjector.injectMembers(instance);
        instance.setErrorLogUtils(errorLogUtilsProvider.get());
        instance.setDropboxManager(dropboxManagerProvider.get());
    }

    /**
     * Each call returns a new injector wrapping the given providers.
     */
    public static MembersInjector<SettingsActivity> create(
            MembersInjector<BaseActivity> supertypeInjector,
            javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider,
            javax.inject.Provider<DropboxManager> dropboxManagerProvider) {
        return new SettingsActivity_MembersInjector(
                supertypeInjector, errorLogUtilsProvider, dropboxManagerProvider);
    }
}
