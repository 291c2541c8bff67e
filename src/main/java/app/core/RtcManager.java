/*
 * Each public operation first checks which thread it is on. Called from outside, it packs its
 * arguments into a Message whose what code names the action, and MessageHandler unpacks them and
 * calls the same method again on the worker, where the real work runs. run prepares the looper,
 * creates the handler, initializes both clients and only then sets ready, so forwarding depends on
 * the thread having started, and waitUntilReady lets a caller block until that point. RTM channel
 * logins retry on java.util.Timer threads every two seconds until one succeeds, and leaveChannel
 * and exit cancel those retries.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;

import app.callback.SuccessCallback;
import app.core.constants.BeautyConstants;
import app.rtc.RtcEngineWrapper;
import app.rtc.RtmClientWrapper;

import io.agora.rtc.Constants;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Worker thread on which the Rtc and Rtm operations run.
 * The MessageHandler dispatches calls made from other threads onto this thread.
 * The RtcEngine and the Rtm client are initialized lazily on this thread.
 */
public class RtcManager extends Thread{

    public static final Logger LOG = LoggerFactory.getLogger(RtcManager.class);

    /**
     * Used both for client initialization and for locating the engine log under the app's files
     * directory.
     */
    public final Context context;
    /**
     * Assigned by the wrappers' init callbacks rather than by the init methods themselves, so
     * these fields stay null until a callback fires.
     */
    public RtcEngineWrapper rtcEngine;
    public RtcSessionState sessionState;
    public MessageHandler handler;
    public RtmClientWrapper rtmManager;
    /**
     * There is one timer and task pair per login loop, main and sub; a new login cancels its
     * previous pair first, so at most one loop of each kind runs.
     */
    public Timer channelLoginTimer;
    public TimerTask channelLoginTask;
    public Timer subChannelLoginTimer;
    public TimerTask subChannelLoginTask;
    /**
     * Set by run once the looper and both clients exist, and cleared by exit. loginRtmChannel and
     * joinRtcChannel forward to the worker only while this is true.
     */
    public boolean ready;

    public RtcManager(Context context) {
        this.context = context;
        sessionState = new RtcSessionState();
    }

    /**
     * Requires AppConfigHolder to already hold a config with Agora settings; the null check skips
     * a second init once the callback has stored the wrapper.
     */
    public final void initRtmClient() {
        if (rtmManager == null) {
            String rtmId = AppConfigHolder.getInstance().getAppConfig().getAgoraConfigDTO().getAppId();
            RtmClientWrapper.getInstance().init(context, rtmId, wrapper -> rtmManager = (RtmClientWrapper) wrapper);
        }
    }

    /**
     * Uses the same Agora app id as the RTM client.
     */
    public final void initRtcEngine() {
        if (rtcEngine == null) {
            String rtcId = AppConfigHolder.getInstance().getAppConfig().getAgoraConfigDTO().getAppId();
            RtcEngineWrapper.getInstance().init(context, rtcId, wrapper -> rtcEngine = (RtcEngineWrapper) wrapper);
        }
    }

    public RtcEngineWrapper getRtcEngine() {
        return rtcEngine;
    }

    public RtmClientWrapper getRtmManager() {
        return rtmManager;
    }


    /**
     * Recreates an empty state only if the field was nulled; the constructor already creates one,
     * so normally the existing object is returned.
     */
    public final RtcSessionState getSessionState() {
        if (sessionState == null) {
            sessionState = new RtcSessionState();
        }

        return sessionState;
    }

    /**
     * The role comes from the last configEngine call, so configEngine must run before
     * joinRtcChannel for the beauty options to apply to a broadcaster.
     */
    public final void enableBeautyEffect() {
        if (sessionState.mClientRole == Constants.CLIENT_ROLE_BROADCASTER && BeautyConstants.BEAUTY_EFFECT_ENABLED) {
            rtcEngine.setBeautyEffectOptions(true, BeautyConstants.BEAUTY_OPTIONS);
        }
    }

    /**
     * Turns the effect off regardless of role, and needs rtcEngine to exist.
     */
    public final void disableBeautyEffect() {
        rtcEngine.setBeautyEffectOptions(false, BeautyConstants.BEAUTY_OPTIONS);
    }

