// A plain stand-in for SVGAPlayer's SVGAImageView (not the vendor's code). No renderer: playing waits the
// animation's duration (frames left, times loops) and then calls the callback's onFinished on the main
// thread; loops 0 plays forever and never finishes.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private SVGAVideoEntity videoItem;
    private int loops;
    private SVGACallback callback;
    private final Runnable finish = () -> {
        if (callback != null) {
            callback.onFinished();
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public SVGACallback getCallback() {
        return callback;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /**
     * With andPlay false this only cancels a pending finish, unlike SVGAPlayer, which shows that
     * frame.
     */
    public void stepToFrame(int frame, boolean andPlay) {
        MAIN.removeCallbacks(finish);
        if (andPlay && videoItem != null && loops > 0) {
            MAIN.postDelayed(finish, videoItem.millisOf(videoItem.frames * loops - frame));
        }
    }

    public void startAnimation() {
        stepToFrame(0, true);
    }
}
