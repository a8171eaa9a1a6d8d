package unnamed;

/**
 * Receives the horizontal swipes that SwipableVerticalLinearLayout recognises.
 */
public interface SwipeListener {
	/**
	 * One call per recognised horizontal swipe; each direction has its own callback.
	 */
	public void onSwipeLeft();
	public void onSwipeRight();
}
