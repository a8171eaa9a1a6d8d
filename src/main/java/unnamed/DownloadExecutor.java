/*
 * Holds one process-wide thread pool of four threads, fed by a bounded queue of ten tasks.
 */
package unnamed;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadExecutor {
    private static volatile DownloadExecutor instance = null;

    private ThreadPoolExecutor executor = null;

    private ArrayBlockingQueue queue = null;

    private DownloadExecutor() {
        queue = new ArrayBlockingQueue(10);
        // Core and maximum are both 4, so by default the 1200 ms keep-alive never ends a thread.
        // When four tasks are running and ten are waiting, the default rejection policy throws
        // RejectedExecutionException on the next submit.
        executor = new ThreadPoolExecutor(4, 4, 1200, TimeUnit.MILLISECONDS, queue);
    }

    /**
     * Double-checked lazy singleton; the field is volatile, so a built object is published whole.
     */
    public static DownloadExecutor getInstance() {
        if (instance == null) {
            synchronized (DownloadExecutor.class) {
                if (instance == null) {
                    instance = new DownloadExecutor();
                }
            }
        }
        return instance;
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

}
