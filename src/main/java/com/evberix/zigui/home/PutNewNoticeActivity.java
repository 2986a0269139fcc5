/*
 * Lets a teacher compose a notice (title, text, scope, read-receipt switch, chosen classes, up to
 * six images) and publish it. The class chooser and the image selector both return through
 * onActivityResult, which fills beChoiceClas, resultID, imagePaths and transmitImagePaths. Send
 * validates the form and posts the notice JSON. Its reply goes to parseAddData, which either
 * finishes at once or starts one multipart upload per image. onImageUploadComplete counts
 * successful uploads and, after the last one, posts the upload state. The shared field action
 * decides whether getMessage routes a reply to parseAddData or to parseFinishtData.
 */
package com.evberix.zigui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evberix.zigui.R;
import com.evberix.zigui.adapter.TConfAddImageGvAdapter;
import com.evberix.zigui.bean.Classes;
import com.evberix.zigui.bean.PictureURL;
import com.evberix.zigui.bean.PutNoticeBean;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.imageselect.SelectImageActivity;
import com.evberix.zigui.listener.ImageUploadAsyncTaskListener;
import com.evberix.zigui.utils.BitmapCompression;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.JsonUtils;
import com.evberix.zigui.utils.SlipButton;
import com.evberix.zigui.widget.ExpandGridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import putFileby.HttpMultipartPost;

