package com.evberix.zigui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.evberix.zigui.R;
import com.evberix.zigui.adapter.TConfAddImageGvAdapter;
import com.evberix.zigui.bean.PictureURL;
import com.evberix.zigui.bean.PutNoticeBean;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.core.BaseWebviewActivity;
import com.evberix.zigui.imageselect.SelectImageActivity;
import com.evberix.zigui.listener.ImageUploadAsyncTaskListener;
import com.evberix.zigui.utils.BitmapCompression;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.JsonUtils;
import com.evberix.zigui.widget.ExpandGridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import putFileby.HttpMultipartPost;

//发布班级动态编辑界面
public class PublishDynamicActivity extends BaseActivity implements
		View.OnClickListener, ImageUploadAsyncTaskListener {

	private static final String FINISH_URL = "/upload/uploadState";
	private static final String HTTP_URL = "/shareService/postShare";
	private static final String TAG = PublishDynamicActivity.class
			.getSimpleName();
	/**
	 * Passed to the picker as its limit and used in the over-limit toast.
	 */
	private static final int MAX_IMAGE = 12;
	private static final int REQUEST_CODE = 100;
	private static final String UPLOADING_TYPE = "5";

	/**
	 * Static, so the share ID and the success count are shared by every instance of this screen;
	 * parseAddData sets both before any upload starts.
	 */
	private static String mMsgID;
	private static int upload_nums = 0;
	BitmapCompression bitmapCompression;
	private String classId;
	private TConfAddImageGvAdapter gvAdapter;
	private ExpandGridView publish_dynamic_addiv_gv;
	private EditText publish_dynamic_content;
	private PutNoticeBean ret;

	private Button sendButton, titleBack;
	private ArrayList<String> imagePaths = new ArrayList<String>();// 本地照片显示
	/**
	 * Kept index-aligned with imagePaths: both are rebuilt together in onActivityResult and
	 * trimmed together in handler.
	 */
	private ArrayList<String> transmitImagePaths = new ArrayList<String>();// 为了传递数据,路径前面添加file://
	private final int ACTION_ADD = 1;
	private final int ACTION_FINISH = 2;
	/**
	 * Set from the picker's result, defaulting to true when the extra is absent; it is passed to
	 * each upload task and also gates the gallery-scan broadcast and the file cleanup in
	 * onDestroy.
	 */
	private boolean is_compress;

	private int nowImageNumber = 0;

	List<PictureURL> datas = new ArrayList<PictureURL>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_dynamic);
		initView();
		initDatas();
		initEvents();
	}

	private void initView() {
		titleBack = (Button) findViewById(R.id.title_btn);

		ImageButton imgBtn = (ImageButton) findViewById(R.id.title_imgbtn_add);
		imgBtn.setVisibility(View.GONE);

		sendButton = (Button) findViewById(R.id.publish_dynamic_commit_btn);
		publish_dynamic_content = (EditText) findViewById(R.id.publish_dynamic_content);
		publish_dynamic_addiv_gv = (ExpandGridView) findViewById(R.id.publish_dynamic_addiv_gv);
		gvAdapter = new TConfAddImageGvAdapter(PublishDynamicActivity.this,
				imagePaths, mImageLoader, handler);
		publish_dynamic_addiv_gv.setAdapter(gvAdapter);

		bitmapCompression = new BitmapCompression();

	}

	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {

			super.dispatchMessage(msg);
			// Message 100 carries in obj the grid index of the picture to drop; removing the same
			// index from both lists keeps them aligned, e.g. with three pictures, index 1 removes
			// the second entry of each.
			if (100 == msg.what) {

				int index = (Integer) msg.obj;
				imagePaths.remove(index);
				transmitImagePaths.remove(index);

				nowImageNumber = imagePaths.size();
				gvAdapter.notifyDataSetChanged();
			}
		}

	};

	private void initDatas() {
		titleBack.setText(R.string.publish_dynamic);
		classId = this.getIntent().getStringExtra("classID");
	}

	private void initEvents() {
		titleBack.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		/**
		 * 照片展示
		 */
		publish_dynamic_addiv_gv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					private PictureURL pictureURL;

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent;

						if (imagePaths.size() == 0) {
							intent = new Intent(PublishDynamicActivity.this,
									SelectImageActivity.class);
							intent.putExtra("limit", MAX_IMAGE);
							intent.putStringArrayListExtra("addPic", imagePaths);
							startActivityForResult(intent, REQUEST_CODE);

						} else {
							datas.clear();
							for (int i = 0; i < imagePaths.size(); i++) {
								pictureURL = new PictureURL();
								pictureURL.setPictureURL("file://"
										+ imagePaths.get(i));
								datas.add(pictureURL);
							}
						}

						// When pictures exist, the cell just past the last picture is the add
						// cell: with three pictures, positions 0 to 2 are pictures and position 3
						// reopens the picker with the current selection.
						if (imagePaths.size() != 0
								&& position == imagePaths.size()) {
							int limitImage = MAX_IMAGE;

							if (limitImage <= MAX_IMAGE) {
								intent = new Intent(
										PublishDynamicActivity.this,
										SelectImageActivity.class);
								intent.putExtra("limit", limitImage);
								intent.putStringArrayListExtra("addPic",
										imagePaths);
								intent.putExtra("is_compress", is_compress);
								startActivityForResult(intent, REQUEST_CODE);
							} else {
								DataUtil.getToast("最多不能超过"+MAX_IMAGE+"张图片");
							}
						}
						// Any other position opens the pager at that picture; on an empty list,
						// position 0 equals the size, so only the picker opens.
						if (position != imagePaths.size()) {
							Intent pagerIntent = new Intent(
									PublishDynamicActivity.this,
									ImagePagerActivity.class);

							pagerIntent.putExtra("image_urls",
									(Serializable) datas);
							pagerIntent.putExtra("image_index", position);

							PublishDynamicActivity.this.startActivity(pagerIntent);
						}
					}

				});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn:
			preFinish();
			this.finish();
			break;
		case R.id.publish_dynamic_commit_btn: // 提交
			String content = publish_dynamic_content.getText().toString();
			// Either text or at least one picture is enough to submit.
			if (content.length() == 0 && imagePaths.size() == 0) {
				DataUtil.getToast("请输入内容或添加照片");
				return;
			}
			if (DataUtil.isFastDoubleClick()) {
				DataUtil.getToast("正在上传，请不要多次重复提交...");
				return;
			}

			// Set before the request so that getMessage routes the reply to parseAddData.
			action = ACTION_ADD;

			if (content.length() == 0 && imagePaths.size() != 0) {
				httpBusiInerface(getUserID(), "", imagePaths.size());
			} else {
				httpBusiInerface(getUserID(), content, imagePaths.size());
			}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {
			String prefix = "file://";
			// The picker returns the whole selection rather than additions, so both lists are
			// cleared and rebuilt from it.
			ArrayList<String> images = data.getExtras().getStringArrayList(
					"pic_paths");
			if (images != null) {
				transmitImagePaths.clear();
				imagePaths.clear();
				for (String path : images) {

					transmitImagePaths.add(prefix + path);
				}
				imagePaths.addAll(images);
			}

			if (imagePaths != null) {
				nowImageNumber = imagePaths.size();
			}
			gvAdapter.setData(transmitImagePaths);
			gvAdapter.notifyDataSetChanged();

			is_compress = data.getBooleanExtra("is_compress", true);
			System.out.println("is_compress:" + is_compress);
		}
	}

	private boolean Validate() {
		return true;
	}

	private void httpBusiInerface(String userID, String msgText, int picNum) {
		if (!this.Validate()) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("userID", userID);
			json.put("content", msgText + "");
			json.put("picNum", picNum + "");
			json.put("classID", classId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request is sent only when isLoading() reports false; otherwise the submit is dropped
		// without a message.
		if (!this.isLoading()) {
			model.queryPost(HTTP_URL, json);
		}

	}

	@Override
	protected void getMessage(String data) {

		// action keeps the value set by the last request; any other value falls back to the add
		// parser.
		switch (action) {
		case ACTION_ADD:
			System.out.println("ACTION_ADD");
			parseAddData(data);
			break;
		case ACTION_FINISH: // 完成
			System.out.println("getMessage ACTION_FINISH");
			parseFinishtData(data);
			break;
		default:
			System.out.println("default");
			parseAddData(data);
		}
	}

	/**
	 * 发布班级动态
	 */
	private void parseAddData(String data) {
		try {
			JSONObject json = new JSONObject(data);
			Log.i(TAG, "data:" + data);
			// The cast needs resultCode to be a JSON integer; any parse or cast failure is caught
			// below and only logged, leaving the screen unchanged.
			int resultCode = (Integer) json.get("resultCode");
			if (resultCode == 200) {
				String msgID = (String) json.get("shareID");
				mMsgID = msgID;
				// Reset so that onImageUploadComplete counts only this share's uploads.
				upload_nums = 0;
				System.out.println("msgID:" + msgID);

				// One upload task per picture, tagged with the new share ID and its index as a
				// string. Each result arrives through onImageUploadComplete or onImageUploadCancelled.
				if (imagePaths.size() > 0) {
					for (int i = 0; i < imagePaths.size(); i++) {
						String url = imagePaths.get(i).toString();
						Log.i(TAG, "url:" + url + " i:" + i);
						HttpMultipartPost imagepost = new HttpMultipartPost(
								PublishDynamicActivity.this, UPLOADING_TYPE,
								msgID, url,
								"http://server.example:8093/ws/upload/uploadFile", i
										+ "", is_compress, this);
						imagepost.execute();
					}
					// The dialog is cleared by parseFinishtData or onImageUploadCancelled.
					DataUtil.showDialog(PublishDynamicActivity.this,
							"正在发布班级动态...");
					// 发送广播刷新图库
					if (is_compress) {
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
					}
				} else {
					// With no pictures the post is complete after this single request, so no
					// finish request is sent.
					DataUtil.getToast("班级动态发布成功");
					System.out.println("班级动态发布成功");

					preFinish();
					finish();
				}

			} else {
				DataUtil.getToast("发布失败");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the class interaction page for this user and class in BaseWebviewActivity, then closes
	 * this screen; the back key, the title button and both success paths go through here.
	 */
	private void preFinish() {
		Bundle bundle = new Bundle();
		String url = "http://server.example:8093/classesInteraction.do?method=appteacherlist&userId="
				+ getUserID() + "&classId=" + classId;
		bundle.putString("url", url);
		newActivity(BaseWebviewActivity.class, bundle);
		finish();
	}

	private void parseFinishtData(String data) {
		DataUtil.clearDialog();
		ret = JsonUtils.fromJson(data, PutNoticeBean.class);
		// A non-200 reply shows the server's errorInfo and leaves the screen open.
		if (ret.getResultCode() != 200) {
			DataUtil.getToast(ret.getErrorInfo());
		} else {
			DataUtil.getToast("班级动态发布成功");
			preFinish();
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		// super is not called, so back always opens the class page through preFinish instead of
		// just closing.
		preFinish();
	}

	/**
	 * Closes the share on the server once its pictures are in; Type is UPLOADING_TYPE, the same
	 * type each upload task was given.
	 */
	private void httpBusiInerfaceFinish(String ID, String Type) {
		JSONObject json = new JSONObject();
		try {
			json.put("ID", ID);
			json.put("Type", Type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!this.isLoading()) {
			model.queryPost(FINISH_URL, json);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Only when compression was on, deletes the namecard<i>.png files on external storage for
		// i from 0 to the picture count minus one.
		if (is_compress) {
			for (int i = 0; i < imagePaths.size(); i++) {
				File file = new File(
						Environment.getExternalStorageDirectory().getPath()
								+ "/namecard" + i + ".png");
				file.delete();
			}
		}
	}

	@Override
	public void onImageUploadComplete(String result) {
		// A reply other than 200 is a failed upload.
		PutNoticeBean upload = JsonUtils.fromJson(result, PutNoticeBean.class);
		// A reply that fails to parse or has a non-200 code is handled as a cancellation and does
		// not advance upload_nums, so this share cannot reach the finish request.
		if (upload == null || upload.getResultCode() != 200) {
			onImageUploadCancelled();
			return;
		}
		System.out
				.println("onImageUploadComplete httpBusiInerfaceFinish:"
						+ upload_nums);
		upload_nums++;
		// With three pictures, the first two successful replies only increment the counter, and
		// the third makes it 3 and triggers the finish.
		int total = imagePaths.size();

		// The finish request is sent, and the counter reset, once every picture has uploaded.
		if (upload_nums == total) {
			System.out.println("httpBusiInerfaceFinish:" + mMsgID
					+ " upload_nums: " + upload_nums);
			// Set before the request so that getMessage routes the finish reply to
			// parseFinishtData.
			action = ACTION_FINISH;
			httpBusiInerfaceFinish(mMsgID, UPLOADING_TYPE);
			System.out.println("httpBusiInerfaceFinish");
			upload_nums = 0; // ready for the next share
		}

	}

	@Override
	public void onImageUploadCancelled() {
		DataUtil.clearDialog();
		DataUtil.getToast("发布失败");
	}
}
