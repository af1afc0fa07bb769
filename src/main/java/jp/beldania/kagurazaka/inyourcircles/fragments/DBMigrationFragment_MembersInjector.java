/*
 * Supplies a DBMigrationFragment with an ErrorLogUtils and a DBMigrationHelper, after running the
 * AccountFragmentBase injector for inherited members. Each injectMembers call requests one
 * DBMigrationHelper from its provider and passes it to setHelper. That helper's own fields are
 * filled by whatever binding backs the provider, not by this class. The three constructor
 * parameters have distinct types, so a mix-up in argument order fails to compile.
 */
package jp.beldania.kagurazaka.inyourcircles.fragments;

import dagger.MembersInjector;

import jp.beldania.kagurazaka.inyourcircles.database.DBMigrationHelper;
import jp.beldania.kagurazaka.inyourcircles.utils.ErrorLogUtils;

public final class DBMigrationFragment_MembersInjector
        implements
                MembersInjector<DBMigrationFragment> {
    private final MembersInjector<AccountFragmentBase> supertypeInjector;
    private final javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider;
    private final javax.inject.Provider<DBMigrationHelper> dBMigrationHelperProvider;

    public DBMigrationFragment_MembersInjector(
            MembersInjector<AccountFragmentBase> supertypeInjector,
            javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider,
            javax.inject.Provider<DBMigrationHelper> dBMigrationHelperProvider) {
        // Assertion-only checks; with assertions disabled a null provider is stored and fails at
        // first use.
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert errorLogUtilsProvider != null;
        this.errorLogUtilsProvider = errorLogUtilsProvider;
        assert dBMigrationHelperProvider != null;
        this.dBMigrationHelperProvider = dBMigrationHelperProvider;
    }

    @Override
    public void injectMembers(DBMigrationFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Inherited AccountFragmentBase members are filled before the two setters below.
        supertypeInjector.injectMembers(instance);
        instance.setErrorLogUtils(errorLogUtilsProvider.get());
        instance.setHelper(dBMigrationHelperProvider.get());
    }

    public static MembersInjector<DBMigrationFragment> create(
            MembersInjector<AccountFragmentBase> supertypeInjector,
            javax.inject.Provider<ErrorLogUtils> errorLogUtilsProvider,
            javax.inject.Provider<DBMigrationHelper> dBMigrationHelperProvider) {
        return new DBMigrationFragment_MembersInjector(
                supertypeInjector, errorLogUtilsProvider, dBMigrationHelperProvider);
    }
}
