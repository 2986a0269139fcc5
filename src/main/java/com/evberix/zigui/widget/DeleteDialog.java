/*
 * Confirmation dialog for deleting a family member linked to a child, showing that member's phone
 * number. Confirming sends userID, childID and familyUserID as JSON through HttpRequestAsyncTask
 * with the dialog itself as listener, and the result callback closes the dialog and either removes
 * the member from the adapter on code 200 or toasts the server's error text. Only the
 * seven-argument constructor sets the adapter and FamilyResult that onCreate and the callbacks
 * read.
 */
package com.evberix.zigui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evberix.zigui.R;
import com.evberix.zigui.adapter.InviteAttentionListAdapter;
import com.evberix.zigui.asynctask.HttpRequestAsyncTask;
import com.evberix.zigui.bean.FamilyResult;
import com.evberix.zigui.listener.HttpRequestAsyncTaskListener;
import com.evberix.zigui.utils.DataUtil;

import org.json.JSONObject;

/**
 * @Description：删除 dialog
 */
public class DeleteDialog extends Dialog implements android.view.View.OnClickListener, HttpRequestAsyncTaskListener {
    public final static int TOAST_TIME = 1000;
    public final static int RADIOBUTTON_CHECKED = 3;
    public final static int RADIOBUTTON_NO_CHECKED = 4;
    public final static int DIALOG_SURE = 1;
    public final static int DIALOG_CANCEL = 2;
    private final String http_url = "/familyService/deleteFamilyUser";

    Context context;
    private Button confirmBtn, cancelBtn;
    private TextView title_tv;
    private TextView content_tv;
    /**
     * The layout must contain confirm_btn, cancel_btn, title_tv and content_tv, since onCreate
     * looks each one up and uses it without a null check.
     */
    int layoutRes;
    private InviteAttentionListAdapter mInviteAttentionListAdapter;
    private String userID;
    private String childID;
    private FamilyResult mFamilyResult;

    public DeleteDialog(Context context) {
        super(context);
        this.context = context;
    }

    public DeleteDialog(Context context, int layoutRes) {
        super(context);
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public DeleteDialog(Context context, int theme, int resLayout, InviteAttentionListAdapter mInviteAttentionListAdapter, FamilyResult mFamilyResult, String userID, String childID) {
        super(context, theme);
        this.context = context;
        this.layoutRes = resLayout;
        this.mInviteAttentionListAdapter = mInviteAttentionListAdapter;
        this.userID = userID;
        this.childID = childID;
        setCanceledOnTouchOutside(true);
        this.mFamilyResult = mFamilyResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        title_tv = (TextView) findViewById(R.id.title_tv);
        // The title is hidden, so the content text carries the whole message.
        title_tv.setVisibility(View.GONE);
        content_tv = (TextView) findViewById(R.id.content_tv);
        content_tv.setText("您确定要删除手机号" + mFamilyResult.getCellphone() + "的亲友吗？删除后该亲友将不能再获取小孩的成长信息。");
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                // A failing put is only logged, and the request is still sent with whatever fields
                // were set before it.
                JSONObject json = new JSONObject();
                try {
                    json.put("userID", userID);
                    json.put("childID", childID);
                    json.put("familyUserID", mFamilyResult.getFamilyUserID());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog stays open while the request runs, so tapping confirm again starts a
                // second request.
                HttpRequestAsyncTask mHttpRequestAsyncTask = new HttpRequestAsyncTask(json, this, context);
                mHttpRequestAsyncTask.execute(http_url);
                break;
            case R.id.cancel_btn:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequstComplete(String result) {
        JSONObject json;
        try {
            json = new JSONObject(result);
            // resultCode must be present and parsed as an Integer; a missing key or another type
            // throws, is only logged, and leaves the dialog open with nothing removed.
            int ret = (Integer) json.get("resultCode");
            if (200 == ret) {
                dismiss();
                // The list is updated locally by familyUserID after the dialog has closed.
                mInviteAttentionListAdapter.deleteByFamilyUserId(mFamilyResult.getFamilyUserID());
            } else {
                dismiss();
                // A missing errorInfo throws and is only logged, so no toast appears, though the
                // dialog is already dismissed by then.
                String error = (String) json.get("errorInfo");
                if (!DataUtil.isNull(error)) {
                    DataUtil.getToast(error);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequstCancelled() {
        // Cancellation only closes the dialog, with no message shown.
        dismiss();

    }
}
