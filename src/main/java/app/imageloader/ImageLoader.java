/*
 * Process-wide entry point that hands out one shared loader, which creates request builders bound
 * to a given Context.
 */
package app.imageloader;

import android.content.Context;

public class ImageLoader {

    public static int CACHE_IMAGE_SIZE = 150;

    /**
     * singleton
     */
    private ImageLoader(){

    }

    /**
     * Initialized on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final ImageLoader INSTANCE = new ImageLoader();
    }

    public static ImageLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public ImageRequest.Builder createBuilder(Context context) {
        return new ImageRequest.Builder(context);
    }

}
