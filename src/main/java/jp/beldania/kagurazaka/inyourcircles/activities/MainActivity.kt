/*
 * If any announce page still needs showing, the activity hands off to AnnounceActivity and
 * finishes; otherwise it injects its dependencies, reads the last signed-in account and wires the
 * drawer. Drawer taps and the RxBus events OpenDrawerEvent and SwitchSectionEvent all end in
 * showSection, which swaps the container fragment and checks the matching drawer item. Google
 * sign-in arrives through onSignedIn, which loads the Plus profile on a new thread, saves it
 * through MigiueDao and then fills the drawer header. The account read in onCreate is used by
 * every section fragment and by the saved user, so it must be set before showSection or onSignedIn
 * run.
 */
package jp.beldania.kagurazaka.inyourcircles.activities

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.widget.ImageView
import android.widget.TextView

import butterknife.bindView

import com.bumptech.glide.Glide
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.plus.Plus

import javax.inject.Inject

import jp.beldania.kagurazaka.inyourcircles.App
import jp.beldania.kagurazaka.inyourcircles.R
import jp.beldania.kagurazaka.inyourcircles.fragments.DetailsFragment
import jp.beldania.kagurazaka.inyourcircles.fragments.DonateFragment
import jp.beldania.kagurazaka.inyourcircles.fragments.GoogleApiFragment
import jp.beldania.kagurazaka.inyourcircles.fragments.HistoryFragment
import jp.beldania.kagurazaka.inyourcircles.fragments.HomeFragment
import jp.beldania.kagurazaka.inyourcircles.models.User
import jp.beldania.kagurazaka.inyourcircles.observables.MigiueDao
import jp.beldania.kagurazaka.inyourcircles.rx.RxBus
import jp.beldania.kagurazaka.inyourcircles.utils.ErrorLogUtils
import jp.beldania.kagurazaka.inyourcircles.utils.SettingsUtils
import jp.beldania.kagurazaka.inyourcircles.utils.execute

import kotlin.properties.Delegates

import rx.Observable
import rx.schedulers.Schedulers

/**
 * The launcher and the main screen: a navigation drawer over the section container.
 */
class MainActivity : BaseActivity(), GoogleApiFragment.OnSignedInListener {

    /**
     * Each section with its drawer item.
     */
    enum class Section(val itemId: Int) {
        /**
         * itemId ties each section to its drawer menu entry; the drawer listener finds a section
         * by it and showSection checks it, so the ids must be distinct.
         */
        HOME(R.id.nav_home), HISTORY(R.id.nav_history), DETAILS(R.id.nav_details), DONATE(R.id.nav_donate)
    }

    /**
     * Posted on RxBus to switch section from elsewhere; a non-null args bundle replaces the new
     * fragment's arguments.
     */
    data class SwitchSectionEvent(val section: Section, val args: Bundle?)

    /**
     * Carries no data; when it arrives on RxBus the drawer opens from the start edge.
     */
    class OpenDrawerEvent

    /**
     * Set by injection in onCreate; Delegates.notNull throws IllegalStateException if the field is
     * read before that.
     */
    @set:Inject
    var errorLogUtils: ErrorLogUtils by Delegates.notNull()

    @set:Inject
    var userDao: MigiueDao by Delegates.notNull()

    /**
     * Filled from SettingsUtils in onCreate before any section or profile is built; reading it
     * earlier throws IllegalStateException.
     */
    var account: String by Delegates.notNull()

