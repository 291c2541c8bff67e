/*
 * Holds one RTC session's channel, uid, client role, user name and encoder size; clearChannel
 * forgets only the channel.
 */
package app.core;

import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcSessionState{

    public String mChannel;
    public int mUid;
    public int mClientRole;
    public String mUserName;

    public VideoEncoderConfiguration.VideoDimensions mVideoDimension;

    public void clearChannel() {
        mChannel = null;
    }

}
