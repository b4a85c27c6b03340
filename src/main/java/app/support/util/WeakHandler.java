/*
 * Posts delayed Runnables to a Handler while holding the Runnables only by weak reference. Each
 * posted task gets a Node holding its WeakRunnable wrapper, linked into a doubly linked list just
 * before a sentinel, with all links guarded by one shared lock. When the wrapper runs, it unlinks
 * its Node and then runs the task if the task has not been garbage-collected.
 */
package app.support.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WeakHandler {

    private Lock lock = new ReentrantLock();

    /**
     * The sentinel carries no task; new nodes are always inserted directly before it, so the list
     * grows backward from it.
     */
    final Node sentinel = new Node(lock, null);

    private final CallbackHandler handler;

    public WeakHandler() {
        // Handler() binds to the Looper of the constructing thread, so posted tasks run on that
        // thread, and construction fails on a thread without a Looper.
        handler = new CallbackHandler();
    }

    public final boolean postDelayed(Runnable action, long delayMillis) {
        return handler.postDelayed(wrapTask(action), delayMillis);
    }

    private WeakRunnable wrapTask(Runnable task) {
        if (task == null) {
            // A null task is rejected before any Node is linked.
            throw new NullPointerException("Runnable can't be null");
        }
        Node node = new Node(lock, task);
        sentinel.insertBefore(node);

        return node.holder;
    }

    static class Node {
        final WeakRunnable holder;

        Lock lock;

        Node prev;
        Node next;

        public Node(Lock lock, Runnable task) {
            this.lock = lock;
            // The wrapper refers back to this Node only weakly; the list links are what keep the
            // Node reachable from the sentinel.
            holder = new WeakRunnable(new WeakReference<>(task),
                    new WeakReference<>(this));
        }

        public WeakRunnable remove() {
            lock.lock();
            try {
                // The null checks let the same code unlink an end node; clearing prev and next
                // afterwards means a second remove changes nothing in the list.
                if (next != null) {
                    next.prev = prev;
                }
                if (prev != null) {
                    prev.next = next;
                }
                prev = next = null;
            } finally {
                lock.unlock();
            }
            return holder;
        }

        public void insertBefore(Node node) {
            lock.lock();
            try {
                // Splices node between this and its old predecessor, giving the order old prev,
                // then node, then this.
                if (prev != null) {
                    prev.next = node;
                }
                node.prev = prev;
                prev = node;
                node.next = this;
            } finally {
                lock.unlock();
            }
        }

    }

    static class WeakRunnable implements Runnable {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<Node> nodeRef;

        WeakRunnable(WeakReference<Runnable> runnableRef,
                     WeakReference<Node> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        @Override
        public void run() {
            Runnable runnable = runnableRef.get();
            Node node = nodeRef.get();
            // Unlinking comes first, so the list entry is removed even when the task has been
            // collected and nothing runs.
            if (node != null) {
                node.remove();
            }
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    private static class CallbackHandler extends Handler {
        private final WeakReference<Callback> callbackRef = null;

        CallbackHandler() {

        }

        @Override
        public void handleMessage(Message msg) {
            if (callbackRef == null)
                return;
            Callback callback = callbackRef.get();
            if (callback == null) {
                return;
            }
            callback.handleMessage(msg);
        }
    }
}
