package unnamed;

import com.wellatro.financing.ui.widgets.NewsListView;

public class DismissPopupRunnable implements Runnable {
    public DismissPopupRunnable(NewsListView newsList) {
        this.newsList = newsList;
    }

    @Override
    public void run() {
        if (newsList.questionPopup != null) {
            newsList.questionPopup.dismiss();
            // Nulled only after dismiss, so a QuestionPopupDismissListener on this popup still finds the
            // field set and sends the answer.
            newsList.questionPopup = null;
        }
    }

    final NewsListView newsList;
}
