/*
 * Holds pending tasks in insertion order. Every method is synchronized, so collecting, adding,
 * removing and cancelling never interleave.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskQueue {
	
	private static final String TAG = TaskQueue.class.getName();

	List tasks = new ArrayList();

	synchronized void cancelAll() {
		Logger.debug(TAG, "Cancel tasks count:" + tasks.size() + " threadID:" + Thread.currentThread().getId());
		Task task;
		// cancel runs in the update clause after each next, so every task is flagged; the tasks
		// stay in the list.
		for (Iterator iterator = tasks.iterator(); iterator.hasNext(); task.cancel()) {
			task = (Task) iterator.next();
		}
	}

	synchronized void addTask(Task task) {
		Logger.debug(TAG, "addTask  " + task.toString() + " before size:"
				+ tasks.size());
		tasks.add(task);
	}

	public synchronized void collectDispatch(List list, int maxCount) {
		int count = maxCount;
		for (int i = 0; i < tasks.size(); i++) {
			Task task = (Task) tasks.get(i);
			task.collectDispatch(list, count);
			// Example: with maxCount 1, the first two tasks are already dispatched and add
			// nothing, the third adds one runner, count becomes 0 and the loop stops.
			count = maxCount - list.size();
			if (count == 0) {
				break;
			}
		}
	}

	synchronized void removeTask(Task task) throws QueueRemoveException {
		boolean removed = tasks.remove(task);
		if (!removed) {
			throw new QueueRemoveException(ErrorCodes.REMOVE_QUEUE_ERROR);
		}
	}
}
