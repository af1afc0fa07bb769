/*
 * Holds one profile image together with the rank change drawn onto it.
 */
package jp.beldania.kagurazaka.inyourcircles.utils

import android.graphics.Bitmap

internal class ImageDiff(val image: Bitmap?, val diff: Int)
