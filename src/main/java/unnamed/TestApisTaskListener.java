/*
 * Reports finished API test tasks. The activity shows each result, and for a recommended-channels
 * request the name, id, type and image of every returned channel are also logged. Child-finished
 * and cancel callbacks do nothing.
 */
package unnamed;

import com.wellatro.financing.test.TestAPIsActivity;

import java.util.LinkedList;

public class TestApisTaskListener implements TaskListener {

	final TestAPIsActivity activity;

	public TestApisTaskListener(TestAPIsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChildFinished(Task task) {

	}

	@Override
	public void onFinished(Task task) {
		TestAPIsActivity.showResult(activity, task);
		if (task instanceof RecommendChannelsApi) {
			LinkedList channels = ((RecommendChannelsApi) task)
					.getChannels();
			for (int i = 0; i < channels.size(); i++) {
				Channel channel = (Channel) channels.get(i);
				Logger.info("TestAPIsActivity", "channel: name:"
						+ channel.name + " id:" + channel.id + " type:"
						+ channel.type + " image:" + channel.image);
			}
		}
	}

	@Override
	public void onCancel() {

	}

}
