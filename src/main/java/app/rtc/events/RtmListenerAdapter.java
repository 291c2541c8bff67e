/*
 * Gives empty bodies for every method of Agora's RTM client and channel listener interfaces, so a
 * subclass can register one object in both roles and override only the events it needs. Because
 * the class is abstract, it has to be extended rather than instantiated.
 */
package app.rtc.events;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

import java.util.List;
import java.util.Map;

public abstract class RtmListenerAdapter implements RtmClientListener,RtmChannelListener{
    @Override
    public void onConnectionStateChanged(int state, int reason) {

    }

    @Override
    public void onTokenExpired() {

    }

    @Override
    public void onPeersOnlineStatusChanged(Map<String, Integer> map) {

    }

    @Override
    public void onMessageReceived(RtmMessage rtmMessage, String s) {

    }

    @Override
    public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onMemberJoined(RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onMemberLeft(RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onAttributesUpdated(List<RtmChannelAttribute> list) {

    }

    @Override
    public void onMemberCountUpdated(int i) {

    }

    /**
     * Unlike the overridden methods above, this and the two hooks below are declared by this class
     * alone, as empty defaults that subclasses may override.
     */
    public void onRtmError(ErrorInfo errorInfo) {

    }

    public void onChannelJoined(String s) {

    }

    public void onRtmLogout(String s) {

    }

}
