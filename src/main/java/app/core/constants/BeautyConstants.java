package app.core.constants;

import io.agora.rtc.video.BeautyOptions;

/**
 * The beauty effect a broadcaster's camera gets when it joins a channel.
 */
public class BeautyConstants {

    public static final boolean BEAUTY_EFFECT_ENABLED = true;

    /**
     * One shared instance, made once when the class loads.
     */
    public static final BeautyOptions BEAUTY_OPTIONS = new BeautyOptions(1, 0.7f, 0.5f, 0.1f);
}
