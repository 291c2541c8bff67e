package app.imageloader;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import app.imageloader.transformation.RoundedTransformation;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.evvelio.glidelib.R;

public class ImageLoaderUtils {

    public static final int BIG_RECTANGLE = 1;
    public static final int BIG_SQUARE = 2;
    public static final int SMALL_CIRCLE = 0;
    //default placeholder
    public static final int DEFAULT_PLACEHOLDER = R.drawable.shape_default;
    // default error drawable
    public static final int DEFAULT_ERROR = DEFAULT_PLACEHOLDER;

    /**
     * A null target only logs a warning and loads nothing. The builder's context is taken from the
     * view.
     */
    public static void loadUrl(String url, ImageView target) {
        if (target == null) {
            Log.w("YDImageLoader", "ImageLoader ImageView is null");
            return;
        }

        ImageRequest.Builder builder = ImageLoader.getInstance().createBuilder(target.getContext());
        builder.load(url);
        // default placeholder
        builder.setPlaceholder(DEFAULT_PLACEHOLDER);
        //default error drawable
        builder.setError(DEFAULT_ERROR);
        //cache processed images by default
        builder.setCacheStrategy(DiskCacheStrategy.RESOURCE);
        // No resource id is set for this request, so the url is what Glide loads.
        builder.into(target);

    }

    public static void loadResource(int resourceId, ImageView target) {
        if (target == null) {
            Log.w("YDImageLoader", "ImageLoader ImageView is null");
            return;
        }

        ImageRequest.Builder builder = ImageLoader.getInstance().createBuilder(target.getContext());
        builder.loadResource(resourceId);
        // skipCache() makes the request report isSkipNetwork() true. No url is loaded here, so
        // both path and contentUri stay null.
        builder.skipCache();
        // set no cache
        builder.setCacheStrategy(DiskCacheStrategy.NONE);
        builder.into(target);

    }

    /**
     * cache picks RESOURCE or NONE. MultiTransformation applies its parts in order, so rounding runs
     * on the output of the first transformation.
     */
    public static void loadRounded(Context context, String url, ImageView imageView, int type, boolean cache) {
        DiskCacheStrategy diskCacheStrategy = cache ? DiskCacheStrategy.RESOURCE : DiskCacheStrategy.NONE;

        ImageRequest.Builder builder = ImageLoader.getInstance().createBuilder(context);
        builder.load(url);
        builder.crossFadeEnabled();
        builder.transformations(new MultiTransformation<>(new CenterCrop(), new RoundedTransformation(context, type)));
        // default placeholder
        builder.setPlaceholder(DEFAULT_PLACEHOLDER);
        // default error drawable
        builder.setError(DEFAULT_ERROR);
        builder.setCacheStrategy(diskCacheStrategy);
        builder.into(imageView);
    }

}
