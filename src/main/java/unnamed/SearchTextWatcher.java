/*
 * Drives the channel search screen from the keyword box. A non-empty text change either matches
 * one of two fixed command strings, which switch on an application mode and show a centred toast,
 * or starts a search through the activity and refreshes the result adapter. Clearing the box
 * empties tagList. When the activity has recommendations, typed text shows the search list and
 * hides the recommended words, and empty text does the reverse.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.ui.search.SearchChannelActivity;

public class SearchTextWatcher implements TextWatcher {
    final SearchChannelActivity activity;

    public SearchTextWatcher(SearchChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable txt) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence txt, int start, int before, int count) {

        // Only onTextChanged reacts; the before and after callbacks are empty.
        if (null != txt && txt.length() > 0) {

            // hidden switches
            if (txt.toString().equalsIgnoreCase("hipu1234hipu")) {
                // activate internal report
                HipuApplication.getInstance().setInternalReport(true);
                // The match ignores case; a command is not searched for, and the list views are
                // left as they are.
                Toast toast = Toast.makeText(activity,
                        "内部报告模式已激活，在分享界面中选择内部报告", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (txt.toString().equalsIgnoreCase("hipu1234test")) {
                // activate test mode
                HipuApplication.getInstance().setTestUI(true);
                Toast toast = Toast.makeText(activity, "测试模式已激活，请查看Setting UI",
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // normal search
                activity.searchKeyword(txt);

                // notify search adapter of the dataset change
                activity.searchAdapter.notifyDataSetChanged();

                // The lists are swapped only when recommendations exist; otherwise their
                // visibility is left as it is.
                if (activity.hasRecommend) {
                    activity.recommendWordsList.setVisibility(View.GONE);
                    activity.searchList.setVisibility(View.VISIBLE);
                }
            }

        } else {
            // Clearing tagList removes the previous results from SearchResultAdapter's count.
            activity.tagList.clear();
            activity.searchAdapter.notifyDataSetChanged();

            if (activity.hasRecommend) {
                activity.recommendWordsList.setVisibility(View.VISIBLE);
                activity.searchList.setVisibility(View.GONE);
            }
        }

    }
}
