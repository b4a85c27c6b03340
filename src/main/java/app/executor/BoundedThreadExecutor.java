/*
 * Caps how many submitted tasks one instance runs at a time, while the actual work goes to a
 * thread pool shared by every instance. execute wraps each task so that, when it finishes,
 * onTaskFinished frees its slot and moves one waiting task into the pool. Once the running limit
 * is reached, tasks wait in a list; once the waiting limit is also reached, the reject policy
 * decides. Every change to the two lists happens under the instance lock, and the constructor's
 * initPool call creates the shared pool before any execute.
 */
package app.executor;

import app.executor.util.CpuInfo;

import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 执行器
 */
public class BoundedThreadExecutor implements Executor {
    private static final int coreCount = CpuInfo.availableCores();

    /**
     * Per-instance limits derived from the core count: with 8 cores, 8 tasks run at once and up to
     * 256 wait.
     */
    private int maxRunning = coreCount, maxQueued = coreCount * 32;
    private final Object lock = new Object();
    private LinkedList<Task> runningTasks = new LinkedList<>();
    private LinkedList<Task> waitingTasks = new LinkedList<>();
    private QueueOrder queueOrder = QueueOrder.FirstInFistRun;
    private RejectPolicy rejectPolicy = RejectPolicy.DiscardOldTaskInQueue;
    /**
     * Static, so one pool serves every instance, and each instance limits only its own tasks.
     */
    private static ThreadPoolExecutor pool; // 线程池


    public BoundedThreadExecutor() {
        initPool();
    }

    /**
     * 创建线程池
     */
    public static ThreadPoolExecutor createThreadPool() {
        // The pool keeps min(4, cores) threads alive, so 8 cores give 4. With a SynchronousQueue
        // and no upper thread limit, each hand-off that finds no idle thread starts a new one, and
        // idle extra threads end after 5 seconds.
        int core = Math.min(4, coreCount);
        return new ThreadPoolExecutor(core, Integer.MAX_VALUE, 5, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadFactory() {
            AtomicInteger counter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "DHCloud-" + counter.getAndIncrement());
            }
        }, new ThreadPoolExecutor.DiscardPolicy());
    }

    @Override
    public void execute(final Runnable task) {
        if (task == null) return;
        // The wrapper, not the caller's task, is what sits in the lists and goes to the pool, so
        // the finally block releases this slot even when the task throws.
        Task t = new Task() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    onTaskFinished(this);
                }
            }
        };
        boolean runDirect = false;
        synchronized (lock) {
            // The running list's size is the slot count; its items are removed only by
            // onTaskFinished.
            if (runningTasks.size() < maxRunning) {
                runningTasks.add(t);
                // Handing off under the lock keeps the running count and the pool submissions in
                // step.
                pool.execute(t);
            } else if (waitingTasks.size() < maxQueued) {
                waitingTasks.addLast(t);
            } else {
                switch (rejectPolicy) {
                    case DiscardCurrentTask:
                        break;
                    case CallerRuns:
                        runDirect = true;
                        break;
                    case DiscardOldTaskInQueue:
                        // With a full queue of 256, the oldest waiting task is dropped and the new
                        // one goes to the back, so the size stays at 256.
                        waitingTasks.pollFirst();
                        waitingTasks.addLast(t);
                        break;
                    case DiscardNewTaskInQueue:
                        // Drops the most recently queued task, then appends the new one in its
                        // place.
                        waitingTasks.pollLast();
                        waitingTasks.addLast(t);
                        break;
                    case ThrowExecption:
                        throw new RuntimeException("Task rejected from lite smart executor. " + task.toString());
                }
            }
        }
        // Runs outside the lock, on the caller's thread, with the raw task, so it never enters the
        // running list and onTaskFinished is not called for it.
        if (runDirect) task.run();
    }

    interface Task extends Runnable {
    }

    /**
     * 执行
     */
    public Future<?> submit(Runnable runnable) {
        // Wrapping in a FutureTask lets callers wait on or cancel the work, and any exception is
        // stored in the future instead of reaching the pool thread.
        RunnableFuture<?> future = newTaskFor(runnable, null);
        execute(future);
        return future;
    }

    protected void initPool() {
        // The pool is shared by every instance, so its creation is locked on the class.
        synchronized (BoundedThreadExecutor.class) {
            if (pool == null) pool = createThreadPool();
        }
    }

    protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        return new FutureTask<T>(runnable, value);
    }

    private void onTaskFinished(Task finished) {
        synchronized (lock) {
            //在正在运行的队列里找不到时，清空正在运行的队列
            if (!runningTasks.remove(finished)) {
                runningTasks.clear();
            }
            if (waitingTasks.size() > 0) {
                Task waitingTask = null;
                // Exactly one waiting task is promoted per finished task, which keeps the running
                // count at its limit while work is queued.
                switch (queueOrder) {
                    case FirstInFistRun:
                        waitingTask = waitingTasks.pollFirst();
                        break;
                    case LastInFirstRun:
                        waitingTask = waitingTasks.pollLast();
                        break;
                    default:
                        waitingTask = waitingTasks.pollLast();
                        break;
                }
                if (waitingTask != null) {
                    runningTasks.add(waitingTask);
                    pool.execute(waitingTask);
                }
            }
        }
    }
}
