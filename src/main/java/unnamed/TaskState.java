/*
 * Lifecycle stages in order. reset returns a task to INIT.
 */
package unnamed;

enum TaskState {
	INIT, HAS_DISPATCH, IS_RUNNING, HAS_FINISHED;
}
