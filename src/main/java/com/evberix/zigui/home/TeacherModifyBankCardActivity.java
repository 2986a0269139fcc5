/*
 * Lets a teacher enter a bank card number and the bank where it was opened, checks both locally,
 * then sends a request to the server. The commit click runs the checks in order and stops at the
 * first failure with a toast. Only when all checks pass does httpBusiInerface post the user id
 * through the inherited model, and getMessage reports any non-200 reply.
 */
package com.evberix.zigui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evberix.zigui.R;
import com.evberix.zigui.bean.BaseBean;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherModifyBankCardActivity extends BaseActivity implements View.OnClickListener{
    
  
    private BaseBean ret;
    private final String http_url = "/myInfoservice/queryStudents";
    private TextView userName;
    private EditText cardNumber_et;
    private EditText openForBank_et;
    private RelativeLayout bankName;
    private Button commitButton;
    private Button title_Button;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_modification_bankcard);
        initView();
        initEvents();
        
    }
    
    
  //初始化控件id
    private void initView(){
        userName = (TextView) findViewById(R.id.teac_mydeetail_item_name_tv);
        cardNumber_et = (EditText) findViewById(R.id.teac_mydeetail_item_name_et);
        openForBank_et = (EditText) findViewById(R.id.teac_openforbank_et);
        bankName = (RelativeLayout) findViewById(R.id.teac_mydeetail_item_bankname);
        commitButton = (Button) findViewById(R.id.teacher_bank_commit_btn);
        title_Button = (Button) findViewById(R.id.title_btn);
    }
    
    
//  初始化控件的点击事件
    private void initEvents(){
        commitButton.setOnClickListener(this);
        bankName.setOnClickListener(this);
        title_Button.setOnClickListener(this);
    }
      
    private void httpBusiInerface( String userID){
        JSONObject json=new JSONObject();
        try {
            json.put("userID", userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The post is dropped while another request is loading, so a double tap sends at most one.
        if(!isLoading()){
            model.queryPost(http_url,json);
        }
    }
    @Override
    protected void getMessage(String data) {
        ret = JsonUtils.fromJson(data, BaseBean.class);
        // A 200 reply produces no feedback on screen; only errors are shown.
        if(ret.getResultCode()!= 200){
            DataUtil.getToast(ret.getErrorInfo());
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.teacher_bank_commit_btn:
            String cardNumber = cardNumber_et.getText().toString();
            String openForBank = openForBank_et.getText().toString();
            // Each failed check breaks out of the switch, so each tap shows at most one message
            // and sends no request.
            if (DataUtil.checkIfNull(cardNumber)) {
                DataUtil.getToast("请输入银行卡号");
                break;
            } else {
                // A true result from checkBankCard is treated as a bad format, so only a false
                // result lets the flow continue to the bank check.
                if (DataUtil.checkBankCard(cardNumber)) {
                    DataUtil.getToast("您输入的银行卡，格式有误");
                    break;
                }
            }
            if (DataUtil.checkIfNull(openForBank)) {
                DataUtil.getToast("请输入开户银行");
                break;
            }
            httpBusiInerface(getUserID());
            break;
        case R.id.title_btn:
            finish();
            break;
        }
    }
}
