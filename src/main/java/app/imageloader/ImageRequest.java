/*
 * Carries one image load from its options to dispatch. Builder collects the source, placeholder,
 * error drawable, disk cache strategy, transformations and flags. into(ImageView) stores the view,
 * has the constructor copy the builder's values into a new ImageRequest, and passes that request
 * to ImageLoadDispatcher. Only the constructor assigns the request's private fields, so the
 * getters return the values copied at construction, with 0, false or null wherever the builder
 * held nothing. A path, content URI string, resource id, File and Uri can all be set together, and
 * the request does not choose among them.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.ViewPropertyTransition;

import java.io.File;

public class ImageRequest {
    private String path;
    private Uri uri;
    private int shape;
    private int sizeValue;
    private float sizeMultiplier;
    private ViewTarget viewTarget;
    private int sizeType;
    private RequestListener requestListener;
    private ImageView target;
    private int overrideWidth;
    private int overrideHeight;
    private Context context;
    private Animation animation;
    private ViewPropertyTransition.Animator animator;
    private boolean skipMemoryCache;
    private boolean useAnimationPool;
    private File file;
    private float scale;
    private boolean centerCrop;
    private boolean fitCenter;
    private BitmapTransformation[] transformations;
    private boolean dontTransform;
    private boolean onlyRetrieveFromCache;
    private int resourceId;
    private boolean circleCrop;
    private DiskCacheStrategy mDiskCacheStrategy;
    private float thumbnail;
    private String contentUri;
    private boolean noAnimation;
    private boolean dontAnimate;
    private boolean skipDiskCache;
    private int animationType;
    private int animationId;
    private int placeholderResId;
    private int dimension;
    private boolean preload;
    private boolean crossFade;
    private int errorResId;
    private int priority;
    private boolean keepAspect;
    private boolean skipDiskCacheFlag;
    private boolean lowMemory;
    private boolean memoryCacheDisabled;

    private int fallbackId;

    private Options options;

    private float mContrastLevel;

    private Transformation<Bitmap>[] transformationsArr;

    private Transformation<Bitmap>[] customTransformations;

    private boolean skipNetwork;

    private boolean skipDisk;

    private boolean skipMemory;


    /**
     * Every setter stores one value and returns this, and nothing is checked until into(). The
     * builder can be reused: each into() builds a separate request from the builder's current
     * state.
     */
    public static class Builder {

        private String legacyUrl;
        private String path;
        private File file;
        private String contentUri;
        private Uri uri;
        private boolean dontAnimate;
        private Context context;
        private RequestListener requestListener;
        private int overrideWidth;
        private int overrideHeight;
        private float thumbnail;
        private int sizeType;
        private int sizeValue;
        private int overrideWidthValue;
        private int overrideHeightValue;
        private int placeholderResId;
        private float sizeMultiplier;
        private boolean centerCrop;
        private boolean fitCenter;
        private float contrastLevel;
        private int orientation;
        private boolean noAnimation;
        private int fallbackId;
        private int resourceId;
        private boolean skipMemoryCache;
        private boolean useAnimationPool;
        private DiskCacheStrategy cacheStrategy;
        private boolean circleCrop;
        private ImageView target;
        private ViewPropertyTransition.Animator mAnimator;
        private Animation mAnimation;
        private int mAnimationId;
        private boolean skipDiskCache;
        private boolean skipDiskCacheFlag;
        private float scale;
        private boolean onlyRetrieveFromCache;
        private boolean dontTransform;
        private boolean lowMemory;
        private boolean memoryCacheDisabled;
        private boolean keepAspect;
        private int mAnimationType;
        private int dimension;
        private int errorResId;
        private boolean preloadFlag;
        private int priority;
        private String cacheKey;
        private String signature;
        private boolean crossFade;

        private ViewTarget viewTarget;

        Callback callback;

        private Options options;

        private Transformation<Bitmap>[] transformations;

        private BitmapTransformation[] transformationsArr;

        private Transformation<Bitmap>[] customTransformations;



        /**
         * skipCache() turns skipCache on. The constructor copies skipCache to skipNetwork,
         * skipDisk to skipDisk, and skipGeneratorCache to skipMemory.
         */
        private boolean skipDisk = false;
        private boolean skipGeneratorCache = false;
        private boolean skipCache = false;

        /**
         * The context is not null-checked; the request returns it from getContext(). loadUrl and
         * loadResource pass the target view's context, and loadRounded passes its own context
         * argument.
         */
        public Builder(Context context) {
            this.context = context;
        }



        /**
         * Crossfade Animation Switch
         */
        public Builder crossFadeEnabled() {
            // No method clears crossFade, so every later request from this builder also reports
            // isCrossFade() true.
            crossFade = true;
            return this;
        }


        /**
         * Stored as given, including null. loadUrl uses RESOURCE, loadResource uses NONE, and
         * loadRounded picks between them by its cache flag.
         */
        public Builder setCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
            this.cacheStrategy = diskCacheStrategy;
            return this;
        }

        /**
         * Surfaces on the request as isSkipNetwork(), not as isSkipMemoryCache() or
         * isSkipDiskCache(); loadResource pairs it with DiskCacheStrategy.NONE.
         */
        public Builder skipCache() {
            skipCache = true;
            return this;
        }

        /**
         * The drawable shown when the load fails; the request exposes it as getErrorResId(). getShape()
         * is copied from the builder's orientation field, which no method shown here sets, so it stays 0.
         */
        public Builder setError(int errorResId) {
            this.errorResId = errorResId;
            return this;
        }

        /**
         * Image into target and start loading
         */
        public void into(ImageView target) {
            // Stored first because the constructor copies it. into itself does not reject a null
            // view; only loadUrl and loadResource check for one.
            this.target = target;
            // Arrays such as the transformations are handed over by reference, so changing one
            // afterwards also changes what an already built request holds.
            new ImageRequest(this).submitRequest();
        }

        /**
         * Setting a resource id does not clear any path or content URI; with no call it stays 0.
         */
        public Builder loadResource(int resourceId) {
            this.resourceId = resourceId;
            return this;
        }


        public Builder load(String url) {
            if (url != null && url.startsWith("content:")) {
                contentUri = url;
            } else {
                // A null url lands here and clears path. A later non-content url leaves an earlier
                // contentUri in place, so both values can end up set.
                path = url;
            }
            return this;
        }

        /**
         * The drawable shown while loading; the request exposes it as getPlaceholderResId(). It does
         * not become resourceId or sizeValue.
         */
        public Builder setPlaceholder(int placeholderResId) {
            this.placeholderResId = placeholderResId;
            return this;
        }









        /**
         * The varargs array is stored as given and comes back from the request's
         * getCustomTransformations(); loadRounded passes one MultiTransformation.
         */
        public Builder transformations(Transformation<Bitmap>... transformations) {
            this.transformations = transformations;
            return this;
        }


    }

    public interface Callback {}

    public int getResourceId() {
        return resourceId;
    }

    public int getShape() {
        return shape;
    }

    public int getSizeType() {
        return sizeType;
    }

    public int getSizeValue() {
        return sizeValue;
    }

    public ViewTarget getViewTarget() {
        return viewTarget;
    }

    public float getSizeMultiplier() {
        return sizeMultiplier;
    }

    public RequestListener getRequestListener() {
        return requestListener;
    }


    public BitmapTransformation[] getTransformations() {
        return transformations;
    }

    public Uri getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    public boolean isCrossFade() {
        return crossFade;
    }


    /**
     * Public, so a request can also be built without into(); then nothing is dispatched and target
     * is whatever the builder held.
     */
    public ImageRequest(Builder builder) {
        this.context = builder.context;
        this.path = builder.path;
        this.sizeMultiplier = builder.sizeMultiplier;
        this.uri = builder.uri;
        this.file = builder.file;
        this.resourceId = builder.resourceId;
        this.contentUri = builder.contentUri;
        this.target = builder.target;

        this.overrideWidth = builder.overrideWidth;
        this.overrideHeight = builder.overrideHeight;
        this.sizeType = builder.sizeType;

        // sizeValue is copied only when sizeType is 1. For example, sizeType 2 with sizeValue 300
        // leaves getSizeValue() at 0.
        if(sizeType == 1) {
            sizeValue = builder.sizeValue;
        }

        this.shape = builder.orientation;

        this.mDiskCacheStrategy = builder.cacheStrategy;

        this.viewTarget = builder.viewTarget;
        this.requestListener = builder.requestListener;
        this.animationId = builder.mAnimationId;
        this.animationType = builder.mAnimationType;
        this.animator = builder.mAnimator;
        this.animation = builder.mAnimation;
        this.fallbackId = builder.fallbackId;
        this.skipMemoryCache = builder.skipMemoryCache;
        this.useAnimationPool = builder.useAnimationPool;
        this.thumbnail = builder.thumbnail;
        this.centerCrop = builder.centerCrop;
        this.fitCenter = builder.fitCenter;
        this.mContrastLevel = builder.contrastLevel;
        this.dontTransform = builder.dontTransform;
        this.onlyRetrieveFromCache = builder.onlyRetrieveFromCache;
        this.circleCrop = builder.circleCrop;
        this.noAnimation = builder.noAnimation;
        this.dontAnimate = builder.dontAnimate;
        this.skipDiskCache = builder.skipDiskCache;
        this.scale = builder.scale;
        this.lowMemory = builder.lowMemory;
        this.options = builder.options;
        this.priority = builder.priority;
        this.skipDiskCacheFlag = builder.skipDiskCacheFlag;
        this.keepAspect = builder.keepAspect;
        this.placeholderResId = builder.placeholderResId;
        this.memoryCacheDisabled = builder.memoryCacheDisabled;

        // The builder's BitmapTransformation array becomes getTransformations(), the array given
        // to transformations(...) becomes getCustomTransformations(), and the builder's
        // customTransformations becomes getTransformationsArr().
        this.transformations = builder.transformationsArr;
        this.customTransformations = builder.transformations;
        this.transformationsArr = builder.customTransformations;

        // skipGeneratorCache becomes isSkipMemory(), which is a field of its own, apart from
        // isSkipMemoryCache() and isMemoryCacheDisabled().
        this.skipNetwork = builder.skipCache;
        this.skipDisk = builder.skipDisk;
        this.skipMemory = builder.skipGeneratorCache;
        this.crossFade = builder.crossFade;
        this.preload = builder.preloadFlag;
        this.dimension = builder.dimension;
        this.errorResId = builder.errorResId;
    }

    /**
     * Reached through Builder.into() after the constructor finishes, so the dispatcher receives a
     * fully populated request.
     */
    private void submitRequest() {
        ImageLoadDispatcher.getInstance().dispatch(this);
    }

    public int getPlaceholderResId() {
        return placeholderResId;
    }

    /**
     * Reads skipDiskCache; the builder's useAnimationPool value is returned by
     * isUseAnimationPoolFlag().
     */
    public boolean isUseAnimationPool() {
        return skipDiskCache;
    }

    public boolean isDontTransform() {
        return dontTransform;
    }

    public boolean isKeepAspect() {
        return keepAspect;
    }

    public boolean isFitCenter() {
        return fitCenter;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }



    public Animation getAnimation() {
        return animation;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    public int getFallbackId() {
        return fallbackId;
    }

    public File getFile() {
        return file;
    }

    public ImageView getTarget() {
        return target;
    }

    public boolean isDontAnimate() {
        return dontAnimate;
    }

    public boolean isNoAnimation() {
        return noAnimation;
    }

    public float getScale() {
        return scale;
    }

    public boolean isUseAnimationPoolFlag() {
        return useAnimationPool;
    }

    /**
     * Returns skipDiskCacheFlag, a field separate from the skipDiskCache read by
     * isUseAnimationPool().
     */
    public boolean isSkipDiskCache() {
        return skipDiskCacheFlag;
    }

    public boolean isCircleCrop() {
        return circleCrop;
    }

    public float getContrastLevel() {
        return mContrastLevel;
    }

    public float getThumbnail() {
        return thumbnail;
    }

    /**
     * Reports onlyRetrieveFromCache; the thumbnail value itself is returned by getThumbnail().
     */
    public boolean isThumbnail() {
        return onlyRetrieveFromCache;
    }

    public int getAnimationId() {
        return animationId;
    }

    public int getAnimationType() {
        return animationType;
    }

    public ViewPropertyTransition.Animator getAnimator() {
        return animator;
    }

    public boolean isPreload() {
        return preload;
    }

    public int getDimension() {
        return dimension;
    }

    public boolean isSkipNetwork() {
        return skipNetwork;
    }

    public boolean isSkipDisk() {
        return skipDisk;
    }

    public boolean isSkipMemory() {
        return skipMemory;
    }

    public int getOverrideHeight() {
        return overrideHeight;
    }

    public int getOverrideWidth() {
        return overrideWidth;
    }

    /**
     * Null unless setCacheStrategy was called on the builder before into().
     */
    public DiskCacheStrategy getCacheStrategy() {
        return mDiskCacheStrategy;
    }

    public int getErrorResId() {
        return errorResId;
    }

    public Options getOptions() {
        return options;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isLowMemory() {
        return lowMemory;
    }

    public Transformation<Bitmap>[] getTransformationsArr() {
        return transformationsArr;
    }

    public Transformation<Bitmap>[] getCustomTransformations() {
        return customTransformations;
    }

    public boolean isMemoryCacheDisabled() {
        return memoryCacheDisabled;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Set only for urls that load() saw starting with "content:"; such a url leaves path
     * untouched.
     */
    public String getContentUri() {
        return contentUri;
    }

}
