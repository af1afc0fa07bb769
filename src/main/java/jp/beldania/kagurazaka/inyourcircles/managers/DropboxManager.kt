/*
 * Wraps the Dropbox Core API for one Android context: it keeps an OAuth2 token in default shared
 * preferences, builds the session from it, and moves single files between local storage and
 * Dropbox. Sign-in runs as startAuthentication, then handleAuthenticationResult when the activity
 * resumes, which saves the token. signOut clears the token and rebuilds api. Uploads go through
 * getMetadata to find the remote revision, and downloads refuse to replace an existing local file,
 * so forceDownload moves it aside first.
 */
package jp.beldania.kagurazaka.inyourcircles.managers

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager
import com.dropbox.client2.DropboxAPI
import com.dropbox.client2.android.AndroidAuthSession
import com.dropbox.client2.exception.DropboxException
import com.dropbox.client2.session.AppKeyPair
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class DropboxManager(private val context: Context) {

    /**
     * Reassigned by signOut, so a reference taken earlier still holds the old session.
     */
    var api: DropboxAPI<AndroidAuthSession>

    init {
        api = DropboxAPI<AndroidAuthSession>(createAuthSession())
    }

    val isAuthenticated: Boolean
        get() = token != ""

    fun startAuthentication(activity: Activity) {
        api.session.startOAuth2Authentication(activity)
    }

    /**
     * When the auth flow did not succeed, this returns false and leaves the stored token
     * unchanged. An IllegalStateException while finishing clears both the token and the session.
     */
    fun handleAuthenticationResult(): Boolean {
        if (!api.session.authenticationSuccessful())
            return false

        try {
            api.session.finishAuthentication()
            val accessToken = api.session.getOAuth2AccessToken()
            saveToken(accessToken)
            return true
        } catch (e: IllegalStateException) {
            signOut()
            return false
        }
    }

    fun signOut() {
        saveToken("")
        api = DropboxAPI<AndroidAuthSession>(createAuthSession())
    }

    fun forceUpload(localFilePath: String, remoteFilePath: String = ""): Boolean {
        // When no remote path is given, the local path is reused, e.g. "/notes/a.txt" uploads to
        // "/notes/a.txt" on Dropbox.
        val remotePath = if (remoteFilePath == "") localFilePath else remoteFilePath
        val file = File(localFilePath)
        if (!file.exists())
            return false
        var inputStream: FileInputStream? = null
        try {
            inputStream = FileInputStream(file)
            // The current remote rev is passed as the parent with renaming off, so the write
            // targets that revision. A missing remote file gives a null rev.
            val entry = getMetadata(remotePath)
            val rev = if (entry == null) null else entry.rev
            api.putFile(remotePath, inputStream, file.length(), rev, false, null)
        } catch (e: DropboxException) {
            return false
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
            }

        }
        return true
    }

    // Keeps a backup of an existing local file and restores it if the download fails.
    fun forceDownload(localFilePath: String, remoteFilePath: String): Boolean {
        var result = false
        // If the remote metadata can't be read, nothing is touched and false is returned.
        if (getMetadata(remoteFilePath) != null) {
            val oldFile = File(localFilePath)
            if (!oldFile.exists()) {
                result = download(localFilePath, remoteFilePath)
            } else {
                val backupFile = File(oldFile.absolutePath + ".bak")
                if (backupFile.exists())
                    backupFile.delete()
                // download rejects an existing file, so the local copy must be moved aside first.
                // If the rename fails, result stays false and the local file is untouched.
                if (oldFile.renameTo(backupFile)) {
                    result = download(localFilePath, remoteFilePath)
                    if (result)
                        backupFile.delete()
                    else {
                        // Removes anything left at the path before putting the backup back.
                        oldFile.delete()
                        backupFile.renameTo(oldFile)
                    }
                }
            }
        }
        return result
    }

    fun createAuthSession(): AndroidAuthSession {
        val appkeys = AppKeyPair(APP_KEY, APP_SECRET)
        return if (isAuthenticated) AndroidAuthSession(appkeys, token) else AndroidAuthSession(appkeys)
    }

    val token: String
        get() {
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            return pref.getString(PREF_DROPBOX_TOKEN, "")
        }

    fun saveToken(token: String) {
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        pref.edit().putString(PREF_DROPBOX_TOKEN, token).apply()
    }

    fun getMetadata(filepath: String): DropboxAPI.Entry? {
        try {
            // With list set to false, folder contents are not fetched. Any DropboxException,
            // including a missing path, yields null.
            return api.metadata(filepath, 1, null, false, null)
        } catch (e: DropboxException) {
            return null
        }

    }

    fun download(localFilePath: String, remoteFilePath: String): Boolean {
        val file = File(localFilePath)
        // An existing local file is never overwritten here.
        if (file.exists())
            return false
        var outputStream: FileOutputStream? = null
        try {
            outputStream = FileOutputStream(file)
            api.getFile(remoteFilePath, null, outputStream, null)
        } catch (e: Exception) {
            // A download that breaks off leaves no partial file behind.
            file.delete()
            return false
        } finally {
            try {
                outputStream?.close()
            } catch (e: IOException) {
            }

        }
        return true
    }

    companion object {
        private val APP_KEY = "YOUR_APP_KEY"
        private val APP_SECRET = "YOUR_APP_SECRET"
        private val PREF_DROPBOX_TOKEN = "pref_dropbox_token"
    }
}
