// Stand-in for CameraX (camera-lifecycle, not served): binds use cases to the stand-in camera of
// the selected lens (one camera per lens, keeping its zoom) for a lifecycle. Use cases bound to a
// lifecycle are unbound when it is destroyed. The provider is ready at once.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.ImmediateFuture;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ProcessCameraProvider {
    private static ProcessCameraProvider instance;

    private final Map<Integer, Camera> cameras = new HashMap<>();
    private final Map<UseCase, LifecycleOwner> bound = new HashMap<>();
    private final List<LifecycleOwner> watched = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static synchronized ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        if (instance == null) {
            instance = new ProcessCameraProvider();
        }
        return ImmediateFuture.of(instance);
    }

    public Camera bindToLifecycle(final LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        Camera camera = cameras.get(selector.getLensFacing());
        // Any lens facing gets a new camera here, while CameraX throws IllegalArgumentException
        // when no camera matches the selector.
        if (camera == null) {
            camera = new Camera(selector.getLensFacing());
            cameras.put(selector.getLensFacing(), camera);
        }
        // A use case already bound to another lifecycle is simply rebound here, while CameraX
        // throws IllegalStateException for it.
        for (UseCase useCase : useCases) {
            useCase.bindTo(camera, owner);
            bound.put(useCase, owner);
        }
        if (!watched.contains(owner)) {
            watched.add(owner);
            owner.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        unbindAll(owner);
                        watched.remove(owner);
                    }
                }
            });
        }
        return camera;
    }

    public void unbindAll() {
        unbindAll(null);
    }

    /** Unbinds the use cases bound to the owner, or all when the owner is null. */
    private void unbindAll(LifecycleOwner owner) {
        Iterator<Map.Entry<UseCase, LifecycleOwner>> it = bound.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UseCase, LifecycleOwner> entry = it.next();
            if (owner == null || entry.getValue() == owner) {
                entry.getKey().unbindFromCamera();
                it.remove();
            }
        }
    }
}
