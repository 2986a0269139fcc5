/*
 * Shows a student's exam scores for one course, with a dialog for picking the course and a footer
 * button that loads further pages. On creation it reads the student from the intent, fetches the
 * course list to pick a default course in COURSE_ID, then fetches page 1 of that course's scores
 * into a ScoreAdapter. Each score request posts the student id, course id and page number, and
 * reads back "examResults" and a total "count". Pages hold 20 rows. currentPageNo always names the
 * next page to request, and it decides when the load-more footer is hidden. All HTTP calls here
 * run inline in UI callbacks.
 */
package com.evberix.zigui.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evberix.zigui.R;
import com.evberix.zigui.adapter.ScoreAdapter;
import com.evberix.zigui.contactselect.ScoreChild;
import com.evberix.zigui.contactselect.ScoreChildName;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.core.BaseWebviewActivity;
import com.evberix.zigui.listener.HttpRequestAsyncTaskListener;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.HttpHelper;
import com.evberix.zigui.utils.RepeatOnClick;
import com.evberix.zigui.widget.SpinnerButton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreActivity extends BaseActivity implements
		HttpRequestAsyncTaskListener, OnClickListener {
	private SpinnerButton spinnerButton;
	private ListView spinnerListView;
	private ArrayList<String> mArrayList = new ArrayList<String>();// spinner加载的数据列表
	private ListView score_lv;
	private String studentId;

	private RelativeLayout iv_rl;
	private ImageView iv_bg;
	private ImageView iv;
	private String flag;
	private LinearLayout title2_town;
	private Button title2_btn, loadMore;
	private TextView student_id, subject;
	private String childName;
	private final String http_url_score = "/studentexamservice/getStudentExamScore";
	private final String http_url_course = "/studentexamservice/getStudentExamCourse";
	/**
	 * Static, so it is shared by every instance. kemujiekou or the course dialog sets it, and
	 * loadData reads it to page within the same course.
	 */
	public static String COURSE_ID = "";
	ScoreAdapter mScoreAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first, because it reads the intent extras and finds the views that
		// initData and initEvents use. kemujiekou must come before chengjijiekou so that COURSE_ID
		// holds the default course when page 1 is requested.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_main);
		initView();
		initData();
		initEvents();
		kemujiekou();
		chengjijiekou();
	}

	private void initEvents() {
		subject.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!RepeatOnClick.isFastClick()) {
					setSubject();
				}
			}
		});

		spinnerButton.showAble(true);
		spinnerButton.setText("按科目");
		spinnerButton.setResIdAndViewCreatedListener(R.layout.spinner_layout,
				new SpinnerButton.ViewCreatedListener() {
					@Override
					public void onViewCreated(View v) {
						// spinnerListView is assigned only inside this callback, and the lines
						// after this call use it, so the callback must have run by then.
						spinnerListView = (ListView) v
								.findViewById(R.id.spinner_lv);
					}
				});

		spinnerListView.setAdapter(new ArrayAdapter(this,
				android.R.layout.simple_list_item_1, getData()));
		spinnerListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only position 0, "按考试", acts. It opens the exam-list web page for this user and
				// child and closes this screen. The other entry does nothing.
				if (position == 0) {
					spinnerButton.setText("按考试");
					Bundle bundle = new Bundle();
					String url = "http://portal.example:8093/studentExamScore.do?method=appscorelist&userid="
							+ getUserID() + "&childid=" + getChildID();
					bundle.putString("url", url);
					newActivity(BaseWebviewActivity.class, bundle);
					finish();
				}
			}

		});
	}

	private void initData() {
		title2_btn.setText("按学生");
		student_id.setText(childName);
		title2_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The title area is shown only when the caller passed flag "1". A missing extra hides it
		// too.
		if (!"1".equals(flag)) {
			title2_town.setVisibility(View.GONE);
		}

	}

	private void initView() {
		title2_btn = (Button) findViewById(R.id.title2_btn);
		iv_rl = (RelativeLayout) findViewById(R.id.iv_rl);
		iv = (ImageView) findViewById(R.id.iv);
		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		student_id = (TextView) findViewById(R.id.student_id);
		subject = (TextView) findViewById(R.id.subject);
		title2_town = (LinearLayout) findViewById(R.id.title2_town);
		subject.setClickable(true);
		score_lv = (ListView) findViewById(R.id.score_lv);
		childName = getIntent().getStringExtra("childName");
		studentId = getIntent().getStringExtra("studentId");
		flag = getIntent().getStringExtra("flag");
		spinnerButton = (SpinnerButton) findViewById(R.id.title2_spinner);
		

		LayoutInflater inflater = getLayoutInflater();
		// The footer holds the load-more button. Because it is a list footer, it counts in
		// totalItemCount in the scroll listener.
		View view = inflater.inflate(R.layout.score_bottom, null);
		loadMore = (Button) view.findViewById(R.id.load);
		loadMore.setOnClickListener(new ButtonClickListener());
		score_lv.addFooterView(view);
		score_lv.setOnScrollListener(new OnScrollListener());

	}

	/**
	 * Fetches the course list again each time the subject label is tapped. Any failure to fetch or
	 * parse shows a toast and opens no dialog.
	 */
	public void setSubject() {
		final List<String> list_courseid = new ArrayList<String>();
		final List<String> list_coursename = new ArrayList<String>();
		String[] array_coursename = null;
		try {
			String res = httpCourseResult();
			JSONObject obj = new JSONObject(res);
			JSONArray ja = obj.getJSONArray("courseResult");
			Gson gson = new Gson();
			Type t = new TypeToken<List<ScoreChildName>>() {
			}.getType();
			List<ScoreChildName> list = gson.fromJson(ja.toString(), t);
			// The two lists are filled in parallel, so the dialog index `which` picks the matching
			// id and name.
			for (int i = 0; i < list.size(); i++) {
				String courseid = list.get(i).getCourseId();
				list_courseid.add(courseid);
				String coursename = list.get(i).getCourseName();
				list_coursename.add(coursename);
			}
			array_coursename = new String[list_coursename.size()];
			list_coursename.toArray(array_coursename);
		} catch (Exception e) {
			e.printStackTrace();
			DataUtil.getToast("连接服务器异常");
			return;
		}
		new AlertDialog.Builder(this)
				.setTitle("学科")
				.setItems(array_coursename,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								COURSE_ID = list_courseid.get(which);
								String course_name = list_coursename.get(which);
								subject.setText(course_name);
								// Page 1 is fetched and the page counter is reset to 2 before
								// fillScores, because judgeLoadMore inside fillScores compares
								// against currentPageNo.
								String scoreJson = httpScoreResult(COURSE_ID, "1");
								intiCurrentPageNo();
								fillScores(scoreJson);
							}
						})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {

							}
						}).create().show();
	}

	// 科目spinnerListview 数据加载
	private ArrayList<String> getData() {
		
		// Appends on every call, so it relies on being called once. Entry order fixes the spinner
		// positions that onItemClick tests.
		mArrayList.add("按考试");
		mArrayList.add("按科目");
		return mArrayList;
	}

	@Override
	public void onRequstComplete(String result) {
	}

	@Override
	public void onRequstCancelled() {

	}

	@Override
	protected void getMessage(String data) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/****************************** 封装以后的功能函数 ***************************************/

	private String httpCourseResult() { // 通过HTTP请求科目结果
		// Returns null if building or sending the request throws. Callers then fail while parsing
		// and handle it in their own catch blocks.
		String result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("xsId", studentId);
			String url = "http://portal.example:8093/ws" + http_url_course;
			result = HttpHelper.httpPostJson(url, json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * pageNo is sent as a string under "currPagea", where "1" is the first page.
	 */
	private String httpScoreResult(String courseId, String pageNo) {// 通过HTTP请求成绩结果
		String result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("xsId", studentId);
			json.put("courseId", courseId);
			json.put("currPagea", pageNo);
			String url = "http://portal.example:8093/ws" + http_url_score;
			result = HttpHelper.httpPostJson(url, json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private int currentPageNo = 2;

	/**
	 * Resets to 2 because page 1 has just been loaded.
	 */
	private void intiCurrentPageNo() {
		currentPageNo = 2;

	}

	/**
	 * Shows the footer only while more rows remain past page currentPageNo - 1. With currentPageNo
	 * 2: count 45 gives max 2, and 3 ≠ 1 and 45 ≠ 20, so it is shown. Count 20 hides it (20 ==
	 * 20*1). Count 15 gives max 0, and 0 + 1 == 1, so it is hidden.
	 */
	private void judgeLoadMore(String count) {
		int i = Integer.valueOf(count);
		int maxi = i / 20;
		// Integer division has already truncated maxi, so floor leaves the value unchanged.
		int max = (int) Math.floor(maxi);
		if (max + 1 != (currentPageNo - 1) && i != 20 * (currentPageNo - 1)) {
			loadMore.setVisibility(View.VISIBLE);
		} else {
			loadMore.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces the whole adapter with the given page instead of appending to it. A malformed
	 * response is only logged, and the previous list stays on screen.
	 */
	private void fillScores(String res) { // 成绩主页面使用的数据填充
		try {
			JSONObject obj = new JSONObject(res);
			JSONArray ja = obj.getJSONArray("examResults");

			String count = obj.get("count").toString();

			judgeLoadMore(count);

			Gson gson = new Gson();
			Type t = new TypeToken<List<ScoreChild>>() {
			}.getType();
			List<ScoreChild> list = gson.fromJson(ja.toString(), t);
			// An empty result shows the iv_rl placeholder. A non-empty one hides it, so switching
			// courses clears any earlier placeholder.
			if (list.size() == 0) {
				iv_rl.setVisibility(View.VISIBLE);

			} else {
				iv_rl.setVisibility(View.GONE);
			}

			mScoreAdapter = new ScoreAdapter(this, list);
			score_lv.setAdapter(mScoreAdapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the first course as the default. If the list is empty or the request fails, get(0) or
	 * the parse throws, and COURSE_ID keeps its earlier value, which may come from another
	 * instance because it is static.
	 */
	private String kemujiekou() { // 科目接口对应
		try {
			String courseResult = httpCourseResult();
			JSONObject obj = new JSONObject(courseResult);
			JSONArray ja = obj.getJSONArray("courseResult");
			Gson gson = new Gson();
			Type t = new TypeToken<List<ScoreChildName>>() {
			}.getType();
			List<ScoreChildName> list = gson.fromJson(ja.toString(), t);
			String firstCourseName = list.get(0).getCourseName();
			COURSE_ID = list.get(0).getCourseId();
			subject.setText(firstCourseName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return COURSE_ID;
	}

	/**
	 * Loads page 1 on startup. Unlike fillScores, it only ever hides the footer and only ever
	 * shows the placeholder. On any failure the footer is hidden, so paging cannot start without a
	 * first page.
	 */
	private void chengjijiekou() { // 成绩查询对应数据填充
		String scoreResult = httpScoreResult(COURSE_ID, "1");
		try {
			JSONObject obj = new JSONObject(scoreResult);
			JSONArray ja = obj.getJSONArray("examResults");
			String count = obj.get("count").toString();
			int i = Integer.valueOf(count);
			int maxi = i / 20;
			int max = (int) Math.floor(maxi);
			if (max + 1 == (currentPageNo - 1) || i == 20 * (currentPageNo - 1)) {
				loadMore.setVisibility(View.GONE);
			}
			Gson gson = new Gson();
			Type t = new TypeToken<List<ScoreChild>>() {
			}.getType();
			List<ScoreChild> list = gson.fromJson(ja.toString(), t);
			if (list.size() == 0) {
				iv_rl.setVisibility(View.VISIBLE);
			}
			mScoreAdapter = new ScoreAdapter(this, list);
			score_lv.setAdapter(mScoreAdapter);
			closeLoadeMore();
		} catch (Exception e) {
			e.printStackTrace();
			loadMore.setVisibility(View.GONE); // 没有成绩列表时不能加载更多
		}

	}

	boolean isLastRow = false;

	class OnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0) {
				// The last row, which is the footer, is fully in view. Going idle (scrollState 0,
				// SCROLL_STATE_IDLE) clears the flag again.
				isLastRow = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isLastRow && scrollState == 0) {
				isLastRow = false;
			}
		}
	}

	// 获取数据
	public void loadData() {
		List<ScoreChild> list = null;
		try {
			// Requests page currentPageNo, then advances the counter. The test after it uses
			// currentPageNo - 1, the page just fetched. With count 45: fetching page 2 leaves 3 ≠
			// 2, so the footer stays. Fetching page 3 gives 3 == 3, so the footer is hidden.
			String scoreJson = httpScoreResult(COURSE_ID,
					currentPageNo + "");
			JSONObject obj = new JSONObject(scoreJson);
			JSONArray ja = obj.getJSONArray("examResults");
			String count = obj.get("count").toString();
			int i = Integer.valueOf(count);
			currentPageNo++; // 取到这一页后才翻到下一页
			int maxi = i / 20;
			int max = (int) Math.floor(maxi);
			if (max + 1 == (currentPageNo - 1) || i == 20 * (currentPageNo - 1)) {
				loadMore.setVisibility(View.GONE);
			}
			Gson gson = new Gson();
			Type t = new TypeToken<List<ScoreChild>>() {
			}.getType();
			list = gson.fromJson(ja.toString(), t);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure nothing is appended, and closeLoadeMore is skipped.
			return;
		}
		// Unlike fillScores, this appends to the existing adapter, which chengjijiekou or
		// fillScores must already have created.
		mScoreAdapter.addItem(list);
		closeLoadeMore();

	}

	private void closeLoadeMore() {
		int count = mScoreAdapter.getCount();
		// Hides the footer when half the adapter count plus one equals the last fetched page. For
		// example, with a count of 2 after page 1, 2 ≠ 1, so it stays visible.
		int page = count / 2 + 1;
		if (page == (currentPageNo - 1)) {
			loadMore.setVisibility(View.GONE);
		}
	}

	// 按钮的监听
	class ButtonClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// The label shows a loading state for the 2000 ms delay. It is restored after loadData
			// and the list refresh have run on the handler.
			loadMore.setText("数据加载中");
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadData();
					mScoreAdapter.notifyDataSetChanged();
					loadMore.setText("加载更多");
				}
			}, 2000);
		}
	}

}
