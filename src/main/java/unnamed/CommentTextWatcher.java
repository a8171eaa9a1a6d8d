/*
 * Text watcher that recomputes the comment screen's remaining length after each edit and shows it
 * in the counter view.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.wellatro.financing.ui.weibo.AddWeiboCommentActivity;

public class CommentTextWatcher implements TextWatcher {

	final AddWeiboCommentActivity activity;
	
	public CommentTextWatcher(AddWeiboCommentActivity activity) {
		this.activity = activity;
	}
	
	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// remaining length is shown only once fewer than 15 are left
		activity.remainingLength = 
			(280 - activity.currentLength - TextLengthUtil.weiboLength(s.toString()) - 1) / 2;
		// The count is 280 minus currentLength, minus weiboLength of the text, minus 1, halved
		// with integer division. Example: currentLength 20 and a text length of 230 give
		// (280-20-230-1)/2 = 14, which is shown. Integer division rounds toward zero, and a
		// negative count is shown as it is.
		if (activity.remainingLength < 15) {
			activity.leftCountView.setText(String.valueOf(activity.remainingLength));
		} else {
			activity.leftCountView.setText(" ");
		}
	}

}
