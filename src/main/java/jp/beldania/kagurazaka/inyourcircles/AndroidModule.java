/*
 * Dagger module that builds the app-wide objects from one BaseApplication: the application
 * Context, error logging, two database helpers, the migration helper, the Dropbox manager and
 * seven asset bitmaps told apart by @Named strings. Every provider is @Singleton, so within one
 * component each method's result is cached and reused.
 */
package jp.beldania.kagurazaka.inyourcircles;

import android.content.Context;
import android.graphics.Bitmap;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

import jp.beldania.kagurazaka.inyourcircles.database.DBMigrationHelper;
import jp.beldania.kagurazaka.inyourcircles.database.DatabaseUtils;
import jp.beldania.kagurazaka.inyourcircles.database.IV1DatabaseUtils;
import jp.beldania.kagurazaka.inyourcircles.database.V1DatabaseUtils;
import jp.beldania.kagurazaka.inyourcircles.managers.DropboxManager;
import jp.beldania.kagurazaka.inyourcircles.observables.MigiueDao;
import jp.beldania.kagurazaka.inyourcircles.utils.ErrorLogUtils;
import jp.beldania.kagurazaka.inyourcircles.utils.Utils;

@Module
public class AndroidModule {
    /**
     * The application object that every provided dependency is built from.
     */
    private final BaseApplication application;

    public AndroidModule(BaseApplication application) {
        this.application = application;
    }

    @Provides
    @ForApplication
    @Singleton
    Context provideApplicationContext() {
        return application;
    }

    @Provides
    @Singleton
    ErrorLogUtils provideErrorLogUtils() {
        return new ErrorLogUtils(application);
    }

    /**
     * Code asking for the IV1DatabaseUtils interface receives this V1DatabaseUtils implementation.
     */
    @Provides
    @Singleton
    IV1DatabaseUtils provideV1DatabaseUtils() {
        return new V1DatabaseUtils(application);
    }

    /**
     * The MigiueDao binding is met by DatabaseUtils, so injection sites asking for the DAO
     * interface get that class.
     */
    @Provides
    @Singleton
    MigiueDao provideMigiueDao() {
        return new DatabaseUtils(application);
    }

    /**
     * Built with a plain constructor, so its own injected members stay unset until
     * ApplicationComponent.inject is called on it.
     */
    @Provides
    @Singleton
    DBMigrationHelper provideDBMigrationHelper() {
        return new DBMigrationHelper();
    }

    @Provides
    @Singleton
    DropboxManager provideDropboxManager() {
        return new DropboxManager(application);
    }

    @Provides
    @Singleton
    @Named("alert bitmap")
    Bitmap provideAlertBitmap() {
        return Utils.INSTANCE.loadBitmapFromAssets(application, "images/error.png");
    }

    @Provides
    @Singleton
    @Named("default profile bitmap")
    Bitmap provideDefaultProfileBitmap() {
        return Utils.INSTANCE.loadBitmapFromAssets(application, "images/default_profile_photo.png");
    }

    @Provides
    @Singleton
    @Named("left arrow bitmap")
    Bitmap provideLeftArrowBitmap() {
        return Utils.INSTANCE.loadBitmapFromAssets(application, "images/left_arrow.png");
    }

    @Provides
    @Singleton
    @Named("new bitmap")
    Bitmap provideNewBitmap() {
        return Utils.INSTANCE.loadBitmapFromAssets(application, "images/new.png");
    }

    @Provides
    @Singleton
    @Named("up bitmap")
    Bitmap provideUpBitmap() {
        return Utils.INSTANCE.loadBitmapFromAssets(application, "images/up.png");
    }

    @Provides
    @Singleton
    @Named("down bitmap")
    Bitmap provideDownBitmap() {
        return Utils.INSTANCE.loadBitmapFromAssets(application, "images/down.png");
    }

    @Provides
    @Singleton
    @Named("bar bitmap")
    Bitmap provideBarBitmap() {
        return Utils.INSTANCE.loadBitmapFromAssets(application, "images/bar.png");
    }
}
