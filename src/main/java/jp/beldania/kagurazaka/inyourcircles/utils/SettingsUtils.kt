/*
 * Keeps app settings and per-account fetch state in the default SharedPreferences, read and
 * written through stateless getter/setter pairs on one object. Each method looks up the default
 * preferences for the given context. Getters supply a fixed fallback when a key is absent, and
 * setters write through apply(). Per-account values append the email to a base key, so each email
 * gets its own entry. isFirstRun both reads and writes, and hasAvailableAccount matches the stored
 * email against the device's Google accounts.
 */
package jp.beldania.kagurazaka.inyourcircles.utils

import android.accounts.AccountManager
import android.content.Context
import android.preference.PreferenceManager
import jp.beldania.kagurazaka.inyourcircles.Constants
import jp.beldania.kagurazaka.inyourcircles.R

object SettingsUtils {

    // keys
    private const val PREF_APP_VERSION = "pref_app_version"
    /**
     * The string values, not the constant names, are the keys stored on disk; changing a string
     * orphans the value saved under the old key, and that setting falls back to its default.
     */
    private const val PREF_CAUTION_ACCEPTED = "pref_caution_accepted"
    private const val PREF_DB_MIGRATION_DECLINED = "pref_db_migration_declined"
    private const val PREF_LAST_ACCOUNT = "pref_last_account"
    private const val PREF_FIRST_RUN = "pref_first_run"
    private const val PREF_COUNT_CIRCLE_MEMBERS = "pref_count_circle_members"
    private const val PREF_IS_LAST_FETCH_SUCCEEDED = "pref_is_last_fetch_succeeded"
    private const val PREF_HAS_DONATE_EXP = "pref_has_donate_exp"
    private const val PREF_LAST_FETCH_TIME = "pref_last_fetch_time"
    private const val PREF_SHOW_MIGIUE_HEADER = "pref_show_migiue_header"
    private const val PREF_SHOW_MIGIUE_HEADER_DETAIL = "pref_show_migiue_header_detail"
    private const val PREF_FIXED_PHRASE = "pref_fixed_phrase"
    private const val PREF_GIF_ANIME = "pref_gif_anime"
    private const val PREF_USE_DROPBOX_SYNC = "pref_use_dropbox_sync"
    private const val PREF_USE_AUTO_BACKUP = "pref_auto_backup"

    // clear all preferences
    fun clearAllPreferences(context: Context) {
        // Removes every key in the default preferences file, not only those declared here;
        // afterwards each getter returns its fallback, so isFirstRun reports true again.
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        sp.edit().clear().apply()
    }

    fun getAppVersion(context: Context): Int {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // -1 comes back until setCurrentAppVersion has run, and again after clearAllPreferences.
        return sp.getInt(PREF_APP_VERSION, -1)
    }

