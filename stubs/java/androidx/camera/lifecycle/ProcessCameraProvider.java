/*
 * Stand-in for CameraX's ProcessCameraProvider (not served here): the process-wide provider of the
 * simulated back camera. It is ready at once (its future is already done), binds use cases to one
 * camera and unbinds them when the lifecycle owner is destroyed.
 */
package androidx.camera.lifecycle;

import android.content.Context;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class ProcessCameraProvider {
    private static ProcessCameraProvider instance;

    private final List<UseCase> bound = new ArrayList<>();
    private Camera camera;

    private ProcessCameraProvider() {}

    /**
     * Returns a plain holder with only addListener and get, while CameraX returns a
     * ListenableFuture.
     */
    public static synchronized ProviderFuture getInstance(Context context) {
        if (instance == null) instance = new ProcessCameraProvider();
        return new ProviderFuture(instance);
    }

    /** Binds the use cases to the back camera until the owner is destroyed; call on the main thread. */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        int facing = selector.getLensFacing();
        if (facing != -1 && facing != CameraSelector.LENS_FACING_BACK) {
            throw new IllegalArgumentException("No available camera can be found");
        }
        if (camera == null) camera = new Camera();
        // Use cases get the camera at once, whatever the owner's state; CameraX runs them only
        // while the owner is at least STARTED.
        for (UseCase useCase : useCases) {
            if (!bound.contains(useCase)) {
                bound.add(useCase);
                useCase.setCamera(camera);
            }
        }
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) unbindAll();
        });
        return camera;
    }

    public void unbindAll() {
        for (UseCase useCase : bound) useCase.setCamera(null);
        bound.clear();
        camera = null;
    }

    /** The provider's future; the provider is ready at once. */
    public static final class ProviderFuture {
        private final ProcessCameraProvider provider;

        ProviderFuture(ProcessCameraProvider provider) {
            this.provider = provider;
        }

        /** Runs the listener on the executor. */
        public void addListener(Runnable listener, Executor executor) {
            executor.execute(listener);
        }

        public ProcessCameraProvider get() {
            return provider;
        }
    }
}
