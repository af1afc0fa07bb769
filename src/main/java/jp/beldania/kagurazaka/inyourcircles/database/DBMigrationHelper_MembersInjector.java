/*
 * Hands a DBMigrationHelper two data-access dependencies. An IV1DatabaseUtils goes to setOldDB and
 * a MigiueDao to setNewDB, each fetched from its provider per injectMembers call. Unlike the other
 * injectors here, it has no base-class injector to run first.
 */
package jp.beldania.kagurazaka.inyourcircles.database;

import dagger.MembersInjector;

import jp.beldania.kagurazaka.inyourcircles.observables.MigiueDao;

public final class DBMigrationHelper_MembersInjector
        implements
                MembersInjector<DBMigrationHelper> {
    private final javax.inject.Provider<IV1DatabaseUtils> iV1DatabaseUtilsProvider;
    private final javax.inject.Provider<MigiueDao> migiueDaoProvider;

    public DBMigrationHelper_MembersInjector(
            javax.inject.Provider<IV1DatabaseUtils> iV1DatabaseUtilsProvider,
            javax.inject.Provider<MigiueDao> migiueDaoProvider) {
        // These null checks take effect only with assertions enabled.
        assert iV1DatabaseUtilsProvider != null;
        this.iV1DatabaseUtilsProvider = iV1DatabaseUtilsProvider;
        assert migiueDaoProvider != null;
        this.migiueDaoProvider = migiueDaoProvider;
    }

    @Override
    public void injectMembers(DBMigrationHelper instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // IV1DatabaseUtils is set before MigiueDao, each via a fresh provider get.
        instance.setOldDB(iV1DatabaseUtilsProvider.get());
        instance.setNewDB(migiueDaoProvider.get());
    }

    public static MembersInjector<DBMigrationHelper> create(
            javax.inject.Provider<IV1DatabaseUtils> iV1DatabaseUtilsProvider,
            javax.inject.Provider<MigiueDao> migiueDaoProvider) {
        return new DBMigrationHelper_MembersInjector(iV1DatabaseUtilsProvider, migiueDaoProvider);
    }
}
