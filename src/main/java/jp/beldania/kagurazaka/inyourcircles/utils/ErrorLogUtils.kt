/*
 * Keeps an append-only text log of throwables in the app's internal files directory. writeErrorLog
 * creates the logs folder, then appends a timestamp line and the full stack trace as UTF-8;
 * getAllErrorLog reads the whole file back, and clearErrorLog deletes it. Every I/O failure is
 * swallowed, so callers never see exceptions from the logging itself.
 */
package jp.beldania.kagurazaka.inyourcircles.utils

import android.content.Context

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Date

/**
 * Save error log
 *
 */
class ErrorLogUtils {

    companion object {
        private val ERROR_LOG_PATH = "logs/error.log"
    }

    private val context: Context

    constructor(context: Context) {
        this.context = context
    }

    fun writeErrorLog(e: Throwable) {
        val errorLogDir = File(context.filesDir.absolutePath, "logs")
        // mkdirs returns false when the folder already exists, so the isDirectory check lets later
        // writes proceed; if neither holds, nothing is written.
        if (errorLogDir.mkdirs() || errorLogDir.isDirectory) {
            val str = Utils.getDateTextForFile(Date()) + ": \n" +
                    toStringStackTrace(e) + "\n"
            var fos: FileOutputStream? = null
            try {
                // The true flag opens the file in append mode, keeping earlier entries.
                fos = FileOutputStream(File(getErrorLogPath()), true)
                val pw = PrintWriter(OutputStreamWriter(fos, "UTF-8"))
                pw.append(str)
                pw.close()
            } catch(e: Exception) {
                // Save failed
            } finally {
                if (fos != null) {
                    try {
                        fos.close()
                    } catch(e: IOException) {
                        // Nothing to do because this log is Error log
                    }

                }
            }
        }
    }

    fun getAllErrorLog(): String {
        var fis: FileInputStream? = null
        var result = ""
        try {
            fis = FileInputStream(File(getErrorLogPath()))
            val br = BufferedReader(InputStreamReader(fis, "UTF-8"))
            while (true) {
                val line = br.readLine() ?: break
                // readLine strips line terminators, so each line gets "\n" back; a final line
                // without one still gains it.
                result += line + "\n"
            }
        } catch(e: Exception) {
            // A missing log or a read error yields an empty string, the same as an empty file, so
            // any partly read content is discarded.
            result = ""
        } finally {
            if (fis != null) {
                try {
                    fis.close()
                } catch(e: IOException) {
                    // Ignore close failure
                }
            }
        }
        return result
    }

    fun clearErrorLog() {
        File(getErrorLogPath()).delete()
    }

    private fun getErrorLogPath(): String {
        return context.filesDir.absolutePath + "/" + ERROR_LOG_PATH
    }

    private fun toStringStackTrace(e: Throwable): String {
        val strW = StringWriter()
        val printW = PrintWriter(strW)
        e.printStackTrace(printW)
        printW.flush()
        return strW.toString()
    }
}
