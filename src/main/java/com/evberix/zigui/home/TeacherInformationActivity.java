/*
 * Shows the signed-in teacher's account details and lets them change their avatar, email or
 * password. onResume posts the user id through the inherited model. getMessage parses the reply,
 * fills in phone and email, and sets the static IS_CONNECT_SERVICE flag that the edit clicks check
 * first. Avatar and child photos are picked in SelectImageActivity with request code 200, and
 * onActivityResult hands the result to getPhotos, which shows the image locally and uploads it.
 * The type field, set before each picker launch, tells getPhotos whose image it is.
 */
package com.evberix.zigui.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evberix.zigui.R;
import com.evberix.zigui.adapter.PersonalInfoGvAdapter;
import com.evberix.zigui.bean.Child;
import com.evberix.zigui.bean.TeacherInfoBean;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.imageselect.SelectImageActivity;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.JsonUtils;
import com.evberix.zigui.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import putFileby.HttpMultipartPost;

public class TeacherInformationActivity extends BaseActivity implements View.OnClickListener {
    
    private RoundImageView icon;
    private TextView phoneNumber;
    private TextView emailNumber;
    private RelativeLayout emailItem;
    private RelativeLayout passWorldItem;
    private Button back_btn;
    
    
    private List<Child> childList = new ArrayList<Child>();
    private PersonalInfoGvAdapter adapter;
    
    private TeacherInfoBean personalInfo;
    private RelativeLayout relativeLayoutHead;
    private GridView gridView;
    /**
     * Static, so one reply's result is shared by every instance of this screen; it stays false
     * until a successful reply arrives.
     */
    private static boolean IS_CONNECT_SERVICE = false;
    
