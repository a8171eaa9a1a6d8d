/*
 * Base unit of background work. A task is collected once for dispatch and run on a pool thread,
 * where doWork is wrapped so that any outcome becomes a TaskResult; its listener is then called
 * through a handler. State moves from INIT through HAS_DISPATCH and IS_RUNNING to HAS_FINISHED,
 * and reset returns it to INIT. Cancel and the running thread meet under the object lock, so a
 * cancel either stops the run before the thread binds or interrupts the bound thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.wellatro.financing.HipuApplication;

import java.util.List;

public class Task {
	private static final String TAG = Task.class.getName();
	/**
	 * Volatile because it is written on the pool thread and read by listeners on the handler's
	 * thread.
	 */
	protected volatile TaskResult result = null;
	TaskState state = TaskState.INIT;
	private boolean cancelRequested = false;

	protected final Context context = HipuApplication.getInstance().getBaseContext();
	private volatile TaskListener listener;

	private final CompositeRequest parent;
	private Handler handler;
	private Thread workerThread;
	private volatile boolean dispatched;

	protected Task(TaskListener taskListener) {
		this(taskListener, null);
	}

	protected Task(TaskListener taskListener, CompositeRequest compositeRequest) {
		listener = taskListener;
		parent = compositeRequest;
	}

	void setDispatched(boolean dis) {
		if (dis) {
			if (dispatched) {
			}
		} else {
			dispatched = true;
		}
	}

	/**
	 * Returns true when a cancel came first. Otherwise it records the current thread so that
	 * cancel can interrupt it.
	 */
	private synchronized boolean tryBindThread() {
		if (cancelRequested) {
			return true;
		}
		workerThread = Thread.currentThread();
		return false;
	}

	private synchronized void clearThread() {
		try {
			// Clears the current thread's interrupt flag, so an interrupt from cancel does not
			// carry over to the next job on the pooled thread. Because this method is
			// synchronized, a later cancel sees a null thread and interrupts nothing.
			Thread.interrupted();
		} catch (Exception ex) {
		}
		workerThread = null;
	}

	public void setListener(TaskListener taskListener) {
		listener = taskListener;
	}

	public void finishWithError(TaskException taskException) {
		Logger.debug(TAG, "finishByError  " + toString() + " error:" + taskException.getMessage());
		result = new TaskResult(taskException);
		state = TaskState.HAS_FINISHED;
	}

	public synchronized void collectDispatch(List list, int maxCount) {
		// Only an INIT task adds its runner, and it adds just one. maxCount is not consulted, so a
		// task is handed out once until reset.
		if (state == TaskState.INIT) {
			list.add(new RequestRunner(this));
			state = TaskState.HAS_DISPATCH;
		}
	}

	public synchronized void cancel() {
		Logger.debug(TAG, "flagCancel  " + toString());
		cancelRequested = true;
		if (workerThread != null) {
			try {
				workerThread.interrupt();
			} catch (Exception ex) {
			}
		}
	}

	public void doWork() throws CancelException, TaskFailedException {
		throw new NullPointerException();
	}

	public void notifyFinished() {
		if (getListener() == null) {
			return;
		}

		setDispatched(false);
		getHandler().post(new NotifyFinishedRunnable(this));
	}

	public void notifyChildFinished(Task task) {
		if (getListener() == null) {
			return;
		}

		setDispatched(false);
		getHandler().post(new NotifyChildFinishedRunnable(this, task));
	}

	public TaskListener getListener() {
		return listener;
	}

	public CompositeRequest getParent() {
		return parent;
	}

	public TaskResult getResult() {
		return result;
	}

	public Handler getHandler() {
		// Without its own handler, a task posts callbacks to the dispatcher's handler, which
		// getInstance binds to the main looper by default.
		return handler == null ? TaskDispatcher.getInstance().getHandler() : handler;
	}

	public void notifyCancel() {
		if (getListener() != null) {
			setDispatched(false);
			getHandler().post(new NotifyCancelledRunnable(this));
		}
	}

	boolean isFinished() {
		return state == TaskState.HAS_FINISHED;
	}

	public void finishSuccess() {
		state = TaskState.HAS_FINISHED;
		result = new TaskResult(0);
	}

	public void finishCancelled() {
		Logger.debug(TAG, "finishByCancel  " + toString());
		result = new TaskResult(1);
		state = TaskState.HAS_FINISHED;
	}

	protected boolean isCancelRequested() {
		return cancelRequested;
	}

	public synchronized void reset() {
		cancelRequested = false;
		state = TaskState.INIT;
	}

	public void run() {
		Logger.debug(TAG, "run  " + toString());
		if (tryBindThread()) {
			finishCancelled();
			notifyFinished();
		} else {
			state = TaskState.IS_RUNNING;
			try {
				doWork();
				finishSuccess();
			} catch (CancelException ex) {
				finishCancelled();
			} catch (TaskFailedException tfe) {
				finishWithError(tfe);
			} catch (Throwable t) {
				t.printStackTrace();
				finishWithError(new TaskFailedException(2));
			}
			clearThread();
			notifyFinished();
		}
	}

	@Override
	public String toString() {
		return getClass().getCanonicalName() + hashCode() + " threadID:"
				+ Thread.currentThread().getId() + " id: ";
	}
}
