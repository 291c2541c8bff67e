/*
 * Turns an ImageRequest into one Glide load. It picks the model, builds RequestOptions from the
 * request's placeholder, error, cache and transformation fields, adds a cross-fade when asked, and
 * loads into the request's target.
 */
package app.imageloader;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Hands an ImageRequest to Glide: the image to load (path, content uri or resource id), the
 * placeholder and the error drawable.
 */
class ImageLoadDispatcher {

    private static final ImageLoadDispatcher INSTANCE = new ImageLoadDispatcher();

    static ImageLoadDispatcher getInstance() {
        return INSTANCE;
    }

    void dispatch(ImageRequest request) {
        Object model = request.getPath();
        // A content uri wins over the path. The resource id is used only when both are absent and
        // the id is nonzero, so a request with path "a.png" and resource 5 loads the path.
        if (request.getContentUri() != null) {
            model = Uri.parse(request.getContentUri());
        } else if (model == null && request.getResourceId() != 0) {
            model = request.getResourceId();
        }
        RequestOptions options = new RequestOptions()
                .placeholder(request.getPlaceholderResId())
                .error(request.getErrorResId())
                .skipMemoryCache(request.isSkipNetwork());
        // A null strategy or transformation leaves Glide's defaults in place.
        if (request.getCacheStrategy() != null) {
            options = options.diskCacheStrategy(request.getCacheStrategy());
        }
        if (request.getCustomTransformations() != null) {
            options = options.transform(request.getCustomTransformations());
        }
        RequestBuilder<Drawable> builder = Glide.with(request.getContext()).load(model).apply(options);
        if (request.isCrossFade()) {
            builder = builder.transition(DrawableTransitionOptions.withCrossFade());
        }
        builder.into(request.getTarget());
    }
}