    public final void configEngine(int clientRole, VideoEncoderConfiguration.VideoDimensions videoDimensions) {
        if (Thread.currentThread() != this) {
            LOG.warn("configEngine() - worker thread asynchronously "
                    + clientRole + " " + videoDimensions);
            // The arguments travel as Object[]{clientRole, videoDimensions}; the int is boxed here
            // and MessageHandler casts it back in the same order.
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_CONFIG_ENGINE;
            envelop.obj = new Object[]{clientRole, videoDimensions};
            handler.sendMessage(envelop);
            return;
        }

        initRtcEngine();
        // Role and size are recorded before the engine calls, so a later enableBeautyEffect sees
        // this role.
        RtcSessionState state = sessionState;
        state.mClientRole = clientRole;
        state.mVideoDimension = videoDimensions;
        // Encodes at 15 fps with orientation fixed to landscape, using the dimensions just
        // recorded.
        rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(videoDimensions,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, -1,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE));
        rtcEngine.setClientRole(clientRole);
        // The engine log goes to rtc/agorartc.log under the app's private files directory.
        rtcEngine.setLogFile(new File(context.getFilesDir() + "/rtc","agorartc.log").getAbsolutePath());

        LOG.debug("configEngine " + clientRole + " " + sessionState.mVideoDimension);
    }

    public final void setupPreview(boolean start, TextureView view, int uid) {
        if (Thread.currentThread() != this) {
            // The mask logs the uid as unsigned; for example, uid -1 is printed as 4294967295.
            LOG.warn("preview() - worker thread asynchronously "
                    + start + " " + view + " " + (uid & 0XFFFFFFFFL));

            Message envelop = new Message();
            envelop.what = ACTION_WORKER_PREVIEW;
            // Packed as Object[]{start, view, uid}; the view reference is handed across threads as
            // it is.
            envelop.obj = new Object[]{start, view, uid};
            handler.sendMessage(envelop);

            return;
        }

        initRtcEngine();
        if (start) {
            // The canvas is bound before preview starts; hidden render mode fills the view and
            // crops whatever does not fit.
            rtcEngine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            rtcEngine.startPreview();
        } else {
            // Stopping the preview leaves the local canvas set up.
            rtcEngine.stopPreview();
        }
    }

    public final void loginRtmChannel(int uid, String channelId, String rtmToken) {
        Log.e("RtmManager", "rtmChannel:" + channelId);
        // The token is masked in the log: an empty token prints nothing and any other prints ***.
        Log.e("RtmManager", "rtmToken:" + (TextUtils.isEmpty(rtmToken) ? "" : "***"));
        Log.e("RtmManager", "uid:" + uid);
        // Forwards only once ready; before that, the login runs directly on the caller's thread
        // and creates the client there.
        if (Thread.currentThread() != this && ready) {
            LOG.warn("joinChannel() - worker thread asynchronously "
                    + channelId);
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_JOIN_RTM_CHANNEL;
            // Channel and token go in obj as String[]{channelId, rtmToken} and the uid in arg1,
            // the order MessageHandler reads them back.
            envelop.obj = new String[]{channelId, rtmToken};
            envelop.arg1 = uid;
            handler.sendMessage(envelop);

            return;
        }

        initRtmClient();
        // Cancelling the old task and timer makes a second call replace the running retry loop
        // rather than add to it.
        if (channelLoginTask != null) {
            channelLoginTask.cancel();
        }

        if (channelLoginTimer != null) {
            channelLoginTimer.cancel();
        }

        channelLoginTimer = new Timer();
        // retry the login every 2 seconds until it succeeds
        channelLoginTask = new TimerTask() {
            @Override
            public void run() {
                Log.e("RtmManager", "登录主channel");
                // Runs on the Timer's own thread, not on this worker; each tick issues a fresh
                // login until one succeeds.
                rtmManager.login(rtmToken, uid, new SuccessCallback<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("channelId", channelId);
                        rtmManager.joinChannel(params);
                        // Cancelling the timer stops further ticks, so the join happens once per
                        // successful login.
                        if (channelLoginTimer != null) {
                            channelLoginTimer.cancel();
                        }
                    }
                });
            }
        };

        // Starts immediately and repeats every 2000 ms, so a failing login is retried at 0 s, 2 s,
        // 4 s and so on.
        channelLoginTimer.schedule(channelLoginTask, new Date(), 2000);
    }

    /**
     * Uses the same retry scheme as loginRtmChannel with its own timer pair, so the main and sub
     * loops run independently. Forwarding here does not wait for ready, so handler must already
     * exist when this is called off the worker.
     */
    public final void loginSubChannel(int uid, String channelId, String rtmToken) {
        Log.e("RtmManager", "rtmChannel:" + channelId);
        Log.e("RtmManager", "rtmToken:" + (TextUtils.isEmpty(rtmToken) ? "" : "***"));
        Log.e("RtmManager", "uid:" + uid);
        if (Thread.currentThread() != this) {
            LOG.warn("joinChannel() - worker thread asynchronously "
                    + channelId);
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_JOIN_RTM_SUB_CHANNEL;
            envelop.obj = new String[]{channelId, rtmToken};
            envelop.arg1 = uid;
            handler.sendMessage(envelop);

            return;
        }

        initRtmClient();
        if (subChannelLoginTask != null) {
            subChannelLoginTask.cancel();
        }

        if (subChannelLoginTimer != null) {
            subChannelLoginTimer.cancel();
        }
        subChannelLoginTimer = new Timer();
        subChannelLoginTask = new TimerTask() {
            @Override
            public void run() {
                Log.e("joinChannel", "登录子channel");
                rtmManager.login(rtmToken, uid, new SuccessCallback<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("channelId", channelId);
                        // Joins through joinSubChannel after a successful login, and the retry
                        // stops on that first success.
                        rtmManager.joinSubChannel(params);
                        if (subChannelLoginTimer != null) {
                            subChannelLoginTimer.cancel();
                        }
                    }
                });
            }
        };
        subChannelLoginTimer.schedule(subChannelLoginTask, new Date(), 2000);
    }

    public final void joinRtcChannel(String channel, int uid, String token) {
        // Gated on ready like loginRtmChannel; before the thread is ready, the join runs on the
        // caller's thread.
        if ((Thread.currentThread() != this) && ready) {
            LOG.warn("joinChannel() - worker thread asynchronously "
                    + channel + " " + uid);

            Message envelop = new Message();
            envelop.what = ACTION_WORKER_JOIN_RTC_CHANNEL;
            envelop.obj = new String[]{channel, token};
            envelop.arg1 = uid;
            handler.sendMessage(envelop);

            return;
        }

        initRtcEngine();
        // An empty token, or one equal to the literal placeholder, skips the join silently and
        // leaves beauty off.
        if (!TextUtils.isEmpty(token) && !TextUtils.equals(token, "#YOUR ACCESS TOKEN#")) {
            // The wrapper receives token, channelId, a fixed userExtra of OpenLive, and the uid as
            // decimal text, so 42 becomes "42".
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("channelId", channel);
            params.put("userExtra", "OpenLive");
            params.put("userId", String.valueOf(uid));
            rtcEngine.joinChannel(params);
            // Beauty is applied after joining, and only takes effect for a broadcaster.
            enableBeautyEffect();
            LOG.debug("joinChannel " + channel + " " + (uid & 0XFFFFFFFFL));
        }
    }

    /**
     * Either client may be missing, but rtcEngine must exist by the time disableBeautyEffect runs.
     */
    public final void leaveChannel(String channel) {
        if (Thread.currentThread() != this) {
            LOG.warn("leaveChannel() - worker thread asynchronously " + channel);
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_LEAVE_CHANNEL;
            envelop.obj = channel;
            handler.sendMessage(envelop);
            return;
        }
        if (rtcEngine != null) {
            rtcEngine.leaveChannel(null);
        }
        if (rtmManager != null) {
            // Both listeners are cleared before any leave call is made.
            rtmManager.setEventListener(null);
            rtmManager.setChannelListener(null);
            // The group channel, then the class channel, are left.
            rtmManager.leaveChannel(null);
            // The wrapper's own channel field is left directly and then nulled, so a later join
            // starts without it.
            if (rtmManager.channel != null) {
                rtmManager.channel.leave(null);
                rtmManager.channel = null;
            }
        }
        // The login retries stop with the channel.
        cancelLoginRetries();
        disableBeautyEffect();
        RtcSessionState state = sessionState;
        // The role is read before clearChannel only for the log line; clearChannel resets just the
        // channel name, so role and video size carry over to the next join.
        int role = state.mClientRole;
        state.clearChannel();
        LOG.debug("leaveChannel " + channel + " " + role);
    }

    /**
     * Timer.cancel discards each timer's scheduled task, so no further retry starts; cancelling an
     * already cancelled timer has no effect.
     */
    private void cancelLoginRetries() {
        if (channelLoginTimer != null) {
            channelLoginTimer.cancel();
        }
        if (subChannelLoginTimer != null) {
            subChannelLoginTimer.cancel();
        }
    }

    /**
     * From another thread, only a quit message is queued, and messages already ahead of it run
     * first.
     */
    public final void exit() {
        if (Thread.currentThread() != this) {
            LOG.warn("exit() - exit app thread asynchronously");
            handler.sendEmptyMessage(ACTION_WORKER_THREAD_QUIT);
            return;
        }
        // ready goes false first, so the ready-gated calls stop forwarding and run on their
        // caller's thread instead.
        ready = false;
        LOG.debug("exit() > start");
        // The login retries end with the thread.
        cancelLoginRetries();

        // quit ends Looper.loop in run and drops pending messages; release nulls the manager
        // reference, so handleMessage logs and drops anything still delivered.
        Looper.myLooper().quit();
        handler.release();

        LOG.debug("exit() > end");
    }

    @Override
    public void run() {
        LOG.info("start to run");
        // The looper must exist before the handler is created, because a Handler built with no
        // looper argument binds to the current thread's looper.
        Looper.prepare();
        handler = new MessageHandler(this);
        // Initialize the engine first, avoid async conflict.
        initRtcEngine();
        initRtmClient();

        // Set only after both clients are initialized, so waitUntilReady returns to a working
        // thread; Looper.loop then blocks until exit quits it.
        ready = true;

        Looper.loop();
    }

    /**
     * Polls every 20 ms and logs each wait; an interrupt is printed and the loop goes on, so the
     * method returns only once ready is true.
     */
    public final void waitUntilReady() {
        while (true) {
            if (ready)
                break;

            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            LOG.debug("wait for " + RtcManager.class.getSimpleName());
        }
    }

    private static final int ACTION_WORKER_THREAD_QUIT = 0X1010; // quit this thread
    /**
     * Each code selects one case in MessageHandler, and the values only need to be distinct.
     */
    private static final int ACTION_WORKER_JOIN_RTC_CHANNEL = 0X2010;
    private static final int ACTION_WORKER_LEAVE_CHANNEL = 0X2011;
    private static final int ACTION_WORKER_CONFIG_ENGINE = 0X2012;
    private static final int ACTION_WORKER_PREVIEW = 0X2014;

    private static final int ACTION_WORKER_JOIN_RTM_CHANNEL = 0X2016;
    private static final int ACTION_WORKER_JOIN_RTM_SUB_CHANNEL = 0X2015;

    /**
     * Bound to the worker's looper, so handleMessage always runs on the worker thread and each
     * re-called method takes its direct path.
     */
    public static final class MessageHandler extends Handler {
        public RtcManager mManager;

        public MessageHandler(RtcManager manager) {
            mManager = manager;
        }

        /**
         * Nulls the back-reference so that messages arriving after exit are dropped instead of
         * acting on a stopped manager.
         */
        public void release() {
            mManager = null;
        }

        @Override
        public void handleMessage(Message msg) {
            RtcManager manager = mManager;
            if (manager == null) {
                LOG.warn("handler is already released! " + msg.what);
                return;
            }
            switch (msg.what) {
                case ACTION_WORKER_PREVIEW: {
                    // These casts must mirror the packing in setupPreview: Boolean, TextureView,
                    // Integer, each unboxed into the call.
                    Object[] args = (Object[]) msg.obj;
                    manager.setupPreview(
                            (Boolean) args[0],
                            (TextureView) args[1],
                            (Integer) args[2]);
                }
                break;

                case ACTION_WORKER_CONFIG_ENGINE: {
                    Object[] args = (Object[]) msg.obj;
                    manager.configEngine(
                            (Integer) args[0],
                            (VideoEncoderConfiguration.VideoDimensions) args[1]);
                }
                break;

                case ACTION_WORKER_JOIN_RTC_CHANNEL: {
                    String[] args = (String[]) msg.obj;
                    // The channel and token come from the String[] and the uid from arg1, matching
                    // how joinRtcChannel packed them.
                    manager.joinRtcChannel(args[0], msg.arg1, args[1]);
                }
                break;

                case ACTION_WORKER_JOIN_RTM_CHANNEL: {
                    String[] args = (String[]) msg.obj;

                    manager.loginRtmChannel(msg.arg1, args[0], args[1]);
                }
                break;

                case ACTION_WORKER_JOIN_RTM_SUB_CHANNEL: {
                    String[] args = (String[]) msg.obj;

                    manager.loginSubChannel(msg.arg1, args[0], args[1]);
                }
                break;

                case ACTION_WORKER_LEAVE_CHANNEL: {
                    String channel = (String) msg.obj;
                    manager.leaveChannel(channel);
                }
                break;

                case ACTION_WORKER_THREAD_QUIT: {
                    // Running on the worker, exit takes its direct path and stops the looper.
                    manager.exit();
                }
                break;
            }
        }
    }
}
