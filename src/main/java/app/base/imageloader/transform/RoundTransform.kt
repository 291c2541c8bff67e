package app.base.imageloader.transform

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Rounds the corners of a bitmap; the radius is given in dp.
 */
class RoundTransform(context: Context, radiusDp: Int) : BitmapTransformation() {
    private val radius = (context.resources.displayMetrics.density * radiusDp).toInt()

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.roundedCorners(pool, toTransform, radius)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("RoundTransform$radius".toByteArray())
    }

    override fun equals(other: Any?) = other is RoundTransform && other.radius == radius

    override fun hashCode() = radius
}
