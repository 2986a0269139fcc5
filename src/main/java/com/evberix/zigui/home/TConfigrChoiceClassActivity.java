/*
 * Lets a teacher tick classes from the "classList" extra and returns the ticked ones. Classes in
 * the incoming "beChoiceClas" are ticked in advance by matching class IDs. Ticks live in a boolean
 * array parallel to classList; the adapter reads and writes it, and the confirm button reads it to
 * build the result. Confirm returns result code 10 with the list under "beChoiceClas", while the
 * title button finishes without setting a result.
 */
package com.evberix.zigui.home;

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
import com.evberix.zigui.bean.Classes;
import com.evberix.zigui.core.TaskBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 发通知时选择班级，结果码10带回 beChoiceClas
 */
public class TConfigrChoiceClassActivity extends TaskBaseActivity implements View.OnClickListener {

	/**
	 * Callers must test for this value, not RESULT_OK.
	 */
	private static final int RESULT_CHOICE = 10;
	private List<Classes> classList = new ArrayList<Classes>();
	/**
	 * checked[i] belongs to classList.get(i); it is sized once, after classList has its final
	 * value.
	 */
	private boolean[] checked;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_choiceclass);
		List<Classes> given = (List<Classes>) getIntent().getSerializableExtra("classList");
		List<Classes> beChoiceClas = (List<Classes>) getIntent().getSerializableExtra("beChoiceClas");
		// Without the extra, classList stays empty, the screen shows no rows, and confirm returns
		// an empty list.
		if (given != null) {
			classList = given;
		}
		checked = new boolean[classList.size()];
		if (beChoiceClas != null) {
			// Each class is compared by ID with every earlier choice, so choices whose IDs are not
			// in classList are dropped, and duplicate IDs in classList are all ticked.
			for (int i = 0; i < classList.size(); i++) {
				for (Classes c : beChoiceClas) {
					if (classList.get(i).getClassID().equals(c.getClassID())) {
						checked[i] = true;
					}
				}
			}
		}

		Button backButton = (Button) findViewById(R.id.title_btn);
		backButton.setText("选择班级");
		backButton.setOnClickListener(this);
		findViewById(R.id.teacher_choice_btn).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.teacher_choice_class_lv);
		listView.setAdapter(new ClassAdapter());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn:
			finish();
			break;
		case R.id.teacher_choice_btn:
			// The result follows classList order, not the order in which boxes were ticked.
			ArrayList<Classes> choice = new ArrayList<Classes>();
			for (int i = 0; i < classList.size(); i++) {
				if (checked[i]) {
					choice.add(classList.get(i));
				}
			}
			Intent intent = new Intent();
			intent.putExtra("beChoiceClas", choice);
			// Code 10 is returned even when nothing is ticked, and then the list is empty.
			setResult(RESULT_CHOICE, intent);
			finish();
			break;
		default:
			break;
		}
	}

	private class ClassAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return classList.size();
		}

		@Override
		public Object getItem(int position) {
			return classList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.teacher_choiceclass_item, parent, false);
			}
			Classes c = classList.get(position);
			((TextView) convertView.findViewById(R.id.item_tv)).setText(c.getGradeName() + c.getClassName());
			final CheckBox cb = (CheckBox) convertView.findViewById(R.id.item_cb);
			// Rows are recycled, so each bind restores the tick from the array and replaces the
			// listeners, making them capture this row's position.
			cb.setChecked(checked[position]);
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checked[position] = cb.isChecked();
				}
			});
			// A row tap toggles the box by hand and then copies its state; a tap on the box itself
			// is already toggled by the widget before its listener runs.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cb.toggle();
					checked[position] = cb.isChecked();
				}
			});
			return convertView;
		}
	}
}
