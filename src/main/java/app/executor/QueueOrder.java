package app.executor;

/**
 * 从等待队列取待执行任务的顺序
 */
public enum QueueOrder {
    /**
     * Read only when a running task finishes and frees a slot.
     */
    LastInFirstRun, //后进先运行
    FirstInFistRun //先进先运行
}
