/*
 * Teacher's "me" tab: it shows name, phone, avatar and message counts, and routes to the web home
 * page, friends chat, details, account, messages, settings and logout. onResume either posts the
 * user id to the my-info endpoint and refreshes the chat unread badge, or, when offline, restores
 * the last values cached for the same user. getMessage fills the views from the reply and writes
 * the cache (the LocalUtil user id and bitmap, and the application icon) that the offline path
 * reads. Logout runs through a CustomDialog that reports back via handler messages.
 */
package com.evberix.zigui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.evberix.zigui.R;
import com.evberix.zigui.bean.MemberBean;
import com.evberix.zigui.bean.MyInfoBean;
import com.evberix.zigui.chat.MainActivity;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.core.CCApplication;
import com.evberix.zigui.core.HomeWebviewActivity;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.JsonUtils;
import com.evberix.zigui.utils.LocalUtil;
import com.evberix.zigui.widget.CustomDialog;
import com.evberix.zigui.widget.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherMyActivity extends BaseActivity implements View.OnClickListener {

    private RoundImageView icon;

    private TextView name, phone;// 姓名、电话

    private Button firstPage,friendPager;// 首页

    private Button myPager;//我

    private ImageButton title_imgbtn_add;
    
    private Button exit_btn;

    private LinearLayout myDetail;// 个人信息详情

    private RelativeLayout myCount,myMessage,mySet;// 我的账户

    /**
     * Total message count from the last successful reply; it is passed to the messages screen in a
     * bundle.
     */
    private int messageCount;

    private MyInfoBean myInfo;

    private TextView message_count;

    private CustomDialog dialog;
    
    private TextView  titleText2;
    
    private ImageView newMessageIv;
    
    private final String http_url = "/myInfoservice/getMyInfo";
    
    
    /**
     * Logout mode, starting at 4; the handler overwrites it with any non-zero arg1, and a value of
     * 3 at logout ends the process.
     */
    public int radiobuttonState = 4;
    private TextView unreadLabel;
    private int allEnrollNum;
    
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_my_firstpage);// 加载布局
        initView();// 初始化组件
        initDatas();// 加载数据
        initEvents();// 监听
    }
    
    private void initView() {         //初始化组件
        title_imgbtn_add = (ImageButton) findViewById(R.id.title_imgbtn_add);
        titleText2=(TextView) findViewById(R.id.title_text_2);
        
        Button titleBtn = (Button) findViewById(R.id.title_btn);
        titleBtn.setVisibility(View.GONE);

        title_imgbtn_add.setVisibility(View.GONE);
        
        titleText2.setVisibility(View.VISIBLE);
        titleText2.setText(R.string.my_title);

        myPager = (Button) findViewById(R.id.my_pager);// 我
        myDetail = (LinearLayout) findViewById(R.id.teacher_firstpager_my_information);// 个人信息
        exit_btn  = (Button) findViewById(R.id.teacher_my_information_exit_btn);   //退出按钮
        icon = (RoundImageView) findViewById(R.id.teacher_my_information_icon);// 我的头像

        firstPage = (Button) findViewById(R.id.first_pager);// 首页
        name = (TextView) findViewById(R.id.teacher_my_information_name);// 我的姓名

        friendPager = (Button) findViewById(R.id.friend_pager);// 好友页
        myCount = (RelativeLayout) findViewById(R.id.teacher_firstpager_my_account_ll);// 我的账户
        myMessage = (RelativeLayout) findViewById(R.id.teacher_firstpager_my_ll);// 消息
        mySet = (RelativeLayout) findViewById(R.id.teacher_firstpager_my_set_ll);// 设置
        newMessageIv = (ImageView)findViewById(R.id.my_information_item_newmessage_red);

        phone = (TextView) findViewById(R.id.teacher_my_information_phone);// 我的电话

        message_count = (TextView) findViewById(R.id.teacher_firstpager_message_count);// 消息数量
        unreadLabel = (TextView) findViewById(R.id.unread_msg_number);//好友聊天页的未读消息显示的textView
        
        ImageView titleIv= (ImageView)findViewById(R.id.title_arrow_iv);
        titleIv.setVisibility(View.GONE);
    }

    private void initDatas() {      //加载数据

    }
    
    private void initEvents() {        //监听
        friendPager.setOnClickListener(this); //好友页监听
        exit_btn.setOnClickListener(this);      //退出按钮监听
        myPager.setSelected(true);// 默认我这个界面选中
        myDetail.setOnClickListener(this);
        firstPage.setOnClickListener(this);
        myCount.setOnClickListener(this);
        myMessage.setOnClickListener(this);
        mySet.setOnClickListener(this);
    }
    
    private boolean Validate(){
        return true;
    }
    
    private void httpBusiInerface( String userID){
        if(Validate()){
            JSONObject json=new JSONObject();
            try {
                json.put("userID", userID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(!isLoading()){
                model.queryPost(http_url,json);
            }
        }
    }
    
    @Override
    protected void getMessage(String data) {
        myInfo = JsonUtils.fromJson(data, MyInfoBean.class);
        // On an error reply none of the views change, so earlier values stay on screen.
        if(myInfo.getResultCode()!= 200){
            DataUtil.getToast(myInfo.getErrorInfo());
        }else{
            messageCount =  myInfo.getAllMsgNum();  //消息总数
            allEnrollNum = myInfo.getAllEnrollNum();//报名总数
            myInfo.getNewMsgNum();   //新的消息数
            myInfo.getUserPhone();
            phone.setText(myInfo.getUserPhone());  //电话
            name.setText(myInfo.getUserName());   //名字
            // Name and phone are committed with the true flag, the same flag the offline branch of
            // onResume passes to getUserName and getUserPhone.
            commitUserNameAndPhone(true, myInfo.getUserName(),myInfo.getUserPhone());
            
            //个人头像
            mImageLoader.displayImage(myInfo.getUserIconURL(), icon, new ImageLoadingListener() {
                 
                @Override
                public void onLoadingStarted(String imageUri, View view) {
              
                }
                 
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
              
                }
                 
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // The loaded avatar is kept in a static field so the offline branch of
                    // onResume can show it without a network; a failed or cancelled load leaves
                    // the previous bitmap.
                    LocalUtil.mBitMap = bitmap;
                }
                 
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
              
                }
            });
            
            // Records which user the cache belongs to; onResume reuses the cached name, phone and
            // bitmap only when the current user id equals this value.
            LocalUtil.userIdtoMyself = getUserID();
            CCApplication.app.setUserIcon(myInfo.getUserIconURL());
            
            message_count.setText(""+myInfo.getAllMsgNum());  //消息总数
            // The red dot follows only the new-message count, while the counter text shows the
            // total: a total of 12 with 0 new shows "12" and no dot.
            if(myInfo.getNewMsgNum() > 0){               //有新的消息则显示红点
                newMessageIv.setVisibility(View.VISIBLE);
            }else{
                newMessageIv.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onClick(View v) {        //点击事件
        Intent intent;

        switch (v.getId()) {
        case R.id.first_pager:        //首页
            MemberBean member = CCApplication.app.getMemberInfo();
            Bundle webBundle = new Bundle();
            // The web home page URL carries the member's user id and the current app version as
            // query parameters; this screen then finishes, so the tab switch replaces it.
            String url = "http://service.example:8093/mobileframe.do?method=teacher_loginsucceed_m&userid="+member.getUserID()+"&version="+getCurVersion();
            webBundle.putString("url", url);
            intent = new Intent(this,HomeWebviewActivity.class);
            intent.putExtras(webBundle);
            startActivity(intent);
            finish();
            break;
        case R.id.friend_pager:      //好友页
            newActivity(MainActivity.class, null);
            finish();
            break;
        case R.id.teacher_firstpager_my_information:  //个人资料详情
            newActivity(TeacherMyDetailActivity.class, null);
            break;
        case R.id.teacher_firstpager_my_ll:     //消息
            Bundle bundle = new Bundle();
            bundle.putInt("messageCount", messageCount);
            newActivity(ParentsMsgActivity.class, bundle);
            break;
        case R.id.teacher_firstpager_my_account_ll:   //我的账户
            newActivity(TeacherInformationActivity.class, null);
            break;
        case R.id.teacher_firstpager_my_set_ll:   //系统设置
            newActivity(MySetActivity.class, null);
            break;
            
        case R.id.teacher_my_information_exit_btn:   //退出按钮
            // A leftover 3 is reset to 4 before the dialog opens, so the process exits only if the
            // dialog's own reply carries arg1 = 3.
            if (radiobuttonState == 3) {
                radiobuttonState = 4;
            }
            dialog = new CustomDialog(TeacherMyActivity.this, R.style.mystyle,R.layout.customdialog,handler);  
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            break;

        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Nothing is requested or restored while a request is still loading.
        if(!isLoading){
            if(DataUtil.isNetworkAvailable(this)){
                httpBusiInerface(this.getUserID());
                updateUnreadLabel();
            } else {
                //判断是不是同一个用户
                if(LocalUtil.userIdtoMyself != null && this.getUserID().equals(LocalUtil.userIdtoMyself) ){
                    phone.setText(this.getUserPhone(true));
                    name.setText(this.getUserName(true));
                    
                    if(LocalUtil.mBitMap != null){
                        icon.setImageBitmap(LocalUtil.mBitMap);
                    }
                }
                DataUtil.getToast("无网络");
            }
        }
    }

    /**
     * 刷新未读消息数
     */
    public void updateUnreadLabel() {
        // The badge caps at two digits: 150 unread shows "99+", 7 shows "7", and 0 hides the label
        // with INVISIBLE so the layout keeps its space.
        int count = getUnreadMsgCountTotal();
        if (count > 0) {
            if (count > 99){
                unreadLabel.setText("99+");
            }else{
                unreadLabel.setText(String.valueOf(count));
            }
            unreadLabel.setVisibility(View.VISIBLE);
        } else {
            unreadLabel.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * 获取未读消息数
     */
    public int getUnreadMsgCountTotal() {
        return EMChatManager.getInstance().getUnreadMsgsCount();
    }
    
    Handler handler = new Handler(){  
        @Override  
        public void dispatchMessage(Message msg) {  
            super.dispatchMessage(msg);  
            // dispatchMessage is overridden rather than handleMessage, so this logic runs right
            // after the default dispatch for every message posted to this handler.
            if(msg.arg1!=0)  
                radiobuttonState = msg.arg1;                  
            switch (msg.what) {   
                case 1:
                    // what 1 is logout: it calls the application logout, asks it to finish all
                    // activities and opens the login screen. With mode 3 the process exits at
                    // once; otherwise the dialog is dismissed.
                    CCApplication.app.logout();
                    CCApplication.app.finishAllActivity();
                    newActivity(LoginActivity.class, null);
                    if(3==radiobuttonState){
                        System.exit(0); 
                    }
                    dialog.dismiss();
                    break;  
                // what 2 only closes the dialog and leaves the user signed in.
                case 2:  
                    dialog.dismiss();
                    break;  
            }  
        }  

    };  
}
