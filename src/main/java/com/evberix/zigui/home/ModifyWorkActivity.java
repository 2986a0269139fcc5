/*
 * Edits an existing homework entry. It loads the entry's text and server images, lets the teacher
 * remove images or add local ones, posts the updated entry, uploads the newly picked images and
 * finally reports the upload state. Every reply from model.queryPost reaches getMessage, which
 * routes it by the inherited action field, so action must be set before each request. Server
 * thumbnails and originals, the local picks and the combined display lists allImage and lookPic
 * are kept index-aligned with the grid. After a successful finish the class homework page opens in
 * BaseWebviewActivity.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.evberix.zigui.R;
import com.evberix.zigui.adapter.TConfAddImageGvAdapter;
import com.evberix.zigui.bean.PictureURL;
import com.evberix.zigui.bean.PutNoticeBean;
import com.evberix.zigui.bean.WorkBean;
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

public class ModifyWorkActivity extends BaseActivity implements
		View.OnClickListener, ImageUploadAsyncTaskListener {
	private TextView homework_data;
	private ImageView course_icon;
	private TextView  course_name;
	private EditText  homework_content;
	private ExpandGridView addImageGV;
	private Button    commitBtn; 
	private String    teacherId;
	
	/**
	 * Relative paths as returned by the server; these, not the full display URLs, are joined into
	 * the update request.
	 */
	private ArrayList<String> original;     //接口获得高清图片地址数组
	private ArrayList<String> thumbnailPic; //接口获得缩略图地址数组
	private TConfAddImageGvAdapter adapter;
	private Button  titleBack;
	private String  workID;
	private String  classID;
	private String  date;
	private String  subjectID;
	
	private String getworkinfo_http_url = "/homeworkService/getHomework"; //获取作业信息
	private String update_http_url      = "/homeworkService/updateHomework"; //更新作业信息
	/**
	 * Values for the inherited action field; they choose how getMessage parses the next reply.
	 */
	private final int ACTION_WORKDETAIL = 0;
	private final int ACTION_WORKCOMIMIT = 1;
	private final int ACTION_FINISH = 2;
	private ArrayList<String> originalPicAdress  = new ArrayList<String>(); //显示原始图片地址数组
	private ArrayList<String> thumbnailPicAdress = new ArrayList<String>(); //显示缩略图地址数组
	private ArrayList<String> choiceImage = new ArrayList<String>(); //选择的图片地址数组 
	private ArrayList<String> allImage = new ArrayList<String>();
	/**
	 * Number of server images still kept; MAX_IMAGE minus this is how many local images may still
	 * be picked.
	 */
	private int nowImageNumber = 0;
	private static final int MAX_IMAGE = 6;
	private static final int REQUEST_CODE = 102;
	private static final String FINISH_URL = "/upload/uploadState";
	
	private boolean is_compress;       //判断图片是否被压缩
	BitmapCompression bitmapCompression;
	
	List<PictureURL> datas = new ArrayList<PictureURL>();
	private ArrayList<String> lookPic = new ArrayList<String>();
	
    private boolean getDetailInfoFlag = false;//获取作业详细信息标记
	/**
	 * Counts successful image uploads; the finish request is sent when it reaches
	 * choiceImage.size().
	 */
	private int upload_nums = 0;//已上传成功的图片数量
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_homework_send);
		initView();
		initData();
		initEvents();
	}

	private void initView() {
		titleBack = (Button)findViewById(R.id.title_btn);
		homework_data = (TextView)findViewById(R.id.teacher_homework_date);
		course_icon = (ImageView)findViewById(R.id.teacher_homework_course_icon);
		course_name = (TextView)findViewById(R.id.teacher_homework_course_name);
		homework_content = (EditText)findViewById(R.id.teacher_homework_course_content);
		addImageGV = (ExpandGridView) findViewById(R.id.teacher_homework_course_image);
		commitBtn =(Button)findViewById(R.id.teacher_homework_commit_btn);
	}

	private void initData() {
		
		teacherId  = getIntent().getStringExtra("teacherId");
		workID = getIntent().getStringExtra("workID");
		String courseDate = getIntent().getStringExtra("courseDate");
		homework_data.setText(courseDate.toString());
		titleBack.setText("修改作业");
		bitmapCompression = new BitmapCompression();
	}

	private void initEvents() {
		titleBack.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		
		adapter = new TConfAddImageGvAdapter(this,thumbnailPicAdress,mImageLoader,myHandler);
		addImageGV.setAdapter(adapter);
		addImageGVOniteClick(addImageGV);
		
		// The detail request is sent only after the adapter exists, because getWorkDetail fills
		// the adapter from the reply.
		action = ACTION_WORKDETAIL;
		httpBusiInerface(getUserID(),workID);
	}

	 /**
	  * Requests the homework details. If a request is still loading it is skipped, which leaves
	  * getDetailInfoFlag false, so the commit button does nothing.
	  */
	 private void httpBusiInerface(String userID,String workID) {
		JSONObject json = new JSONObject();
		try {
			json.put("userID", userID);
			json.put("workID", workID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!isLoading()) {
			model.queryPost(getworkinfo_http_url, json);
		}
	}
	
	/**
	 * On resultCode 200 the site URL is put in front of each relative path to build display URLs,
	 * e.g. site "S" and path "/a.jpg" give "S/a.jpg". The relative lists are kept as well for the
	 * later update. Setting getDetailInfoFlag enables committing.
	 */
	private void getWorkDetail(String data){
		WorkBean workBean = JsonUtils.fromJson(data, WorkBean.class);
		if (workBean.getResultCode() == 200) {
			getDetailInfoFlag = true;
			course_name.setText(workBean.getCourseName());
			mImageLoader.displayImage(workBean.getCourseIcon(), course_icon);
			homework_content.setText(workBean.getContent().trim());
			classID = workBean.getClassID();
			original = workBean.getPicAdress();
			thumbnailPic = workBean.getThumbnailPicAdress();
			String sitUrl = workBean.getSiteUrl();         //站点地址
			
			for(String url:original){
				originalPicAdress.add(sitUrl+url); //获取完整原始图片地址
			}
			for(String url:thumbnailPic){
				thumbnailPicAdress.add(sitUrl+url); //获取完整缩略图地址
			}
			// Grid and viewer lists start with the server images only, in matching order, so a
			// grid position points at the same image in the viewer.
			allImage.addAll(thumbnailPicAdress);
			nowImageNumber = thumbnailPicAdress.size();
			lookPic.addAll(originalPicAdress);
			date = workBean.getDate();
			subjectID = workBean.getCourseID();
			adapter.setData(allImage);
			adapter.notifyDataSetChanged();
		}
		else{
			DataUtil.getToast(workBean.getErrorInfo());
		}
	}
	
	/**
	 * Puts every field into one JSON body as a string; picAdress and thumbnailPicAdress carry the
	 * comma-joined lists built in onClick.
	 */
	private void commitNewWorkInterface(String userID,String workID,String classID,String date,String subjectID,String workText,String picNum,String picAdress,String thumbnailPicAdress){
		JSONObject json = new JSONObject();
		try {
			json.put("userID", userID);
			json.put("workID", workID);
			json.put("classID", classID);
			json.put("date", date);
			json.put("subjectID", subjectID);
			json.put("workText", workText);
			json.put("picNum", picNum);
			json.put("picAdress", picAdress);
			json.put("thumbnailPicAdress", thumbnailPicAdress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!isLoading()) {
			model.queryPost(update_http_url, json);
		}
	}
	
	/**
	 * After the text update succeeds, each chosen local image is posted by its own
	 * HttpMultipartPost, tagged with its index as a string and the workID from the reply. The
	 * progress dialog stays open until parseFinishtData or onImageUploadCancelled clears it.
	 */
	private void updataWorkBackInfo(String data){
		PutNoticeBean noticeBean = JsonUtils.fromJson(data, PutNoticeBean.class);
		if (noticeBean.getResultCode() == 200) {          //作业更新成功，回调的返回值
			String workID = noticeBean.getWorkID();
			upload_nums = 0;
			for(int i=0;i<choiceImage.size();i++){
				String url = choiceImage.get(i).toString();
				HttpMultipartPost imagepost = new HttpMultipartPost(this, "2", workID, url,"http://manager.homework-portal.example:8093/ws/upload/uploadFile",String.valueOf(i),is_compress,this); 
				imagepost.execute();	
			}
			
			DataUtil.showDialog(this,"正在更新作业...");
			// action becomes ACTION_FINISH before any finish request so that its reply goes to
			// parseFinishtData. With no new images the finish request is sent at once; otherwise
			// onImageUploadComplete sends it.
			action = ACTION_FINISH;
			if (choiceImage.isEmpty()) {
				httpBusiInerfaceFinish(workID,"2");
			}
		}
		else{
			DataUtil.getToast(noticeBean.getErrorInfo());
		}
	}
	
	//通知服务器上传状态
    private void httpBusiInerfaceFinish(String ID,String Type) {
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
    
    /**
     * Clears the dialog opened in updataWorkBackInfo. On success it opens the same class homework
     * page as backPressed and closes this screen.
     */
    private void parseFinishtData(String data){
		DataUtil.clearDialog();
	    PutNoticeBean ret = JsonUtils.fromJson(data, PutNoticeBean.class);
	    if (ret.getResultCode() != 200) {
	    	DataUtil.getToast(ret.getErrorInfo());
	    } else {
	      DataUtil.getToast("作业修改成功");
	      Bundle bundle = new Bundle();
		  String url = "http://manager.homework-portal.example:8093/studentHomeworkInfo.do?method=appclsteacherlist&userid="+getUserID()+"&teacherid="+teacherId.trim()+"&classescode="+classID.trim();
	      bundle.putString("url", url);
	      newActivity(BaseWebviewActivity.class, bundle);
	      finish(); 
	    }
    }  
	@Override
	public void onImageUploadComplete(String result) {
		// 全部图片上传成功后才通知服务器上传完毕
		PutNoticeBean upload = JsonUtils.fromJson(result, PutNoticeBean.class);
		// A reply that is null or not 200 for any image cancels with a failure message. The finish
		// call needs every image to succeed: three picks need three successful replies before the
		// counter matches choiceImage.size().
		if (upload == null || upload.getResultCode() != 200) {
			onImageUploadCancelled();
		} else if (++upload_nums == choiceImage.size()) {
			httpBusiInerfaceFinish(workID, "2");
		}
	}

	@Override
	public void onImageUploadCancelled() {
		DataUtil.clearDialog();
		DataUtil.getToast("作业修改失败");
	}

	@Override
	protected void getMessage(String data) {
		switch (action) {
		case ACTION_WORKDETAIL:
			getWorkDetail(data); break;
		case ACTION_WORKCOMIMIT:
			updataWorkBackInfo(data); break;	 
		case ACTION_FINISH:
			parseFinishtData(data);break;
		default:
			// An unknown action is parsed as a detail reply.
			getWorkDetail(data);
			break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if(RESULT_OK == resultCode){
			ArrayList<String> images = data.getExtras().getStringArrayList("pic_paths");
			if (images!=null) {
				choiceImage.clear();	//清空本地图片地址数组
				lookPic.clear();
				allImage.clear();
                choiceImage.addAll(images);
                ArrayList<String> urls = new ArrayList<String>(); 
                for(String url : images){
                	urls.add("file://"+url);
                }                
                lookPic.addAll(originalPicAdress);  //图片查看使用原始地址数组
                lookPic.addAll(urls);
                allImage.addAll(thumbnailPicAdress);
                allImage.addAll(urls);                
			}
			
			 /** 计算已有的服务器图片数量*/
            if (allImage!=null) {
            	nowImageNumber = thumbnailPicAdress.size();
            }
            adapter.setData(allImage);
            adapter.notifyDataSetChanged();
            // The picker's compression choice, true when missing, is kept for the uploads and for
            // the file cleanup in onRestart.
            is_compress = data.getBooleanExtra("is_compress", true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn:
			backPressed();
			break;
		case R.id.teacher_homework_commit_btn:
			if(!DataUtil.isFastDoubleClick()){   //防止快速多次点击
				if(getDetailInfoFlag){//获取作业详细信息后，才可以进行提交
					String workText = homework_content.getText().toString();
					// picNum counts only the new local images; the server images that remain are
					// sent as comma-joined relative paths.
					String picNum   = String.valueOf(choiceImage.size());
					if(workText.length()>0 || allImage.size()>0){
						String originalStr  = "";
						String thumbnailStr = "";
						//拼装作业缩略图地址
						for(int i=0;i<thumbnailPic.size();i++){
							if(i != thumbnailPic.size()-1){
								thumbnailStr += thumbnailPic.get(i)+",";
							}
							else{
								thumbnailStr += thumbnailPic.get(i);
							}
						}
						//拼装作业原始地址
						for(int i=0;i<original.size();i++){
							if(i != original.size()-1){
								originalStr += original.get(i) + ",";
							}
							else{
								originalStr += original.get(i);
							}
						}
						action = ACTION_WORKCOMIMIT;
						commitNewWorkInterface(getUserID(),workID,classID,date,subjectID,workText,picNum,originalStr,thumbnailStr);
					}
					else{
						DataUtil.getToast("请输入作业内容或添加图片");
					}
				}
			}
			break;
		}
	}

	
	@Override
	public void onBackPressed() {
		backPressed();
	}
	
	/**
	 * Leads to the class homework page once classID is known from the details; the page address is
	 * built from the user ID, teacherId from the intent, and classID.
	 */
	private void backPressed(){
		 if (classID == null) { //作业详情未取到时没有班级，直接返回
			 finish();
			 return;
		 }
		 Bundle bundle = new Bundle();
		 String url = "http://manager.homework-portal.example:8093/studentHomeworkInfo.do?method=appclsteacherlist&userid="+getUserID()+"&teacherid="+teacherId.trim()+"&classescode="+classID.trim();
	     bundle.putString("url", url);
	     newActivity(BaseWebviewActivity.class, bundle);
	     finish(); 
	}
	
	/**
	 * 添加按钮的监听
	 */
	private void addImageGVOniteClick(ExpandGridView addImage) {
		addImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// How many more images may be added next to the remaining server ones; e.g. 4 kept
				// server images leave room for 2.
				final int limitImage = MAX_IMAGE- nowImageNumber;
				// With an empty grid, a tap opens the picker with the full MAX_IMAGE limit.
				// Otherwise the viewer list is rebuilt from lookPic for the handling below.
				if (allImage.size() == 0) {
					if (limitImage > 0) {
						Intent intentAdd = new Intent(ModifyWorkActivity.this,SelectImageActivity.class);
						intentAdd.putExtra("limit",MAX_IMAGE);
						startActivityForResult(intentAdd,REQUEST_CODE);
					} else {
						DataUtil.getToast("最多不能超过"+MAX_IMAGE+"张图片");
						
					}
				}
				else{ //查看图片
					datas.clear();
					for (int i = 0; i < lookPic.size(); i++) {
						PictureURL pictureURL = new PictureURL();
						pictureURL.setPictureURL(lookPic.get(i));
						datas.add(pictureURL);
					}
				}
				
				// A position equal to allImage.size() is the slot after the last image, used as
				// the add cell. The picker gets the remaining limit, the current picks and the
				// compression flag.
				if (allImage.size()!=0&&position==allImage.size()) {
					if (limitImage > 0) {
						Intent intentAdd = new Intent(ModifyWorkActivity.this,SelectImageActivity.class);
						intentAdd.putExtra("limit",limitImage);
						intentAdd.putStringArrayListExtra("addPic",choiceImage);
						intentAdd.putExtra("is_compress", is_compress);
						startActivityForResult(intentAdd,REQUEST_CODE);
						
					} else {
						DataUtil.getToast("最多不能超过"+MAX_IMAGE+"张图片");
					}
				}
				// Any other position opens ImagePagerActivity at that index over the lookPic URLs,
				// which line up with allImage.
				if (position != allImage.size()) {
					Intent intent = new Intent(ModifyWorkActivity.this,ImagePagerActivity.class);
					intent.putExtra("image_urls", (Serializable) datas);
					intent.putExtra("image_index",position);
					startActivity(intent);
				}
			}
		});
		
	}
	
	/** 删除图片*/
	Handler myHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (100 == msg.what) {
            	boolean deleteFlag = true; //删除标志，删除服务器图片标志false，删除本地图片为true
            	int position = (Integer) msg.obj;
            	String deleteImage = allImage.get(position);
            	for(int i=0;i<thumbnailPicAdress.size();i++){
            		String imgUrl = thumbnailPicAdress.get(i);
            		if(deleteImage.equals(imgUrl)){
            			thumbnailPicAdress.remove(i);
            			originalPicAdress.remove(i);
            			thumbnailPic.remove(i);
            			original.remove(i);
            			deleteFlag = false;
            			break;
            		}
            	}
            	if(deleteFlag){
            		for(int i=0;i<choiceImage.size();i++){
            			String imgUrl = choiceImage.get(i);
            			if(deleteImage.equals("file://"+imgUrl)){
            				choiceImage.remove(i);
            				break;
            			}
            		}
            	}
            	allImage.remove(position);
            	lookPic.remove(position);
            	nowImageNumber = thumbnailPicAdress.size();
            	adapter.notifyDataSetChanged();
            }
            
        }
    };
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	// When compression was on, one file per chosen image index is deleted from external
    	// storage, with the index in its name.
    	if(is_compress){
			for(int i=0;i<choiceImage.size();i++){
				File f = new File(Environment.getExternalStorageDirectory().getPath()+"/namecard" + i +".png");
				f.delete();				
			}			
		}
    }
}
