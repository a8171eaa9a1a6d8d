/*
 * Reacts to each finished background task by its runtime type, writing results into the shared
 * AppState, the application object and caches. Every finish and every cancel first clears the
 * login-in-progress flag. Depending on the task type, a failure leads to a new login, another
 * topic fetch or nothing.
 */
package unnamed;

import com.wellatro.financing.HipuApplication;

import java.util.LinkedList;

public class AppTaskCallback implements TaskListener {

	final HipuApplication app;

	public AppTaskCallback(HipuApplication app) {
		this.app = app;
	}

	@Override
	public void onChildFinished(Task task) {

	}

	@Override
	public void onFinished(Task task) {

		HipuApplication.setLoginInProgress(app, false);

		// Checked on its own, outside the else-if chain below, so a matching task still goes
		// through the later type tests.
		if (task instanceof UserLoginEvent) {
			UserLoginEvent e = (UserLoginEvent) task;
			if (e.getResponse().getCode() == 0) {
				UserInfo u = e.getUserInfo();
				// A successful login is recorded as account type 0 and gets a fresh channel cache
				// keyed by its user id before channels are expired.
				u.accountType = 0;
				AppState.getInstance().setAccount(u);
				ChannelCache cc = new ChannelCache();
				cc.userId = u.userId;
				AppState.getInstance().saveChannelData(cc);
				CacheUtils.expireChannels();
			}
		}

		if (task instanceof LoginTask) {
			LoginTask e = (LoginTask) task;
			if (e.getResult().isSuccess()) {
				int code = e.getResponse().getCode();
				// Code 31 drops the stored account, marks the session active and starts login
				// again; code 0 only expires channels.
				if (code == 31) {
					AppState.getInstance().setAccount(null);
					HipuApplication.setSessionActive(app, true);
					HipuApplication.triggerLoginAgain(app);

				}
				if (code == 0) {
					CacheUtils.expireChannels();
				}
			}
		} else if (task instanceof SystimeSyncApi) {
			SystimeSyncApi e = (SystimeSyncApi) task;
			AppState.getInstance().serverTime = e.getServerTime();
		} else if (task instanceof FileUploadEvent) {
			FileUploadEvent e = (FileUploadEvent) task;
			if (e.getResult().isSuccess()) {
				if (e.getResponse().isSuccess()) {
					ReportLogger.deleteSentLog();
				}
			}

		} else if (task instanceof AccountLoginTask) {
			AccountLoginTask e = (AccountLoginTask) task;
			if (e.getResult().isSuccess()) {
				if (e.getResponse().isSuccess()) {
					UserInfo ui = e.getUserInfo();
					AppState.getInstance().setAccount(ui);
					// A successful account login resets the retry counter to 6.
					HipuApplication.setRetryLeft(app, 6);
				} else {
					// Code 34 retries login; any other failure logs in again with the current user
					// info.
					if (e.getResponse().getCode() == 34) {
						HipuApplication.triggerLoginAgain(app);
					} else {
						HipuApplication.triggerLogin(app, AppState
								.getInstance().getUserInfo());
					}
				}
			}
		} else if (task instanceof ConfigFetcher) {
			ConfigFetcher e = (ConfigFetcher) task;
			if (e.getResult().isSuccess()) {
				if (e.getResponse().isSuccess()) {
					LinkedList<AccountInfo> entries = e.getEntries();
					AccountInfo alive = null;
					// 取最后一个类型为0的帐号
					if (entries != null) {
						for (AccountInfo entry : entries) {
							if (entry.tokenFrom == 0) {
								alive = entry;
							}
						}
					}
					// 保存用户帐号信息
					if (alive != null) {
						UserInfo u = AppState.getInstance().getUserInfo();
						u.thirdPartyUid = alive.userId;
						u.nickname = alive.username;
						u.token = alive.accessToken;
						u.save();
					}
				}
			}
		} else if (task instanceof ChannelEvent) {
			ChannelEvent e = (ChannelEvent) task;
			if (e.getResult().isSuccess()) {
				if (e.getResponse().isSuccess()) {
					ChannelGroup cg = e.getGroup();
					if (cg != null) {
						// When a group is received, caches are marked dirty, the tag names go to
						// both memory and preferences, the topic retry counter resets to 4 and the
						// raw JSON is saved to file.
						CacheUtils.markDirty();
						app.moreTopicTags = cg.getTagNames();
						HipuApplication.setTopicRetries(app, 4);
						Prefs.putString("moreTopicTags", app.moreTopicTags);
						FileUtils.saveChannelJson(cg.rawJson);
					}
				} else {
					// 刷新主题列表失败，重新刷新
					app.fetchTopicTags();
				}
			} else {
				// A request-level failure also refetches, the same as a server-side failure above.
				app.fetchTopicTags();
			}
		}
	}

	@Override
	public void onCancel() {
		HipuApplication.setLoginInProgress(app, false);
	}
}
