// A plain stand-in for Agora RTC 3.x's Constants (not the vendor's code): the values the project uses.
package io.agora.rtc;

public class Constants {
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;
    public static final int RENDER_MODE_HIDDEN = 1;
    public static final int RENDER_MODE_FIT = 2;
    public static final int VIDEO_STREAM_HIGH = 0;
    public static final int VIDEO_STREAM_LOW = 1;
    public static final int USER_PRIORITY_HIGH = 50;
    public static final int USER_OFFLINE_QUIT = 0;
    public static final int ERR_JOIN_CHANNEL_REJECTED = 17;
}
