// A plain stand-in for SVGAPlayer's SVGAVideoEntity (not the vendor's code): a parsed animation, reduced to
// its frame rate and frame count, which give its duration.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    final int fps;
    final int frames;

    SVGAVideoEntity(int fps, int frames) {
        this.fps = fps;
        this.frames = frames;
    }

    long millisOf(int frameCount) {
        return frameCount * 1000L / fps;
    }
}
