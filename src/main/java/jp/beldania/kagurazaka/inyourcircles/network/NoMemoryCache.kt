/*
 * A Volley ImageLoader cache that stores nothing: getBitmap always returns null and putBitmap
 * discards the bitmap, so every lookup misses.
 */
package jp.beldania.kagurazaka.inyourcircles.network

import android.graphics.Bitmap

import com.android.volley.toolbox.ImageLoader

class NoMemoryCache() : ImageLoader.ImageCache {
    override fun getBitmap(url: String): Bitmap? {
        return null
    }

    override fun putBitmap(url: String, bitmap: Bitmap) {
        // do nothing
    }
}
