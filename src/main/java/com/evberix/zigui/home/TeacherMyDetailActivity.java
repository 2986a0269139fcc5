/*
 * Shows the signed-in teacher's account details and lets them change the avatar or open the name,
 * email, password and bank-card editors. On create it posts the user ID to the account-info
 * service, and the inherited getMessage routes each reply by the action field, which must be set
 * before every request. Picking an avatar runs a one-image picker, uploads the file through
 * ImageUploadAsyncTask, and on resultCode 200 switches action to PUTICON_ACTION and posts a finish
 * notice. That notice's reply shows the local file as the avatar and caches its bitmap in
 * LocalUtil for offline use in onResume.
 */
package com.evberix.zigui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.evberix.zigui.R;
import com.evberix.zigui.asynctask.ImageUploadAsyncTask;
import com.evberix.zigui.bean.PutNoticeBean;
import com.evberix.zigui.bean.TeacherInfoBean;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.imageselect.SelectImageActivity;
import com.evberix.zigui.listener.ImageUploadAsyncTaskListener;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.JsonUtils;
import com.evberix.zigui.utils.LocalUtil;
import com.evberix.zigui.widget.RoundImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教师信息
 * 
 */
public class TeacherMyDetailActivity extends BaseActivity implements
		View.OnClickListener, ImageUploadAsyncTaskListener {
	private final String http_url = "/myInfoservice/getMyAccontInfo";// 请求URL
	private RoundImageView icon;
	private TextView nameTV, jobTV, emailTV, phoneTV, cardTV;
	private Button title_btn;
	private RelativeLayout icon_item, name_item, email_item, card_item,
			password_item;
	/**
	 * Holds the last parsed account reply; it stays null until the first info request answers.
	 */
	private TeacherInfoBean personalInfo;
	/**
	 * 头像上传图片服务器地址
	 */
	public static final String IMG_SERVER_URL = "http://10.0.6.22:80/ws/myInfoservice/updatePicture";
	/**
	 * Request codes stored in action before each post, so getMessage knows whether the reply is
	 * account info or the upload finish notice.
	 */
	private final int GET_INFO_ACTION = 1;
	private final int PUTICON_ACTION = 2;// 图片上传
	private static final String FINISH_URL = "/upload/uploadState";// 上传成功后通知服务器
	public static final String TEACHER_JUMP = "3";//修改邮箱跳转标识
	private PutNoticeBean ret;
	
	/**
	 * Set by getPhotos and read again in parseFinishtData once the upload and the notice have both
	 * answered; it stays empty until an image is picked.
	 */
	private String imagePath = "" ;// 保存图片的路径
	/**
	 * Stays empty until account info loads, so tapping the name row does nothing before then.
	 */
	private String name = "";
	/**
	 * The same value goes with both the upload and the finish notice.
	 */
	private String type ="1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_mydetail);
		initView();
		initEvents();
		initDatas();
		// Set before the request so the reply goes to getInfoMessage.
		action = GET_INFO_ACTION;
		httpBusiInerface(getUserID());
	}

	@Override
	protected void onResume() {
		super.onResume();
		String userId = getUserID();
		if (userId != null) {
			// When offline, cached name, phone and bitmap are applied only if the cached user ID
			// matches the current user, and the toast at the end shows either way.
			if (!DataUtil.isNetworkAvailable(TeacherMyDetailActivity.this)) {
				if (LocalUtil.userIdtoMyself != null
						&& getUserID().equals(LocalUtil.userIdtoMyself)) {
					nameTV.setText(getUserName(true));
					phoneTV.setText(getUserPhone(true));
					if (LocalUtil.mBitMap != null) {
						icon.setImageBitmap(LocalUtil.mBitMap);
					}
				}
				DataUtil.getToast("无网络");
			}
		} else {
			DataUtil.getToast("账号异常");
		}

	}

	private void initView() {
		title_btn = (Button) findViewById(R.id.title_btn);
		icon = (RoundImageView) findViewById(R.id.mydetail_item_icon_iv);
		icon_item = (RelativeLayout) findViewById(R.id.teacher_mydeetail_item_icon);
		nameTV = (TextView) findViewById(R.id.teac_mydeetail_item_name_tv);
		jobTV = (TextView) findViewById(R.id.teac_mydeetail_item_job_tv);
		emailTV = (TextView) findViewById(R.id.mydeetail_item_email_number);
		phoneTV = (TextView) findViewById(R.id.teac_mydeetail_item_phone_tv);
		password_item = (RelativeLayout) findViewById(R.id.teacher_mydeetail_item_password);
		cardTV = (TextView) findViewById(R.id.teac_mydeetail_item_card_tv);
		email_item = (RelativeLayout) findViewById(R.id.teacher_mydeetail_item_email);
		name_item = (RelativeLayout) findViewById(R.id.teac_mydeetail_item_name);
		card_item = (RelativeLayout) findViewById(R.id.teac_mydeetail_item_card);
	}

	private void initDatas() {
		title_btn.setText("个人信息");
	}

	private void initEvents() {
		card_item.setOnClickListener(this);
		name_item.setOnClickListener(this);
		email_item.setOnClickListener(this);
		icon_item.setOnClickListener(this);
		title_btn.setOnClickListener(this);
		password_item.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.teacher_mydeetail_item_icon:
			Intent intent = new Intent(this, SelectImageActivity.class);
			// With a limit of 1, getPhotos reads only the first returned path.
			intent.putExtra("limit", 1); // 限制最多文件选择数量
			intent.putExtra("is_show_checkbox", false); // 是否显示复选框 false为不显示
			// Request code 200 must match the case in onActivityResult.
			startActivityForResult(intent, 200); // 启动图片选择页面
			break;
		case R.id.teac_mydeetail_item_name:
			if (name.length() > 0) {
				Bundle bundle = new Bundle();
				bundle.putString("name", name);
				newActivity(TeacherModifyNameActivity.class, bundle);
			}
			break;
		case R.id.teacher_mydeetail_item_email:
			Bundle bundle = new Bundle();
			bundle.putString("jumpType", TEACHER_JUMP); 
			newActivity(ModifyMailActivity.class, bundle);
			// The email and password flows close this screen after starting the editor, while the
			// name and card flows leave it open underneath.
			finish();
			break;
		case R.id.teacher_mydeetail_item_password:
			newActivity(ModifyPassWordActivity.class, null);
			finish();
			break;
		case R.id.teac_mydeetail_item_card:
			newActivity(TeacherModifyBankCardActivity.class, null);
			break;
		case R.id.title_btn:
			finish();
			break;

		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled picker, is ignored, so data is read
		// only on success.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				getPhotos(data);
				break;
			}
		}
	}

	private void getPhotos(Intent data) {
		ArrayList<String> list = data.getExtras().getStringArrayList(
				"pic_paths");
		// An empty selection starts no upload and leaves imagePath unchanged.
		if (list.size() != 0) {
			imagePath = list.get(0);
			ImageUploadAsyncTask imagepost = new ImageUploadAsyncTask(this,
					type, getUserID(), imagePath,
					"http://manager.school-app.example:8093/ws/upload/uploadFile", this);
			imagepost.execute();
		}
	}
	
	

	private boolean Validate() {
		return true;
	}

	/** 获取老师帐户信息 */
	private void httpBusiInerface(String userID) {
		// The JSON is built first, but if a request is still pending, nothing is sent and the
		// method returns silently, so repeated taps send one request.
		if (Validate()) {
			JSONObject json = new JSONObject();
			try {
				json.put("userID", userID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 表示正在操作，不允许重复提交
			if (isLoading())
				return;
			model.queryPost(http_url, json);
		}
	}

	/** 头像上传完成后通知 */
	private void httpBusiInerfaceFinish(String ID, String Type) {
		JSONObject json = new JSONObject();
		try {
			json.put("ID", ID);
			json.put("Type", Type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 表示正在操作，不允许重复提交
		if (isLoading()) {
			return;
		}
		// Reached only when nothing is pending; otherwise the notice is dropped even though action
		// is already PUTICON_ACTION.
		model.queryPost(FINISH_URL, json);
	}

	/** 解析教师个人信息 */
	private void getInfoMessage(String data) {
		personalInfo = JsonUtils.fromJson(data, TeacherInfoBean.class);
		// On any code other than 200 the server's error text is shown and the views keep their
		// earlier values.
		if (personalInfo.getResultCode() != 200) {
			DataUtil.getToast(personalInfo.getErrorInfo());
		} else {
			name = personalInfo.getUserName();
			mImageLoader.displayImage(personalInfo.getUserIconURL(), icon);
			jobTV.setText(personalInfo.getUserJob());
			emailTV.setText(personalInfo.getUserMail());
			nameTV.setText(personalInfo.getUserName());
			phoneTV.setText(personalInfo.getUserPhone());
			cardTV.setText(personalInfo.getBankCard());
		}
	}

	private void parseFinishtData(String data) {
		// The dialog is cleared before parsing so it closes for both success and error replies.
		DataUtil.clearDialog();
		ret = JsonUtils.fromJson(data, PutNoticeBean.class);
		if (ret.getResultCode() != 200) {
			DataUtil.getToast(ret.getErrorInfo());
		} else {
			mImageLoader.displayImage("file://" + imagePath, icon, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
						LocalUtil.mBitMap = bitmap;
						
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			
			DataUtil.getToast("头像修改成功");
		}
	}

	@Override
	protected void getMessage(String data) {
		// Unknown action values fall back to the account-info parser.
		switch (action) {
		case GET_INFO_ACTION:
			getInfoMessage(data);
			break;
		case PUTICON_ACTION:
			parseFinishtData(data);
			break;
		default:
			getInfoMessage(data);
			break;
		}
	}

	@Override
	public void onImageUploadComplete(String result) {
		try{
		JSONObject json = new JSONObject(result);
		// Any parse or cast failure in this block is caught and printed, leaving the screen
		// unchanged.
		int resultCode = (Integer) json.get("resultCode");
		if (200 == resultCode) {
			action = PUTICON_ACTION;
			httpBusiInerfaceFinish(getUserID(), type);
		} else {
			// A missing or JSON-null errorInfo shows no toast, so that failure is silent.
			String err = json.isNull("errorInfo") ? null : json.getString("errorInfo");
			if (err != null) {
				DataUtil.getToast(err);
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onImageUploadCancelled() {
		
	}
}
