package unnamed;

/**
 * Receives the horizontal swipes that SwipableWebView recognises.
 */
public interface OnSwipeListener {
	public void onSwipeLeft();
	public void onSwipeRight();
}
