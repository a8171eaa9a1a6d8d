package unnamed;

/**
 * Told the url of the image tapped in a WeiboTextView.
 */
public interface OnImageClickListener {
	public void onImageClicked(String imageUrl);
}
