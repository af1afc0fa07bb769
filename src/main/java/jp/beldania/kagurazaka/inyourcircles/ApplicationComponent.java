/*
 * Dagger component interface over AndroidModule: its inject methods fill the injected members of
 * the listed activities, fragments and helpers, and its getters hand out the named bitmaps to code
 * that is not injected. One component instance holds one of each singleton object.
 */
package jp.beldania.kagurazaka.inyourcircles;

import android.graphics.Bitmap;

import dagger.Component;

import javax.inject.Named;
import javax.inject.Singleton;

import jp.beldania.kagurazaka.inyourcircles.activities.BaseActivity;
import jp.beldania.kagurazaka.inyourcircles.activities.HistoryEditActivity;
import jp.beldania.kagurazaka.inyourcircles.activities.MainActivity;
import jp.beldania.kagurazaka.inyourcircles.activities.SettingsActivity;
import jp.beldania.kagurazaka.inyourcircles.database.DBMigrationHelper;
import jp.beldania.kagurazaka.inyourcircles.fragments.AccountFragment;
import jp.beldania.kagurazaka.inyourcircles.fragments.DBMigrationFragment;
import jp.beldania.kagurazaka.inyourcircles.fragments.DetailFragment;
import jp.beldania.kagurazaka.inyourcircles.fragments.DetailsFragment;
import jp.beldania.kagurazaka.inyourcircles.fragments.HistoryFragment;
import jp.beldania.kagurazaka.inyourcircles.fragments.HomeFragment;
import jp.beldania.kagurazaka.inyourcircles.utils.IntentServiceUtils;

@Singleton
@Component(modules = {
        AndroidModule.class
})
public interface ApplicationComponent {
    // Dagger matches inject methods by static type, so an instance passed through a parent-typed
    // method gets only that parent's members filled.
    void inject(BaseActivity baseActivity);

    void inject(MainActivity mainActivity);

    void inject(HistoryEditActivity historyEditActivity);

    void inject(SettingsActivity settingsActivity);

    void inject(AccountFragment accountFragment);

    void inject(DBMigrationFragment migrationFragment);

    void inject(HomeFragment homeFragment);

    void inject(HistoryFragment historyFragment);

    void inject(DetailsFragment detailsFragment);

    void inject(DetailFragment detailFragment);

    // Lets the migration helper, which the module builds without injection, receive its
    // dependencies afterwards.
    void inject(DBMigrationHelper migrationHelper);

    void inject(IntentServiceUtils intentServiceUtils);

    // The qualifier picks which of the seven Bitmap bindings a getter returns.
    @Named("alert bitmap")
    Bitmap getAlertBitmap();

    @Named("default profile bitmap")
    Bitmap getDefaultProfileBitmap();

    @Named("left arrow bitmap")
    Bitmap getLeftArrowBitmap();

    @Named("new bitmap")
    Bitmap getNewBitmap();

    @Named("up bitmap")
    Bitmap getUpBitmap();

    @Named("down bitmap")
    Bitmap getDownBitmap();

    @Named("bar bitmap")
    Bitmap getBarBitmap();
}
