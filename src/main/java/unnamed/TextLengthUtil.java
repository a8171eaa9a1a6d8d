package unnamed;

/**
 * Weibo text length in half-character units: ASCII counts 1, every other character 2, so the
 * 140-character limit is 280 units.
 */
public class TextLengthUtil {
	public static int weiboLength(String text) {
		if (text == null) {
			return 0;
		}
		int length = 0;
		for (int i = 0; i < text.length(); i++) {
			// Example: "a字" is 1 + 2 = 3 units, and a surrogate pair counts 4.
			length += text.charAt(i) < 128 ? 1 : 2;
		}
		return length;
	}
}
