/*
 * Searches the public DCIM and Pictures directories, at any depth, for .jpg, .jpeg and .png files,
 * sorts them newest first and shows them in a grid with a checkbox on each. Selected absolute
 * paths are kept in one list, seeded from "addPic" and capped at "limit" (default 1) by select.
 * Confirm returns the paths as "pic_paths" with the compress checkbox state as "is_compress":
 * RESULT_OK when any path is chosen, RESULT_CANCELED otherwise. Setting "is_show_checkbox" to
 * false hides the compress box, but its state is still returned.
 */
package com.evberix.zigui.imageselect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.evberix.zigui.R;
import com.evberix.zigui.core.TaskBaseActivity;
import com.evberix.zigui.utils.DataUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择本地图片（DCIM 和 Pictures 下的 jpg/png），返回 pic_paths 和 is_compress
 */
public class SelectImageActivity extends TaskBaseActivity implements View.OnClickListener {

	private List<File> images = new ArrayList<File>();
	/**
	 * Entries are absolute path strings matched with contains, so "addPic" paths only show as
	 * ticked when they use the same absolute form.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private int limit;
	private CheckBox compress;
	private ImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_select);
		limit = getIntent().getIntExtra("limit", 1);
		ArrayList<String> addPic = getIntent().getStringArrayListExtra("addPic");
		if (addPic != null) {
			// Seeded as given; the limit only applies to new ticks made through select.
			selected.addAll(addPic);
		}

		Button backButton = (Button) findViewById(R.id.title_btn);
		backButton.setText("选择图片");
		backButton.setOnClickListener(this);
		findViewById(R.id.choose_img).setOnClickListener(this);
		compress = (CheckBox) findViewById(R.id.checkBox);
		compress.setChecked(getIntent().getBooleanExtra("is_compress", false));
		if (!getIntent().getBooleanExtra("is_show_checkbox", true)) {
			compress.setVisibility(View.GONE);
		}

		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		// 最新的在前
		Collections.sort(images, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		adapter = new ImageAdapter();
		((GridView) findViewById(R.id.gridview)).setAdapter(adapter);
	}

	private void findImages(File dir) {
		// listFiles returns null for an unreadable path or one that is not a directory, and that
		// path is skipped.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Lowercased so that extensions such as ".JPG" also match.
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				// Recurses into every subdirectory, so images at any depth are collected.
				findImages(f);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				images.add(f);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn:
			finish();
			break;
		case R.id.choose_img:
			Intent intent = new Intent();
			intent.putStringArrayListExtra("pic_paths", selected);
			intent.putExtra("is_compress", compress.isChecked());
			// An empty selection still sends the intent, carrying an empty path list.
			setResult(selected.isEmpty() ? RESULT_CANCELED : RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.image_select_grid_item, parent, false);
			}
			final String path = images.get(position).getAbsolutePath();
			mImageLoader.displayImage("file://" + path,
					(ImageView) convertView.findViewById(R.id.grid_image), mOptions);
			final CheckBox cb = (CheckBox) convertView.findViewById(R.id.item_cb);
			cb.setChecked(selected.contains(path));
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(path, cb);
				}
			});
			// A row tap toggles the box by hand and then goes through the same limit check as a
			// direct tap.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cb.toggle();
					select(path, cb);
				}
			});
			return convertView;
		}
	}

	/**
	 * Called after the box has already changed state. An untick removes the path, and a tick is
	 * accepted only below the limit: with limit 3 and 3 paths chosen, a fourth tick is undone and
	 * a toast is shown.
	 */
	private void select(String path, CheckBox cb) {
		if (!cb.isChecked()) {
			selected.remove(path);
		} else if (selected.size() >= limit) {
			cb.setChecked(false);
			DataUtil.getToast("最多只能选择" + limit + "张图片");
		} else {
			selected.add(path);
		}
	}
}
