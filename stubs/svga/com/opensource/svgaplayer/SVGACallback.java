// A plain stand-in for SVGAPlayer's SVGACallback (not the vendor's code): what an SVGAImageView reports.
// The stand-in draws no frames, so only onFinished is ever called.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
