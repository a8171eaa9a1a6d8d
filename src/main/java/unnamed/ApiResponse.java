/*
 * Wraps a result code, a message and a JSON payload; success is true only for code 0 or for the
 * data-only constructor.
 */
package unnamed;

import org.json.JSONObject;

// REST接口响应对象
public class ApiResponse {

	// 返回码，0表示成功
	private int code = 0; // 默认是一切正常
	// 成功与否的标志
	private boolean success = false;
	// 具体的数据
	private JSONObject data = null;
	// 消息提示
	private String message;

	public ApiResponse(int code, String msg, JSONObject result) {

		// For code 0 the flag is set, but the message is then replaced by msg; any other code
		// leaves success false.
		if (code == 0) {
			this.success = true;
			this.message = "success";
		}

		this.code = code;
		this.message = msg;
		this.data = result;
	}

	public ApiResponse(JSONObject data) {
		this.success = true;
		this.data = data;
		this.code = 0;
		this.message = "success";
	}

	public boolean isSuccess() {
		return this.success;
	}

	public boolean isSuccessful() {
		return this.success;
	}

	public JSONObject getData() {
		return this.data;
	}

	public int getCode() {
		return this.code;
	}

}
