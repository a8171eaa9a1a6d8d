/*
 * On a background thread, looks up the channel with the given id in the shared channel cache and
 * saves it back if found. HomeNewsListFragment starts it when moving away from a type-0 channel.
 */
package unnamed;

import android.os.AsyncTask;

class RemoveChannelTask extends AsyncTask
{

    protected Void removeInBackground(String ids[])
    {
        Channel channel;
        // Only the first id is used.
        String channelId = ids[0];
        ChannelCache cache = AppState.get().getChannelCache();
        if (cache != null)
        {
            channel = cache.findChannel(channelId);
            if (channel != null)
                cache.saveChannel(channel);
        }
        return null;
    }

    protected Object doInBackground(Object params[])
    {
        return removeInBackground((String[])params);
    }

    RemoveChannelTask(HomeNewsListFragment homeFragment)
    {
        fragment = homeFragment;
    }

    final HomeNewsListFragment fragment;
}
