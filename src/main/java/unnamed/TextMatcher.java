/*
 * Two tests: whether a FilterTarget item matches, and whether a string matches.
 */
package unnamed;

public interface TextMatcher {
	public boolean matchesItem(FilterTarget item);
	
	public boolean matchesText(String text);
}
