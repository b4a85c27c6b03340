package app.executor.util;

/**
 * CPU information for sizing the executors.
 */
public class CpuInfo {

    /**
     * Number of CPU cores available to the app.
     */
    public static int availableCores() {
        return Runtime.getRuntime().availableProcessors();
    }
}
