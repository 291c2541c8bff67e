// A working replacement of MagicIndicator 1.7 (net.lucode.hackware.magicindicator), written for this project from its calls; not the vendor's code.
package net.lucode.hackware.magicindicator.buildins;

public final class ArgbEvaluatorHolder {
    private ArgbEvaluatorHolder() {
    }

    /** The colour a fraction of the way from startValue to endValue, each ARGB channel apart. */
    public static int eval(float fraction, int startValue, int endValue) {
        int color = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int start = (startValue >>> shift) & 0xff;
            int end = (endValue >>> shift) & 0xff;
            color |= (start + Math.round(fraction * (end - start))) << shift;
        }
        return color;
    }
}
