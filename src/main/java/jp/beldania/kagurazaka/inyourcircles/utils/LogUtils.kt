package jp.beldania.kagurazaka.inyourcircles.utils

object LogUtils {

    // Logging is a no-op.
    fun log(message: String) {
    }

    /**
     * Like the one-argument overload, this discards both the message and the error.
     */
    fun log(message: String, error: Throwable) {
    }

}
