/*
 * Holds the fields every log record shares and turns them into one JSON object. The constructor
 * takes a snapshot of the account, build and device data. Subclasses then set type, subType and
 * context entries. toJson writes the common fields, lets the subclass add extras through
 * fillExtras, nests contextJson under "context", and keeps the result.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import com.wellatro.financing.HipuApplication;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseLogEvent {
	protected JSONObject eventJson;
	protected JSONObject contextJson; 
	/**
	 * Set to true by the first toJson; later calls return the same object and do not refill it.
	 */
	private boolean sent;
	
	public String logVersion = "3";  //log version for statistic
	public String userId;
	public String userName;
	public String userType;
	public String distributionChannel;
	public String buildNumber;
	public String bundleVersion;
	public String date;
	public String model;
	public String os;
	public String type;
	public String subType;
	public String deviceName;
	
	public long sessionId;
	
	HipuApplication app;
	
	public BaseLogEvent() {
		app = HipuApplication.getInstance();
		eventJson = new JSONObject();
		contextJson = new JSONObject();
		sent = false;
		
		
		UserInfo user = AppState.getInstance().getAccount();
		userId =  String.valueOf(user.userId);
		userName = user.username;
		// A null or empty username counts as guest, and so does one that starts with "HG_"; any
		// other username counts as login.
		if (!TextUtils.isEmpty(userName)) {
			if (userName.startsWith("HG_")) {
				userType = "guest";
			} else {
				userType = "login";
			}
		} else {
			userType = "guest";	
		}
		
	
		
		distributionChannel = "www.wandoujia.com";
		bundleVersion = "1.0.3(24090:6)";
		// Takes the text between the first "(" and the first ")", so "1.0.3(24090:6)" yields
		// "24090:6".
		buildNumber = bundleVersion.substring(bundleVersion.indexOf("(") + 1 , bundleVersion.indexOf(")"));
		date = DateUtils.getDate();
		model = "android";
		deviceName = Build.MODEL; 
		os = "android" + Build.VERSION.RELEASE;
		
		type = "click";
		
		sessionId = app.getLastTime();
	}

	//fill extra parameters
	protected abstract void fillExtras();
	
	protected void fillCommonFields() {
		JsonUtils.put(eventJson, "userid", userId);
		JsonUtils.put(eventJson, "username", userName);
		JsonUtils.put(eventJson, "usertype", userType);
		JsonUtils.put(eventJson, "distributionChannel", distributionChannel);
		JsonUtils.put(eventJson, "buildNumber", buildNumber);
		JsonUtils.put(eventJson, "bundleVersion", bundleVersion);
		JsonUtils.put(eventJson, "logVersion", logVersion);
		JsonUtils.put(eventJson, "date", date);
		JsonUtils.put(eventJson, "model", model);
		JsonUtils.put(eventJson, "os", os);
		JsonUtils.put(eventJson, "deviceName", deviceName);
		JsonUtils.put(eventJson, "type", type);
		JsonUtils.put(eventJson, "subType", subType);
		JsonUtils.putPrimitive(eventJson, "sessionId", sessionId);
		JsonUtils.put(eventJson, "deviceID", HipuApplication.getInstance().getUuid());
		JsonUtils.put(eventJson, "macids", new String[] {HipuApplication.getInstance().getImei()});
		JsonUtils.put(eventJson, "appid", "financing");
		JsonUtils.put(eventJson, "pvid", HipuApplication.getInstance().currentPage);

		// Runs after the common fields, so a subclass can overwrite any of them. It runs before
		// the context is attached, so extras can still add to contextJson.
		fillExtras();
		
		try {
			eventJson.put("context", contextJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public JSONObject toJson() {
		if (!sent) {
			fillCommonFields();
			sent = true;
		}
		return eventJson;
	}
}
