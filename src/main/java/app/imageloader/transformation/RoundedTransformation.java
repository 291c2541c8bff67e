/*
 * A Glide bitmap transformation that rounds corners through TransformationUtils.roundedCorners.
 * Equality, hash and disk cache key all depend only on the radius, so Glide can reuse cached
 * results for the same radius.
 */
package app.imageloader.transformation;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Rounds the corners of a bitmap by a radius in pixels.
 */
public class RoundedTransformation extends BitmapTransformation {

    private static final String ID = "app.imageloader.transformation.RoundedTransformation";

    private final int radius;

    public RoundedTransformation(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedTransformation && ((RoundedTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // Radius 8 gives ID.hashCode() + 8, so equal radii always give equal hashes, matching
        // equals.
        return ID.hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // CHARSET comes from Glide's Key; the key text is the class id followed by the radius,
        // such as the ID then "8".
        messageDigest.update((ID + radius).getBytes(CHARSET));
    }
}
