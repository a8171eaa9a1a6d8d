/*
 * Callback interface with one method that receives an int id when a scroll occurs.
 */
package unnamed;

public interface ScrollListener {
	public void onScrolled(int id);
}
