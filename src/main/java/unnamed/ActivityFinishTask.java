/*
 * Timer task that closes the bind-Weibo screen it was given by calling its finish method when the
 * timer fires.
 */
package unnamed;

import com.wellatro.financing.ui.weibo.BindWeiboActivity;

import java.util.TimerTask;

public class ActivityFinishTask extends TimerTask {

	final BindWeiboActivity activity;
	
	public ActivityFinishTask(BindWeiboActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		activity.finish();
	}

}
