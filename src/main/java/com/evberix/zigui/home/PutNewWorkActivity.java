/*
 * Lets a teacher write homework text, attach up to six pictures and publish them for one class and
 * subject. Intent extras fill the header. The grid adapter shows the picked images and asks for
 * removals through myHandler, while picker results come back through onActivityResult, which
 * refills both path lists. Publishing takes two requests that share the action field: the post
 * reply goes to parseAddData, which starts one multipart upload per picture, and the completion
 * reply goes to parseFinishtData, which opens the class homework web page. Upload callbacks count
 * successes in upload_nums, and the completion request is sent once every picture has uploaded.
 */
package com.evberix.zigui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import putFileby.HttpMultipartPost;

@SuppressWarnings("unused")
public class PutNewWorkActivity extends BaseActivity implements View.OnClickListener,
		ImageUploadAsyncTaskListener {

	private Button titleBack;
	private TextView homework_data;
	private ImageView course_icon;
	private String courseUrl;
	private TextView course_name;
	private String courseName;
	private String courseDate;
	private EditText homework_content;
	private String classID;
	private String subjectID;
	private ExpandGridView addImageGV; // 添加图片的gridview
	private Button commitBtn;
	private String teacherID;

	private boolean is_compress;

	BitmapCompression bitmapCompression;
	private static final int MAX_IMAGE = 6; // 每次最多能选中6张
	private TConfAddImageGvAdapter adapter;
	private ArrayList<String> imagePaths = new ArrayList<String>();
	private ArrayList<String> transmitImages = new ArrayList<String>();

	static String TAG = "http ret";
	private static final int REQUEST_CODE = 101;

	private final String http_url = "/homeworkService/postHomework";
	private static final String FINISH_URL = "/upload/uploadState";
	private PutNoticeBean ret;
	private int nowImageNumber = 0;// 当前已经添加图片的个数
	private int upload_nums = 0;// 已上传成功的图片个数
	/**
	 * Rebuilt from imagePaths on each grid click and passed, serialized, to ImagePagerActivity for
	 * preview.
	 */
	List<PictureURL> datas = new ArrayList<PictureURL>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_homework_send);
		initView();
		initDatas();
		initEvents();
	}

	private void initView() {
		titleBack = (Button) findViewById(R.id.title_btn);
		homework_data = (TextView) findViewById(R.id.teacher_homework_date);
		course_icon = (ImageView) findViewById(R.id.teacher_homework_course_icon);
		course_name = (TextView) findViewById(R.id.teacher_homework_course_name);
		homework_content = (EditText) findViewById(R.id.teacher_homework_course_content);
		addImageGV = (ExpandGridView) findViewById(R.id.teacher_homework_course_image);
		commitBtn = (Button) findViewById(R.id.teacher_homework_commit_btn);

		bitmapCompression = new BitmapCompression();
	}

	private void initDatas() {
		// Extras are read without null checks, and courseName, courseDate, teacherID and classID
		// are trimmed later, so the caller must supply all four.
		classID = getIntent().getStringExtra("classID");
		subjectID = getIntent().getStringExtra("subjectID");
		courseUrl = getIntent().getStringExtra("courseUrl");
		courseName = getIntent().getStringExtra("courseName");
		courseDate = getIntent().getStringExtra("courseDate");
		teacherID = getIntent().getStringExtra("teacherID");
		titleBack.setText(R.string.teacher_homework_title);
		course_name.setText(courseName.trim());
		// The course icon is optional; its relative path is appended to the server base before
		// loading.
		if (courseUrl != null) {
			String path = "http://school.example:8093/" + courseUrl.trim();

			mImageLoader.displayImage(path, course_icon);
		}
		homework_data.setText(courseDate.trim());

	}

	private void initEvents() {
		commitBtn.setOnClickListener(this);
		titleBack.setOnClickListener(this);
		// 图片加载器
		adapter = new TConfAddImageGvAdapter(this, imagePaths, mImageLoader,
				myHandler);
		
		addImageGV.setAdapter(adapter);
		addImageGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private PictureURL pictureURL;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// With an empty list any click opens the picker with only the limit. Position 0
				// then equals size 0, so the preview branch below is skipped.
				if (imagePaths.size() == 0) { // 添加按钮
					Intent intentAdd = new Intent(PutNewWorkActivity.this,
							SelectImageActivity.class);
					intentAdd.putExtra("limit", MAX_IMAGE);
					startActivityForResult(intentAdd, REQUEST_CODE);
				} else {/* 当已经添加了照片之后 */
					// Rebuilt on every click so the preview matches the list after any removals.
					datas.clear();
					for (int i = 0; i < imagePaths.size(); i++) {
						pictureURL = new PictureURL();
						pictureURL.setPictureURL(imagePaths.get(i));
						datas.add(pictureURL);
					}
				}

				// A position equal to the size is the cell after the last picture. With three
				// pictures, position 3 opens the picker with the current raw paths and the
				// compress flag.
				if (imagePaths.size() != 0
						&& position == imagePaths.size()/* 长度一样代表选中最后一个则启动添加操作 */) {
					final int limitImage = MAX_IMAGE;
					if (limitImage > 0) { /* 当剩余数量满足条件 */
						Intent intentAdd = new Intent(PutNewWorkActivity.this,
								SelectImageActivity.class);
						intentAdd.putExtra("limit", limitImage);
						intentAdd.putStringArrayListExtra("addPic",
								transmitImages);
						intentAdd.putExtra("is_compress", is_compress);
						startActivityForResult(intentAdd, REQUEST_CODE);
					} else {
						DataUtil.getToast("最多不能超过6张图片");
					}
				}
				// Any other position is a picture; with three pictures, positions 0 to 2 open the
				// pager at that index.
				if (position != imagePaths.size()) { /* 点击不是最后一个才进来 */
					Intent intent = new Intent(PutNewWorkActivity.this,
							ImagePagerActivity.class);
					intent.putExtra("image_urls", (Serializable) datas);
					intent.putExtra("image_index", position);
					startActivity(intent);
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled and the request code is not checked, so any other result
		// leaves the selection unchanged.
		switch (resultCode) {
		case RESULT_OK:
			ArrayList<String> images = data.getExtras().getStringArrayList(
					"pic_paths");
			if (images != null) {
				transmitImages.clear();
				imagePaths.clear();
				transmitImages.addAll(images);
				ArrayList<String> urls = new ArrayList<String>();
				for (String url : images) {
					urls.add("file://" + url);
				}
				imagePaths.addAll(urls); // 选中的图片已存
			}
			if (imagePaths != null) {
				nowImageNumber = imagePaths.size();
			}
			adapter.setData(imagePaths);
			adapter.notifyDataSetChanged();

			// Defaults to true when the picker omits it; the value is passed to each upload and
			// back to the picker on the next add.
			is_compress = data.getBooleanExtra("is_compress", true);
			break;
		}
	}

	final static int ACTION_ADD = 1;
	final static int ACTION_FINISH = 2;

	/**
	 * Replaces this screen with the class homework list in a web view, built from the user,
	 * teacher and class ids; the back key and the title button both come here.
	 */
	private void backPressed() {
		Bundle bundle = new Bundle();
		String url = "http://school.example:8093/"
				+ "studentHomeworkInfo.do?method=appclsteacherlist&userid="
				+ getUserID() + "&teacherid=" + teacherID.trim()
				+ "&classescode=" + classID.trim();
		bundle.putString("url", url);
		newActivity(BaseWebviewActivity.class, bundle);
		finish();
	}

	@Override
	public void onBackPressed() {
		backPressed();
	}

	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.teacher_homework_commit_btn:
			// Repeated fast taps are dropped so only one publish request starts.
			if (!DataUtil.isFastDoubleClick()) {
				// 发布作业的的点击方法处理
				String homeWorkContent = homework_content.getText().toString();

				// Publishing needs text or at least one picture. The picture count sent is
				// transmitImages' size, which matches imagePaths.
				if (!homeWorkContent.isEmpty() || imagePaths.size() != 0) {
					// Set before the request so getMessage routes the reply to parseAddData.
					action = ACTION_ADD;
					httpBusiInerface(
							getUserID(),
							classID, // 作业要发布班级的班级id
							subjectID, // 课程id
							homeWorkContent, // 作业的文本内容
							transmitImages.size()); // 作业附带的图片的数量

				} else {
					DataUtil.getToast("请输入作业内容或添加图片");
				}
			}
			break;
		case R.id.title_btn: // 返回上一页
			backPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Always returns true, so httpBusiInerface never stops at validation.
	 */
	private boolean Validate() {
		return true;
	}

	/**
	 * http请求数据接口
	 * 
	 * @param userID
	 * @param classID
	 * @param subjectID
	 * @param workText
	 * @param picNum
	 */
	private void httpBusiInerface(String userID, String classID,
			String subjectID, String workText, int picNum) {
		if (Validate()) { // 如果验证成功
			JSONObject json = new JSONObject();
			try {
				json.put("userID", userID);
				json.put("classID", classID);
				json.put("subjectID", subjectID + "");
				json.put("workText", workText + "");
				// The count is sent as its decimal string, so 3 becomes "3".
				json.put("picNum", picNum + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// When isLoading() reports true no post is sent and the tap has no further effect.
			if (!isLoading()) {
				model.queryPost(http_url, json);
			}
		}
	}

	@Override
	protected void getMessage(String data) {
		// The last request type chooses the parser; any unknown value falls back to parseAddData.
		switch (action) {
		case ACTION_ADD:
			parseAddData(data);
			break;
		case ACTION_FINISH:
			parseFinishtData(data);
			break;
		default:
			parseAddData(data);
			break;
		}
	}

	private void parseAddData(String data) {
		ret = JsonUtils.fromJson(data, PutNoticeBean.class);
		// On 200 each picture is uploaded under the returned workID with its list index as a
		// string, so three pictures give "0", "1" and "2". The completion notice is sent at once
		// without pictures, else when all have uploaded, and action switches first so that reply
		// goes to parseFinishtData.
		if (ret.getResultCode() == 200) {
			String workID = ret.getWorkID();
			// Reset before any upload starts so onImageUploadComplete counts from zero for this
			// workID.
			upload_nums = 0;
			for (int i = 0; i < transmitImages.size(); i++) {
				String url = transmitImages.get(i).toString();
				HttpMultipartPost imagepost = new HttpMultipartPost(this, "2",
						workID, url, "http://school.example:8093/ws/upload/uploadFile",
						i + "", is_compress, this);
				imagepost.execute();
			}

			// The dialog stays up until parseFinishtData or onImageUploadCancelled clears it.
			DataUtil.showDialog(this, "作业正在上传...");
			action = ACTION_FINISH;
			// 通知
			if (transmitImages.isEmpty()) {
				httpBusiInerfaceFinish(workID, "2");
			}
			if (is_compress) {
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
			}

		} else {
			DataUtil.getToast(ret.getErrorInfo());
		}
	}

	private void parseFinishtData(String data) {
		// The upload dialog is cleared on both success and error.
		DataUtil.clearDialog();
		ret = JsonUtils.fromJson(data, PutNoticeBean.class);
		if (ret.getResultCode() != 200) {
			DataUtil.getToast(ret.getErrorInfo());
		} else {
			DataUtil.getToast("作业发布成功");
			Bundle bundle = new Bundle();
			// Same list URL as backPressed; on success the teacher lands on the class homework
			// list and this screen closes.
			String url = "http://school.example:8093/"
					+ "studentHomeworkInfo.do?method=appclsteacherlist&userid="
					+ getUserID() + "&teacherid=" + teacherID.trim()
					+ "&classescode=" + classID.trim();
			bundle.putString("url", url);
			newActivity(BaseWebviewActivity.class, bundle);
			finish();
		}
	}

	/**
	 * 传图片完毕
	 * 
	 * @param ID
	 * @param Type
	 */
	private void httpBusiInerfaceFinish(String ID, String Type) {
		// Builds {"ID": workID, "Type": "2"}. The reply reaches parseFinishtData because action is
		// already ACTION_FINISH when this is called.
		JSONObject json = new JSONObject();
		try {
			json.put("ID", ID);
			json.put("Type", Type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (!isLoading()) {
			model.queryPost(FINISH_URL, json);
		}
	}

	@Override
	public void onImageUploadComplete(String result) {
		// 全部图片上传成功后才通知服务器上传完毕
		PutNoticeBean upload = JsonUtils.fromJson(result, PutNoticeBean.class);
		// A failed upload is not counted, so the count can no longer reach the picture count and
		// no completion request follows.
		if (upload == null || upload.getResultCode() != 200) {
			onImageUploadCancelled();
		} else if (++upload_nums == transmitImages.size()) {
			httpBusiInerfaceFinish(ret.getWorkID(), "2");
		}
	}

	@Override
	public void onImageUploadCancelled() {
		DataUtil.clearDialog();
		DataUtil.getToast("作业发布失败");
	}

	/**
	 * Message 100 from the adapter carries the index of a picture to drop. Both lists remove that
	 * index so they stay aligned, and the adapter is refreshed.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (100 == msg.what) {
				int p = (Integer) msg.obj;
				imagePaths.remove(p);
				transmitImages.remove(p);
				nowImageNumber = imagePaths.size();
				adapter.notifyDataSetChanged();
			}
		}
	};

}
