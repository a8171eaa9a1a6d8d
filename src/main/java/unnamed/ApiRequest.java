/*
 * Collects request parameters as strings and turns them into a GET-style query URL. When baseUrl
 * is set, buildUrl returns it unchanged. Otherwise it joins the fixed host, the relative url,
 * every non-empty parameter, an appid pair and a trailing version pair. Method and compress are
 * only held here.
 */
package unnamed;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.wellatro.financing.HipuApplication;

import java.util.Map;
import java.util.Set;

// REST接口请求对象
public class ApiRequest {
	// TAG
	private static final String TAG = ApiRequest.class.getName();
	/**
	 * Every put method stores a String, which buildUrl relies on when it casts each value back to
	 * String.
	 */
	private ContentValues params = new ContentValues(); // 请求参数
	private String method = "GET"; // 请求方法
	private int cacheMode = 1;
	private boolean compress = false; // 压缩
	protected String url = null; // 地址(相对路径)
	protected String baseUrl = null; // 远程URL，备用

	public ApiRequest(String url) {
		this.url = url;
	}

	public String getMethod() {
		return method;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void putInt(String key, int value) {
		String sValue = String.valueOf(value);
		this.params.put(key, sValue);
	}

	public void putLong(String key, long value) {
		String sValue = String.valueOf(value);
		this.params.put(key, sValue);
	}

	public void putString(String key, String value) {
		this.params.put(key, value);
	}

	public void putBoolean(String key, boolean bool) {
		if (bool) {
			this.params.put(key, "true");
		} else {
			this.params.put(key, "false");
		}
	}

	public void setCompress(boolean compress) {
		this.compress = compress;
	}

	protected String buildBaseUrl() {
		ApplicationInfo appInfo = HipuApplication.getInstance().getApplicationInfo();
        boolean debugMode = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		String sUrl = "";
		if(!TextUtils.isEmpty(baseUrl)){
			sUrl = baseUrl + "?";
			if(debugMode){
				sUrl = sUrl.replaceFirst("api3", "api");
			}
		}
		else{
			sUrl = "http://api.newsapp.example:80/Website/" + this.url + "?";
		}
		return sUrl;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String buildUrl() {
		if (!TextUtils.isEmpty(baseUrl))
			return baseUrl;
		StringBuilder sb = new StringBuilder();
		sb.append(this.buildBaseUrl());
		if (this.params != null) {

			// Written into params itself, so repeated builds overwrite the same key instead of
			// adding a duplicate.
			this.params.put("appid", "financing");
			Set<Map.Entry<String, Object>> s = this.params.valueSet();
			for (Map.Entry<String, Object> entry : s) {

				String value = (String) entry.getValue();

				// Null or empty values are dropped, so putString(key, "") leaves key out of the
				// URL.
				if (value == null || value.length() < 1) {
					continue;
				}
				String valueStr = entry.getValue().toString();
				sb.append(entry.getKey() + "=" + valueStr + "&");
			}
		}
		// Closes the trailing "&" left by the last pair. For example, url "news" with a=1 gives
		// ".../Website/news?a=1&appid=financing&version=010804", with pairs in map order.
		sb.append("version=010804");
		String url = sb.toString();

		Logger.debug(TAG, "Url: \n" + url);
		return url;
	}

	public boolean isCompress() {
		return compress;
	}
}
