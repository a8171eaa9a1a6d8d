package unnamed;

import android.view.View;

import com.wellatro.financing.ui.widgets.NewsListView;

public class ConfirmClickListener implements View.OnClickListener {
    public ConfirmClickListener(NewsListView newsList) {
        this.newsList = newsList;
    }

    @Override
    public void onClick(View v) {
        // Set before dismiss, because PopupDismissListener sends questionAction when the popup
        // closes.
        newsList.questionAction = "yes";
        newsList.questionPopup.dismiss();
    }

    final NewsListView newsList;
}
