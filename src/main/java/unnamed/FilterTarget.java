package unnamed;

/**
 * An item a TextMatcher can test.
 */
public interface FilterTarget {
}
