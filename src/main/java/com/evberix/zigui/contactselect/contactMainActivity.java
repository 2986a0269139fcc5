package com.evberix.zigui.contactselect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evberix.zigui.R;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.core.BaseWebviewActivity;
import com.evberix.zigui.home.AttendanceActivity;
import com.evberix.zigui.utils.DataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择班级学生：comeForWhere 为 "4" 时去点评页，否则去考勤单
 */
public class contactMainActivity extends BaseActivity implements View.OnClickListener {

	private final String http_url = "/myInfoservice/queryStudents";
	private static final String TEACHER_COMMENT = "4";

	private String teacherId, teacherClassID, comeForWebStuID, comeForWhere;
	private String className = "";
	private ArrayList<ClassChild> children = new ArrayList<ClassChild>();
	private List<Boolean> checked = new ArrayList<Boolean>();
	private CheckBox choiceAll;
	private ChildAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_main);
		teacherId = getIntent().getStringExtra("teacherId");
		teacherClassID = getIntent().getStringExtra("teacherClassID");
		comeForWebStuID = getIntent().getStringExtra("comeForWebStuID");
		comeForWhere = getIntent().getStringExtra("comeForWhere");

		Button backButton = (Button) findViewById(R.id.title_btn);
		backButton.setText("选择学生");
		backButton.setOnClickListener(this);
		findViewById(R.id.contact_btn).setOnClickListener(this);
		choiceAll = (CheckBox) findViewById(R.id.contact_choice_all);
		choiceAll.setOnClickListener(this);
		adapter = new ChildAdapter();
		((ListView) findViewById(R.id.contact_list_view)).setAdapter(adapter);

		JSONObject json = new JSONObject();
		try {
			json.put("userID", getUserID());
			json.put("classID", teacherClassID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!isLoading()) {
			model.queryPost(http_url, json);
		}
	}

	@Override
	protected void getMessage(String data) {
		try {
			JSONObject obj = new JSONObject(data);
			if (obj.getInt("resultCode") != 200) {
				DataUtil.getToast(obj.optString("errorInfo"));
				return;
			}
			className = obj.optString("className");
			List<String> preIds = comeForWebStuID == null ? new ArrayList<String>()
					: Arrays.asList(comeForWebStuID.split(","));
			JSONArray array = obj.getJSONArray("childList");
			children.clear();
			checked.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				ClassChild child = new ClassChild();
				child.setChildID(item.getString("childID"));
				child.setChildName(item.getString("childName"));
				children.add(child);
				checked.add(preIds.contains(child.getChildID()));
			}
			choiceAll.setChecked(!children.isEmpty() && !checked.contains(false));
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn:
			finish();
			break;
		// 全选
		case R.id.contact_choice_all:
			for (int i = 0; i < checked.size(); i++) {
				checked.set(i, choiceAll.isChecked());
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.contact_btn:
			ArrayList<ClassChild> choice = new ArrayList<ClassChild>();
			StringBuilder ids = new StringBuilder();
			for (int i = 0; i < children.size(); i++) {
				if (checked.get(i)) {
					choice.add(children.get(i));
					if (ids.length() > 0) {
						ids.append(",");
					}
					ids.append(children.get(i).getChildID());
				}
			}
			if (choice.size() == 0) {
				DataUtil.getToast("请选择学生");
				return;
			}
			if (TEACHER_COMMENT.equals(comeForWhere)) {
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://manager.school.example:8093/studentComment.do?method=appteacomment&teacherid="
						+ teacherId + "&classid=" + teacherClassID + "&studentids=" + ids);
				newActivity(BaseWebviewActivity.class, bundle);
			} else {
				Intent intent = new Intent(this, AttendanceActivity.class);
				intent.putExtra("classname", className);
				intent.putExtra("teacherid", teacherId);
				intent.putParcelableArrayListExtra("choiceChild", choice);
				startActivity(intent);
			}
			finish();
			break;
		default:
			break;
		}
	}

	private class ChildAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return children.size();
		}

		@Override
		public Object getItem(int position) {
			return children.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.contact_list_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.contact_item_tv)).setText(children.get(position).getChildName());
			final CheckBox cb = (CheckBox) convertView.findViewById(R.id.contact_item_flag);
			cb.setChecked(checked.get(position));
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setChecked(position, cb.isChecked());
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cb.toggle();
					setChecked(position, cb.isChecked());
				}
			});
			return convertView;
		}
	}

	private void setChecked(int position, boolean isChecked) {
		checked.set(position, isChecked);
		choiceAll.setChecked(!checked.contains(false));
	}
}