    /**
     * Grid position of the child whose photo is being picked; the grid listener sets it and
     * getPhotos reads it to find the entry in childList.
     */
    private int chilePosition;
    private String childId;
    private String type;
    private static final String CHILD_TYPE = "3";
    private static final String PARENTS_TYPE = "1";
    private final String http_url = "/myInfoservice/getMyAccontInfo";
    
    
    public static final String IMG_SERVER_URL = "http://10.0.6.22:80/ws/myInfoservice/updatePicture";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydetail);
        initView();
        initEvents();
        initDatas();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Without a user id no request is sent, and the connection flag keeps its previous value.
        if(this.getUserID()!=null){
            httpBusiInerface(this.getUserID());
        }else{
            DataUtil.getToast("账号异常");
            
        }
    }
    
    private void initView(){
        View guanbi_but = findViewById(R.id.title_imgbtn_add);
        guanbi_but.setVisibility(View.GONE);
        back_btn = (Button) findViewById(R.id.title_btn);
        relativeLayoutHead = (RelativeLayout) findViewById(R.id.mydeetail_item_icon);
        icon = (RoundImageView) findViewById(R.id.mydetail_item_icon_iv);
        phoneNumber =  (TextView) findViewById(R.id.mydetail_item_phone_number);
        emailItem  = (RelativeLayout) findViewById(R.id.mydeetail_item_email);
        emailNumber = (TextView) findViewById(R.id.mydeetail_item_email_number);
        passWorldItem = (RelativeLayout) findViewById(R.id.mydeetail_item_password);
        gridView = (GridView)findViewById(R.id.mydetail_gv);
        
    }
    
    
    private void initDatas(){
        
        back_btn.setText(R.string.mydetail_title_text);
    }
    
    
    private void initEvents(){
        relativeLayoutHead.setOnClickListener(this);
        emailItem.setOnClickListener(this);
        passWorldItem.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        gridView.setOnItemClickListener(new MyGridViewOnItemClickListener());
    }
    
    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 个人头像的修改
        case R.id.mydeetail_item_icon:
            if(IS_CONNECT_SERVICE){          //点击之前需要判断服务器是否连接上
                Intent intent = new Intent(this,SelectImageActivity.class);
                intent.putExtra("limit", 1);
                intent.putExtra("is_show_checkbox", false);
                type = PARENTS_TYPE;
                // The picker is limited to one image, and 200 is the only request code
                // onActivityResult handles.
                startActivityForResult(intent, 200);
            }else{
                DataUtil.getToast("连接服务器异常");
            }
            
            
            break;
            //修改邮箱地址
        case R.id.mydeetail_item_email:
            if(IS_CONNECT_SERVICE){     //点击之前需要判断服务器是否连接上
                Bundle bundle = new Bundle();
                bundle.putString("jumpType", TeacherMyDetailActivity.TEACHER_JUMP);
                newActivity(ModifyMailActivity.class, bundle);
                // Finishing removes this screen from the back stack, so its data is reloaded only
                // when it is launched again.
                finish();
            }else{
                DataUtil.getToast("连接服务器异常");
            }
            
            break;
            //修改登录密码
        case R.id.mydeetail_item_password:
            if(IS_CONNECT_SERVICE){       //点击之前需要判断服务器是否连接上
                newActivity(ModifyPassWordActivity.class, null);
                finish();
            }else{
                DataUtil.getToast("连接服务器异常");
            }
            
            break;
            //返回按钮     
        case R.id.title_btn:
            finish();
            break;

        }
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 200:
                getPhotos(data);
                break;
            }
        }
    }

    private void getPhotos(Intent data) {
        // Only the first path is used, matching the limit of 1; an empty list does nothing.
        ArrayList<String> list = data.getExtras().getStringArrayList("pic_paths");
        if (list.size() != 0) {
            String imagePath = list.get(0);
            // Teacher avatar: it is shown at once from the local file, then uploaded for the
            // current user id.
            if (PARENTS_TYPE.equals(type)) {
                mImageLoader.displayImage("file://" + imagePath, icon);
                HttpMultipartPost imagepost = new HttpMultipartPost(this, type,
                        getUserID(), imagePath, "http://service.example:8093/ws/upload/uploadFile");
                imagepost.execute();
            } else if (CHILD_TYPE.equals(type)) {
                // Child photo: the entry's icon URL is set to the local file and the grid is
                // refreshed before the upload, which passes the parent type code together with the
                // child's id.
                Child child = childList.get(chilePosition);
                child.setChildIconURL("file://" + imagePath);
                adapter.notifyDataSetChanged();
                HttpMultipartPost imagepost = new HttpMultipartPost(this,
                        PARENTS_TYPE, childId, imagePath, "http://service.example:8093/ws/upload/uploadFile");
                imagepost.execute();
            }
        }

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

            // Skipped while a request is in flight, so quick repeated resumes don't stack
            // requests; the reply arrives later in getMessage.
            if(!isLoading()){
                model.queryPost(http_url,json);
            }
        }
    }
    
    @Override
    protected void getMessage(String data) {
        personalInfo = JsonUtils.fromJson(data, TeacherInfoBean.class);
        Log.d("http ret", "data is :" + data);
          // Any code other than 200 shows the server's error text, collapses the grid to zero
          // columns and blocks editing until a later successful reply.
          if(personalInfo.getResultCode()!= 200){
             DataUtil.getToast(personalInfo.getErrorInfo());
             gridView.setNumColumns(0);
             IS_CONNECT_SERVICE = false;
         }else{
             IS_CONNECT_SERVICE = true;
             phoneNumber.setText(personalInfo.getUserPhone());
             emailNumber.setText(personalInfo.getUserMail());
             Log.d("http ret ",String.valueOf(personalInfo.getUserMail()));
             Log.d("http ret ",String.valueOf(personalInfo.getUserJob()));
             Log.d("http ret ",String.valueOf(personalInfo.getUserName()));
             Log.d("http ret ",String.valueOf(personalInfo.getUserPhone()));
         }
    }
    
    class MyGridViewOnItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Intent intent = new Intent(TeacherInformationActivity.this,
                    SelectImageActivity.class);
            // Position, child id and type are stored now because the result arrives later in
            // onActivityResult, which has no link to the tapped item; the child type makes
            // getPhotos update the grid instead of the avatar.
            chilePosition = position;
            intent.putExtra("limit", 1);
            startActivityForResult(intent, 200);
            childId = childList.get(position).getChildID();
            type = CHILD_TYPE;
            
            
        }
        
    }
}
