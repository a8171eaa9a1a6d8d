package unnamed;

/**
 * Told which letter of ListViewSideBar is touched, each time it changes.
 */
public interface OnTouchingLetterChangedListener {
	public void onTouchingLetterChanged(String letter);
}
