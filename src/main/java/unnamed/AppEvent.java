/*
 * Builds app-level log records on top of BaseLogEvent, uploads each one as a JSON string through
 * FileUploadEvent, and mirrors it to Analytics. Each public method sets subType, and for open and
 * close also type, writes its context fields, then calls sendLog. sendLog freezes the JSON through
 * toJson and starts the upload with this event as its listener, so onFinished can fall back to
 * ReportLogger.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;

public class AppEvent extends BaseLogEvent implements TaskListener {
	private static final String TAG = AppEvent.class.getName();

	private void sendLog() {
		FileUploadEvent task = new FileUploadEvent(this);
		// toJson fills the common fields only on its first call, so every field and context value
		// must be set before this point.
		String log = toJson().toString();
		Logger.d(TAG, "log content: \n" + log);
		// Passing true selects the plain-string body in FileUploadEvent.writeBody instead of the
		// gzip file path.
		task.setContent(log, true);
		task.execute();
	}

	@Override
	protected void fillExtras() {
	}

	@Override
	public void onCancel() {
	}
	
	public void openApp(Context context) {
		subType = "openApp";
		type = "app";
		
		Analytics.logEvent(context, "openApp");
		sendLog();
	}
	
	public void closeAppWithTime(Context context, long time) {
		subType = "closeApp";
		type = "app";
		
		// Integer division by 1000 drops the remainder, so 65432 becomes 65. It is written before
		// sendLog so that it appears in the uploaded JSON.
		JsonUtils.putPrimitive(contextJson, "user_time", time / 1000);
		sendLog();
		
		Analytics.logEvent(context, "closeApp");
	}
	
	public void logPage(Context context, String pageId) {
		subType = pageId;
		sendLog();
		Analytics.logEvent(context, pageId);
	}
	
	public void didLogin(Context context, boolean result, int errCode, String actionSrc) {
		subType = "didLogin";
		
		JsonUtils.putPrimitive(contextJson, "result", result);
		JsonUtils.putPrimitive(contextJson, "errCode", errCode);
		JsonUtils.put(contextJson, "actionSrc", actionSrc);
		
		sendLog();
		
		// logEventWithMap checks each service again, so when Flurry is off nothing is mirrored
		// here, even if the tracker is enabled.
		if (Analytics.enableFlurry) {
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("result", result ? "succ" : "fail");
			map.put("errcode", String.valueOf(errCode));
			map.put("from", actionSrc);
			Analytics.logEventWithMap(context, "didLogin", map);
		}
	}
	
	public void weiboLoginResult(Context context, boolean result, String errCode) {
		subType = "weiboLoginResult";
		
		JsonUtils.putPrimitive(contextJson, "result", result);
		JsonUtils.put(contextJson, "errCode", errCode);
		
		sendLog();
		
		if (Analytics.enableFlurry) {
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("result", result ? "succ" : "fail");
			map.put("errcode", errCode);
			map.put("from", "guideScreen");
			Analytics.logEventWithMap(context, "weiboLoginResult", map);
		}
	}
	
	@Override
	public void onChildFinished(Task task) {
	}

	@Override
	public void onFinished(Task task) {
		FileUploadEvent upload = (FileUploadEvent) task;
		// keep the log on disk when the upload did not succeed
		if (!upload.getResult().isSuccess() || !upload.getApiResult().isSuccess()) {
			ReportLogger.writeLog(toJson().toString());
		}
	}

	public void enterHomePage(Context context) {
		subType = "enterHomePage";
		
		sendLog();
		
		if (Analytics.enableFlurry) {
			Analytics.logEvent(context, "enterHomePage");
		}
	}
	
	public void regist(Context context, boolean result, int errCode, String actionSrc) {
		subType = "regist";
		
		JsonUtils.putPrimitive(contextJson, "result", result);
		JsonUtils.putPrimitive(contextJson, "errCode", errCode);
		JsonUtils.put(contextJson, "actionSrc", actionSrc);
		
		sendLog();
		
		if (Analytics.enableFlurry) {
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("result", result ? "succ" : "fail");
			map.put("errcode", String.valueOf(errCode));
			map.put("from", actionSrc);
			Analytics.logEventWithMap(context, "regist", map);
		}
	}
}
