/*
 * Renders and shares the tiled image of circle members' profile pictures. loadProfileImages reads
 * up to 100 cached bitmaps by rank. loadMigiue can stamp each bitmap with a rank-change badge
 * computed by calculateRankDiff against a chosen earlier snapshot. createHeaderBitmap draws an
 * optional date strip. createTiledBitmap stacks that strip above a 10-column grid of the tiles,
 * and shareMigiue sends the resulting image through a chooser.
 */
package jp.beldania.kagurazaka.inyourcircles.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.net.Uri
import android.os.Build

import java.util.Date

import jp.beldania.kagurazaka.inyourcircles.App
import jp.beldania.kagurazaka.inyourcircles.Constants
import jp.beldania.kagurazaka.inyourcircles.R
import jp.beldania.kagurazaka.inyourcircles.models.RankedPlusUser
import jp.beldania.kagurazaka.inyourcircles.observables.MigiueDao

import rx.Observable

object MigiueUtils {
    /**
     * Side length of the rank badge square; the drawn square spans DIFF_RECT_SIZE + 2 pixels,
     * ending at the tile's bottom-right corner.
     */
    private const val DIFF_RECT_SIZE = 28
    // Rank diff marker for users missing from the base list
    private const val NEW = 999

    /**
     * Used only for the numeric badge text; it is created on first use and then shared by every
     * call.
     */
    private val rankPaint: Paint by lazy({ Paint().apply {
        textAlign = Paint.Align.CENTER
        typeface = Typeface.DEFAULT_BOLD
        isAntiAlias = true
        textSize = 19f
        color = Color.WHITE
    }})
    /**
     * Gray outline drawn around every badge after its fill.
     */
    private val strokePaint: Paint by lazy({ Paint().apply {
        color = Color.GRAY
        style = Paint.Style.STROKE
        strokeWidth = 3f
    }})

