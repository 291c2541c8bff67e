/*
 * A Robolectric test that drives the media engine service end to end. It starts the service,
 * checks that restarting cancels the old timer, joins an RTC channel with a recording listener,
 * and then meets a separate "teacher" RTM client in a shared channel. Messages flow both ways
 * before the test leaves. All callbacks append to one events list that the test polls with await.
 */
package app.core;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.rtc.events.RtcEventCallback;
import app.rtc.events.RtmListenerAdapter;

import com.evvelio.common.YDMediaEngineService;
import com.evvelio.common.entity.AgoraConfigDTO;
import com.evvelio.common.entity.AppConfigEntity;
import com.evvelio.common.entity.SystemConfigDTO;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RtcWorkerTest {

    /**
     * SDK callbacks write from other threads while the test thread polls, so the list must be
     * thread-safe.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Polls up to 250 times at 20 ms, about 5 seconds, then asserts once more so a timeout fails
     * the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Shared by every teacher operation: each success adds "answered", so counting those entries
     * tracks completed calls.
     */
    private final ResultCallback<Void> answer = new ResultCallback<Void>() {
        @Override
        public void onSuccess(Void response) {
            events.add("answered");
        }

        @Override
        public void onFailure(ErrorInfo errorInfo) {
            events.add(errorInfo.toString());
        }
    };

    @Test
    public void engineServiceStartsTheWorkerWhichJoinsTheRoomChannels() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app context and config must be set before the service starts, since the worker is
        // built from them.
        AppContext.INSTANCE.init(app);
        AppConfigHolder.getInstance().setAppConfig(new AppConfigEntity(null, null, null,
                new AgoraConfigDTO("agora-app"), new SystemConfigDTO(false, 0, "")));
        // Creates the service and delivers its first start command with flags 0 and startId 1.
        ServiceController<YDMediaEngineService> service = Robolectric.buildService(YDMediaEngineService.class).create().startCommand(0, 1);
        // The worker is built asynchronously, so the test waits until it exists and reports ready.
        await(() -> AppContext.INSTANCE.getWorker() != null && AppContext.INSTANCE.getWorker().ready);
        // a second start replaces the service's timer, and the first one stops ticking
        Field timer = YDMediaEngineService.class.getDeclaredField("timer");
        // The timer field is private, so reflection is needed to read it.
        timer.setAccessible(true);
        Timer first = (Timer) timer.get(service.get());
        service.startCommand(0, 2);
        // java.util.Timer.schedule throws IllegalStateException once its timer is cancelled, which
        // shows the first timer is dead.
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1000));
        RtcManager worker = AppContext.INSTANCE.getWorker();

        // A dynamic proxy implements every RtcEventCallback method by recording "name:firstArg".
        // Object methods such as equals and hashCode are answered by the handler itself, so the
        // listener can be stored and compared.
        InvocationHandler recorder = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                // For example, onJoinChannelSuccess("worker-test-rtc", ...) is recorded as
                // "onJoinChannelSuccess:worker-test-rtc".
                events.add(method.getName() + ":" + (args == null ? "" : args[0]));
                return null;
            }
        };
        worker.getRtcEngine().addListener((RtcEventCallback) Proxy.newProxyInstance(
                RtcEventCallback.class.getClassLoader(), new Class<?>[]{RtcEventCallback.class}, recorder));
        worker.joinRtcChannel("worker-test-rtc", 1001, "rtc-token");
        await(() -> events.contains("onJoinChannelSuccess:worker-test-rtc"));

        // A second RTM client with the same app id plays the other member of the class channel.
        RtmClient teacher = RtmClient.createInstance(app, "agora-app", new RtmClientListener() {
            @Override
            public void onConnectionStateChanged(int state, int reason) {
            }

            @Override
            public void onMessageReceived(RtmMessage message, String peerId) {
            }
        });
        teacher.login("teacher-token", "teacher", answer);
        RtmChannel classChannel = teacher.createChannel("worker-test-rtm", new RtmChannelListener() {
            @Override
            public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
                // Records both the text and the raw bytes, so the student's join message shows up
                // as "teacher got peo-in-out {"type":"join"}".
                events.add("teacher got " + message.getText() + " " + new String(message.getRawMessage()));
            }

            @Override
            public void onMemberJoined(RtmChannelMember member) {
                events.add("member joined " + member.getUserId());
            }

            @Override
            public void onMemberLeft(RtmChannelMember member) {
                events.add("member left " + member.getUserId());
            }
        });
        classChannel.join(answer);
        // Login and channel join each add one "answered". Waiting for two puts the teacher in the
        // channel before the student arrives, so the member-joined event is seen.
        await(() -> events.stream().filter("answered"::equals).count() == 2);

        // The listener is installed before loginRtmChannel, so the channel-joined callback reaches
        // it.
        worker.getRtmManager().setListener(new RtmListenerAdapter() {
            @Override
            public void onChannelJoined(String channelName) {
                events.add("student joined " + channelName);
                // On joining, the student sends a message with text "peo-in-out" and a JSON byte
                // payload, which the teacher's listener records.
                worker.getRtmManager().sendMessage("peo-in-out", "{\"type\":\"join\"}".getBytes(), true);
            }

            @Override
            public void onMessageReceived(RtmMessage message, RtmChannelMember member) {
                events.add("student got " + message.getText() + " from " + member.getUserId());
            }
        });
        // Logs in with uid 1001, which the teacher then sees as member "1001".
        worker.loginRtmChannel(1001, "worker-test-rtm", "rtm-token");
        await(() -> events.contains("teacher got peo-in-out {\"type\":\"join\"}"));
        assertTrue(events.contains("member joined 1001"));
        assertTrue(events.contains("student joined worker-test-rtm"));
        // The message text is "broadcast-class-start", and the student records the sender as
        // "teacher", the id the teacher logged in with.
        classChannel.sendMessage(teacher.createMessage("{}".getBytes(), "broadcast-class-start"), answer);
        await(() -> events.contains("student got broadcast-class-start from teacher"));

        // The test expects leaving the RTC channel to clear the engine's channel and also take the
        // student out of the RTM channel, which the teacher sees as "member left 1001".
        worker.leaveChannel("worker-test-rtc");
        await(() -> worker.getRtcEngine().getRtcEngine().getChannel() == null);
        await(() -> events.contains("member left 1001"));
        // Logs the teacher out without waiting for a result.
        teacher.logout(null);
    }
}
