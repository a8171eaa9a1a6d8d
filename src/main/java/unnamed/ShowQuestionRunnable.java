/*
 * Delayed task that shows the question popup on the list owned by the given request callback.
 */
package unnamed;

import com.wellatro.financing.ui.widgets.NewsListView;

class ShowQuestionRunnable implements Runnable {
    final NewsListRequestCallback callback;
  ShowQuestionRunnable(NewsListRequestCallback callback) {
      this.callback = callback;
    }

    public void run() {
      NewsListView.showQuestionPopup(callback.listView);
    }
  }
