/*
 * Task listener for the side menu that sends each finished task to the fragment's handler for its
 * type: recommended channels, channel creation or channel deletion. Other task types,
 * child-finished events and cancel events are ignored.
 */
package unnamed;

class EventDispatchListener implements TaskListener {

	final RightMenuFragment presenter;
	
	EventDispatchListener(RightMenuFragment fragment) {
		presenter = fragment;
	}
	
	@Override
	public void onChildFinished(Task request) {
	}

	@Override
	public void onFinished(Task request) {
		if (request instanceof RecommendChannelsRequest) {
			presenter.handleChannelsResponse((RecommendChannelsRequest)request);
		} else if (request instanceof CreateChannelApi) {
			presenter.handleAddResponse((CreateChannelApi)request);
		} else if (request instanceof DeleteChannelApi) {
			presenter.handleRemoveResponse((DeleteChannelApi)request);
		} 
	}

	@Override
	public void onCancel() {
	}
}
