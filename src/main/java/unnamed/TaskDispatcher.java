/*
 * Runs tasks and image jobs on a fixed pool of five threads while counting running slots itself.
 * addTask enqueues a task from a pool thread, and each dispatchNext pass starts at most one
 * pending task and up to two image jobs, taking a slot for each. propagateFinish walks finished
 * tasks up to their parents and removes finished top-level tasks from the queue. Slot mismatches,
 * rejected work and failed removals all end in resetExecutor, which replaces the singleton.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.wellatro.financing.HipuApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskDispatcher {

    static volatile TaskDispatcher instance = null;

    Handler handler;

    Context context;

    /**
     * Slots in use out of five, changed only by the synchronized acquireSlot and releaseSlot.
     */
    int runningCount = 0;

    TaskQueue pendingTasks = null;

    private BlockingQueue blockingQueue = null;

    private ThreadPoolExecutor executor = null;

    private HandlerThread workerThread;

    private Handler workerHandler;

    private Runnable addTaskRunnable = new ForceDispatchRunnable(this);

    private Runnable dispatchRunnable = new DispatchRunnable(this);

    List dispatchList = new ArrayList();

    private static final String TAG = TaskDispatcher.class.getName();

    TaskDispatcher(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        pendingTasks = new TaskQueue();
        blockingQueue = new ArrayBlockingQueue(40);
        // Five core and five maximum threads with a bounded queue of 40. Once that queue is full
        // and all threads are busy, execute throws RejectedExecutionException.
        executor = new ThreadPoolExecutor(5, 5, 1200L,
                TimeUnit.MILLISECONDS, blockingQueue);
        workerThread = new HandlerThread("TaskDispatcher_worker");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    public static synchronized void init(Context context, Handler handler) {
        if (instance == null) {
            instance = new TaskDispatcher(context, handler);
        }
    }

    public static synchronized TaskDispatcher getInstance() {
        if (instance == null) {
            init(HipuApplication.getInstance().getBaseContext(),
                    new Handler(HipuApplication.getInstance().getMainLooper()));
        }
        return instance;
    }

    private synchronized void acquireSlot()
            throws ThreadPoolException {
        // Example: with 5 slots in use, the next request throws CONSUME_THREAD_ERROR (10) and the
        // count stays at 5.
        if (runningCount >= 5) {
            throw new ThreadPoolException(
                    ErrorCodes.CONSUME_THREAD_ERROR);
        } else {
            runningCount++;
            return;
        }
    }

    private synchronized void releaseSlot()
            throws ThreadPoolException {
        // Releasing at zero throws RELIEVE_THREAD_ERROR (11) instead of letting the count go
        // negative.
        if (runningCount <= 0) {
            throw new ThreadPoolException(
                    ErrorCodes.RELIEVE_THREAD_ERROR);
        } else {
            runningCount--;
            return;
        }
    }

    private void resetExecutor() {
        // Interrupts the old pool's threads and installs a new dispatcher with a fresh queue, a
        // zero slot count and a new worker thread. Tasks held in the old queue are not carried
        // over.
        executor.shutdownNow();
        instance = new TaskDispatcher(context, handler);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * A forced post (force true) ignores the 35 soft limit and later runs dispatchNext(true), which
     * gives one slot back.
     */
    public void postDispatch(boolean force) {
        try {
            // Example: with 36 queued runnables, an unforced post is only logged, while a forced
            // one still goes ahead.
            boolean belowSoftLimit = executor.getQueue().size() < 35;
            if (belowSoftLimit || force) {
                try {
                    acquireSlot();
                } catch (Exception exception) {
                    return;
                }
                Runnable runnable;
                if (force) {
                    runnable = addTaskRunnable;
                } else {
                    runnable = dispatchRunnable;
                }
                executor.execute(runnable);
            } else {
                Logger.debug(TAG,
                        "Add Empty task failed, thread pool blocking list is full.");
            }
        } catch (RejectedExecutionException rejectedexecutionexception) {
            // the slot taken for the rejected runnable is given back
            try {
                releaseSlot();
            } catch (ThreadPoolException e) {
            }
        }
    }

    public boolean addTask(Task task) {
        try {
            // Compares against the queue's limit of 40. The runnable then adds the task and
            // dispatches on a pool thread, so the caller never waits for dispatch.
            if (executor.getQueue().size() < 40) {
                executor.execute(new QueuedTaskRunnable(this, task));
                return true;
            } else {
                Logger.info(TAG,
                        "the thread pool's blocking queue is full now, reject to add new task");
                Logger.info(TAG, task.toString());
                return false;
            }
        } catch (RejectedExecutionException rejectedexecutionexception) {
            rejectedexecutionexception.printStackTrace();
        }
        return true;
    }

    synchronized void propagateFinish(Task task) {
        // Image download tasks return at once, with no parent or queue update.
        if (task instanceof ImageDownloadTask) {
            return;
        }
        try {
            // Climbs from the finished task through its parents. Each parent is told about the
            // child under the parent's own lock and becomes the next task checked, and the walk
            // stops at the first unfinished one. A finished task with no parent is removed from
            // the queue.
            do {
                if (!task.isFinished()) {
                    break;
                }
                CompositeRequest compositerequest = task.getParent();
                if (compositerequest == null) {
                    getInstance().pendingTasks.removeTask(task);
                    break;
                }
                synchronized (compositerequest) {
                    compositerequest.onChildFinished(task);
                    task = compositerequest;
                }
            } while (true);
        } catch (QueueRemoveException queueremoveexception) {
            // A missing queue entry, such as a second removal of the same task, resets the whole
            // dispatcher.
            resetExecutor();
        }
    }

    synchronized void dispatchNext(boolean releaseFirst) {
        try {
            if (releaseFirst) {
                releaseSlot();
            }
            // Example: with releaseFirst true and 3 slots used, one slot is released, leaving 2
            // used and 3 available; one task and two image jobs then fill all 5.
            int available = getAvailable();
            if (available == 0) {
                return;
            }
            dispatchList.clear();
            // A limit of 1 means at most one pending task starts per pass.
            pendingTasks.collectDispatch(dispatchList, 1);
            for (int i1 = 0; i1 < dispatchList.size(); i1++) {
                RequestRunner requestrunner = (RequestRunner) dispatchList.get(i1);
                try {
                    executor.execute(requestrunner);
                } catch (RejectedExecutionException rejectedexecutionexception) {
                    throw new ThreadPoolException(
                            ErrorCodes.CONCURRENT_REJECTED);
                }
                // The slot is counted only after execute succeeds. A rejection throws before
                // counting, and either failure resets the dispatcher.
                acquireSlot();
            }

            // Image jobs use only the slots left after the task. The next block repeats this step,
            // so up to two image jobs start.
            if (getAvailable() < 1) {
                return;
            }
            dispatchList.clear();
            ImageLoader.getInstance().dispatchList(dispatchList, 1);
            for (int j = 0; j < dispatchList.size(); j++) {
                Runnable runnable = (Runnable) dispatchList.get(j);
                try {
                    executor.execute(runnable);
                } catch (RejectedExecutionException rejectedexecutionexception1) {
                    throw new ThreadPoolException(
                            ErrorCodes.CONCURRENT_REJECTED);
                }
                acquireSlot();
            }

            if (getAvailable() < 1) {
                return;
            }
            dispatchList.clear();
            ImageLoader.getInstance().dispatchList(dispatchList, 1);
            for (int k = 0; k < dispatchList.size(); k++) {
                Runnable runnable1 = (Runnable) dispatchList.get(k);
                try {
                    executor.execute(runnable1);
                } catch (RejectedExecutionException rejectedexecutionexception2) {
                    throw new ThreadPoolException(
                            ErrorCodes.CONCURRENT_REJECTED);
                }
                acquireSlot();
            }
        } catch (ThreadPoolException threadpoolexception) {
            resetExecutor();
        }
    }
    
    public int getAvailable() {
        return 5 - runningCount;
    }

	public void cancelAll() {
		if (pendingTasks != null) {
			pendingTasks.cancelAll();
		}
	}
}
