// Stand-in for CameraX (camera-core, not served): a focus request on a metering point. The
// stand-in camera focuses at once, so there is no pending focus to cancel after a while.
package androidx.camera.core;

import java.util.concurrent.TimeUnit;

public class FocusMeteringAction {
    public static final int FLAG_AF = 1;

    final MeteringPoint point;

    FocusMeteringAction(MeteringPoint point) {
        this.point = point;
    }

    public static class Builder {
        private final MeteringPoint point;

        /**
         * The metering mode is ignored; CameraX uses the AF, AE or AWB flags given.
         */
        public Builder(MeteringPoint point, int meteringMode) {
            this.point = point;
        }

        public Builder setAutoCancelDuration(long duration, TimeUnit timeUnit) {
            return this;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(point);
        }
    }
}