    fun setCurrentAppVersion(context: Context) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // Stores the compiled-in Constants.APP_VERSION rather than a value from the caller.
        sp.edit().putInt(PREF_APP_VERSION, Constants.APP_VERSION).apply()
    }

    fun isCautionAccepted(context: Context): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        return sp.getBoolean(PREF_CAUTION_ACCEPTED, false)
    }

    /**
     * One-way flag: no method here sets it back to false; only clearAllPreferences resets it.
     */
    fun acceptCaution(context: Context) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        sp.edit().putBoolean(PREF_CAUTION_ACCEPTED, true).apply()
    }

    fun isDBMigrationDeclined(context: Context): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        return sp.getBoolean(PREF_DB_MIGRATION_DECLINED, false)
    }

    /**
     * Also one-way; once set, isDBMigrationDeclined stays true until preferences are cleared.
     */
    fun declineDBMigration(context: Context) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        sp.edit().putBoolean(PREF_DB_MIGRATION_DECLINED, true).apply()
    }

    fun getLastSignedInEmail(context: Context): String {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // Falls back to an empty string when no email has been stored.
        return sp.getString(PREF_LAST_ACCOUNT, "")
    }

    fun setLastSignedInEmail(context: Context, account: String) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        sp.edit().putString(PREF_LAST_ACCOUNT, account).apply()
    }

    /**
     * True only when an account of type "com.google" has a name exactly equal to the stored email;
     * the comparison is case-sensitive.
     */
    fun hasAvailableAccount(context: Context): Boolean {
        val email = getLastSignedInEmail(context)

        // Look for the last signed-in account among the Google accounts on the device
        val accountManager = AccountManager.get(context)
        // The return inside this inline lambda exits hasAvailableAccount itself, stopping at the
        // first match.
        accountManager.getAccountsByType("com.google").forEach {
            if (it.name == email)
                return true
        }
        return false
    }

    /**
     * Consumes its own flag: the first call returns true and stores false, so every later call
     * returns false until preferences are cleared. Call it once and keep the result.
     */
    fun isFirstRun(context: Context): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        val result = sp.getBoolean(PREF_FIRST_RUN, true)
        if (result)
            sp.edit().putBoolean(PREF_FIRST_RUN, false).apply()

        return result
    }

    fun isLastFetchSucceeded(context: Context, email: String): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // Defaults to true, so an email that has never been fetched counts as succeeded.
        return sp.getBoolean(PREF_IS_LAST_FETCH_SUCCEEDED + email, true)
    }

    fun setIsLastFetchSucceeded(context: Context, email: String, success: Boolean) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        sp.edit().putBoolean(PREF_IS_LAST_FETCH_SUCCEEDED + email, success).apply()
    }

    fun getCountCircleMembers(context: Context, email: String): Int {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // 0 when no count has been stored for this email.
        return sp.getInt(PREF_COUNT_CIRCLE_MEMBERS + email, 0)
    }

    fun setCountCircleMembers(context: Context, email: String, count: Int) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        sp.edit().putInt(PREF_COUNT_CIRCLE_MEMBERS + email, count).apply()
    }

    fun hasDonationExperience(context: Context): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        return sp.getBoolean(PREF_HAS_DONATE_EXP, false)
    }

    /**
     * One-way like acceptCaution; only clearAllPreferences removes it.
     */
    fun setDonationExperience(context: Context) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        sp.edit().putBoolean(PREF_HAS_DONATE_EXP, true).apply()
    }

    fun getLastFetchTime(context: Context, email: String): Long {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // -1 marks that no time has been stored for this email; the unit is whatever the caller
        // passed to setLastFetchTime.
        return sp.getLong(PREF_LAST_FETCH_TIME + email, -1)
    }

    fun setLastFetchTime(context: Context, email: String, time: Long) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        sp.edit().putLong(PREF_LAST_FETCH_TIME + email, time).apply()
    }

    fun isMigiueHeaderShown(context: Context): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // Both header flags default to shown when never set.
        return sp.getBoolean(PREF_SHOW_MIGIUE_HEADER, true)
    }

    fun setIsMigiueHeaderShown(context: Context, flag: Boolean) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        sp.edit().putBoolean(PREF_SHOW_MIGIUE_HEADER, flag).apply()
    }

    fun isMigiueHeaderDetailShown(context: Context): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        return sp.getBoolean(PREF_SHOW_MIGIUE_HEADER_DETAIL, true)
    }

    fun setIsMigiueHeaderDetailShown(context: Context, flag: Boolean) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        sp.edit().putBoolean(PREF_SHOW_MIGIUE_HEADER_DETAIL, flag).apply()
    }

    fun getFixedPhrase(context: Context): String {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // Resolved from resources on each call and used only when no phrase is stored; once
        // setFixedPhrase has run, the stored value wins, even an empty one.
        val defaultPhrase = context.resources.getString(R.string.default_fixed_phrase)
        return sp.getString(PREF_FIXED_PHRASE, defaultPhrase)
    }

    fun setFixedPhrase(context: Context, phrase: String) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        sp.edit().putString(PREF_FIXED_PHRASE, phrase).apply()
    }

    fun isGifAnimeEnabled(context: Context): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // Enabled by default, unlike the two sync and backup flags below, which default to false.
        return sp.getBoolean(PREF_GIF_ANIME, true)
    }

    fun setIsGifAnimeEnabled(context: Context, enabled: Boolean) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        sp.edit().putBoolean(PREF_GIF_ANIME, enabled).apply()
    }

    fun isDropboxSyncUsed(context: Context): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        return sp.getBoolean(PREF_USE_DROPBOX_SYNC, false)
    }

    fun setIsDropboxSyncUsed(context: Context, used: Boolean) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        sp.edit().putBoolean(PREF_USE_DROPBOX_SYNC, used).apply()
    }

    fun isAutoBackupUsed(context: Context): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        return sp.getBoolean(PREF_USE_AUTO_BACKUP, false)
    }

    fun setIsAutoBackupUsed(context: Context, used: Boolean) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        sp.edit().putBoolean(PREF_USE_AUTO_BACKUP, used).apply()
    }
}
