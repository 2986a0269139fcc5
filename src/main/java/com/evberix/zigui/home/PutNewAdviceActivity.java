/*
 * Feedback form that checks its two fields and posts them to the feedback service, closing when
 * the server accepts them. onClick checks the content first, then that a contact is present, then
 * the contact's format; it focuses the first field that fails and shows a toast. Only when all
 * checks pass does httpBusiInerface build the JSON body with the user and child IDs. getMessage
 * parses the reply and either shows the server's error text or thanks the user and finishes.
 */
package com.evberix.zigui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.evberix.zigui.R;
import com.evberix.zigui.bean.BaseBean;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布意见反馈
 */
public class PutNewAdviceActivity extends BaseActivity implements View.OnClickListener {

    private static final String HTTP_URL = "/configService/feedback";

    private EditText contactWay, contentFace;

    private BaseBean ret;

    private Button sendButton, titleBack;

    private boolean flag = false;

    static String TAG = "http ret";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.advicefeedback);
        initView();
        initDatas();
        initEvents();

    }

    private void initView() {

        titleBack = (Button) findViewById(R.id.title_btn);
        ImageButton imgBtn = (ImageButton) findViewById(R.id.title_imgbtn_add);

        imgBtn.setVisibility(View.GONE);

        sendButton = (Button) findViewById(R.id.advicefeedback_commit_btn);

        contentFace = (EditText) findViewById(R.id.advicefeedback_advice_content);
        contactWay = (EditText) findViewById(R.id.advicefeedback_advice_contact_way);
    }

    private void initDatas() {
        titleBack.setText("意见反馈");

    }

    private void initEvents() {
        titleBack.setOnClickListener(this);
        sendButton.setOnClickListener(this);

    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_btn:
            finish();
            break;

        case R.id.advicefeedback_commit_btn:

            String contactWayText = contactWay.getText().toString();

            String content = contentFace.getText().toString();

            if (content.length() < 1) {
                contentFace.requestFocus();
                DataUtil.getToast("请输入反馈内容");
            }

            else if (contactWayText.length() < 1) {
                contactWay.requestFocus();
                DataUtil.getToast("请输入联系方式");
            }

            else if (!DataUtil.checkEmail(contactWayText)
                    && !DataUtil.checkPhone(contactWayText)
                    && !DataUtil.checkQQ(contactWayText)) {
                // A contact is accepted if it matches any one of the email, phone or QQ checks, so
                // all three must fail to reach this branch.
                contactWay.requestFocus();
                DataUtil.getToast("联系方式格式不正确");
            }

            else {
                httpBusiInerface(getUserID(), content, contactWayText);
            }

            break;

        default:
            break;
        }

    }

    private boolean Validate() {
        return true;
    }

    private void httpBusiInerface(String userID, String content, String contacts) {
        // Validate returns true, so the body is built on every call.
        if (!this.Validate()) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("userID", userID);
            json.put("content", content);
            json.put("contacts", contacts + "");
            json.put("childID", getChildID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Skipped when isLoading() reports true, so the tap then has no effect.
        if (!this.isLoading()) {
            model.queryPost(HTTP_URL, json);
        }

    }

    @Override
    protected void getMessage(String data) {

        // Any code other than 200 keeps the form open with the server's errorInfo, so the user can
        // edit and send again.
        ret = JsonUtils.fromJson(data, BaseBean.class);
        if (ret.getResultCode() != 200) {
            DataUtil.getToast(ret.getErrorInfo());
        } else {
            DataUtil.getToast("反馈成功，谢谢您的意见！");
            finish();
        }
    }

}
