/*
 * Builds one row per child in an attendance list, showing the name, an optional per-child
 * three-level attendance choice and an editable remark. Choices and remarks live in the two static
 * maps keyed by child ID rather than in the views. This lets them survive row recycling and lets
 * other code read them, and getView refills each row from them on every bind. Tapping the right
 * arrow opens a dialog holding a CityPicker fed from the three lists given to the constructor. The
 * picked string is turned into a key map by AttendanceActivity.attenInfos, stored, and the list is
 * redrawn. When AttendanceActivity.WHOLE_CLASS is true, the per-child choice views are hidden.
 */
package com.evberix.zigui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evberix.zigui.R;
import com.evberix.zigui.contactselect.ClassChild;
import com.evberix.zigui.home.AttendanceActivity;
import com.evberix.zigui.three.CityPicker;
import com.evberix.zigui.three.Cityinfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考勤单中每个孩子一行：姓名、单独选择的考勤信息、备注
 */
public class AttendanceAdapter extends BaseAdapter {
	/** 孩子ID -> 单独选择的三级考勤信息（与班级统一选择的键相同） */
	public static HashMap<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
	/** 孩子ID -> 填写的备注 */
	public static HashMap<String, String> attet_map = new HashMap<String, String>();

	private Activity activity;
	private ArrayList<ClassChild> list;
	/**
	 * These three lists are passed unchanged to every picker dialog opened from a row.
	 */
	private List<Cityinfo> provinces;
	private Map<String, List<Cityinfo>> cityMap;
	private Map<String, List<Cityinfo>> counyMap;

	public AttendanceAdapter(Activity activity, ArrayList<ClassChild> list, List<Cityinfo> provinces,
			Map<String, List<Cityinfo>> cityMap, Map<String, List<Cityinfo>> counyMap) {
		this.activity = activity;
		this.list = list;
		this.provinces = provinces;
		this.cityMap = cityMap;
		this.counyMap = counyMap;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.attendance_student, parent, false);
			holder = new ViewHolder();
			holder.student_name = (TextView) convertView.findViewById(R.id.student_name);
			holder.three_rl = convertView.findViewById(R.id.three_rl);
			holder.first = (TextView) convertView.findViewById(R.id.first);
			holder.second = (TextView) convertView.findViewById(R.id.second);
			holder.three = (TextView) convertView.findViewById(R.id.three);
			holder.tv_bg = (TextView) convertView.findViewById(R.id.tv_bg);
			holder.att_iv_right = (ImageView) convertView.findViewById(R.id.att_iv_right);
			holder.att_et = (EditText) convertView.findViewById(R.id.att_et);
			// 备注随输入保存到当前行孩子（ID 存在 tag 中，行复用时会更新）
			holder.att_et.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The child ID is read from the tag when the edit happens, not captured when
					// the row is inflated, because after recycling the same EditText serves
					// another child.
					attet_map.put((String) holder.att_et.getTag(), s.toString());
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ClassChild child = list.get(position);
		final String childID = child.getChildID();
		holder.student_name.setText(child.getChildName());
		// The tag must be updated before setText, because setText fires afterTextChanged, which
		// stores the text under the tag. In the other order, the new child's text would be saved
		// under the previous child of this recycled row. A child with no remark gets
		// setText(null), which leaves the field empty and stores an empty string for that child.
		holder.att_et.setTag(childID);
		holder.att_et.setText(attet_map.get(childID));

		// The flag is read on every bind, so a change to it shows only after the list is
		// refreshed.
		if (AttendanceActivity.WHOLE_CLASS) {
			// 班级统一考勤时不单独选择
			holder.three_rl.setVisibility(View.GONE);
			holder.tv_bg.setVisibility(View.GONE);
			holder.att_iv_right.setVisibility(View.GONE);
		} else {
			holder.att_iv_right.setVisibility(View.VISIBLE);
			Map<String, String> attenInfosMap = map.get(childID);
			// With no choice stored yet, the tv_bg placeholder replaces the three text views.
			if (attenInfosMap == null) {
				holder.three_rl.setVisibility(View.GONE);
				holder.tv_bg.setVisibility(View.VISIBLE);
			} else {
				holder.tv_bg.setVisibility(View.GONE);
				holder.three_rl.setVisibility(View.VISIBLE);
				// Reads the keys that attenInfos puts into the map stored by showPicker.
				holder.first.setText(attenInfosMap.get("firstName"));
				holder.second.setText(attenInfosMap.get("secondName"));
				holder.three.setText(attenInfosMap.get("thirdName"));
			}
		}
		// A new listener is set on every bind so the click opens the picker for this row's current
		// child. It is set even while the arrow is hidden.
		holder.att_iv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicker(childID);
			}
		});
		return convertView;
	}

	/** 为一个孩子选择三级考勤信息 */
	private void showPicker(final String childID) {
		// Inflated with no parent, because the dialog hosts the view.
		View layout = activity.getLayoutInflater().inflate(R.layout.dialog, null);
		final AlertDialog ad = new AlertDialog.Builder(activity).setTitle("请选择").setView(layout).show();
		CityPicker c = (CityPicker) layout.findViewById(R.id.citypicker);
		c.setListData(provinces, cityMap, counyMap);
		c.setOnSelectingListener(new CityPicker.OnSelectingListener() {
			public void selectedData(String str) {
				// The stored map replaces any earlier choice for this child. notifyDataSetChanged
				// reruns getView, so the row switches from the placeholder to the three chosen
				// names.
				map.put(childID, AttendanceActivity.attenInfos(str));
				ad.dismiss();
				notifyDataSetChanged();
			}
		});
	}

	class ViewHolder {
		TextView student_name, first, second, three, tv_bg;
		View three_rl;
		ImageView att_iv_right;
		EditText att_et;
	}
}
