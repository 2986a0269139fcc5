/*
 * Shows a paged list of notices for one class, with a spinner to switch classes and a button to
 * write a new notice. onCreate binds the views, reads the user ID, the class ID and the rights,
 * and wires the listeners; onResume then asks for page 1. Every request goes through
 * httpBusiInerface, which records the class ID and starts an async HTTP task with this activity as
 * listener. onRequstComplete parses the reply, refills the spinner's class list, sets the title
 * from the matching class once, and either replaces or appends the messages depending on curPager.
 * Tapping a notice opens its detail page in a web view.
 */
package com.evberix.zigui.home;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evberix.zigui.R;
import com.evberix.zigui.adapter.SpinnerPopAdapter;
import com.evberix.zigui.adapter.TeacherNotificationAdapter;
import com.evberix.zigui.asynctask.HttpRequestAsyncTask;
import com.evberix.zigui.bean.Classes;
import com.evberix.zigui.bean.MemberBean;
import com.evberix.zigui.bean.NoticeBean;
import com.evberix.zigui.bean.ParentsMsg;
import com.evberix.zigui.bean.Rights;
import com.evberix.zigui.core.BaseWebviewActivity;
import com.evberix.zigui.core.CCApplication;
import com.evberix.zigui.core.TaskBaseActivity;
import com.evberix.zigui.listener.HttpRequestAsyncTaskListener;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.JsonUtils;
import com.evberix.zigui.widget.FallListView;
import com.evberix.zigui.widget.SpinnerButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @描述：我的通知
 * 
 */
public class NoticeActivity extends TaskBaseActivity implements View.OnClickListener,HttpRequestAsyncTaskListener {
	
	private final String http_url = "/noticeService/queryNotice";
	private  MemberBean memberInfo;
	private Button buttonSend ;
	/**
	 * Shared with the list adapter, so changing this list and then calling notifyDataSetChanged is
	 * how the shown rows are updated.
	 */
	private List<ParentsMsg> parentMsgs=new ArrayList<ParentsMsg>(); //老师接受家长的消息集合
	private FallListView fallListView;                               //自定义的菊花ListView
	private TeacherNotificationAdapter listViewAdapter;              //我的通知Adapter
	private SpinnerButton spinnerButton;                             //自定义的ButtonSpinner
	private ListView spinnerListView;         
	private NoticeBean ret;                                          //Http的返回实体
	private Button titleTextView;                                    //标题
	private TextView classTitle;                                     //班级标题
	private ImageView titleIcon;                                     //图片图标
	private String choiceClassID;
	private int totalNotices;                                        //总消息条数
	
