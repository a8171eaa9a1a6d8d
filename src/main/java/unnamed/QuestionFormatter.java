package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * Shows a channel question and sends the user's answer.
 */
public class QuestionFormatter {
	/**
	 * The question text with each TextStyle's colour and weight applied to its range; ranges are
	 * cut to the text.
	 */
	public static CharSequence format(QuestionInfo question) {
		if (question == null || question.description == null) {
			return "";
		}
		SpannableString text = new SpannableString(question.description);
		if (question.styles == null) {
			return text;
		}
		int length = text.length();
		for (Object item : question.styles) {
			TextStyle style = (TextStyle) item;
			// Example: text length 10, start 8, range 5 gives span 8..10. Start 12 gives an empty
			// range, which is skipped.
			int start = Math.max(0, Math.min(style.start, length));
			// A negative range leaves end equal to start, so that style is skipped.
			int end = Math.max(start, Math.min(style.start + style.range, length));
			if (start == end) {
				continue;
			}
			if (style.fontColor != null) {
				try {
					// Colours are accepted with or without the leading '#'. An unparsable colour
					// only leaves that range uncoloured.
					String color = style.fontColor.startsWith("#") ? style.fontColor : "#" + style.fontColor;
					text.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch (IllegalArgumentException e) {
				}
			}
			// A null fontWeight is not bold.
			if ("bold".equalsIgnoreCase(style.fontWeight)) {
				text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return text;
	}

	/**
	 * Sends the answer ("ignore" or the chosen action) to the question with this token.
	 */
	public static void sendAnswer(Context context, String questionToken, String channelId, String action) {
		AnswerQuestionsApi api = new AnswerQuestionsApi(null);
		api.setAnswer(questionToken, channelId, action);
		api.addToDispatcher();
	}
}