    fun getFilename(email: String, rank: Int) = email + rank + ".png"
    /**
     * Builds the name only from the date, through Utils.getDateTextForFile.
     */
    fun getSharedFilename(email: String, date: Date) = "IYC-${Utils.getDateTextForFile(date)}.png"
    /**
     * The header is one tile tall and ten tiles wide. It shows the last fetch date and, when a
     * base snapshot is found, an arrow followed by that snapshot's fetch date.
     */
    fun createHeaderBitmap(context: Context, email: String, targetId: Long, dao: MigiueDao): Observable<Bitmap?> {
        val viewDateTime = SettingsUtils.getLastFetchTime(context, email)

        return when {
            // A negative last fetch time emits null, and createTiledBitmap then reserves no header
            // row.
            0 > viewDateTime -> { Observable.just(null) }
            else -> (when (0 < targetId) {
                true -> dao.getMigiueById(targetId).map { when {
                    // A missing snapshot maps to an empty string, which suppresses the arrow and
                    // second date below.
                    null == it -> ""
                    SettingsUtils.isMigiueHeaderDetailShown(context) -> Utils.getDateText(context, it.fetchedTime.time)
                    else -> Utils.getSimpleDateText(context, it.fetchedTime.time)
                } }
                else -> { Observable.just("") }
            }).map { baseStr -> Bitmap.createBitmap(Constants.PROFILE_TILE_WIDTH * 10, Constants.PROFILE_TILE_WIDTH, Bitmap.Config.ARGB_8888).apply {
                val canvas = Canvas(this)
                val paint = Paint()

                paint.color = context.resources.getColor(R.color.grey_500)
                canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)

                // The font is loaded from assets again on every header render.
                val baseTypeface = Typeface.createFromAsset(context.assets, "fonts/Migiue-Regular.ttf")
                val targetTypeface = Typeface.create(baseTypeface, Typeface.BOLD)
                val textPaint = Paint().apply {
                    textAlign = Paint.Align.CENTER
                    typeface = targetTypeface
                    isAntiAlias = true
                    textSize = 32f
                    color = Color.WHITE
                }
                // Text is center-aligned, so x=180 is the midpoint of the current date and x=540
                // the midpoint of the base date.
                canvas.drawText(if (SettingsUtils.isMigiueHeaderDetailShown(context)) Utils.getDateText(context, viewDateTime) else Utils.getSimpleDateText(context, viewDateTime), 180f, 50f, textPaint)

                if (baseStr != "") {
                    canvas.drawBitmap(App.getComponent(context).leftArrowBitmap, 324f, 4f, null)
                    canvas.drawText(baseStr, 540f, 50f, textPaint)
                }
            }}
        }
    }
    /**
     * A negative targetId returns the raw images without badges, while zero or positive compares
     * the latest snapshot with the targeted one. Badges are drawn in place on the loaded bitmaps.
     */
    fun loadMigiue(context: Context, email: String, targetId: Long, dao: MigiueDao): Observable<List<Bitmap?>> = when {
        0 > targetId -> loadProfileImages(context, email)
        else -> Observable.zip(
                loadProfileImages(context, email),
                Observable.zip(
                        dao.getLastMigiueByEmail(email),
                        dao.getMigiueById(targetId),
                        { currentMigiue, baseMigiue -> when {
                            // If either snapshot is missing, the exception reaches subscribers as
                            // onError.
                            null != currentMigiue && null != baseMigiue -> calculateRankDiff(currentMigiue.list, baseMigiue.list)
                            else -> throw IllegalStateException()
                        }}),
                { imageList, diffList ->
                    Observable.zip(
                            imageList.asObservable(),
                            diffList.asObservable(),
                            { image, diff -> ImageDiff(image, diff) }
                    )
                }
        ).flatMap { it }.map({ createDiffBitmap(context, it.image, it.diff) }).toList()
    }

    /**
     * A null bitmap yields null. On Lollipop and later, the bitmap becomes the content of a ripple
     * with no mask.
     */
    fun createDrawable(resources: Resources, bitmap: Bitmap?): Drawable? = when {
        null != bitmap -> BitmapDrawable(resources, bitmap).let {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> RippleDrawable(ColorStateList.valueOf(resources.getColor(R.color.ripple_material_dark)), it, null)
                else -> it
            }
        }
        else -> null
    }
    fun createTiledBitmap(context: Context, email: String, header: Bitmap?, list: List<Bitmap?>): Bitmap {
        // The member count decides the grid height, and zero members aborts with an exception.
        val count = SettingsUtils.getCountCircleMembers(context, email)
        if (0 == count) {
            throw IllegalStateException("")
        }

        val headerHeight = if (header == null) 0 else Constants.PROFILE_TILE_WIDTH

        val columnCount = 10
        // Ceiling division: 25 members give (24)/10+1 = 3 rows, and 10 members give 1.
        val rowCount = (count - 1) / columnCount + 1
        return Bitmap.createBitmap(Constants.PROFILE_TILE_WIDTH * columnCount, Constants.PROFILE_TILE_WIDTH * rowCount + headerHeight, Bitmap.Config.ARGB_8888).apply {
            val canvas = Canvas(this)
            val backgroundPaint = Paint().apply {
                color = context.resources.getColor(R.color.background)
            }
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)
            // Tiles are shifted down by headerHeight so they start below the header.
            header?.let { canvas.drawBitmap(it, 0f, 0f, null) }
            (0..columnCount - 1).forEach { x -> (0..rowCount - 1).forEach { y ->
                canvas.drawBitmap(list.getOrNull(y * columnCount + x) ?: App.getComponent(context).alertBitmap, (Constants.PROFILE_TILE_WIDTH * x).toFloat(), (Constants.PROFILE_TILE_WIDTH * y + headerHeight).toFloat(), null)
            } }
        }
    }

    /**
     * Sends the PNG URI with the fixed phrase as text. Exceptions from starting the chooser are
     * caught and dropped, so the call returns silently.
     */
    fun shareMigiue(activity: Activity, uri: Uri) {
        Intent().let {
            it.action = Intent.ACTION_SEND
            it.type = "image/png"
            it.putExtra(Intent.EXTRA_STREAM, uri)
            it.putExtra(Intent.EXTRA_TEXT, SettingsUtils.getFixedPhrase(activity))
            try {
                activity.startActivity(Intent.createChooser(it, null))
            } catch (e : Exception) {}
        }
    }

    private fun loadProfileImages(context: Context, email: String): Observable<List<Bitmap?>> =
            Observable.range(1, 100).map({ Utils.loadMutableBitmapFromLocal(context, getFilename(email, it)) }).toList()
    /**
     * Output follows the current list's order and length. The diff is base rank minus current
     * rank, so moving from 5 to 3 gives 2 (up). Users absent from base get NEW, and a duplicate
     * plusId in base uses its first match.
     */
    internal fun calculateRankDiff(current: List<RankedPlusUser>, base: List<RankedPlusUser>) = current.map { c -> base.firstOrNull { it.plusId == c.plusId }?.rank?.minus(c.rank) ?: NEW }
    /**
     * Paints onto the given bitmap itself and returns it, which requires a mutable bitmap. A null
     * image yields null.
     */
    internal fun createDiffBitmap(context: Context, image: Bitmap?, diff: Int) = image?.let { it.apply {
        val canvas = Canvas(this)
        val paint = Paint()
        // Fill square runs from PROFILE_TILE_WIDTH-30 to the tile edge on both axes.
        val rect = Rect(Constants.PROFILE_TILE_WIDTH - DIFF_RECT_SIZE - 2, Constants.PROFILE_TILE_WIDTH - DIFF_RECT_SIZE - 2, Constants.PROFILE_TILE_WIDTH, Constants.PROFILE_TILE_WIDTH)
        val textX = (Constants.PROFILE_TILE_WIDTH - 15).toFloat()
        val textY = (Constants.PROFILE_TILE_WIDTH - 8).toFloat()
        val imageX = (Constants.PROFILE_TILE_WIDTH - 25).toFloat()
        val imageY = (Constants.PROFILE_TILE_WIDTH - 25).toFloat()
        // NEW and ±1 are matched before the sign checks, so 999 shows the new icon rather than the
        // number 999, and ±1 get arrow icons instead of digits.
        when (diff) {
            MigiueUtils.NEW -> {
                paint.color = Color.argb(200, 255, 255, 255)
                canvas.drawRect(rect, paint)
                canvas.drawBitmap(App.getComponent(context).newBitmap, imageX, imageY, null)
            }
            1 -> {
                paint.color = Color.argb(200, 253, 147, 8)
                canvas.drawRect(rect, paint)
                canvas.drawBitmap(App.getComponent(context).upBitmap, imageX, imageY, null)
            }
            -1 -> {
                paint.color = Color.argb(200, 121, 0, 138)
                canvas.drawRect(rect, paint)
                canvas.drawBitmap(App.getComponent(context).downBitmap, imageX, imageY, null)
            }
            else -> when {
                0 < diff -> {
                    paint.color = Color.argb(200, 253, 147, 8)
                    canvas.drawRect(rect, paint)
                    canvas.drawText(diff.toString(), textX, textY, rankPaint)
                }
                0 > diff -> {
                    paint.color = Color.argb(200, 121, 0, 138)
                    canvas.drawRect(rect, paint)
                    // Only the magnitude is printed, and the purple fill marks the drop, so -4
                    // shows "4".
                    canvas.drawText((-diff).toString(), textX, textY, rankPaint)
                }
                0 == diff -> {
                    paint.color = Color.argb(200, 255, 255, 255)
                    canvas.drawRect(rect, paint)
                    canvas.drawBitmap(App.getComponent(context).barBitmap, imageX, imageY, null)
                }
            }
        }

        // Ends 2 pixels inside the tile so the 3-pixel stroke, centered on the edge, stays within
        // the bitmap.
        val rectStroke = Rect(Constants.PROFILE_TILE_WIDTH - DIFF_RECT_SIZE - 2, Constants.PROFILE_TILE_WIDTH - DIFF_RECT_SIZE - 2, Constants.PROFILE_TILE_WIDTH - 2, Constants.PROFILE_TILE_WIDTH - 2)
        canvas.drawRect(rectStroke, strokePaint)

    }}
}
