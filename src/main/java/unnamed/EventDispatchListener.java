package unnamed;

/**
 * Routes a finished task to the fragment handler matching its concrete type; tasks of any other
 * type are ignored.
 */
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
		final Task req = request;
		if (req instanceof RecommendChannelsRequest) {
			presenter.handleChannelsResponse((RecommendChannelsRequest)req);
		} else if (req instanceof CreateChannelApi) {
			presenter.handleAddResponse((CreateChannelApi)req);
		} else if (req instanceof DeleteChannelApi) {
			presenter.handleRemoveResponse((DeleteChannelApi)req);
		} 
	}

	@Override
	public void onCancel() {
	}
}
