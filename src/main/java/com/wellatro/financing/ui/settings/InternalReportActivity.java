/*
 * Shows two groups of report reasons in an expandable list, lets the user check any of them, and
 * posts the checked ones for one document. onCreate reads the document and channel ids from the
 * intent and fills both reason lists before the adapter is attached. It then posts
 * ReportExpandRunnable so that it runs after the list is laid out. onSubmit turns each checked
 * ReportItem into a JSON object and sends the array with ReportIssueRequest, whose reply goes to
 * ReportSendCallback.
 */
package com.wellatro.financing.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.JsonUtils;
import unnamed.ReportChildClickListener;
import unnamed.ReportExpandRunnable;
import unnamed.ReportExpandableAdapter;
import unnamed.ReportIssueRequest;
import unnamed.ReportItem;
import unnamed.ReportSendCallback;
import unnamed.TaskListener;
import unnamed.UserInfo;

public class InternalReportActivity extends HipuBaseActivity {
	public ExpandableListView reportList = null;
	ProgressBar progressBar = null;

	/**
	 * contentReasons is group 0 and sourceReasons is group 1, both in display order; they are
	 * public so the adapter and listeners, which are built with this activity, can reach them.
	 */
	public List contentReasons = new ArrayList();
	public List sourceReasons = new ArrayList();

	/**
	 * The request is registered with trackCallback before its payload is set and it is executed.
	 */
	private void submitReport(JSONArray reasons) {
		ReportIssueRequest request = new ReportIssueRequest(
				submitCallback);
		trackCallback(request);
		request.setPayload(reasons);
		request.execute();
	}
	
	String docId = null;
	String channelId = null;
	String keyword = null;
	String sourceName = null;
	int sourceType = 0;

	BaseExpandableListAdapter reasonAdapter = new ReportExpandableAdapter(this);

	TaskListener submitCallback = new ReportSendCallback(this);

	/**
	 * Each item pairs display text with a numeric code, and the codes are not display positions;
	 * onSubmit sends item.code, so editing a code changes what is reported, while reordering lines
	 * only changes the display order.
	 */
	private void fillReasons() {
		contentReasons.add(new ReportItem(this, "广告和软文", 0));
		contentReasons.add(new ReportItem(this, "和频道主题不相关", 1));
		contentReasons.add(new ReportItem(this, "文章清理不彻底,混杂多余信息", 9));
		contentReasons.add(new ReportItem(this, "内容不完整(eg.未合并多页的文章)", 6));
		contentReasons.add(new ReportItem(this, "排版\\字体\\表格显示杂乱", 19));
		contentReasons.add(new ReportItem(this,
				"事件汇总式文章(eg.热点回顾\\大事盘点)", 11));
		contentReasons.add(new ReportItem(this, "文题不配", 10));
		contentReasons.add(new ReportItem(this, "图文不配", 14));
		contentReasons.add(new ReportItem(this,
				"非正常文章(eg.书的节选\\招聘启示等)", 5));
		contentReasons.add(new ReportItem(this, "文内有重复段落", 21));
		contentReasons.add(new ReportItem(this, "切图错误", 22));

		sourceReasons.add(new ReportItem(this, "个人不喜欢", 20));
		sourceReasons.add(new ReportItem(this, "抽错标题\\时间\\正文等(跟来源不一致)", 8));
		sourceReasons.add(new ReportItem(this, "垃圾源(来源网站质量差)", 3));
		sourceReasons.add(new ReportItem(this, "来自论坛的帖子", 13));
		sourceReasons.add(new ReportItem(this, "分类错误(eg.乒乓新闻分到台球)", 2));
		sourceReasons.add(new ReportItem(this, "正文关键词质量差", 4));
		sourceReasons.add(new ReportItem(this, "旧文重发或有重复新闻", 12));
		sourceReasons.add(new ReportItem(this, "文章不属于所在专题,聚类错误", 16));
		sourceReasons.add(new ReportItem(this, "专题代表新闻错误", 17));
		sourceReasons.add(new ReportItem(this, "非中英文文章", 15));
	}

	public void onCancel(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		docId = this.getIntent().getStringExtra("docid");
		channelId = this.getIntent().getStringExtra("channelid");
		keyword = this.getIntent().getStringExtra("word");
		sourceName = this.getIntent().getStringExtra("sourcename");
		// sourceType is -1 when the intent carries no "source_type" extra.
		sourceType = this.getIntent().getIntExtra("source_type", -1);
		
		// The lists are filled before the adapter is set, so the first layout already shows every
		// item.
		fillReasons();
		
		setContentView(R.layout.internal_report_layout);
		reportList = (ExpandableListView) findViewById(R.id.listview);
		reportList.setAdapter(reasonAdapter);
		// The runnable is posted rather than run directly, so it executes once the list is
		// attached and laid out.
		reportList.post(new ReportExpandRunnable(this));
		reportList.setOnChildClickListener(new ReportChildClickListener(this));
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
	}

	public void onSubmit(View v) {
		int group, child;
		List list;
		ReportItem item;
		JSONArray array = new JSONArray();

		// Group 0 is walked before group 1, so the array holds content reasons first, then source
		// reasons.
		for (group = 0; group < 2; group++) {
			if (group == 0)
				list = contentReasons;
			else
				list = sourceReasons;
			for (child = 0; child < list.size(); child++) {
				item = (ReportItem) list.get(child);
				if (item.checked) {

					JSONObject ob = new JSONObject();
					JsonUtils.putInt(ob, "code", item.code);
					JsonUtils.putString(ob, "detail", item.title);

					// Each object carries the user id and docid again. For example, two checked
					// items give two objects, each with code, detail, userId and docid, plus
					// channelId when one was passed.
					UserInfo info = AppState.getInstance().getAccount();
					String userid = String.valueOf(info.userId);
					JsonUtils.putString(ob, "userId", userid);
					JsonUtils.putString(ob, "docid", docId);
					// The channelId key is left out when the intent had no "channelid" extra.
					if (this.channelId != null) {
						JsonUtils.putString(ob, "channelId", channelId);
					}
					array.put(ob);
				}
			}
		}
		// With nothing checked, a toast is shown, no request is sent, and the button stays
		// enabled.
		if (array.length() < 1) {
			Toast.makeText(InternalReportActivity.this,
					"请选择至少一项",
					Toast.LENGTH_LONG).show();
			return;
		}
		
		// The submit view is disabled only after validation passes, so an empty attempt can be
		// retried.
		v.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
		submitReport(array);
	}
}
