/*
 * Receives finished requests for the left sidebar and routes them by task type. A user-info result
 * refreshes the shared channel cache and rebuilds the fragment's channel list, and a like result
 * updates the favourites label. Delete, order and image results go to the fragment's own handlers.
 * Cancellation and child completion are ignored.
 */
package unnamed;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;

import java.util.LinkedList;

class SidebarResponseListener
    implements TaskListener
{

    SidebarResponseListener(SidebarLeftMenuFragment sidebarleftmenufragment)
    {
        fragment = sidebarleftmenufragment;
    }

    @Override
    public void onCancel()
    {
    }

    @Override
    public void onChildFinished(Task task)
    {
    }

	@Override
	public void onFinished(Task task) {
		if (task instanceof UserInfoApi) {
			// These are reset before the success check, so a failed request also clears loading
			// and channelTask.
			fragment.loading = false;
			fragment.channelTask = null;
			UserInfoApi userinfoapi = (UserInfoApi)task;
			if (!userinfoapi.getResult().isSuccessful() || !userinfoapi.getResponse().isSuccessful())
				return;
			AppState.get().needsRefresh = false;
			fragment.loading = false;
			LinkedList linkedlist = userinfoapi.getUserChannels();
			if (linkedlist != null) {
				// More than one channel resets retries to 4 and shows the menu, and one or none
				// hides the menu. A null list leaves both as they were.
				if (linkedlist.size() > 1) {
					fragment.retries = 4;
					fragment.menuHidden = false;
				} else {
					fragment.menuHidden = true;
				}
			}

			// The cache is cleared and refilled before buildChannelList, so the fragment builds
			// from the fresh list.
			AppState.get().getChannelCache().getChannels().clear();
			AppState.get().getChannelCache().addChannels(linkedlist);
			AppState.get().needsRefresh = false;
			HipuApplication.getInstance().pushEnabled = true;
			// created only, not executed
			new FlagResetTask(this);
			fragment.buildChannelList(linkedlist);
			fragment.channelAdapter.notifyDataSetChanged();
		} else if (task instanceof GetLikeRequest) {
			GetLikeRequest getlikerequest = (GetLikeRequest)task;
			if (getlikerequest.getResult().isSuccessful() && getlikerequest.getResponse().isSuccessful()) {
				getlikerequest.getLikes();
				// The label uses the shared like count and is set only when that count is positive
				// and the fragment is attached.
				int favc = AppState.get().likeCount;
				if (favc > 0 && fragment.getActivity() != null)
					fragment.favoritesView.setText(fragment.getActivity().getString(R.string.favorite_count, new Object[] {Integer.valueOf(favc)}));
			}
		} else if (task instanceof DeleteChannelApi) {
			fragment.onChannelDeleted((DeleteChannelApi)task);
		} else if (task instanceof SetChannelOrderApi) {
			fragment.onChannelsSorted((SetChannelOrderApi)task);
		} else if (task instanceof ImageDownloadTask) {
			ImageDownloadTask imagedownloadtask = (ImageDownloadTask)task;
			// The profile is reloaded only after a successful download.
			if (imagedownloadtask.getResult().isSuccessful())
				fragment.onProfileLoaded(AppState.get().getAccount());
		}
	}

    final SidebarLeftMenuFragment fragment;
}
