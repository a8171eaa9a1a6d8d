/*
 * Receives finished network tasks for the news list and calls removeCallback on the list for each
 * before acting on it. Content query results go to the list. Any other task hides the empty tip
 * and schedules the pending question popup 100 ms later. On failure it shows a toast for error
 * codes 3 and 4.
 */
package unnamed;

import android.widget.Toast;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.widgets.NewsListView;

public class NewsListRequestCallback implements TaskListener {
  public NewsListRequestCallback (NewsListView list) {
    listView = list;
  }

  final NewsListView listView;
	@Override
  public void onChildFinished (Task request) {
  }

	@Override
  public void onFinished (Task request) {
    listView.removeCallback(request);
    if (request instanceof ContentApi) {
      NewsListView.onQueryResult(listView, (ContentApi) request);
    } else {
      
      if(NewsListView.getStatusListener(listView) != null){
		NewsListView.getStatusListener(listView).showEmptyTip(false);
      }
      
      if (AppState.getInstance().pendingQuestion != null) {

        Logger.debug(NewsListView.getLogTag(), "going to show the question");
        listView.postDelayed(new ShowQuestionRunnable(this), 100);

      }

      if (!request.getResult().isSuccessful()) {
        int errorCode = request.getResult().getCode();
        if (errorCode == 4 || errorCode == 3) {
          Toast.makeText(listView.getContext(), R.string.communication_error, Toast.LENGTH_LONG).show();
        }
        if (request instanceof LikeNewsApi) {
          // A failed like request goes to toggleLikeState, since FeedbackButtonListener has
          // already changed the like locally before the request finishes.
          NewsListView.toggleLikeState(listView, (LikeNewsApi) request);
        }
      }
    }
  }

	@Override
  public void onCancel () {
  }
}
