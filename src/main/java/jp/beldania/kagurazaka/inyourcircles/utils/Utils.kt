package jp.beldania.kagurazaka.inyourcircles.utils

import android.accounts.AccountManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.beldania.kagurazaka.inyourcircles.Constants
import jp.beldania.kagurazaka.inyourcircles.models.User
import rx.Observable

/**
 * Calling with no arguments throws, since min() of an empty array is null.
 */
fun <T : Comparable<T>> min(vararg args: T) = args.min()!!

fun <T : Comparable<T>> max(vararg args: T) = args.max()!!

fun String.remove(regex: String) = replace(regex.toRegex(), "")

fun String.containsAll(vararg targets: CharSequence) = targets.all { contains(it) }

fun String.containsAny(vararg targets: CharSequence) = targets.any { contains(it) }

fun <T> List<T>.asObservable() = Observable.from(this)

// Blocks until the first item is emitted or the observable completes.
fun <T> Observable<T>.execute() {
    toBlocking().firstOrDefault(null)
}

/**
 * Blocks; throws unless the observable emits exactly one item.
 */
fun <T> Observable<T>.getNow(): T = toBlocking().single()

fun <T : Any> Observable<T>.toListNow(): List<T> = toList().getNow()

object Utils {

    fun loadStringFromAssets(context: Context, path: String): String =
            context.assets.open(path).use { it.reader(Charsets.UTF_8).readText() }

    fun loadBitmapFromAssets(context: Context, path: String): Bitmap =
            context.assets.open(path).use { BitmapFactory.decodeStream(it) }

    /**
     * "2015/08/01 12:34"; short enough for each half of the Home header. A negative time (never
     * fetched) gives an empty string.
     */
    fun getDateText(context: Context, time: Long): String = formatTime("yyyy/MM/dd HH:mm", time)

    fun getSimpleDateText(context: Context, time: Long): String = formatTime("yyyy/MM/dd", time)

    private fun formatTime(pattern: String, time: Long) = if (time < 0) "" else SimpleDateFormat(pattern, Locale.US).format(Date(time))

    fun getDateTextForFile(date: Date): String = formatTime("yyyyMMdd-HHmmss", date.time)

    /**
     * Every Google account on the device, as a user known only by its email.
     */
    fun getUsersFromDevice(context: Context): List<User> =
            AccountManager.get(context).getAccountsByType("com.google").map { User.createFromEmail(it.name) }

    fun isExternalStorageWritable(): Boolean = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    /**
     * Sets the picture size parameter of an image address: "a.png?sz=50" with 72 gives "a.png?sz=72".
     */
    fun addImageSize(url: String, size: Int): String {
        val uri = Uri.parse(url)
        val builder = uri.buildUpon().clearQuery()
        uri.queryParameterNames.filter { it != "sz" }.forEach { name ->
            uri.getQueryParameters(name).forEach { builder.appendQueryParameter(name, it) }
        }
        return builder.appendQueryParameter("sz", size.toString()).build().toString()
    }

    fun saveBitmapToLocal(context: Context, bitmap: Bitmap?, filename: String) {
        context.openFileOutput(filename, Context.MODE_PRIVATE).use { bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    fun deleteLocalFile(context: Context, filename: String) {
        context.deleteFile(filename)
    }

    /**
     * Null when the file does not exist; otherwise a mutable copy that can be drawn on.
     */
    fun loadMutableBitmapFromLocal(context: Context, filename: String): Bitmap? {
        val file = context.getFileStreamPath(filename)
        if (!file.exists()) return null
        return BitmapFactory.decodeFile(file.absolutePath)?.copy(Bitmap.Config.ARGB_8888, true)
    }

    /**
     * Saves the bitmap as a PNG in the public pictures folder; null when it can't be written.
     */
    fun saveBitmapToPublic(context: Context, bitmap: Bitmap, filename: String): Uri? {
        if (!isExternalStorageWritable()) return null
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Constants.SD_DIR_NAME)
        if (!dir.mkdirs() && !dir.isDirectory) return null
        val file = File(dir, filename)
        return try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/png"), null)
            Uri.fromFile(file)
        } catch (e: IOException) {
            null
        }
    }
}
