/*
 * Feeds a list of ScoreChild records into a list view, with one row per record built from the
 * score_student layout. getView reuses recycled rows through a ViewHolder tag, then initDataToView
 * copies four fields of the record at that position into the row's text views. The list passed in
 * is kept by reference, so addItem appends to the caller's list. addItem does not notify the view,
 * so the caller must call notifyDataSetChanged afterwards.
 */
package com.evberix.zigui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evberix.zigui.R;
import com.evberix.zigui.contactselect.ScoreChild;
import com.evberix.zigui.home.ScoreActivity;

import java.util.List;

public class ScoreAdapter extends BaseAdapter {

	private ScoreActivity activity;

	private List<ScoreChild> list;

	private LayoutInflater inflater;

	public ScoreAdapter(ScoreActivity activity, List<ScoreChild> list) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		this.list = list;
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
		// The position doubles as the id, so an id stays tied to a record only while the list is
		// not reordered or inserted into.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A null convertView means no recycled row is available. The new row stores its holder as
		// a tag, so later reuse skips the findViewById lookups.
		if (convertView == null) {
			// Passing false keeps the row from being attached to parent here, because the list
			// view attaches rows itself.
			convertView = inflater.inflate(R.layout.score_student, parent, false);
			holder = new ViewHolder();
			holder.test_time = (TextView) convertView
					.findViewById(R.id.test_time);
			holder.test_score = (TextView) convertView
					.findViewById(R.id.test_score);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.number_mean = (TextView) convertView
					.findViewById(R.id.number_mean);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		initDataToView(holder, position);
		return convertView;
	}

	private void initDataToView(ViewHolder holder, int position) {
		// Each setText overwrites what a recycled row showed before, so no stale values carry over
		// between records.
		holder.test_time.setText(list.get(position).getTerm());
		holder.test_score.setText(list.get(position).getKsmc());
		holder.number.setText(list.get(position).getScore());
		holder.number_mean.setText(list.get(position).getAvgScore());

	}

	class ViewHolder {
		TextView test_time;
		TextView test_score;
		TextView number;
		TextView number_mean;

	}

	public void addItem(List<ScoreChild> items) {
		list.addAll(items);
	}

}
