/*
 * Configures Glide through its GlideModule hooks: decoding prefers ARGB_8888 bitmaps, and the disk
 * cache sits in the app's internal cache directory, capped at CACHE_SIZE.
 */
package jp.beldania.kagurazaka.inyourcircles.network

import android.content.Context

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.module.GlideModule

class GlideConfig : GlideModule {
    companion object {
        /**
         * 500 * 1024 * 1024 = 524,288,000 bytes, which still fits in an Int.
         */
        val CACHE_SIZE = 500 * 1024 * 1024
    }

    override fun applyOptions(context: Context?, builder: GlideBuilder?) {
        builder?.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888)
        builder?.setDiskCache(InternalCacheDiskCacheFactory(context, CACHE_SIZE))
    }

    override fun registerComponents(context: Context?, glide: Glide?) {
    }
}
