/*
 * Lets a new user pick one or more roles from a grid of twelve and sends the picks to the server
 * before moving on to the add-channel guide. onCreate builds the grid and starts a login at once,
 * so the login and the user's choosing run side by side. The public flags loggingIn, canSubmit and
 * selectFinished decide which of the two goes on to the submit. submitSelection builds a JSON body
 * from the selected role values and sends it with the shared callback, going through login again
 * when needed, up to retryCount times. openAddChannel, reached through its static forwarder,
 * starts the add-channel screen, and an OK result from that screen closes this one too.
 */
package com.wellatro.financing.ui.guide;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChannelQaRequest;
import unnamed.LoginTask;
import unnamed.UserLoginEvent;
import unnamed.AppState;
import unnamed.UserInfo;
import unnamed.Option;
import unnamed.Analytics;
import unnamed.AppEvent;
import unnamed.Task;
import unnamed.TaskListener;
import unnamed.RoleClickListener;
import unnamed.RoleGridAdapter;
import unnamed.GuideTaskCallback;
import unnamed.Logger;

public class UserGuideRolesActivity extends HipuBaseActivity {
	private static final String TAG = UserGuideRolesActivity.class.getName();

	public View progressView = null;
	/**
	 * Exactly twelve slots, all filled by initRoles; submitSelection reads selected on every slot,
	 * so the array size and initRoles must change together.
	 */
	public Option[] roles = new Option[12];
	GridView gridView = null;
	JSONObject answerJson = null;
	public Button nextButton = null;
	public boolean loggingIn = false;
	public boolean selectFinished = false;
	public boolean canSubmit = false;
	/**
	 * onSelectFinish does nothing while this is below one.
	 */
	public int selectedCount = 0;
	BaseAdapter adapter = new RoleGridAdapter(this);
	/**
	 * Attempts left for submitSelection. onSelectFinish resets it to 6, so each tap of next allows
	 * six sends or logins before the error toast.
	 */
	int retryCount = 6;
	/**
	 * One listener instance receives the results of every request this activity starts, both
	 * logins and the role submit.
	 */
	TaskListener callback = new GuideTaskCallback(this);
	/**
	 * Guard so only one call to openAddChannel starts the next screen; onSelectFinish clears it
	 * for a new round.
	 */
	boolean launching = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already in place while the base class's
		// onCreate runs.
		showImageSetting = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_roles_layout);

		progressView = findViewById(R.id.progress);
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(adapter);
		nextButton = (Button) findViewById(R.id.btnNext);

		initRoles();
		gridView.setOnItemClickListener(new RoleClickListener(this));
		// A ColorDrawable of 0 is fully transparent, which hides the grid's default pressed
		// highlight.
		gridView.setSelector(new ColorDrawable(0));
		// The login starts right away, before any role is picked, so it can finish while the user
		// is still choosing.
		login();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Called after super.onBackPressed so the slide-out animation replaces the default exit
		// transition.
		overridePendingTransition(0, R.anim.slide_out_right);
		Analytics.logEvent(this, "roleSelectCancel");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 100 is the request code openAddChannel uses; only an OK result from that screen also
		// closes this one, passing OK back to whoever started it.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void login() {
		// With canSubmit set, login returns early until the user has finished selecting; once
		// finished it calls submitSelection and then still goes on to the login below.
		if (canSubmit) {
			if (!selectFinished) {
				return;
			}
			submitSelection();
		}

		// A stored UserInfo with id above zero skips the fetch and goes straight to the save
		// request with its user name and password.
		UserInfo data = AppState.getInstance().getAccount();
		if (data != null && data.userId > 0) {
			loginWithAccount(data);
		} else {
			// Set before the request runs so onSelectFinish knows a login is still in flight and
			// leaves the submit to the login's callback.
			loggingIn = true;
			UserLoginEvent request = new UserLoginEvent(callback);
			trackCallback(request);
			request.execute();
		}
	}

	private void loginWithAccount(UserInfo data) {
		LoginTask request = new LoginTask(callback);
		request.setCredentials(data.username, data.credits);
		trackCallback(request);
		request.execute();
	}

	/**
	 * Enabled shows a blue label and arrow and hides the progress view; disabled shows gray and
	 * the progress view while a request runs.
	 */
	private void setNextEnabled(boolean enabled) {
		if (enabled) {
			nextButton.setTextColor(Color.rgb(100, 166, 255));
			nextButton
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.guide_blue_go, 0);
			progressView.setVisibility(View.GONE);
		} else {
			nextButton.setTextColor(Color.rgb(117, 117, 117));
			nextButton
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.guide_gray_go, 0);
			progressView.setVisibility(View.VISIBLE);
		}
	}

	private void openAddChannel(LinkedList channels) {
		// Only the caller that flips launching from false to true goes on; every later call
		// returns until onSelectFinish clears it.
		synchronized (this) {
			if (launching) {
				return;
			}
			launching = true;
		}
		Intent i = new Intent(this, UserGuideAddChannelActivity.class);
		// The channel list is handed over through the AppState singleton before the next
		// activity starts, so it must be set first.
		AppState.getInstance().guideChannels = channels;
		// A fresh UUID is registered with the application and passed in the intent, the same way
		// the other screens here navigate.
		String uuid = UUID.randomUUID().toString();
		HipuApplication.getInstance().navigateTo(uuid);
		i.putExtra("uuid", uuid);
		// Request code 100 ties the result back to onActivityResult.
		this.startActivityForResult(i, 100);
		overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
		new AppEvent().logPage(this, "beginQA");
	}

	public void onSelectFinish(View v) {
		if (selectedCount < 1)
			return;

		// The button turns gray and shows progress while the submit runs; submitSelection turns it
		// back on when the retries run out.
		setNextEnabled(false);
		Analytics.logEventWithParam(this, "GuideSelectRole", "roleCount",
				String.valueOf(selectedCount));
		// Each tap starts a new round: launching is cleared so openAddChannel can run again, and
		// six fresh retries are granted.
		launching = false;
		selectFinished = true;
		retryCount = 6;
		if (!loggingIn) {
			submitSelection();
		}
	}

	public void onBack(View v) {
		onBackPressed();
	}

	// fills the role grid: icon, shown title and the value sent to the server
	private void initRoles() {
		// Titles are shown in the grid and values are what submitSelection sends; they can differ,
		// as at indices 4, 8 and 10.
		roles[0] = new Option();
		roles[0].iconRes = R.drawable.role_office;
		roles[0].title = "上班族";
		roles[0].value = "上班族";

		roles[1] = new Option();
		roles[1].iconRes = R.drawable.role_film;
		roles[1].title = "电影迷";
		roles[1].value = "电影迷";

		roles[2] = new Option();
		roles[2].iconRes = R.drawable.role_incubator;
		roles[2].title = "创业者";
		roles[2].value = "创业者";

		roles[3] = new Option();
		roles[3].iconRes = R.drawable.role_digital;
		roles[3].title = "数码控";
		roles[3].value = "数码控";

		roles[4] = new Option();
		roles[4].iconRes = R.drawable.role_travel;
		roles[4].title = "旅行者";
		roles[4].value = "旅行爱好者";

		roles[5] = new Option();
		roles[5].iconRes = R.drawable.role_food;
		roles[5].title = "美食控";
		roles[5].value = "美食控";

		roles[6] = new Option();
		roles[6].iconRes = R.drawable.role_fashion;
		roles[6].title = "时尚达人";
		roles[6].value = "时尚达人";

		roles[7] = new Option();
		roles[7].iconRes = R.drawable.role_health;
		roles[7].title = "养生控";
		roles[7].value = "养生控";

		roles[8] = new Option();
		roles[8].iconRes = R.drawable.role_it;
		roles[8].title = "IT人";
		roles[8].value = "IT民工";

		roles[9] = new Option();
		roles[9].iconRes = R.drawable.role_student;
		roles[9].title = "学生";
		roles[9].value = "学生";

		roles[10] = new Option();
		roles[10].iconRes = R.drawable.role_military;
		roles[10].title = "军事迷";
		roles[10].value = "军事爱好者";

		roles[11] = new Option();
		roles[11].iconRes = R.drawable.role_sport;
		roles[11].title = "体育迷";
		roles[11].value = "体育迷";
	}

	// sends the selected roles, retrying while retryCount lasts
	private void submitSelection() {
		// Example: after onSelectFinish sets 6, six calls take it down to 0 and each one sends;
		// the seventh logs, shows the error toast and re-enables next.
		if (retryCount > 0) {
			retryCount--;
		} else {
			Logger.e(TAG, "Max retry count reached");
			Toast.makeText(this, R.string.communication_error,
					Toast.LENGTH_LONG).show();
			setNextEnabled(true);
			return;
		}

		// Without canSubmit the user is logged in first, which calls back here once the login allows
		// it.
		if (!canSubmit) {
			login();
		} else {
			// A new body is built on each call, so a retry sends the current selection.
			answerJson = new JSONObject();
			JSONArray roleVals = new JSONArray();
			for (int i = 0; i < roles.length; i++) {
				Option role = roles[i];
				if (role.selected) {
					try {
						// Each selected value is URL-encoded as UTF-8 before it goes into the
						// array; if encoding throws, that role is left out.
						roleVals.put(URLEncoder.encode(role.value, "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			// The ans array is always sent empty next to roles.
			JSONArray ansVal = new JSONArray();
			try {
				answerJson.put("roles", roleVals);
				answerJson.put("ans", ansVal);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ChannelQaRequest request = new ChannelQaRequest(callback);
			progressView.setVisibility(View.VISIBLE);
			request.setPayload(answerJson);
			trackCallback(request);
			request.execute();
		}
	}

	/**
	 * Public static forwarders that let other classes reach this activity's private methods and
	 * its trackCallback and untrackCallback.
	 */
	public static void callOpenAddChannel(UserGuideRolesActivity h,
			LinkedList roleChannelList) {
		h.openAddChannel(roleChannelList);
	}

	public static void callSetNextEnabled(UserGuideRolesActivity a, boolean b) {
		a.setNextEnabled(b);
	}

	public static void callSubmitSelection(UserGuideRolesActivity handler) {
		handler.submitSelection();
	}

	public static void callTrackCallback(UserGuideRolesActivity h, Task r) {
		h.trackCallback(r);
	}

	public static void callLoginWithAccount(UserGuideRolesActivity a, UserInfo data) {
		a.loginWithAccount(data);
	}

	public static void callUntrackCallback(UserGuideRolesActivity a, Task t) {
		a.untrackCallback(t);
	}
}
