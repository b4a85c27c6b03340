/*
 * Checks RequestExecutor's retry rule against a server that answers every request with status 500
 * and an empty body. Replies the executor posts to a handler on a background HandlerThread are
 * recorded by their what code. The server's request log shows which paths were hit.
 */
package app.net.task;

import static app.net.task.RecordingServer.path;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.support.util.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RequestExecutorRetryTest {

    private RecordingServer server;
    private HandlerThread thread;
    private final BlockingQueue<Integer> replies = new LinkedBlockingQueue<>();
    private Handler handler;

    /**
     * A minimal RequestTask that accepts any response line and has no result, so only its type,
     * url and handler affect the executor.
     */
    static class Task extends RequestTask {
        Task(int type, String url, Handler handler) {
            setType(type);
            setUrl(url);
            setHandler(handler);
        }

        @Override
        public boolean parseResponse(String line) {
            return true;
        }

        @Override
        public Object getResult() {
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new RecordingServer(500, "");
        // Points the server base url here, so the retry's fixed path goes to this same server.
        CommonUtil.setServerUrl(server.url());
        thread = new HandlerThread("replies");
        // Replies go to a real background looper, so a timed poll can wait for them without idling
        // Robolectric's main looper.
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.what);
            }
        };
    }

    @After
    public void tearDown() {
        thread.quit();
        server.close();
    }

    @Test
    public void failedType1RequestIsResentOnceToTheSmsLoginAddress() throws Exception {
        RequestExecutor.getInstance().execute(new Task(1, server.url() + "/first", handler));

        // Exactly one reply arrives, and its what equals the task type, 1.
        assertEquals(Integer.valueOf(1), replies.poll(10, TimeUnit.SECONDS));
        assertEquals("/first", path(server.requests.poll()));
        assertEquals("/login/mobileLoginBySms.action", path(server.requests.poll()));
        // Nothing follows the retry: its failure starts no third request, and no second reply is
        // posted.
        assertNull(server.requests.poll(500, TimeUnit.MILLISECONDS));
        assertNull(replies.poll());
    }

    @Test
    public void failedRequestOfAnotherTypeIsNotResent() throws Exception {
        RequestExecutor.getInstance().execute(new Task(2, server.url() + "/first", handler));

        assertEquals(Integer.valueOf(2), replies.poll(10, TimeUnit.SECONDS));
        assertEquals("/first", path(server.requests.poll()));
        // For a type 2 failure, only the original request reaches the server.
        assertNull(server.requests.poll(500, TimeUnit.MILLISECONDS));
    }
}