public class PutNewNoticeActivity extends BaseActivity implements View.OnClickListener,
		ImageUploadAsyncTaskListener{

	private Button titleBack, sendButton;
	private LinearLayout choiceClassBtn;
	private TextView choiceClassAdd;
	private RadioButton schoolType, gradeType, classType;
	private EditText messageTitle, messageContent;
	private RadioGroup radioGroup;
	private SlipButton accept_choice_spbtn;
	private ExpandGridView addImageGV;
	private List<Classes> classes;
	/**
	 * Holds SCHOOLTYPE, GRADETYPE or CLASSTYPE from the radio group; it is sent as msgType in the
	 * notice JSON.
	 */
	private String msgType;
	
	private final int ACTION_ADD = 1;//添加消息
	private final int ACTION_FINISH = 2;//添加消息结束
	private PutNoticeBean ret;
	private static final String CLASSTYPE ="3";  //上传图片用参数：类型为班级
	private static final String SCHOOLTYPE ="1"; //上传图片用参数：消息类型1表示校园消息
	private static final String GRADETYPE ="2";  //上传图片用参数：消息类型2表示年级消息
	private static final int REQUEST_CODE = 100; //加号跳转到选择图片页面的请求code
	private static final String HTTP_URL ="/noticeService/postNotice";
	private static final String FINISH_URL= "/upload/uploadState";
	private static final String UPLOADING_TYPE ="3"; //图片上传及上传完成状态用参数
	private static final int MAX_IMAGE = 6; //支持最大上传图片
	
	private TConfAddImageGvAdapter gvAdapter;//添加图片GridView适配器
	private int nowImageNumber =0;	//已经添加图片的数量
	private ArrayList<String> imagePaths=new ArrayList<String>();//存放添加图片在本地的地址,用于上传图片
	private ArrayList<String> transmitImagePaths=new ArrayList<String>();//存放添加图片的绝对路径,用于地址转换,类似：file://mnt/sdcard/....
	BitmapCompression bitmapCompression;
	/**
	 * Comma-joined IDs of the chosen classes, such as "11,12". It is reset to "" whenever the
	 * class chooser opens, so Send is refused until the chooser returns result code 10 again.
	 */
	private String resultID;
	private List<Classes> beChoiceClas =new ArrayList<Classes>();
	
	private final String SWITCH_OPEN ="1"; //开
	private final String SWITCH_CLOSE ="0"; //关
	/**
	 * Holds SWITCH_OPEN or SWITCH_CLOSE from the slip button and is sent unchanged as
	 * receiveReport.
	 */
	private String receiveReport = "0"; //即时回执上处理标识
	
	private boolean is_compress; //是否压缩图片
	/**
	 * Counts upload replies with result code 200 for the current notice; it is reset to 0 before
	 * each batch of uploads starts.
	 */
	private int upload_nums = 0; //已上传成功的图片数量
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_notifi_send);
		// Passed on to the class chooser only when not null; without it the chooser starts with no
		// extras.
		classes =(List<Classes>)getIntent().getSerializableExtra("classList");
		initView();
		initDatas();
		initEvents();
	}
	
	private void initView(){
		titleBack = (Button) findViewById(R.id.title_btn);
		choiceClassBtn = (LinearLayout) findViewById(R.id.notification_choice_class);
		ImageButton rightbtn = (ImageButton) findViewById(R.id.title_imgbtn_add);
		rightbtn.setVisibility(View.GONE);
		sendButton = (Button) findViewById(R.id.notification_commit_btn);
		radioGroup = (RadioGroup) findViewById(R.id.RadioGroup01);
		schoolType = (RadioButton) findViewById(R.id.rb_school_notification);
		gradeType = (RadioButton) findViewById(R.id.rb_grade_notification);
		classType = (RadioButton) findViewById(R.id.rb_class_notification);
		messageTitle = (EditText) findViewById(R.id.notification_title);
		messageContent = (EditText) findViewById(R.id.notification_content);
		choiceClassAdd = (TextView) findViewById(R.id.choice_class_name);
		addImageGV = (ExpandGridView) findViewById(R.id.notification_addiv_gv);
		accept_choice_spbtn = (SlipButton) findViewById(R.id.accept_choice_spbtn);//即时回执设置按钮
		// The adapter gets the handler so that removing an image can be reported back as message
		// 100.
		gvAdapter = new TConfAddImageGvAdapter(this, imagePaths,mImageLoader,handler);
		addImageGV.setAdapter(gvAdapter);
		bitmapCompression = new BitmapCompression();
		
	}
	private void initDatas() {
		
		titleBack.setText(R.string.my_meaasge_title);
		choiceClassBtn.setOnClickListener(this);
		titleBack.setText("通知");
		schoolType.setChecked(true); 
		// Matches schoolType being checked by default, because checking it here happens before the
		// change listener is attached in initEvents.
		msgType = SCHOOLTYPE;//被选中
	}
	private void initEvents() {
		titleBack.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group,
					int checkedId) {
				if (checkedId == schoolType.getId()) {
					msgType = SCHOOLTYPE;//校園被选中
				} else if (checkedId == gradeType.getId()) {
					msgType = GRADETYPE;//年級被选中
				} else if (checkedId == classType.getId()) {
					msgType = CLASSTYPE;//班级被选中
				}
			}
			
		});
		//添加即时上处理单击事件
		accept_choice_spbtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean CheckState) {
				if(!CheckState){
					receiveReport = SWITCH_CLOSE;
				}else if (CheckState) {
					receiveReport = SWITCH_OPEN;
				}
			
				
			}
		});
		
		addImageGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			PictureURL pictureURL;
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				
				// With no images, any tap opens the selector. Position 0 then equals size 0, so
				// the viewer branch below is skipped.
				if(imagePaths.size() == 0){
					//没有图片数据即是添加
					Intent intentAdd = new Intent(PutNewNoticeActivity.this,SelectImageActivity.class);
					intentAdd.putExtra("limit", MAX_IMAGE);// 通知中可添加最大图片数量
					intentAdd.putStringArrayListExtra("addPic", imagePaths);
					startActivityForResult(intentAdd, REQUEST_CODE);
				}else{
				//有图片数据即是加载原图
					datas.clear();
					for(int i=0;i<imagePaths.size();i++){
						pictureURL = new PictureURL();
						pictureURL.setPictureURL("file://"+imagePaths.get(i));
						datas.add(pictureURL);
					}
				}
			
				// The add tile follows the images: with 3 images, positions 0 to 2 are images and
				// position 3 is the add tile. The selector receives the current paths and the
				// compression flag.
				if(imagePaths.size() != 0 && position == imagePaths.size()){ //最后一项是添加按钮 该项执行添加图片操作
						int limitImage = MAX_IMAGE;
						if(limitImage<=MAX_IMAGE){ //不超过批量上传图片的最大值
							Intent intentAdd = new Intent(PutNewNoticeActivity.this,SelectImageActivity.class);
							intentAdd.putExtra("limit", limitImage);
							intentAdd.putStringArrayListExtra("addPic", imagePaths);
							intentAdd.putExtra("is_compress", is_compress);
							startActivityForResult(intentAdd, REQUEST_CODE);
						}else{
							DataUtil.getToast("最多不能超过6张图片");
					
						}
				}
			
				if(position!=imagePaths.size()) {//非添加按钮项则查看大图
				Intent intent = new Intent(PutNewNoticeActivity.this,
							ImagePagerActivity.class);
					intent.putExtra("image_urls", (Serializable) datas);
					intent.putExtra("image_index", position);
					startActivity(intent);
				}
			
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn:
			PutNewNoticeActivity.this.finish();
			break;
		case R.id.notification_choice_class:
			Bundle bundle = new Bundle();
			Intent intent = new Intent(this, TConfigrChoiceClassActivity.class);
			if (classes != null) {
				bundle.putSerializable("classList", (Serializable) classes);
				bundle.putSerializable("beChoiceClas",(Serializable) beChoiceClas);
				intent.putExtras(bundle);
			}
			// Shares request code 100 with the image selector; onActivityResult tells the two
			// apart only by result code (10 versus RESULT_OK).
			startActivityForResult(intent,100);
			resultID = "";
			break;
			
		case R.id.notification_commit_btn:
			String titleText = messageTitle.getText().toString();
			String content = messageContent.getText().toString();
			
			// Checks run in this order and the first failure shows a toast and returns: no class,
			// title of 100 or more characters (99 is accepted), empty title, neither text nor
			// images, empty resultID, and a repeated tap.
			if(beChoiceClas.size() == 0){
				DataUtil.getToast("请选择班级");
				return;
			}
			if (titleText.length() >=100){
				DataUtil.getToast("标题长度在100字以内");
				return;
			}
			if (titleText.length() == 0) {
				DataUtil.getToast("请输入标题");
				return;
			}
			if (content.length() == 0&&imagePaths.size()==0) {
				DataUtil.getToast("请输入内容或添加照片");
				return;
			}
			if ("".equals(resultID)) {
				DataUtil.getToast("请选择发送班级");
				return;
			}
			if(DataUtil.isFastDoubleClick()){
				DataUtil.getToast("正在上传，请不要多次重复提交...");
				return;
			}
			
			
			// Set before posting so that the reply is parsed as the notice creation.
			action = ACTION_ADD;
			if(content.length() == 0&&imagePaths.size()!=0){
				content = "";
				httpBusiInerface(getUserID(), msgType, titleText, content,imagePaths.size(),resultID);
			}else{
				httpBusiInerface(getUserID(), msgType, titleText, content,imagePaths.size(),resultID);
			}
			break;

		default:
			
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 10 comes from the class chooser. For classes with IDs "11" and "12", the
		// loop builds "11,12". Display names join grade and class name with the same comma rule,
		// so no trailing comma is left.
		if (10 == resultCode) {
			beChoiceClas = (List<Classes>) data.getExtras().get("beChoiceClas");
			String choiceClassId = "";
			String choiceClassNames = "";
			if(beChoiceClas.size() == 0){
				DataUtil.getToast("请选择要发布通知的班级");
			}
			for (int i = 0; i < beChoiceClas.size(); i++) {
				String classID = beChoiceClas.get(i).getClassID();
				String className=beChoiceClas.get(i).getGradeName()+beChoiceClas.get(i).getClassName();
				if (i == beChoiceClas.size() - 1) {
					choiceClassNames = choiceClassNames + className;
					choiceClassId = choiceClassId + classID;
				} else {
					choiceClassId = choiceClassId + classID + ",";
					choiceClassNames = choiceClassNames + className+",";
				}

			}
			resultID = choiceClassId;
			choiceClassAdd.setText(choiceClassNames);
			
		}
		// 添加图片
		if (RESULT_OK == resultCode) {
			ArrayList<String> images=data.getExtras().getStringArrayList("pic_paths");
			
			if (images != null) {
				String prefix="file://";
				transmitImagePaths.clear();
				imagePaths.clear();
				for (String str : images){
					transmitImagePaths.add(prefix + str);
				}
				imagePaths.addAll(images);
			}
			if(imagePaths != null){
				nowImageNumber = imagePaths.size();
			}
			gvAdapter.setData(transmitImagePaths);
			gvAdapter.notifyDataSetChanged();
			// Defaults to true when the selector sends no flag; the flag controls compression
			// during upload and the file cleanup in onResume.
			is_compress = data.getBooleanExtra("is_compress", true);//接受CheckBox选择信息
		}
	}
	private boolean Validate() {
		
		return true;
	}
	
	
	/**
	 * Builds the notice JSON and sends picNum as a string, so 3 images gives "3". If isLoading()
	 * is true, nothing is posted.
	 */
	private void httpBusiInerface(String userID,String msgType,String msgTitle,String msgText,int picNum,String classList) {
		if(!Validate()){
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("userID", userID);
			json.put("msgType", msgType);
			json.put("msgTitle", msgTitle+"");
			json.put("msgText", msgText+"");
			json.put("picNum", picNum+"");
			json.put("classList", classList);
			json.put("receiveReport", receiveReport);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!isLoading()) {
			model.queryPost(HTTP_URL,json );
		}
	  }
	
	
	
	@Override
	protected void getMessage(String data) {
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
	
	/**
	 * A result code other than 200 shows the server's error text and stops. Otherwise msgID from
	 * the reply ties each uploaded image to this notice.
	 */
	private void parseAddData(String data){
		ret=JsonUtils.fromJson(data, PutNoticeBean.class);
		if (ret.getResultCode()!=200) {
			DataUtil.getToast(ret.getErrorInfo());
			return;
		}
		String msgID = ret.getMsgID(); 
		if(imagePaths.size()>0){
			//存在图片后，开始上传图片
			upload_nums = 0;
			// Each image gets its own upload task with its index as a string ("0", "1", …) and
			// this activity as the listener, so replies arrive in onImageUploadComplete.
			for(int i=0;i<imagePaths.size();i++){
				String url=imagePaths.get(i).toString();
				HttpMultipartPost imagepost = new HttpMultipartPost(PutNewNoticeActivity.this,UPLOADING_TYPE,msgID, url,"http://notice-server.example:8093/ws/upload/uploadFile",i+"", is_compress, this);
				imagepost.execute(new String[0]);
			 		
			}
			
			DataUtil.showDialog(PutNewNoticeActivity.this, "正在发布通知...");  //主线程
			// This is switched before the state request is posted (in onImageUploadComplete, once
			// every image has uploaded), so that response goes to parseFinishtData instead of
			// starting the uploads again.
			action = ACTION_FINISH;
			
			// Only when compression is on, a media-scan broadcast is sent.
			if(is_compress){
				// 通知系统，图片数据发生变化，需要重新扫描sdcard相应路径
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
			}
		}else{
			// A notice without images needs no upload-state call and closes here.
			DataUtil.getToast("消息发布成功");
			finish();
		}
		
	}
	
	/**
	 * Handles the upload-state reply. The progress dialog is cleared first, so it disappears on
	 * success and on failure alike.
	 */
	private void parseFinishtData(String data){
	
		DataUtil.clearDialog();
		ret=JsonUtils.fromJson(data, PutNoticeBean.class);
		if (ret.getResultCode()!=200) {
			DataUtil.getToast(ret.getErrorInfo());
			return;
		}else{
			DataUtil.getToast("消息发布成功");
			finish();
		}
		
	}
	
	
	/**
	 * A null parse or a code other than 200 ends publishing through onImageUploadCancelled without
	 * counting. With 3 images, the state request goes out only on the third successful reply.
	 * After a failure the count can no longer reach the total, so no state request follows.
	 */
	@Override
	public void onImageUploadComplete(String result) {
		// 全部图片上传成功后才通知服务器上传完毕
		PutNoticeBean upload = JsonUtils.fromJson(result, PutNoticeBean.class);
		if (upload == null || upload.getResultCode() != 200) {
			onImageUploadCancelled();
		} else if (++upload_nums == imagePaths.size()) {
			// Uses msgID from ret, which still holds the notice-creation reply at this point.
			httpBusiInerfaceFinish(ret.getMsgID(), UPLOADING_TYPE);  //通知后台上传完毕
		}
	}

	@Override
	public void onImageUploadCancelled() {
		DataUtil.clearDialog();
		DataUtil.getToast("消息发布失败");
	}

	/**
	 * Posts the message ID and upload type to FINISH_URL. As with the notice post, nothing is sent
	 * while isLoading() is true.
	 */
	private void httpBusiInerfaceFinish(String ID,String Type) {
		JSONObject json = new JSONObject();
		try {
			json.put("ID", ID);
			json.put("Type", Type);  //图片上传类型
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!isLoading()) {
			model.queryPost(FINISH_URL,json );
		}
	  }
	
	 Handler handler = new Handler() {
	    	public void dispatchMessage(Message msg) {
	    		super.dispatchMessage(msg);
	    		switch (msg.what) {
				// Message 100 carries the grid position of the image to remove. It is removed from
				// both path lists at the same index so that they stay aligned, and the count is
				// updated.
				case 100: //删除图片
					int p = (Integer)msg.obj;
					imagePaths.remove(p);
					transmitImagePaths.remove(p);
					nowImageNumber = imagePaths.size();
					gvAdapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
	    	};
	    };
		/**
		 * File-URL list handed to ImagePagerActivity. It is rebuilt from imagePaths on each grid
		 * tap when images are present.
		 */
		List<PictureURL> datas = new ArrayList<PictureURL>();
		protected void onResume() {
			super.onResume();
			// With compression on, this deletes namecard0.png up to namecard(n-1).png in external
			// storage, where n is the current image count. For 2 images, namecard0.png and
			// namecard1.png are removed.
			if (is_compress) {//是否开启图片压缩 会在本地生产压缩文件
				for (int i = 0; i < imagePaths.size(); i++) {
					File f = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ "/namecard" + i + ".png");
					f.delete();
				}
			}
			
		}

}
