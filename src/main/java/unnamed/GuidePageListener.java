package unnamed;

/**
 * Callbacks for guide pages.
 */
public interface GuidePageListener {
	void unregisterTopUiReceiver();

	void onPageLeft();
}
