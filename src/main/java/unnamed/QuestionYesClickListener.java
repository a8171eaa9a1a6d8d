package unnamed;

import android.view.View;

import com.wellatro.financing.ui.widgets.NewsListView;

public class QuestionYesClickListener implements View.OnClickListener {
    public QuestionYesClickListener(NewsListView newsList) {
        this.newsList = newsList;
    }

    @Override
    public void onClick(View v) {
        // Set before dismiss, because QuestionPopupDismissListener sends questionAction when the popup
        // closes.
        newsList.questionAction = "yes";
        // questionPopup must still be set here. The dismiss listener clears it.
        newsList.questionPopup.dismiss();
    }

    final NewsListView newsList;
}
