/*
 * Holds one styling run of a question's text, filled in by QuestionInfo.fromJson.
 */
package unnamed;

public class TextStyle {
	public int range = 0;
	public int start = 0;
	public String fontColor = null;
	public String fontWeight = "normal";
}
