package unnamed;

/**
 * Swipe callbacks of SwipableViewSwitcher.
 */
public interface SwitcherSwipeListener {
	/**
	 * Called by SwipableViewSwitcher once per recognised swipe, one method per direction.
	 */
	void onSwipedRight();

	void onSwipedLeft();
}
