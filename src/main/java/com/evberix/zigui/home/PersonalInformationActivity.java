/*
 * Drives a profile screen that loads the signed-in user's account data and lets the user replace
 * the parent avatar or a child's avatar. onCreate posts the user ID through the inherited model,
 * and the base class hands each reply to getMessage, which routes it by the current action value.
 * An avatar change runs in stages: a tap records type (and for a child the position and ID), an
 * image picker returns a path, ImageUploadAsyncTask uploads it and calls back
 * onImageUploadComplete, which switches action and posts a finish notice whose reply updates the
 * view. Account data is cached in LocalUtil so onResume can refill the screen offline.
 */
package com.evberix.zigui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.evberix.zigui.R;
import com.evberix.zigui.adapter.PersonalInfoGvAdapter;
import com.evberix.zigui.asynctask.ImageUploadAsyncTask;
import com.evberix.zigui.bean.Child;
import com.evberix.zigui.bean.PersonalInfoBean;
import com.evberix.zigui.bean.PutNoticeBean;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.imageselect.SelectImageActivity;
import com.evberix.zigui.listener.ImageUploadAsyncTaskListener;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.JsonUtils;
import com.evberix.zigui.utils.LocalUtil;
import com.evberix.zigui.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//个人信息页面
public class PersonalInformationActivity extends BaseActivity implements View.OnClickListener ,ImageUploadAsyncTaskListener {

	// 返回Button
	private Button back_btn;
	//用户头像
	private RoundImageView icon;
	//绑定的手机号码
	private TextView phoneNumber;
	//绑定的email
	private TextView emailNumber;
	
