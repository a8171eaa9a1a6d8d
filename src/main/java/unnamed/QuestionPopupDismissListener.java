/*
 * Sends the answer to the list's question when its popup closes, using the questionAction the Yes
 * or Delete click listener stored just before dismissing.
 */
package unnamed;

import android.widget.PopupWindow;

import com.wellatro.financing.ui.widgets.NewsListView;

public class QuestionPopupDismissListener implements PopupWindow.OnDismissListener {
    public QuestionPopupDismissListener(NewsListView newsList) {
        this.newsList = newsList;
    }

    @Override
    public void onDismiss() {
        if (newsList.questionPopup != null) {
            // Clearing the field first means a second dismiss callback finds null and sends
            // nothing more.
            newsList.questionPopup = null;
            QuestionFormatter.sendAnswer(newsList.getContext(), newsList.questionId, NewsListView.getChannelId(newsList), newsList.questionAction);
            Logger.log(NewsListView.getLogTag(), "**** onDismiss detected");
        }
    }

    final NewsListView newsList;
}
