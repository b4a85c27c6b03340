package app.executor;

/**
 * 拒绝策略
 */
public enum RejectPolicy {
    /**
     * When the queue is full, the queue still holds maxQueued tasks afterwards.
     */
    DiscardNewTaskInQueue,  // 抛弃掉等待队列中最新的任务,再加入当前任务
    DiscardOldTaskInQueue,  // 抛弃掉等待队列中最旧的任务,再加入当前任务
    DiscardCurrentTask, //直接抛弃当前任务
    CallerRuns, //在调用者线程执行当前任务,待执行任务保留
    ThrowExecption //抛出异常
}
