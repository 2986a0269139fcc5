/*
 * Lists the classes taught by the signed-in teacher and routes the teacher to either commenting or
 * comment history. The class list is requested through the inherited model on start. The response
 * comes back through getMessage, which fills the adapter and makes the first class the default
 * teacherClassID. Tapping a class replaces that id and opens the contact picker with it. The
 * history button builds a web-view URL from the user, the teacher and the current class id.
 */
package com.evberix.zigui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evberix.zigui.R;
import com.evberix.zigui.adapter.TeacherCommentAdapter;
import com.evberix.zigui.bean.Classes;
import com.evberix.zigui.bean.NoticeBean;
import com.evberix.zigui.contactselect.contactMainActivity;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.core.BaseWebviewActivity;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherCommentActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {
	private final String class_url = "/myInfoservice/queryClasses";

	/**
	 * Sent as the comeForWhere extra when a class is tapped.
	 */
	private static final String TEACHER_COMMENT_JUMP = "4";

	private List<Classes> classList;
	private TextView comment_date;
	private ListView commentLv;
	private Button history_btn;
	private Button title_btn;
	/**
	 * Read from the "teacherID" intent extra in initData.
	 */
	private String teacherID;
	private String teacherClassID;

	private TeacherCommentAdapter adapter;
	private ArrayList<String> mArrayList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teachercomment);
		initView();
		initEvents();
		initData();
	}

	private void initView() {
		comment_date = (TextView) findViewById(R.id.teacher_comment_date);
		history_btn = (Button) findViewById(R.id.teacher_comment_history_btn);
		title_btn = (Button) findViewById(R.id.title_btn);
		commentLv = (ListView) findViewById(R.id.teacher_comment_lv);
	}

	private void initEvents() {
		history_btn.setOnClickListener(this);
		title_btn.setOnClickListener(this);
		commentLv.setOnItemClickListener(this);
	}

	private void initData() {
		title_btn.setText("点评");
		// The date label keeps its layout text when the "date" extra is missing.
		String date = getIntent().getStringExtra("date");
		teacherID=getIntent().getStringExtra("teacherID");
		if (date != null) {
			comment_date.setText(date);
		}
		httpClassBusiInerface(getUserID());
		// The adapter is built before the class response has been handled. getMessage later
		// supplies the list through setData.
		adapter = new TeacherCommentAdapter(classList, this);
		commentLv.setAdapter(adapter);
	}

	// 班级列表请求
	private void httpClassBusiInerface(String userID) {
		JSONObject json = new JSONObject();
		try {
			json.put("userID", userID);
		} catch (JSONException e) {
			// A failed put is only logged, and the request is still sent.
			e.printStackTrace();
		}

		// No request is sent while one is already loading, so the list then depends on that
		// earlier response.
		if (!isLoading()) {
			model.queryPost(class_url, json);
		}
	}
	@Override
	protected void getMessage(String data) {

		NoticeBean ret = JsonUtils.fromJson(data, NoticeBean.class);
		// Resetting to an empty list first means classList is non-null after any response, even a
		// failed one. A failed one shows the error and leaves the adapter unchanged.
		classList = new ArrayList<Classes>();
		if (ret.getResultCode() != 200) {
			DataUtil.getToast(ret.getErrorInfo());
		} else {
			if (ret.getClassList() != null) {
				classList = ret.getClassList();
			}
			adapter.setData(classList);
			adapter.notifyDataSetChanged();
			if (classList != null && !classList.isEmpty()) {
				// The first class becomes the default for the history link until a class is
				// tapped.
				teacherClassID=classList.get(0).getClassID();
			}
			for (int i = 0; i < classList.size(); i++) {
				Classes classes = classList.get(i);

				@SuppressWarnings("unused")
				String classId = classes.getClassID();
				@SuppressWarnings("unused")
				String className = classes.getClassName();
				@SuppressWarnings("unused")
				String isAdviser = classes.getIsAdviser();

			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.teacher_comment_history_btn:
			Bundle bundle = new Bundle();
			String url = "http://portal.example:8093/studentComment.do?method=appteahistorylist&userid="
					+ getUserID()
					+ "&teacherid="
					+ teacherID
					+ "&classescode="+teacherClassID;
			bundle.putString("url", url);
			newActivity(BaseWebviewActivity.class, bundle);
			break;

		case R.id.title_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes classList, which matches the adapter's list once getMessage has run.
		// Tapping also changes which class the history button uses afterwards.
		teacherClassID=classList.get(position).getClassID();
		Intent intent = new Intent(this, contactMainActivity.class);
		intent.putExtra("teacherId", teacherID);
		intent.putExtra("teacherClassID", teacherClassID);
		// An empty student id and jump code "4" are passed, so the contact screen is opened for a
		// class comment rather than for a specific student.
		intent.putExtra("comeForWebStuID", "");
		intent.putExtra("comeForWhere", TEACHER_COMMENT_JUMP);
		startActivity(intent);
	}

	// spinner加载的数据
	private ArrayList<String> getData() {

		mArrayList.add("点评");
		mArrayList.add("历史点评");

		return mArrayList;
	}

}