	private RelativeLayout emailItem;
	private RelativeLayout passWorldItem; 
	private RelativeLayout relativeLayoutHead; 
	private GridView gridView;
	private PersonalInfoGvAdapter adapter;
	private PersonalInfoBean personalInfo;
	private final String http_url = "/myInfoservice/getMyAccontInfo";
	/**
	 * Static, so the flag outlives this activity and is shared by every instance; a new screen
	 * starts with the last reply's value until its own reply arrives. It gates the avatar, email
	 * and password taps.
	 */
	private static boolean IS_CONNECT_SERVICE = false;
	/**
	 * Starts empty so it is never null when indexed; replaced by the server's list in
	 * getInfoMessage or by the LocalUtil cache in onResume.
	 */
	private List<Child> childList = new ArrayList<Child>();
	private PutNoticeBean ret;
	private String imagePathparents ="";
	private String imageChild="";
	//上传头像口
	private static final String FINISH_URL = "/upload/uploadState";
	public static final String IMG_SERVER_URL = "http://203.0.113.22:80/ws/myInfoservice/updatePicture";
	public static final String PARENTS_JUMP ="2";
	private static final String PARENTS_TYPE ="1";
	private static final String CHILD_TYPE ="4";
	private String type;
	//type=1代表家长、4代表小孩
	private int chilePosition;
	private String childId;
	/**
     * 获取个人信息数据的action
     */
	private final int GET_INFO_ACTION = 1;
	/**
     * 上传图片成功通知服务器的action
     */
	private final int PUTICON_ACTION = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydetail);
		initView();
		initEvents();
		initDatas();
		// action must be set before the request so getMessage routes the reply to getInfoMessage.
		action =GET_INFO_ACTION;
		httpBusiInerface(getUserID());
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(getUserID()!=null){
			// The offline fallback only fills views from LocalUtil when the cached owner ID equals
			// the current user, so another account's data is not shown.
			if(!DataUtil.isNetworkAvailable(this)){	
				// 家长为当前登陆用户的时候就不需要连网了
				if(LocalUtil.userIdtoMyself!=null&&getUserID().equals(LocalUtil.userIdtoMyself)){	
					phoneNumber.setText(getUserPhone(false));
					if(LocalUtil.mBitMap!=null){
						icon.setImageBitmap(LocalUtil.mBitMap);
					}
				}
				// 小孩在用户切换的时候要去本地里面去校验，一定要一样不然去联网的
				if(LocalUtil.userIdtoChildList!=null&&getUserID().equals(LocalUtil.userIdtoChildList)){	
					if(LocalUtil.childList!=null){
						childList=LocalUtil.childList;
						adapter = new PersonalInfoGvAdapter(this,mImageLoader,childList);
						gridView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
				DataUtil.getToast("无网络");
			}
		}else{
			DataUtil.getToast("账号异常");
		}
	}

	private void initView() {
		findViewById(R.id.title_imgbtn_add).setVisibility(View.GONE);
		back_btn = (Button) findViewById(R.id.title_btn);
		relativeLayoutHead=(RelativeLayout)findViewById(R.id.mydeetail_item_icon); 
		icon = (RoundImageView) findViewById(R.id.mydetail_item_icon_iv);
		phoneNumber = (TextView) findViewById(R.id.mydetail_item_phone_number);
		emailItem=(RelativeLayout)findViewById(R.id.mydeetail_item_email);
		emailNumber = (TextView) findViewById(R.id.mydeetail_item_email_number);
		passWorldItem=(RelativeLayout)findViewById(R.id.mydeetail_item_password);
		gridView=(GridView)findViewById(R.id.mydetail_gv);
		// Two columns by default; a failed info reply in getInfoMessage sets this to zero.
		gridView.setNumColumns(2);
	}

	private void initDatas() {
		back_btn.setText(R.string.mydetail_title_text);

	}

	private void initEvents() {
		relativeLayoutHead.setOnClickListener(this);
		emailItem.setOnClickListener(this);
		passWorldItem.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		gridView.setOnItemClickListener(new MyGridViewOnItemClickListener());

	}


	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.title_btn:
			finish();
			break;
		case R.id.mydeetail_item_icon://修改头像
			// Stays false until a reply with result code 200 reaches getInfoMessage.
			if(IS_CONNECT_SERVICE){
			 intent = new Intent(this, SelectImageActivity.class);
			 // 限制图片选择的个数
				intent.putExtra("limit", 1);
				// 不显示checkbox
				intent.putExtra("is_show_checkbox", false);
				// 启动SelectImageActivity
				type = PARENTS_TYPE;
				// Request code 200 is the one onActivityResult matches; type, set just above,
				// later picks the parent branch in getPhotos, onImageUploadComplete and
				// parseFinishtData.
				startActivityForResult(intent, 200);
			}else{
				DataUtil.getToast("连接服务器异常");
			}
			break;
		case R.id.mydeetail_item_email://填写邮箱地址
			if(IS_CONNECT_SERVICE){
				Bundle bundle=new Bundle();
				bundle.putString("jumpType", PersonalInformationActivity.PARENTS_JUMP);
				newActivity(ModifyMailActivity.class,bundle);
				// The activity finishes after opening the email screen, so going back from there
				// skips this screen.
				finish();
			}else{
				DataUtil.getToast("连接服务器异常");
			}
			break;
    	case R.id.mydeetail_item_password:
    		if(IS_CONNECT_SERVICE){
    			newActivity(ModifyPassWordActivity.class,null);
    		}else{
    			DataUtil.getToast("连接服务器异常");
    		}
			break;    	
		default:
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker returns a different result code and is ignored here.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 图片选择
			case 200:
				getPhotos(data);
				break;
			default:
				break;
			}
		}

	}


	/**
	 * 接收返回图片的地址
	 * 
	 * @param data
	 */
	private void getPhotos(Intent data) {
		// 得到返回图片list的地址
		ArrayList<String> list = data.getExtras().getStringArrayList("pic_paths");
		// An empty selection ends the flow without an upload.
		if (list.size() == 0) {
			return;
		}
		// When type is neither code nothing is uploaded. The parent upload is keyed by the user ID
		// and the child upload by childId; this activity is passed as the listener that receives
		// onImageUploadComplete.
		if (PARENTS_TYPE.equals(type)) {
			imagePathparents = list.get(0).toString();
			ImageUploadAsyncTask	imagepost = new ImageUploadAsyncTask(this,type,getUserID(),imagePathparents,
					"http://upload.example:8093/ws/upload/uploadFile",this);
			imagepost.execute();
			
		}else if(CHILD_TYPE.equals(type)) {
			imageChild = list.get(0).toString();
			ImageUploadAsyncTask	imagepost = new ImageUploadAsyncTask(this,CHILD_TYPE,childId,imageChild,
					"http://upload.example:8093/ws/upload/uploadFile",this);
			imagepost.execute();
		}
	}

	private boolean Validate() {
		return true;
	}
	

	private void httpBusiInerface(String userID) {		
		if (true == Validate()) {
			JSONObject json = new JSONObject();
			try {
				json.put("userID", userID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// While a request is loading the call is skipped, so no request is sent for this step.
			if (!isLoading()) {
				model.queryPost(http_url, json);
			}
		}
	}
	/**
	 * Tells the server an uploaded avatar is final; ID is the user ID for a parent and the child
	 * ID for a child, matching the Type code.
	 */
	private void httpBusiInerfaceFinish(String ID, String Type) {	
			JSONObject json = new JSONObject();
			try {
				json.put("ID", ID);
				//type 1:家长头像 4:小孩头像
				json.put("Type", Type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!isLoading()) {
				model.queryPost(FINISH_URL, json);
			}
	}	
	public void getInfoMessage(String data) {
		personalInfo = JsonUtils.fromJson(data, PersonalInfoBean.class);
		// A non-200 result shows the server's error, sets the grid to zero columns and blocks
		// further edits through IS_CONNECT_SERVICE.
		if (personalInfo.getResultCode() != 200) {
			DataUtil.getToast(personalInfo.getErrorInfo());
			gridView.setNumColumns(0);
			IS_CONNECT_SERVICE = false;
		}else{	
			IS_CONNECT_SERVICE = true;
			mImageLoader.displayImage(personalInfo.getUserIconURL(), icon);
			// 手机号
			phoneNumber.setText(personalInfo.getUserPhone());
			// 邮箱
			emailNumber.setText(personalInfo.getUserMail());
			childList =personalInfo.getChildList();
			// 存储到本地
			LocalUtil.childList = childList;
			LocalUtil.userIdtoChildList = getUserID();

			adapter = new PersonalInfoGvAdapter(this,mImageLoader,childList);
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void parseFinishtData(String data) {
		DataUtil.clearDialog();
		ret = JsonUtils.fromJson(data, PutNoticeBean.class);
		if (ret.getResultCode() != 200) {
			DataUtil.getToast(ret.getErrorInfo());
		}else{
			//家长
			if (PARENTS_TYPE .equals(type)) {
				
				// Shows the picked local file in the avatar view; once decoded, the bitmap is kept
				// in LocalUtil.mBitMap so onResume can show it offline.
				mImageLoader.displayImage("file://" + imagePathparents,
						icon, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri,
							View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						LocalUtil.mBitMap = loadedImage;
					}

					@Override
					public void onLoadingCancelled(String imageUri,
							View view) {
					}
				});
				
			}else if(CHILD_TYPE.equals(type)){//小孩
				// The child's icon URL is pointed at the local file and the adapter refreshed, so
				// the grid shows the new picture without reloading from the server.
				Child  child =childList.get(chilePosition);
				child.setChildIconURL("file://" + imageChild);
				   adapter.notifyDataSetChanged();
				   
			}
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
		JSONObject json = null;
		try {
			json = new JSONObject(result);
			// A resultCode that is missing or not an Integer throws, and the catch below only
			// prints the trace, so no message is shown.
			int resultCode = (Integer) json.get("resultCode");
			if (200 == resultCode) {
				// Switching action before posting makes the finish reply go to parseFinishtData.
				action = PUTICON_ACTION;
				//type=1代表家长、4代表小孩
				
			if(PARENTS_TYPE.equals(type)){
				httpBusiInerfaceFinish(getUserID(), PARENTS_TYPE);
			}else if (CHILD_TYPE.equals(type)) {
				
				httpBusiInerfaceFinish(childId, CHILD_TYPE);
			}
			} else {
				// The toast only shows when the reply carries errorInfo as a string.
				String err = (String) json.get("errorInfo");
				if (null != err) {
					DataUtil.getToast(err);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onImageUploadCancelled() {
		
		
	}
	
	/**
	 * Grid taps start the child avatar flow; chilePosition, childId and type are all stored before
	 * the picker can return, since onActivityResult runs only after this method ends.
	 */
	class MyGridViewOnItemClickListener implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 当前点击事件为跳转到文件选择界面
			//修改子女头像
			 Intent intent = new Intent(PersonalInformationActivity.this, SelectImageActivity.class);
			chilePosition = position;
			// 限制图片选择的个数
			intent.putExtra("limit", 1);
			// 启动SelectImageActivity
			startActivityForResult(intent, 200);
			// position indexes childList, the same list the grid adapter was built from, so each
			// cell maps to its child.
			Child  child =childList.get(position);
			childId = child.getChildID();
			
			type = CHILD_TYPE;	
		}

	}

}
