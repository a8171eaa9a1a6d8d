/*
 * Handles the results of the service's push query and of a content fetch. A push is shown and
 * counted only when it has both rid and alert, and a fetched content list stores only its first
 * document.
 */
package unnamed;

import android.text.TextUtils;

import com.wellatro.financing.HipuService;

import java.util.LinkedList;

public class PushResultCallback implements TaskListener {

	final HipuService service;

	public PushResultCallback(HipuService service) {
		this.service = service;
	}

	@Override
	public void onChildFinished(Task task) {

	}

	@Override
	public void onFinished(Task task) {
		if (task instanceof PushNewsRequest) {
			PushNewsRequest e = (PushNewsRequest) task;
			if (e.getResult().isSuccess()) {
				if (e.getResponse().isSuccess()) {
					PushMessage pushMsg = e.getPushNews();
					if (pushMsg != null) {
						Logger.info(HipuService.getClassName(),
								"title:" + pushMsg.alert + " rid:"
										+ pushMsg.rid + " rtype:" + pushMsg.rtype);
						// A push with an alert but an empty rid is logged above but neither shown
						// nor counted.
						if (!TextUtils.isEmpty(pushMsg.rid)
								&& !TextUtils.isEmpty(pushMsg.alert)) {
							HipuService.handlePush(service, pushMsg);
							Analytics.logEvent(service,
									"recvPushDoc");
						}
					}
				}
			}
		} else if (task instanceof ContentApi) {
			ContentApi e = (ContentApi) task;
			if (e.getResult().isSuccess()) {
				if (e.getResponse().isSuccess()) {
					LinkedList<NewsItem> news = e.getDocuments();
					if (news != null && news.size() > 0) {
						NewsItem n = news.get(0);
						if (n != null) {
							// Metadata goes first, then the content under the same docId.
							NewsDatabase.saveDocMeta(n);
							NewsDatabase.saveDocContent(n.docId, n.content,
									n.toDocumentsJson(), n.bottomChannels);
						}
					}
				}
			}
			// Stops the service after any ContentApi result, successful or not; push results do
			// not stop it here.
			service.stopSelf();
		}
	}

	@Override
	public void onCancel() {

	}
}
