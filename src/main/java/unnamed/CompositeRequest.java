/*
 * Groups child tasks into a single task. collectDispatch lends the dispatcher up to a given number
 * of runnable tasks from the children, and cancel passes on to every child. onChildFinished moves
 * each finished child from children to finished, decides whether the group ends with an error,
 * with success or as cancelled, and notifies listeners. Every method that touches the child lists
 * is synchronized on the group.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

/**
 * 一组Task
 * <p>1.完成了对child task的管理。
 * <p>2.定义了回调。本身不实现，由具体的子类实现。
 * <p>3.实现了从子task取出任务从调度器执行的过程。
 * <p>4.实现了子task完成后对自己的影响，比如成功完成，中断等
 *
 */
public class CompositeRequest extends Task {	
    private static final String TAG = CompositeRequest.class.getName();

    protected List children;
    protected List finished;

    private Boolean stopOnError = false;

    public synchronized int pendingChildCount() {
        return  children.size();
    }

    //完成一个child后
    synchronized void moveToFinished(Task task) throws QueueRemoveException {
        // The task goes into finished before either check, so it stays there even when one of the
        // exceptions is thrown.
        finished.add(task);
        if (children.size() == 0) {
            throw new QueueRemoveException(ErrorCodes.CHILD_LIST_MISSING);
        }
        if (!children.remove(task)) {
            throw new QueueRemoveException(ErrorCodes.CHILD_NOT_IN_LIST);
        }
    }

    @Override
    public synchronized void collectDispatch(List list, int num) {
        if (!children.isEmpty()) {

            int listSize = list.size();

            for (int i = 0; i < children.size(); i++) {
                Task r = (Task) children.get(i);

                r.collectDispatch(list, num);
                // Counts how many tasks the child just added and takes them off the budget. With
                // num 3, a child that adds 2 leaves 1, and the loop stops once num reaches 0.
                num -= (list.size() - listSize);
                listSize = list.size();
                if (num == 0) {
                    break;
                }
            }
        }
    }

    //取消掉所有child
    @Override
    public synchronized void cancel() {
        // The group itself is marked cancelled before each child still pending gets the same call.
        super.cancel();
        Iterator it = children.iterator();
        Task w;
        while (it.hasNext()) {
            w = (Task) it.next();
            w.cancel();
        }
    }

    //完成了一个child
    synchronized void onChildFinished(Task task) throws QueueRemoveException {
        Logger.verbose(TAG, "handleFinishedChild  " + toString() + " child:" + task.toString());
        if (!task.isFinished()) {
            throw new QueueRemoveException(ErrorCodes.CHILD_SHOULD_BE_FINISHED);
        }

        // A cancel request wins over the child's outcome: the child is not moved to finished, and
        // no child notification is sent.
        if (isCancelRequested()) {
            finishCancelled();
            notifyCancel();
            return;
        }

        moveToFinished(task);

        // With stop-on-error, the first failed child finishes the group with CHILD_ERROR and
        // returns before processChild and before any notification.
        if (isStopOnError() && !task.getResult().isSuccess()) {
            QueueRemoveException error = new QueueRemoveException(ErrorCodes.CHILD_ERROR);
            finishWithError(error);
            return;
        }
        
        try {
			processChild(task);
		} catch (QueueRemoveException e) {
			finishWithError(e);
		}
		// Listeners are notified even when processChild failed; a group that already finished with
		// an error keeps that result.
		notifyChildFinished(task);
        //如果都完成了
        if (pendingChildCount() == 0) {
            // This check runs after notifyChildFinished, so the last child's listeners are called
            // before the group's own finish notification.
            if (!isFinished()) {
                finishSuccess();
            }
            notifyFinished();
        }
    }

    //处理一个child
    public void processChild(Task task) throws QueueRemoveException {
    	throw new NullPointerException();
    }

    protected boolean isStopOnError() {
        return stopOnError;
    }

    @Override
    public String toString() {
        return super.toString() + " childNum:" + pendingChildCount();
    }
    
    protected CompositeRequest() {
        super(null);
    }
}
