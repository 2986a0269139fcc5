/*
 * Shows one picture at a time from the serialized list passed as "image_urls", starting at
 * "image_index" (default 0), and moves to the next picture on each tap of the image. The urls and
 * index fields are shared by the tap listener and showImage: the listener advances the index with
 * wraparound, and showImage loads that picture through the inherited image loader and updates the
 * position text.
 */
package com.evberix.zigui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evberix.zigui.R;
import com.evberix.zigui.bean.PictureURL;
import com.evberix.zigui.core.TaskBaseActivity;

import java.util.List;

/**
 * 查看大图：显示第 image_index 张，点击图片看下一张
 */
public class ImagePagerActivity extends TaskBaseActivity {

	private List<PictureURL> urls;
	private int index;
	private ImageView image;
	private TextView indicator;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		urls = (List<PictureURL>) getIntent().getSerializableExtra("image_urls");
		index = getIntent().getIntExtra("image_index", 0);
		image = (ImageView) findViewById(R.id.image);
		indicator = (TextView) findViewById(R.id.indicator);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Modulo wraps the position, so with 3 pictures a tap on index 2 gives (2 + 1) % 3
				// = 0, the first picture again.
				index = (index + 1) % urls.size();
				showImage();
			}
		});
		showImage();
	}

	private void showImage() {
		mImageLoader.displayImage(urls.get(index).getPictureURL(), image, mOptions);
		// The indicator is 1-based, so index 0 of 3 pictures shows "1/3".
		indicator.setText((index + 1) + "/" + urls.size());
	}
}
