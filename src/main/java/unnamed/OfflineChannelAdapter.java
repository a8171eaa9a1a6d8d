/*
 * Draws each entry of the activity's downloadState.channels as a row. A row shows the channel
 * name, a toggle button whose background reflects selection, and a progress bar with a percentage
 * shown only when progress is above zero. Rows are recycled through convertView, so every branch
 * sets each view's state again. The position is stored as an Integer tag on both the button and
 * the row, and all buttons share the activity's itemClickListener.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.offline.OfflineDownloadActivity;

public class OfflineChannelAdapter extends BaseAdapter {
    final OfflineDownloadActivity activity; 
    
    public OfflineChannelAdapter(OfflineDownloadActivity ac) {
        activity = ac;
    }
    
    @Override
    public int getCount() {
        return activity.downloadState.channels.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0, so rows are identified only through their
        // position tags.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.offline_channel_item, parent, false);
        }
        
        TextView channelText = (TextView) convertView.findViewById(R.id.txtTitle);
        ImageButton button = (ImageButton) convertView.findViewById(R.id.btnChoose);
        TextView progressText = (TextView) convertView.findViewById(R.id.txtProgress);
        ProgressBar barProgress = (ProgressBar) convertView.findViewById(R.id.progressbar);
        // The channels list must hold OfflineChannel objects, or this cast throws.
        OfflineChannel r = (OfflineChannel) activity.downloadState.channels.get(position);
        channelText.setText(r.channel.name);
        if (r.selected) {
            button.setBackgroundResource(R.drawable.keyword_on);
        } else {
            button.setBackgroundResource(R.drawable.keyword_off);
        }
        
        // A progress of 45 shows "45%" and fills the bar to 45. A progress of 0 clears the text
        // and hides the bar, and INVISIBLE keeps its space in the layout.
        if (r.progress > 0) {
            progressText.setText(String.valueOf(r.progress) + "%");
            barProgress.setVisibility(ProgressBar.VISIBLE);
            barProgress.setProgress(r.progress);
        } else {
            progressText.setText("");
            barProgress.setVisibility(ProgressBar.INVISIBLE);
        }
        
        button.setTag(Integer.valueOf(position));
        button.setOnClickListener(activity.itemClickListener);
        convertView.setTag(Integer.valueOf(position));
       

        return convertView;
    }
}