	private List<Classes> classList= new ArrayList<Classes>();       //老师管理的班级
	/**
	 * Next page to request; it is reset to 1 when the list is reloaded and incremented after each
	 * non-empty page.
	 */
	private int curPager = 1;                                        //当前页数
	private int countPager = 20;                                     //每页的条数
	private String userID;                                           //当前用户ID
	private TextView noMessage;
	/**
	 * Stays null until the user picks a class in the spinner; load-more uses it to choose between
	 * its ID and choiceClassID.
	 */
	private Classes choiceClass = null;
	private SpinnerPopAdapter spinnerPopAdapter ;
	private Classes classes;
	/**
	 * Makes onRequstComplete set up the title and send button from the starting class only on the
	 * first matching reply.
	 */
	private boolean click_first = true;
	private  Classes firstClass =null;
	private Classes spinnerClass =null;
	private boolean flag = true;
	public static final int BIG_PICTURE = 10;
	static String TAG = "http ret";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teachernotif_main);
		initView();
		initDatas();
		initEvents();
		
	}
	
    @Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 each time the activity resumes, so changes such as a notice just sent
		// show up. spinnerClass is preferred once a class has been picked or matched; otherwise
		// the starting choiceClassID is used.
		if(spinnerClass!=null && flag){
				curPager = 1;
				httpBusiInerface(curPager, countPager, userID, spinnerClass.getClassID());
		}else if(flag){
				curPager = 1;
				httpBusiInerface(curPager, countPager ,userID, choiceClassID);
			}
		}

	/**
	 *初始化view
	 */
	private void initView() 
	{
		spinnerButton = (SpinnerButton) findViewById(R.id.title2_spinner);
		fallListView = (FallListView) findViewById(R.id.pullToRefreshListView1);
		classTitle = (TextView) findViewById(R.id.parentmsg_first_item_tv);
		titleIcon = (ImageView) findViewById(R.id.title2_icon);
		buttonSend = (Button)findViewById(R.id.teacher_notification_btn_send);
		titleTextView = (Button) findViewById(R.id.title2_btn); 
		noMessage = (TextView)findViewById(R.id.teachernotification_tv_no_message);
	}
	/**
	 * 初始化数据
	 */
	private void initDatas() 
	{
		titleTextView.setText("通知");
		userID = getUserID();
		choiceClassID = getTeacherClassID();
		memberInfo = CCApplication.app.getMemberInfo();
		// Any right whose function key equals the send button's tag hides the button. Picking a
		// class or the first reply can later show it again for an adviser class.
		List<Rights> rights = CCApplication.app.getMemberInfo().getRights();
		for (int i = 0; i < rights.size(); i++) {
			String funckey = rights.get(i).getFuncKey();
			String jurisdictionTag = "teacher_notification_btn_send";
			if(jurisdictionTag.equals(funckey)){
				buttonSend.setVisibility(View.GONE);  
				}
			}
	}

	/**
	 * 初始化事件
	 */
	private void initEvents() 
	{
		listViewAdapter = new TeacherNotificationAdapter(parentMsgs,this);
		fallListView.setAdapter(listViewAdapter);
		titleTextView.setOnClickListener(this);
		buttonSend.setOnClickListener(this);
		fallListView.setMoreClickListener(new FallListView.OnLoadMoreClickListener() {
			
			@Override
			public void OnFallMoreClick(View v) {
				// Requests the page after the last one loaded, for the class picked in the spinner
				// or, if none was picked, the starting class.
				if(choiceClass == null){
				httpBusiInerface(curPager, countPager, userID, choiceClassID);
				}else{
					httpBusiInerface(curPager, countPager, userID, choiceClass.getClassID());
				}
			}
		});
		fallListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter position is shifted by one, so row position 1 maps to parentMsgs
				// index 0.
				ParentsMsg mParentsMsg = parentMsgs.get(position-1);				
				Bundle bundle = new Bundle();
				String url;
				// User type 8 gets a detail URL keyed by user and notice. Any other type gets a
				// URL that also carries choiceClassID, which is the class of the most recent
				// request.
				if(memberInfo.getUserType()==8){
				   url="http://notices.example:8093/studentNoticeInfo.do?method=noticedetail&userid="
							+getUserID()+"&noticeid="+mParentsMsg.getMsgID();
				}else{
				   url="http://notices.example:8093/studentNoticeInfo.do?method=appnoticeTeacher&userId="
								+getUserID()+"&noticeId="+mParentsMsg.getMsgID()+"&classId="+choiceClassID;
						}		
				bundle.putString("url", url);
				newActivity(BaseWebviewActivity.class, bundle);	
			}
		});
		spinnerButton.setResIdAndViewCreatedListener(R.layout.spinner_layout, new SpinnerButton.ViewCreatedListener() {
			@Override
			public void onViewCreated(View view) {
				spinnerListView = (ListView) view.findViewById(R.id.spinner_lv);
							}
		});	
		spinnerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
    			choiceClass = classList.get(position);
    			spinnerClass = choiceClass;
    			spinnerPopAdapter.setSelect(position);
    			// Only a class whose isAdviser value is "1" shows the title icon and the send
    			// button.
    			if("1".equals(choiceClass.getIsAdviser())){
    				titleIcon.setVisibility(View.VISIBLE); 
    				buttonSend.setVisibility(View.VISIBLE);
    			}else{
    				titleIcon.setVisibility(View.INVISIBLE);
    				buttonSend.setVisibility(View.GONE);
    			}
    			handleClick(choiceClass.getGradeName()+choiceClass.getClassName());
    			classTitle.setText(choiceClass.getGradeName()+choiceClass.getClassName());
    			curPager = 1;
				// A class with an empty ID clears nothing and sends no request. Otherwise the old
				// rows are cleared first, so messages from the previous class don't stay on screen
				// while page 1 loads.
				if(!choiceClass.getClassID().equals("")){
					parentMsgs.clear();
					listViewAdapter.notifyDataSetChanged();
					httpBusiInerface(curPager, countPager, userID, choiceClass.getClassID());
				}			
			}
		});
		spinnerPopAdapter = new SpinnerPopAdapter(this, classList);
		spinnerListView.setAdapter(spinnerPopAdapter);
	}
	/**
	 *onClick(View view) 判断点击按钮
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title2_btn:
			finish();
			break;
		case R.id.teacher_notification_btn_send:
			Bundle bundle = new Bundle();
			// Gathers only the adviser classes (isAdviser "1") and passes them as "classList" to
			// the new-notice screen. The cast works because ArrayList is Serializable.
			List<Classes> isAdviserClass = new ArrayList<Classes>();
			for(int i=0;i<classList.size();i++){
					Classes  noticeClass = classList.get(i);
					if("1".equals(noticeClass.getIsAdviser())){
						isAdviserClass.add(noticeClass);
					}
			} 
			if(isAdviserClass!=null){
				bundle.putSerializable("classList", (Serializable) isAdviserClass);	
			}
			newActivity(PutNewNoticeActivity.class, bundle);
			break;
		}
	}	
	
	/**
	 *httpBusiInerface(int curPage, int pageCount, String userID, String classID) 
	 *获取http的数据
	 */
	private void httpBusiInerface(int curPage, int pageCount, String userID, String classID) 
	{
		JSONObject parmJson = new JSONObject();
		// Recording the ID here means later detail URLs and load-more requests refer to the class
		// that was last requested.
		choiceClassID = classID;
		 try {
			parmJson.put("userID", userID);
			parmJson.put("classID", classID);
			// Page number and page size are sent as strings, not numbers.
			parmJson.put("curPage", curPage+"");
			parmJson.put("pageCountNum", pageCount+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}	

		 new HttpRequestAsyncTask(parmJson,NoticeActivity.this,this).execute(new String[]{http_url});
	}
	
	
	/**
	 *handleClick(String className) 处理点击班级的方法
	 */
     private void handleClick(String className){
  	   spinnerButton.dismiss();
  	   spinnerButton.setText(className);
     }  	

	/**
	 *onRequstComplete(String result) 已经请求返回数据处理请求http返回的数据
	 */
     @Override
	public void onRequstComplete(String result) {
		ret = JsonUtils.fromJson(result, NoticeBean.class);
			if(ret.getResultCode()==200){
					totalNotices = ret.getNoticeNum();
					// The class list is replaced by the server's copy on every reply, and the
					// spinner adapter gets the new list.
					classList = ret.getClassList();
					spinnerPopAdapter.setData(classList);
					List<ParentsMsg> msgs = ret.getMsgList();
					spinnerPopAdapter.notifyDataSetChanged();
					for(int i=0;i< classList.size();i++){
						classes =classList.get(i);
						// The spinner is enabled only when there are at least two classes. Since
						// this check runs inside the loop, an empty list leaves the spinner as it
						// was.
						if(classList.size()<=1){
							spinnerButton.showAble(false);
						}else{
							spinnerButton.showAble(true);
						}
						// On the first reply, the class whose ID matches the requested one sets
						// the spinner text, the title and the adviser-only controls, and becomes
						// spinnerClass for onResume.
						if(classes.getClassID().equals(choiceClassID)&&click_first){
							click_first = false;
							firstClass = classes;
							spinnerClass = firstClass;
							int spinnerWidth = spinnerButton.getWidth();
							Log.d("wcyc", "spinnerWidth:"+spinnerWidth);
							spinnerButton.setText(firstClass.getGradeName()+firstClass.getClassName());
							classTitle.setText(firstClass.getGradeName()+firstClass.getClassName());
							if(firstClass.getIsAdviser().equals("1")){
			    				 titleIcon.setVisibility(View.VISIBLE); 
			    				 buttonSend.setVisibility(View.VISIBLE);
							}else{
				    				titleIcon.setVisibility(View.INVISIBLE);
				    				buttonSend.setVisibility(View.GONE);
							}
						}
					}
					if (msgs.size() > 0) {
						noMessage.setVisibility(View.GONE);
						// Page 1 replaces the list, while later pages append. For example, two
						// replies of 20 rows each leave 40 rows and curPager at 3.
						if (curPager == 1) {
							parentMsgs.clear();
						}
						parentMsgs.addAll(msgs);
						curPager++;
						listViewAdapter.notifyDataSetChanged();
						// The footer is hidden when the total is below the page size: a total of
						// 15 with a page size of 20 hides it, while a total of 45 shows the loaded
						// footer.
						if (totalNotices < countPager) {
							fallListView.hideFooter();
						} else {
							fallListView.showFootLoaded();
						}
					}else{
						fallListView.hideFooter();
						// The "no message" text appears only when an empty page arrives and no
						// rows were loaded before, so an empty later page keeps the rows already
						// shown.
						if(parentMsgs.size()==0){
							noMessage.setVisibility(View.VISIBLE);
						}
					}
					
				}else{
					// Any result code other than 200 shows the server's error text as a toast and
					// leaves the list unchanged.
					DataUtil.getToast(ret.getErrorInfo());
				}
		}
	/**
	 * 取消HTTP的访问
	 */
	@Override
	public void onRequstCancelled() 
	{
		// A cancelled request closes the whole screen.
		finish();
	}
}
