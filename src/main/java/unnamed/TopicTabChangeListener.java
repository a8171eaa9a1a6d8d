/*
 * Reacts to tab switches in MoreTopicsActivity by restyling the tab strip and scrolling it. The
 * tab whose name matches becomes the activity's tabIndex and gets a visible flag and the highlight
 * colour. Every other tab then has its flag hidden and its title set to the night or day colour.
 * With more than four tabs, the header scroll moves to keep the selection near the left.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.widget.TabHost;

import com.wellatro.financing.ui.sidebar.MoreTopicsActivity;

public class TopicTabChangeListener implements TabHost.OnTabChangeListener
{
    final MoreTopicsActivity activity;

    public TopicTabChangeListener(MoreTopicsActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public void onTabChanged(String tabId)
    {
        // Tab ids are matched ignoring case; if nothing matches, tabIndex keeps its previous
        // value.
        for (int i = 0; i < activity.tabCount; ++i)
        {
            // The first matching name wins, and the loop stops there.
            if (tabId.equalsIgnoreCase(activity.tabNames[i]))
            {
                if (activity.tabIndex > i)
                {
                }
                activity.tabIndex = i;
                if (activity.tabFlags[i] != null)
                {
                    activity.tabFlags[i].setVisibility(View.VISIBLE);
                }
                if (activity.tabTitles[i] != null)
                {
                    activity.tabTitles[i].setTextColor(Color.rgb(0x31, 0x7a, 0xd4));
                }
                break;
            }
        }

        // Runs even when no name matched, so it restyles against the tabIndex kept from before.
        for (int i = 0; i < activity.tabCount; ++i)
        {
            if (i == activity.tabIndex)
            {
                continue;
            }
            if (activity.tabFlags[i] != null)
            {
                activity.tabFlags[i].setVisibility(View.INVISIBLE);
            }
            if (activity.tabTitles[i] != null)
            {
                // The inactive tab colour depends on the activity's nightMode flag.
                if (activity.nightMode)
                {
                    activity.tabTitles[i].setTextColor(Color.rgb(0xac, 0xac, 0xac));
                }
                else
                {
                    activity.tabTitles[i].setTextColor(Color.rgb(0x23, 0x23, 0x23));
                }
            }
        }

        if (activity.tabCount > 4)
        {
            // Keeps one tab to the left of the selection in view. With tabIndex 3 and tabWidth
            // 100, (3+1-2)*100 = 200, so the strip scrolls to 198. Indexes 0 and 1 clamp to 0 and
            // scroll to -2.
            int leftMargin = (activity.tabIndex + 1 - 2) * activity.tabWidth;
            if (leftMargin < 0)
            {
                leftMargin = 0;
            }
            activity.headerScroll.scrollTo(leftMargin - 2, 0);
        }
    }

}