    /**
     * bindView resolves the view on first use, so these work only after setContentView.
     */
    val drawerLayout: DrawerLayout by bindView(R.id.drawer_layout)
    val navigationView: NavigationView by bindView(R.id.navigation_view)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // While one of the announce pages still has to be shown, it takes over.
        if (AnnounceActivity.createContents().any { it.shouldDisplay(applicationContext) }) {
            // Returning right after finish keeps the layout, injection and listeners from being
            // set up on an activity that is closing.
            startActivity(Intent(this, AnnounceActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_main)
        // Injection has to come before the profile callback and the bus handler, since both use
        // errorLogUtils or userDao.
        App.getComponent(applicationContext).inject(this)
        // Every section fragment and every saved User is keyed by this email.
        account = SettingsUtils.getLastSignedInEmail(applicationContext)

        // The drawer is closed for every tap, and returning true tells NavigationView the
        // selection was handled.
        navigationView.setNavigationItemSelectedListener { item ->
            drawerLayout.closeDrawers()
            // Settings has no Section, so it falls to the else branch; any other unknown id does
            // nothing beyond closing the drawer.
            val section = Section.values().firstOrNull { it.itemId == item.itemId }
            if (section != null) {
                showSection(section, null)
            } else if (item.itemId == R.id.nav_settings) {
                startActivity(Intent(this, SettingsActivity::class.java))
            }
            true
        }

        // Every bus event reaches this handler; types other than the two below are ignored.
        subscribe(RxBus.asObservable()) {
            when (it) {
                is OpenDrawerEvent -> drawerLayout.openDrawer(GravityCompat.START)
                is SwitchSectionEvent -> showSection(it.section, it.args)
                else -> Unit
            }
        }

        // On re-creation the fragment manager restores the last section itself, so HOME is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            showSection(Section.HOME, null)
        }
        // Looked up on every creation, because its client state decides below whether the header
        // must be filled by hand.
        val google = GoogleApiFragment.getGoogleApiFragment(this, account)
        // A fragment kept across re-creation is signed in already and reports no more, so the new header asks for it.
        if (savedInstanceState != null && google.client.isConnected()) onSignedIn(google.client)
    }

    /**
     * Results of activities started by a section (such as a purchase) go to that section.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The activity's own handling runs first; the container fragment is then called directly,
        // and if the container is empty the result goes no further.
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.findFragmentById(R.id.container)?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSignedIn(client: GoogleApiClient?) {
        // Without a signed-in client the header keeps its placeholders.
        client ?: return
        // Observable.create runs this block once per subscriber, and subscribeOn moves it to a new
        // thread so the Plus lookup and the DAO write stay off the main thread.
        val source = Observable.create<User> {
            try {
                // A missing profile becomes an error, so it ends in the error log and not in the
                // header.
                val person = Plus.PeopleApi.getCurrentPerson(client) ?: throw IllegalStateException("no profile")
                // A missing name, image or cover becomes an empty string, so a User is always
                // built once a person exists.
                val user = User(account, person.displayName ?: "", person.image?.url ?: "",
                        person.cover?.coverPhoto?.url ?: "")
                // The user is saved before it is emitted, so a failed save goes to onError and the
                // header is left as it was.
                userDao.updateUser(user).execute()
                it.onNext(user)
                it.onCompleted()
            } catch (e: Exception) {
                it.onError(e)
            }
        }.subscribeOn(Schedulers.newThread())
        // A success fills the header; any failure, including the missing profile above, is written
        // through errorLogUtils.
        subscribe(source, { setProfileAndCoverImages(it) }, { errorLogUtils.writeErrorLog(it) })
    }

    fun setProfileAndCoverImages(user: User) {
        // The header is the NavigationView's header view at index 0; its four child views are
        // looked up again on each call.
        val header = navigationView.getHeaderView(0)
        (header.findViewById(R.id.header_name) as TextView).text = user.name
        (header.findViewById(R.id.header_email) as TextView).text = user.email
        // Glide loads each URL into its view asynchronously, with the request tied to this
        // activity.
        Glide.with(this).load(user.profileImageUrl).into(header.findViewById(R.id.header_profile_image) as ImageView)
        Glide.with(this).load(user.coverImageUrl).into(header.findViewById(R.id.header_cover_image) as ImageView)
    }

    fun showSection(section: Section, args: Bundle?) {
        // HOME, HISTORY and DETAILS are built for the current account, while DONATE takes no
        // account.
        val fragment: Fragment = when (section) {
            Section.HOME -> HomeFragment.newInstance(account)
            Section.HISTORY -> HistoryFragment.newInstance(account)
            Section.DETAILS -> DetailsFragment.newInstance(account)
            Section.DONATE -> DonateFragment()
        }
        // Arguments from the event replace the section's defaults.
        args?.let { fragment.arguments = it }
        // replace removes whichever section was shown, and no back-stack entry is added, so Back
        // does not return to the earlier section.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        // Keeps the drawer highlight in step with the section, also when the switch came from a
        // SwitchSectionEvent and not from a tap.
        navigationView.setCheckedItem(section.itemId)
    }
}
