// Stand-in for CameraX (camera-core, not served): a future that is already complete, with a
// value or with a failure. The stand-in camera answers every request at once, so this is the only
// ListenableFuture (guava's interface, served) it hands out.
package androidx.camera.core.impl;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ImmediateFuture<V> implements ListenableFuture<V> {
    private final V value;
    private final Throwable failure;

    private ImmediateFuture(V value, Throwable failure) {
        this.value = value;
        this.failure = failure;
    }

    public static <V> ImmediateFuture<V> of(V value) {
        return new ImmediateFuture<>(value, null);
    }

    public static <V> ImmediateFuture<V> failed(Throwable failure) {
        return new ImmediateFuture<>(null, failure);
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        executor.execute(listener);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public V get() throws ExecutionException {
        if (failure != null) {
            throw new ExecutionException(failure);
        }
        return value;
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws ExecutionException {
        return get();
    }
}
