// A working in-process replacement of Agora RTM 1.x (not the vendor's code): the connection states, reasons and error codes it reports.
package io.agora.rtm;

/**
 * Only the codes this stub reports are kept; the SDK's classes define many more.
 */
public class RtmStatusCode {

    public static class ConnectionState {
        public static final int CONNECTION_STATE_DISCONNECTED = 1;
        public static final int CONNECTION_STATE_CONNECTED = 3;
    }

    public static class ConnectionChangeReason {
        public static final int CONNECTION_CHANGE_REASON_LOGIN_SUCCESS = 2;
        public static final int CONNECTION_CHANGE_REASON_LOGOUT = 8;
    }

    public static class LoginError {
        public static final int LOGIN_ERR_ALREADY_LOGIN = 8;
    }

    public static class LogoutError {
        public static final int LOGOUT_ERR_USER_NOT_LOGGED_IN = 102;
    }

    public static class JoinChannelError {
        public static final int JOIN_CHANNEL_ERR_USER_NOT_LOGGED_IN = 102;
    }

    public static class ChannelMessageError {
        public static final int CHANNEL_MESSAGE_ERR_NOT_IN_CHANNEL = 5;
    }

    public static class PeerMessageError {
        public static final int PEER_MESSAGE_ERR_PEER_UNREACHABLE = 3;
        public static final int PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN = 102;
    }
}
