package unnamed;

import android.os.AsyncTask;

class RemoveChannelTask extends AsyncTask
{

    /**
     * Looks up the first channel id in the cache and, if found, saves it; nothing happens when the
     * cache or channel is missing.
     */
    protected Void removeInBackground(String as[])
    {
        Channel channel;
        String s = as[0];
        ChannelCache channelcache = AppState.get().getChannelCache();
        if (channelcache != null)
        {
            channel = channelcache.findChannel(s);
            if (channel != null)
                channelcache.saveChannel(channel);
        }
        return null;
    }

    protected Object doInBackground(Object aobj[])
    {
        return removeInBackground((String[])aobj);
    }

    RemoveChannelTask(HomeNewsListFragment homeFragment)
    {
        fragment = homeFragment;
    }

    final HomeNewsListFragment fragment;
}
